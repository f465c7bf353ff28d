/*
 * Logs a user in and then routes to the screen that sent the user here. onCreate reads routing
 * flags (id, flag, index_jump, ProductDetails) from the intent extras. A login starts either from
 * the login button after local length checks, or straight from onCreate when uname and upwd extras
 * are present, as ActiveActivity sends after an activation. LoginTask posts to
 * jsonAccount!login.action, passes the returned identity and token to ConfigUtils.put under USER_*
 * keys (ChangePasswordActivity reads USER_TOKEN back), and uses the same flags as back() to choose
 * the next screen. An under-review error instead opens ActiveActivity with the typed credentials.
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

import com.yh78.membercard.MemberCardListActivity;
import com.yh78.membercard.VipCardDetailsActivity;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.R;
import dordevia.huidian.activitys.more.MainActivity;
import dordevia.huidian.activitys.more.MoreActivityGroup;
import dordevia.huidian.activitys.privilege.AddCommentActivity;
import dordevia.huidian.activitys.privilege.MarketProductDetailsActivity;
import dordevia.huidian.activitys.privilege.PrivilegeDetailsActivity;
import dordevia.huidian.activitys.privilege.ProductDetailsActivity;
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
 * 登陆界面
 */

public class LoginActivity extends Activity {
	Button btnBack, btnLogin, btnReg;
	private EditText txtUsername, txtPassword;// 前台输入界面代码
	private boolean fromMarketProduct;
	/**
	 * Routing state from the extras. With no extras both flags stay false and index_jump stays 0,
	 * so a successful login goes to UserMainActivity and back() goes to MoreActivityGroup.
	 */
	private int index_jump;
	/**
	 * Replaced by the extras' id value whenever extras exist, which is null if that key is absent;
	 * only back() uses it, for the market product screen.
	 */
	private String id = "";
	boolean loginIsBack = false;
	/**
	 * Kept whole because back() with index_jump 5 edits this same Bundle and forwards it.
	 */
	private Bundle extras;
	private boolean fromProduct = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_layout);
		extras = getIntent().getExtras();
		initView();
		initEvents();
		if (extras != null) {
			id = extras.getString("id");
			fromMarketProduct = extras.getBoolean("flag");
			index_jump = extras.getInt("index_jump");
			fromProduct = extras.getBoolean("ProductDetails");
		}
		if (extras != null && extras.containsKey("EXTRA_LOGIN_ISBACK")) {
			loginIsBack = extras.getBoolean("EXTRA_LOGIN_ISBACK", false);
		}
		// Auto-login path, which needs both keys. The fields are filled first because LoginTask's
		// under-review branch reads the credentials back from them, not from these locals.
		if (extras != null && extras.containsKey("uname") && extras.containsKey("upwd")) {
			String uname = extras.getString("uname");
			String upwd = extras.getString("upwd");
			txtUsername.setText(uname);
			txtPassword.setText(upwd);
			doLogin(uname, upwd);
		}
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnReg = (Button) findViewById(R.id.btnReg);
		txtUsername = (EditText) findViewById(R.id.username);
		txtPassword = (EditText) findViewById(R.id.password);
	}

	private void initEvents() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				back();
			}
		});

		btnReg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DialogUtil.dismissKeyboard(LoginActivity.this, txtUsername);
				Bundle bundle = new Bundle();
				// Only the product origin is passed to the registration screen; the other routing
				// flags are not.
				if (fromProduct) {
					bundle.putBoolean("ProductDetails", true);
				}
				ChangeViewUtil.change(LoginActivity.this, LogonActivity.class, bundle);
			}
		});

		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String id = txtUsername.getText().toString();
				String pass = txtPassword.getText().toString();
				StringBuffer sb = new StringBuffer();
				// The checks use the trimmed length while the raw text is sent. An id of "ab"
				// gives the too-short message, an empty id gives the empty message, and id and
				// password errors can appear together in one dialog.
				if (StringUtil.isNull(id) || id.trim().length() < 3) {
					if (!StringUtil.isNull(id)) {
						sb.append("用户名长度小于3\r\n");
					} else {
						sb.append("用户名不能为空\r\n");
					}
				}
				if (StringUtil.isNull(pass) || pass.trim().length() < 6) {
					if (!StringUtil.isNull(pass)) {
						sb.append("密码长度小于6\r\n");
					} else {
						sb.append("密码不能为空\r\n");
					}
				}
				if (sb.length() > 0) {
					DialogUtil.showMsg(LoginActivity.this, sb.toString());
				} else {
					doLogin(id, pass);
				}
			}
		});

	}

	// 登陆
	private void doLogin(String id, String pass) {
		StringBuffer sb = new StringBuffer();
		try {
			sb.append("id=" + URLEncoder.encode(id, "UTF-8"));
			sb.append("&pass=" + URLEncoder.encode(pass, "UTF-8"));
			// regFrom is a fixed client label, encoded the same way as the user's values.
			sb.append("&regFrom=" + URLEncoder.encode("Android客户端", "UTF-8"));
			new LoginTask().execute(sb.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	class LoginTask extends AsyncTask<String, String, String> {

		CustomProgressDialog mpDialog;

		@Override
		protected void onPreExecute() {
			if (mpDialog == null) {
				mpDialog = CustomProgressDialog.createDialog(LoginActivity.this);
				mpDialog.setMessage("");
				mpDialog.setCancelable(true);
			}
			mpDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return NetworkUtil.get("jsonAccount!login.action", params[0], LoginActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			mpDialog.dismiss();
			try {
				JSONObject obj = new JSONObject(result);
				// No __error means success. id, token, nickname and gender are required: a missing
				// one throws, and the catch then reports the failure.
				if (!obj.has("__error")) {
					String id = obj.getString("id");
					String token = obj.getString("token");
					String nickname = obj.getString("nickname");
					int gender = obj.getInt("gender");
					String bDay = "";
					if (!obj.isNull("birthday")) {
						bDay = obj.getString("birthday");
					}
					String uid = "";
					if (!obj.isNull("uid")) {
						uid = obj.getString("uid");
					}
					// uid and birthday fall back to empty strings when absent or JSON null, so
					// each successful login passes all six USER_* keys to ConfigUtils.put.
					ConfigUtils.put(LoginActivity.this, "USER_UID", uid);
					ConfigUtils.put(LoginActivity.this, "USER_ID", id);
					ConfigUtils.put(LoginActivity.this, "USER_TOKEN", token);
					ConfigUtils.put(LoginActivity.this, "USER_GENDER", String.valueOf(gender));
					ConfigUtils.put(LoginActivity.this, "USER_NICKNAME", nickname);
					ConfigUtils.put(LoginActivity.this, "USER_BIRTHDAY", bDay);
					Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
					// When the static handler is set, it receives an empty message with what 0.
					if (MainActivity.handler != null)
						MainActivity.handler.sendEmptyMessage(0);
					// Success routing: fromProduct comes first; then a market product origin or
					// index_jump 0 leads to UserMainActivity; other indexes reuse back(), so
					// index_jump 3 returns to AddCommentActivity.
					if (fromProduct) {
						Bundle bundle = new Bundle();
						bundle.putString("LOGIN", "ok");
						ChangeViewUtil.change(LoginActivity.this, ProductDetails.class, bundle);
					} else if (fromMarketProduct || index_jump == 0) {
						ChangeViewUtil.change(LoginActivity.this, UserMainActivity.class);
					} else {
						back();
					}
				} else {
					String error = obj.getString("__error");
					// Matched on the start of the server text. The fields still hold what was
					// sent, including values that onCreate's auto-login filled in.
					if (error.startsWith("您的账户正在审核中")) {
						String name = txtUsername.getText().toString();
						String pass = txtPassword.getText().toString();
						Bundle bundle = new Bundle();
						bundle.putString("uname", name);
						bundle.putString("upwd", pass);
						ChangeViewUtil.change(LoginActivity.this, ActiveActivity.class, bundle);
						DialogUtil.showMsg(LoginActivity.this, "登录失败:商铺账号需要激活才能使用");
					} else {
						DialogUtil.showMsg(LoginActivity.this, "登录失败:" + error);
						// Other errors clear both fields so the user types them again.
						txtUsername.setText("");
						txtPassword.setText("");
					}
				}
			} catch (Exception e) {
				// Any parse failure, missing field or null result keeps the screen and tells the
				// user that the login failed.
				DialogUtil.showMsg(LoginActivity.this, "登录失败");
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Printed for every key event, down and up alike, before the normal dispatch.
		System.out.println("子View onKeyDown方法终于被调用");

		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("子View onKeyDown方法终于被调用");
		// Repeated back events are not filtered here, so holding the key calls back() again on
		// each repeat.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void back() {
		// Priority is fromProduct, then fromMarketProduct, then index_jump 0 to 5. Any other
		// index does nothing.
		if (fromProduct) {
			Bundle bundle = new Bundle();
			bundle.putString("LOGIN", "ok");
			ChangeViewUtil.change(this, ProductDetails.class, bundle);
		} else if (fromMarketProduct) {
			// Cleared before leaving so that another back() on this instance falls through to the
			// index_jump branches.
			fromMarketProduct = false;
			Bundle bundle = new Bundle();
			bundle.putString("id", id);
			bundle.putBoolean("flag", true);
			ChangeViewUtil.change(this, MarketProductDetailsActivity.class, bundle);
		} else if (index_jump == 0) {
			ChangeViewUtil.change(this, MoreActivityGroup.class);
		} else if (index_jump == 1) {
			ChangeViewUtil.change(this, ProductDetailsActivity.class);
		} else if (index_jump == 2) {
			ChangeViewUtil.change(this, PrivilegeDetailsActivity.class);
		} else if (index_jump == 3) {
			ChangeViewUtil.change(this, AddCommentActivity.class);
		} else if (index_jump == 4) {
			ChangeViewUtil.change(this, MemberCardListActivity.class);
		} else if (index_jump == 5) {
			// index_jump 5 can only come from extras, so the Bundle is non-null here. A cardid key
			// sets index_jump to 1, otherwise a vipcard key sets 0, and with neither it stays 5.
			// isDestroy is then added, and the whole Bundle, id and flags included, goes to the
			// card details screen.
			if (extras.containsKey("cardid")) {
				extras.putInt("index_jump", 1);
			} else if (extras.containsKey("vipcard")) {
				extras.putInt("index_jump", 0);
			}
			extras.putBoolean("isDestroy", true);
			ChangeViewUtil.change(this, VipCardDetailsActivity.class, extras);
		}
	}
}
