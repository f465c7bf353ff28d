/*
 * Sends an invitation SMS to the number typed in txtPhone and returns to a caller screen inside an
 * ActivityGroup. The message is the INVITE_FRIEND string resource, with the stored USER_UID
 * appended as an invite code when present. It is split into SMS-sized parts and each part is sent.
 */
package dordevia.huidian.activitys.privilege;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import dordevia.huidian.R;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.L;
import dordevia.huidian.common.StringUtil;
import dordevia.huidian.common.ToastUtil;

import java.util.List;

/**
 * @ClassName: InviteActivity
 * @Description: 邀请好友
 */
public class InviteActivity extends Activity {
	EditText txtPhone;
	Button btnBack;
	Button btnSend;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_layout);
		initView();
		initEvents();
	}

	/**
	 * 添加各个事件监听
	 */
	private void initEvents() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		//发送失败的情况未处理。
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String mobile = txtPhone.getText().toString();
				// When StringUtil.isNull flags the number, only a toast is shown and nothing is
				// sent.
				if (StringUtil.isNull(mobile)) {
					ToastUtil.show(InviteActivity.this, "好友电话不能为空");
				} else {
					String message = getString(R.string.INVITE_FRIEND);
					String USER_UID = ConfigUtils.getString(InviteActivity.this,"USER_UID");
					if(!StringUtil.isNull(USER_UID)){
						message = message+"注册时别忘了输入邀请码:"+USER_UID;
					}
					if (message != null) {
						// 发送短信
						SmsManager sms = SmsManager.getDefault();
						List<String> divideMessages = sms
								.divideMessage(message); // 因为一条短信有字数限制，因此要将长短信拆分
						// Each part is sent with no sent or delivery intents, so no result comes
						// back. The log writes the whole message once per part, e.g. three times
						// for a three-part message.
						for (String text : divideMessages) {
							sms.sendTextMessage(mobile, null, text, null, null);
							L.i("发送邀请短信", message);
						}
					} 
					// The confirmation toast and the clearing of the field happen right after the
					// send calls are issued, not after delivery.
					Toast.makeText(InviteActivity.this, "邀请已经发送...", Toast.LENGTH_LONG).show();
					txtPhone.setText("");
				}				
			}
		});
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnSend = (Button) findViewById(R.id.btnSend);
		txtPhone = (EditText) findViewById(R.id.txtPhone);
	}

	/**
	 * 按键监听事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		Intent intent = new Intent();
		// Requires a "backClassName" extra naming an activity class and a parent that is an
		// ActivityGroup. The named activity is started in the group's LocalActivityManager and its
		// decor view replaces the group's content, so navigation stays inside the group.
		String backClassName = getIntent().getExtras().getString("backClassName");
		L.d("InviteActivity", "backClassName:"+backClassName);
		intent.setClassName(getApplicationContext(), backClassName);
		ActivityGroup group = (ActivityGroup)getParent();
		View view = group.getLocalActivityManager().startActivity(
				backClassName, intent).getDecorView();
		group.setContentView(view);
	}
}
