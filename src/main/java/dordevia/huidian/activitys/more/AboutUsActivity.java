/*
 * Shows the about screen. Its phone and website rows hand their text to DesktopActivity's shared
 * handler rather than acting here, and both the back button and the back key return to
 * MoreActivityGroup.
 */
package dordevia.huidian.activitys.more;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.Flipper.DesktopActivity;
import dordevia.huidian.Flipper.Globle;
import dordevia.huidian.R;
import dordevia.huidian.widget.MoreSettingItemView;

public class AboutUsActivity extends Activity implements View.OnClickListener {

	Button btnBack;
	private MoreSettingItemView moreSettingItemTel;
	private MoreSettingItemView moreSettingItemWebsite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us_layout);
		initView();
		initEvents();
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		moreSettingItemTel = (MoreSettingItemView) findViewById(R.id.moreSettingItemTel);
		moreSettingItemWebsite = (MoreSettingItemView) findViewById(R.id.moreSettingItemWebsite);
	}

	private void initEvents() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		// Each row is made clickable before this activity is registered as its listener, and
		// onClick tells the two rows apart by view id.
		moreSettingItemTel.setClickable(true);
		moreSettingItemTel.setOnClickListener(this);
		moreSettingItemWebsite.setClickable(true);
		moreSettingItemWebsite.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Message ids TO_TEL (phone) and JUMP_TO_BROWER (website) must match the cases DesktopActivity.handler
		// checks. The text to act on travels in obj.
		if (v.getId() == R.id.moreSettingItemTel) {
			// A new Message is built for each click, and sendMessage only queues it, so the dial
			// or browse action happens later inside DesktopActivity.handler.
			Message message = new Message();
			message.what = Globle.TO_TEL;
			message.obj = getString(R.string.ABOUT_TEL);
			DesktopActivity.handler.sendMessage(message);
		} else if (v.getId() == R.id.moreSettingItemWebsite) {
			Message msg = new Message();
			msg.what = Globle.JUMP_TO_BROWER;
			msg.obj = getString(R.string.ABOUT_URL);
			DesktopActivity.handler.sendMessage(msg);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is acted on. Repeats from a held key, with a repeat count
		// above zero, fall through to the default handling. Returning true consumes the event, so
		// the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void back() {
		ChangeViewUtil.change(this, MoreActivityGroup.class);
	}

}
