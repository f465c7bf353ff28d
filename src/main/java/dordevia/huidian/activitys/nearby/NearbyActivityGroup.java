/*
 * Hosts MainActivity inside an activity group. It starts MainActivity through the local activity
 * manager under its class name, uses that activity's decor view as its own content, and shows a
 * toast when no network is available.
 */
package dordevia.huidian.activitys.nearby;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import dordevia.huidian.R;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.common.ToastUtil;

/**
 * 附近优惠活动容器
 */
public class NearbyActivityGroup extends ActivityGroup {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLocalActivityManager().startActivity(MainActivity.class.getName(),
				new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
						.putExtra("backMainClassName", MainActivity.class.getName())).getDecorView();
		setContentView(view);

		if (!NetworkUtil.hasAvailableNetwork(this)) {
			ToastUtil.show(this, getString(R.string.network_invalid));
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		return super.dispatchKeyEvent(e);
	}
}
