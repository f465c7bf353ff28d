/*
 * Collects feedback text, email and phone, builds a URL-encoded query string and sends it to the
 * server from a background AsyncTask. The task shows a progress dialog while NetworkUtil.get runs,
 * then reads the JSON reply. An "__ok" value is toasted and the screen returns to
 * MoreActivityGroup; otherwise the "__error" text or the exception message is shown in a dialog.
 * The back button and the back key both go through the same back().
 */
package dordevia.huidian.activitys.more;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.R;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.DialogUtil;
import dordevia.huidian.common.L;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.common.StringUtil;
import dordevia.huidian.common.ToastUtil;
import dordevia.huidian.widget.CustomProgressDialog;

import java.net.URLEncoder;

import org.json.JSONObject;

public class FeedbackActivity extends Activity {
	Button btnBack, btnSend;
	EditText editFeedbackContent, editFeedbackEmail, editFeedbackTel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_layout);
		initView();
		initEvents();
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnSend = (Button) findViewById(R.id.btnSend);
		editFeedbackContent = (EditText) findViewById(R.id.editFeedbackContent);
		editFeedbackEmail = (EditText) findViewById(R.id.editFeedbackEmail);
		editFeedbackTel = (EditText) findViewById(R.id.editFeedbackTel);
	}

	private void initEvents() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String feedbackContent = editFeedbackContent.getText()
						.toString();
				String feedbackEmail = editFeedbackEmail.getText().toString();
				String feedbackTel = editFeedbackTel.getText().toString();
				// Only the content is required. Empty email and phone still go out as empty
				// parameters.
				if (StringUtil.isNull(feedbackContent)) {
					ToastUtil.show(FeedbackActivity.this, "反馈内容不能为空");
				} else {
					StringBuffer sb = new StringBuffer();
					try {
						String token = ConfigUtils.getString(getBaseContext(),
								"USER_TOKEN");
						// With no saved token the string starts with "&fb.content=" instead of
						// "token=...". Each value is encoded as UTF-8, so a token "a b" becomes
						// "token=a+b".
						if (!StringUtil.isNull(token)) {
							sb.append("token=" + URLEncoder.encode(token, "UTF-8"));
						}
						sb.append("&fb.content=" + URLEncoder.encode(feedbackContent, "UTF-8"));
						sb.append("&fb.deviceType=1");
						sb.append("&fb.email=" + URLEncoder.encode(feedbackEmail, "UTF-8"));
						sb.append("&fb.tel=" + URLEncoder.encode(feedbackTel, "UTF-8"));
						new FeedbackTask().execute(sb.toString());
					} catch (Exception e) {
						ToastUtil.show(FeedbackActivity.this,
								"发送反馈失败:" + e.getMessage());
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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

	class FeedbackTask extends AsyncTask<String, String, String> {
		CustomProgressDialog mpDialog;
		private String pMsg = "提交数据中,请稍候!";

		@Override
		protected void onPreExecute() {
			// The dialog is created once per task and left cancelable, so the user can dismiss it
			// while the request is still running.
			if (mpDialog == null) {
				mpDialog = CustomProgressDialog
						.createDialog(FeedbackActivity.this);
				mpDialog.setMessage("");
				mpDialog.setCancelable(true);
			}
			mpDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return NetworkUtil.get("jsonFeedback!save.action", params[0], FeedbackActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			// If the reply is not JSON, or has neither "__ok" nor "__error", the thrown exception
			// lands in the catch and is reported in the same failure dialog.
			mpDialog.dismiss();
			try {
				JSONObject obj = new JSONObject(result);
				if (obj.has("__ok")) {
					ToastUtil.show(FeedbackActivity.this, obj.getString("__ok"));
					back();
				} else {
					String error = obj.getString("__error");
					L.e("LOGIN", error);
					// The dialog is owned by getParent(), which is the enclosing activity when
					// this screen runs inside an activity group.
					DialogUtil.showMsg(getParent(), "提交失败:" + error);
				}
			} catch (Exception e) {
				String error = e.getMessage();
				DialogUtil.showMsg(getParent(), "提交失败:" + error);
				e.printStackTrace();
			}

		}
	}
}
