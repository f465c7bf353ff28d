package dordevia.huidian.activitys.favorite;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import dordevia.huidian.MainTabsActivity;
import dordevia.huidian.R;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.common.ToastUtil;

public class FavoriteActivityGroup extends ActivityGroup {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		  // Starts the main screen as the embedded child and uses its window as this group's content:
		  // MainActivity, or AllFavoriteActivity when the older tab shell (MainTabsActivity) runs the
		  // group. It also passes that class name as backMainClassName.
		  Class<?> main = getIntent().getBooleanExtra(MainTabsActivity.EXTRA_TABS, false) ? AllFavoriteActivity.class : MainActivity.class;
		  View view = getLocalActivityManager().startActivity(main.getName(), new Intent(this,main).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("backMainClassName", main.getName())).getDecorView();
	      setContentView(view);
	      
	    // 没有网络情况下、
	      boolean hasNet = NetworkUtil.hasAvailableNetwork(this);
			// Offline only triggers a warning; the child has already been started.
			if(!hasNet){
				ToastUtil.show(this, getString(R.string.network_invalid));
			}  
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
        //如果是返回键,交给当前子页面处理
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return getLocalActivityManager().getCurrentActivity().dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
	}
}
