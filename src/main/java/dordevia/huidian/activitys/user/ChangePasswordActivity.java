/*
 * Lets a logged-in user change the password. Submitting validates the three fields on the UI
 * thread and gathers every problem into one message. Only when there is no problem does it start
 * ChangePasswordTask, which sends the token read from USER_TOKEN (a key LoginActivity writes after
 * login) with the old and new passwords to jsonAccount!changePsw.action. On an __ok reply a toast
 * is shown and back() hands over to UserMainActivity through ChangeViewUtil; otherwise a dialog
 * shows the server's error or the exception message.
 */
package dordevia.huidian.activitys.user;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.R;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.DialogUtil;
import dordevia.huidian.common.L;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.common.StringUtil;
import dordevia.huidian.widget.CustomProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ChangePasswordActivity extends Activity {

	Button btnBack,btnSubmit;
	
	EditText txtPassword,txtNewPassword,txtRePassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword_layout);
		initView();
		initEvents();
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		txtPassword = (EditText) findViewById(R.id.password);
		txtNewPassword = (EditText) findViewById(R.id.newpassword);
		txtRePassword = (EditText) findViewById(R.id.repass);
	}

	private void initEvents() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				back();
			}
		});
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String token = ConfigUtils.getString(getBaseContext(), "USER_TOKEN");
				String pass = txtPassword.getText().toString();
				String newPass = txtNewPassword.getText().toString();
				String rePass = txtRePassword.getText().toString();
				StringBuffer sb = new StringBuffer();
				// Length is checked on the trimmed text, but the untrimmed text is sent: " abcde "
				// trims to 5 characters and is rejected, while " abcdef" passes and is sent with
				// its leading space.
				if (StringUtil.isNull(pass) || pass.trim().length() < 6) {
					if (!StringUtil.isNull(pass)) {
						sb.append("密码长度小于6\r\n");
					} else {
						sb.append("密码不能为空\r\n");
					}
				}
				if (StringUtil.isNull(newPass) || newPass.trim().length() < 6) {
					if (!StringUtil.isNull(newPass)) {
						sb.append("新密码长度小于6\r\n");
					} else {
						sb.append("新密码不能为空\r\n");
					}
				}
				if (StringUtil.isNull(rePass) || rePass.trim().length() < 6) {
					if (!StringUtil.isNull(rePass)) {
						sb.append("重复密码长度小于6\r\n");
					} else {
						sb.append("重复密码不能为空\r\n");
					}
				}
				// The match check runs only when all three length checks passed, so an old
				// password of abc with mismatched new ones reports just the length error; new
				// abcdef against repeat abcdeg gives the mismatch message.
				if(sb.length()==0){
					if(!newPass.equals(rePass)){
						sb.append("新密码与重复密码不一致\r\n");
					}
				}
				if (sb.length() > 0) {
					DialogUtil.showMsg(getParent(), sb.toString());
				} else {
					StringBuffer sb1 = new StringBuffer();
					try {
						// Each value is URL-encoded as UTF-8 so that characters such as & or = in
						// a password cannot split the query; UTF-8 support is required of every
						// Java platform, so the catch does not fire in practice.
						sb1.append("token=" + URLEncoder.encode(token, "UTF-8"));
						sb1.append("&oldpass=" + URLEncoder.encode(pass, "UTF-8"));
						sb1.append("&pass=" + URLEncoder.encode(newPass, "UTF-8"));
						new ChangePasswordTask().execute(sb1.toString());
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held back key navigates; repeated events go to the default
		// handler.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void back() {
		ChangeViewUtil.change(this, UserMainActivity.class);
	}

	class ChangePasswordTask extends AsyncTask<String, String, String> {
		CustomProgressDialog mpDialog;
		private String pMsg = "注册中,请稍候!";

		@Override
		protected void onPreExecute() {
			if (mpDialog == null) {
				mpDialog = CustomProgressDialog.createDialog(ChangePasswordActivity.this);
				mpDialog.setMessage("");
				mpDialog.setCancelable(true);
			}
			mpDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return NetworkUtil.get("jsonAccount!changePsw.action", params[0], ChangePasswordActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			mpDialog.dismiss();
			try {
				JSONObject obj = new JSONObject(result);
				// Success needs an __ok key. Any other object must carry __error; if it does not,
				// getString throws and the catch shows the exception message instead.
				if (obj.has("__ok")) {
					Toast.makeText(getParent(), "密码修改成功", Toast.LENGTH_LONG).show();
					back();
				} else {
					String error = obj.getString("__error");
					L.e("CHANGEPASSWOWRD", error);
					DialogUtil.showMsg(getParent(), "修改密码失败:" + error);
				}
			} catch (Exception e) {
				String error = e.getMessage();
				e.printStackTrace();
				DialogUtil.showMsg(getParent(), "修改密码失败:" + error);
			}
		}
	}
	
}
