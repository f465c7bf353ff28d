/*
 * Registration screen. The submit button validates the form, doLogon URL-encodes the fields into a
 * query string, and LogonTask sends it in the background and handles the JSON reply. On success
 * the returned account fields are saved to config and the More screen's handler is pinged. The
 * user then goes to ProductDetails or UserMainActivity depending on fromProduct. fromProduct also
 * decides whether back() passes the product flag to LoginActivity.
 */
package dordevia.huidian.activitys.user;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.Huidian_agree;
import dordevia.huidian.R;
import dordevia.huidian.activitys.more.MainActivity;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.DialogUtil;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.common.StringUtil;
import dordevia.huidian.hot.ProductDetails;
import dordevia.huidian.widget.CustomProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 注册界面：注册成功后即以新账号登录
 */
public class LogonActivity extends Activity {
	Button btnBack, btnLogon;
	private EditText txtUsername, txtPassword, txtRePassword;
	private CheckBox agreeRead;
	private TextView agreeText;
	// 从商品详情经登录界面进入，注册后回到商品详情
	private boolean fromProduct = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logon_layout);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Read once here. It decides both where a successful registration goes and where back
			// goes.
			fromProduct = extras.getBoolean("ProductDetails");
		}
		initView();
		initEvents();
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnLogon = (Button) findViewById(R.id.btnLogon);
		txtUsername = (EditText) findViewById(R.id.username);
		txtPassword = (EditText) findViewById(R.id.password);
		txtRePassword = (EditText) findViewById(R.id.repass);
		agreeRead = (CheckBox) findViewById(R.id.agree_read);
		agreeText = (TextView) findViewById(R.id.agree_text);
	}

	private void initEvents() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				back();
			}
		});

		// 查看用户协议，协议界面返回到这里
		agreeText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("isDestroy", false);
				ChangeViewUtil.change(LogonActivity.this, Huidian_agree.class, bundle);
			}
		});

		btnLogon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the username is trimmed. The password's length is checked after trimming,
				// but the password is sent as typed.
				String id = txtUsername.getText().toString().trim();
				String pass = txtPassword.getText().toString();
				String rePass = txtRePassword.getText().toString();
				// Messages are collected so that one dialog lists every problem. For example,
				// username "ab" with password "12345" shows both length messages, plus the
				// agreement message if the box is unchecked.
				StringBuffer sb = new StringBuffer();
				if (StringUtil.isNull(id)) {
					sb.append("用户名不能为空\r\n");
				} else if (id.length() < 3) {
					sb.append("用户名长度小于3\r\n");
				}
				if (StringUtil.isNull(pass)) {
					sb.append("密码不能为空\r\n");
				} else if (pass.trim().length() < 6) {
					sb.append("密码长度小于6\r\n");
				}
				// The repeat check runs only when no earlier message was added, so a mismatch is
				// not reported on top of empty or short fields.
				if (sb.length() == 0 && !pass.equals(rePass)) {
					sb.append("密码与重复密码不一致\r\n");
				}
				if (!agreeRead.isChecked()) {
					sb.append("请阅读并同意惠点用户协议\r\n");
				}
				if (sb.length() > 0) {
					DialogUtil.showMsg(LogonActivity.this, sb.toString());
				} else {
					doLogon(id, pass);
				}
			}
		});
	}

	// 注册
	private void doLogon(String id, String pass) {
		StringBuffer sb = new StringBuffer();
		try {
			// Each value is encoded as UTF-8, so characters such as & or = in a password cannot
			// break the query string.
			sb.append("id=" + URLEncoder.encode(id, "UTF-8"));
			sb.append("&pass=" + URLEncoder.encode(pass, "UTF-8"));
			sb.append("&regFrom=" + URLEncoder.encode("Android客户端", "UTF-8"));
			new LogonTask().execute(sb.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	class LogonTask extends AsyncTask<String, String, String> {
		CustomProgressDialog mpDialog;

		@Override
		protected void onPreExecute() {
			if (mpDialog == null) {
				mpDialog = CustomProgressDialog.createDialog(LogonActivity.this);
				mpDialog.setMessage("注册中,请稍候!");
				mpDialog.setCancelable(true);
			}
			mpDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return NetworkUtil.get("jsonAccount!register.action", params[0], LogonActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			mpDialog.dismiss();
			try {
				// A null or non-JSON reply throws here and ends in the catch below as a failure
				// dialog.
				JSONObject obj = new JSONObject(result);
				// The server reports failure with an __error field, whose text is shown to the
				// user.
				if (obj.has("__error")) {
					DialogUtil.showMsg(LogonActivity.this, "注册失败:" + obj.getString("__error"));
					return;
				}
				// 注册成功即登录，保存的账号信息与LoginActivity相同
				String bDay = "";
				// isNull treats both an absent key and a JSON null as missing, so these two fields
				// fall back to empty strings.
				if (!obj.isNull("birthday")) {
					bDay = obj.getString("birthday");
				}
				String uid = "";
				if (!obj.isNull("uid")) {
					uid = obj.getString("uid");
				}
				ConfigUtils.put(LogonActivity.this, "USER_UID", uid);
				// id, token, gender and nickname must be present. A missing one throws
				// JSONException, and the catch shows a failure dialog.
				ConfigUtils.put(LogonActivity.this, "USER_ID", obj.getString("id"));
				ConfigUtils.put(LogonActivity.this, "USER_TOKEN", obj.getString("token"));
				ConfigUtils.put(LogonActivity.this, "USER_GENDER", String.valueOf(obj.getInt("gender")));
				ConfigUtils.put(LogonActivity.this, "USER_NICKNAME", obj.getString("nickname"));
				ConfigUtils.put(LogonActivity.this, "USER_BIRTHDAY", bDay);
				Toast.makeText(LogonActivity.this, "注册成功", Toast.LENGTH_LONG).show();
				// 更多界面刷新账号显示
				if (MainActivity.handler != null) {
					// No message is sent when the More screen has not set its handler.
					MainActivity.handler.sendEmptyMessage(0);
				}
				if (fromProduct) {
					Bundle bundle = new Bundle();
					bundle.putString("LOGIN", "ok");
					ChangeViewUtil.change(LogonActivity.this, ProductDetails.class, bundle);
				} else {
					ChangeViewUtil.change(LogonActivity.this, UserMainActivity.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
				DialogUtil.showMsg(LogonActivity.this, "注册失败:" + e.getMessage());
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 返回登录界面
	private void back() {
		Bundle bundle = new Bundle();
		if (fromProduct) {
			// Hands the ProductDetails flag back to LoginActivity so the origin is kept after
			// leaving registration.
			bundle.putBoolean("ProductDetails", true);
		}
		ChangeViewUtil.change(this, LoginActivity.class, bundle);
	}
}
