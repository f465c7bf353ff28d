/*
 * Activates a shop account: the user enters the account name and an activation code, and
 * ActiveTask sends them off the UI thread to jsonAccount!active.action, whose reply decides which
 * dialog appears. When the screen is opened with uname and upwd extras, as LoginActivity does when
 * the server says the account is under review, those credentials are kept in fields. After a
 * successful activation, ActiveOkListener hands them back to LoginActivity, whose onCreate logs in
 * with them at once. The on-screen back button and the back key both go through back().
 */
package dordevia.huidian.activitys.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import dordevia.huidian.R;
import dordevia.huidian.activitys.more.MainActivity;
import dordevia.huidian.common.DialogUtil;
import dordevia.huidian.common.ForwardUtil;
import dordevia.huidian.common.L;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.widget.CustomProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商铺账号激活界面
 */
public class ActiveActivity extends Activity {

	Button btnBack,activeBtn;
	EditText accountNameEditText, activeCodeEditText;
	/**
	 * Set only from the launching intent's extras, and only when both keys are present; otherwise
	 * both stay null and ActiveOkListener skips the return to login.
	 */
	private String uname, upwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_need_activie);
		initView();
		initEvents();
		Bundle bundle = getIntent().getExtras();
		if (bundle.containsKey("uname") && bundle.containsKey("upwd")) {
			uname = bundle.getString("uname");
			upwd = bundle.getString("upwd");
			accountNameEditText.setText(uname);
		}
	}

	private void initView() {
		accountNameEditText = (EditText) findViewById(R.id.accountNameEditText);
		activeCodeEditText = (EditText) findViewById(R.id.activeCodeEditText);
		activeBtn = (Button) findViewById(R.id.activeBtn);
		btnBack = (Button) findViewById(R.id.btnBack);
	}

	private void initEvents() {
		activeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String accountName = accountNameEditText.getText().toString();
				String activeCode = activeCodeEditText.getText().toString();
				// Builds the query as id=<name>&uuid=<code>; for name shop01 and code A1 the
				// string is id=shop01&uuid=A1.
				StringBuffer sb = new StringBuffer();
				sb.append("id=" + accountName);
				sb.append("&uuid=" + activeCode);
				new ActiveTask().execute(sb.toString());
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				back();
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held back key navigates; repeated events fall through to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void back() {
		ForwardUtil.forward(this, LoginActivity.class, MainActivity.class);
	}

	class ActiveTask extends AsyncTask<String, String, String> {

		CustomProgressDialog mpDialog;
		private String pMsg = "正在尝试激活...";

		@Override
		protected void onPreExecute() {
			// Each click executes a new ActiveTask, so this dialog is built on every activation
			// attempt and shown once per task.
			if (mpDialog == null) {
				mpDialog = CustomProgressDialog.createDialog(ActiveActivity.this);
				mpDialog.setMessage("");
				mpDialog.setCancelable(true);
			}
			mpDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread; the returned string, which may be null, goes unchanged to
			// onPostExecute.
			return NetworkUtil.get("jsonAccount!active.action", params[0], ActiveActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			mpDialog.dismiss();
			try {
				L.d("ActiveTask:result", result);
				// 没有回复(null)时同无法解析的回复一样处理
				JSONObject obj = new JSONObject(String.valueOf(result));
				// Any object without __error counts as success, even an empty one such as {}.
				if (obj.has("__error")) {
					DialogUtil.showMsg(getParent(), obj.getString("__error"));
				} else {
					DialogUtil.showMsg(getParent(), "恭喜，您的账号已激活成功", new ActiveOkListener());
				}
			} catch (JSONException e) {
				// An unparseable result is logged and the user is told that activation failed.
				L.e("ActiveTask:error", e.getMessage());
				DialogUtil.showMsg(getParent(), "激活失败");
			}
			super.onPostExecute(result);
		}

	}

	class ActiveOkListener implements android.content.DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (uname != null && upwd != null) {
				Bundle bundle = new Bundle();
				bundle.putString("uname", uname);
				bundle.putString("upwd", upwd);
				// The credentials go back so that LoginActivity's onCreate fills its fields and
				// calls doLogin with them.
				ForwardUtil.forward(ActiveActivity.this, LoginActivity.class, MainActivity.class, bundle);
			}
		}

	}

}
