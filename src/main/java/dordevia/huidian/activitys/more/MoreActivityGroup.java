/*
 * Hosts MainActivity inside an ActivityGroup and uses the child's decor view as its own content.
 * Back keys and activity results are passed on to whichever child is current.
 */
package dordevia.huidian.activitys.more;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import dordevia.huidian.R;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.common.ToastUtil;
import dordevia.huidian.interfaces.OnTabActivityResultListener;

public class MoreActivityGroup extends ActivityGroup {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child is registered under its class name as its id, and the backMainClassName extra
        // carries that same name to it.
        View view = getLocalActivityManager()
                .startActivity(
                        MainActivity.class.getName(),
                        new Intent(this, MainActivity.class).addFlags(
                        		Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra(
                                "backMainClassName",
                                MainActivity.class.getName())).getDecorView();
        setContentView(view);
    }

    @Override
    protected void onResume() {
    	//检查网络
    	if (!NetworkUtil.hasAvailableNetwork(this)) {
			ToastUtil.show(this, getString(R.string.network_invalid));
		}
        super.onResume();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A first back press, with repeat count zero, goes to the current child's
        // dispatchKeyEvent, so the child's onKeyDown decides what back does. Other keys and
        // repeated presses take the group's normal path.
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0 ? getLocalActivityManager().getCurrentActivity()
                .dispatchKeyEvent(event) : super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are delivered to the group. Only a current child that implements
        // OnTabActivityResultListener receives them; any other child never sees them.
        Activity subActivity = getLocalActivityManager().getCurrentActivity();
        if (subActivity instanceof OnTabActivityResultListener) {
            OnTabActivityResultListener listener = (OnTabActivityResultListener) subActivity;
            listener.onTabActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
