/*
 * Hosts MainActivity inside an ActivityGroup and uses its window's decor view as this screen's
 * content. It warns when no network is available on resume. It sends the first Back press to the
 * embedded activity, which shows MainActivity's exit prompt.
 */
package dordevia.huidian.activitys.search;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import dordevia.huidian.R;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.common.ToastUtil;

public class SearchActivityGroup extends ActivityGroup {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The class name serves as the local activity id. FLAG_ACTIVITY_CLEAR_TOP comes with the
		// intent.
		View view = getLocalActivityManager()
				.startActivity(
						MainActivity.class.getName(),
						new Intent(this, MainActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
								.putExtra("backMainClassName", MainActivity.class.getName()))// flag清空之前的
				.getDecorView();
		setContentView(view);

	}

	@Override
	protected void onResume() {
		// 检查网络状态
		if (!NetworkUtil.hasAvailableNetwork(this)) {
			ToastUtil.show(this, getString(R.string.network_invalid));
		}
		super.onResume();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first press, with repeat count 0, is forwarded.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			return this.getLocalActivityManager().getCurrentActivity()
					.dispatchKeyEvent(event);
		}
		return super.dispatchKeyEvent(event);
	}
}
