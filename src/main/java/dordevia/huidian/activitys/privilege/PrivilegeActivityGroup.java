/*
 * Hosts the privilege tab as an ActivityGroup. It starts either the home grid or the events list
 * inside its local activity manager and shows that child's window as its own content. Back key
 * presses and activity results are passed on to the current child, and each resume shows a toast
 * when no network is available.
 */
package dordevia.huidian.activitys.privilege;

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

public class PrivilegeActivityGroup extends ActivityGroup {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i=new Intent(this,MainActivity.class);
		String action=MainActivity.class.getName();
		// An intent with the toEventsActivity extra opens the events screen directly. Otherwise
		// the home grid is started with FLAG_ACTIVITY_CLEAR_TOP.
		if(getIntent().hasExtra("toEventsActivity")){
			i=new Intent(this,EventsActivity.class);
			action=EventsActivity.class.getName();
		}else{
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		// Whichever child starts receives the home class name and backToMain=true as extras.
		i.putExtra("backMainClassName", MainActivity.class.getName());
		i.putExtra("backToMain", true);
		// The id passed to startActivity is the child's class name, so each class has one slot in
		// the local activity manager.
		View view=getLocalActivityManager().startActivity(action, i).getDecorView();
		setContentView(view);
	}

	@Override
	protected void onResume() {
		if(!NetworkUtil.hasAvailableNetwork(this)){
			ToastUtil.show(this, this.getString(R.string.network_invalid));
		}
		super.onResume();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first back press goes to the child shown now, so MainActivity or a detail
		// screen decides what back does. Repeats fall through to the default handling.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
			return getLocalActivityManager().getCurrentActivity().dispatchKeyEvent(event);
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results come back to the group, not to the child that made the request. So they are
		// handed to the current child when it implements OnTabActivityResultListener, as
		// ProductDetailsActivity does.
		Activity subActivity = getLocalActivityManager().getCurrentActivity();
		if (subActivity instanceof OnTabActivityResultListener) {
			// Call the method within OnTabActivityResultListener
			OnTabActivityResultListener resultListener = (OnTabActivityResultListener) subActivity;
			resultListener.onTabActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
