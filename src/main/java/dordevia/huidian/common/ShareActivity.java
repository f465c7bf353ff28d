/*
 * Screen for writing a Sina Weibo post and sending it with the token held in OAuthConstant. On
 * open it fills the editor from the message extra, and asks for authorisation if no token is held.
 * Send either asks again or starts SendSinaWeiboTask, which posts off the main thread. After a
 * successful post it reports a share count for the id extra, then returns through back, which
 * chooses the previous screen from the ProductDetails flag or from the Globle.BACK_FIRST_CLASS
 * extra.
 */
package dordevia.huidian.common;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.Flipper.Globle;
import dordevia.huidian.R;
import dordevia.huidian.hot.ProductDetails;
import dordevia.huidian.task.ShareCountTask;
import dordevia.huidian.widget.CustomProgressDialog;

import zendetec.Weibo;
import zendetec.WeiboException;
import zendetec.androidexamples.OAuthConstant;

/**
 * 分享到新浪微博: 编辑分享内容(extra message)后发送, 未授权时先授权。
 * extra id 为优惠id, 发送成功后记录分享次数; extra ProductDetails 为true时返回 hot.ProductDetails,
 * 否则返回打开本页的界面
 */
public class ShareActivity extends Activity {

	/** 新浪微博字数限制 */
	private static final int TEXT_LIMIT = 140;

	Button btnClose;
	Button btnSend;
	EditText etEdit;
	TextView tvTextLimit;

	/**
	 * Discount id from the extras. When none is passed, it is null: no share count is sent and
	 * back adds no id.
	 */
	private String id;
	private boolean fromProductDetails;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibosdk_share_mblog_view);
		initView();
		initEvents();
		initData();
	}

	private void initView() {
		btnClose = (Button) findViewById(R.id.weibosdk_btnClose);
		btnSend = (Button) findViewById(R.id.weibosdk_btnSend);
		etEdit = (EditText) findViewById(R.id.weibosdk_etEdit);
		tvTextLimit = (TextView) findViewById(R.id.weibosdk_tv_text_limit);
	}

	private void initEvents() {
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Authorisation and the progress dialog both use getParent(), the activity that
				// hosts this screen.
				if (SinaAuthUtil.isAuth(getParent())) {
					new SendSinaWeiboTask().execute(etEdit.getText().toString());
				} else {
					SinaAuthUtil.auth(getParent());
				}
			}
		});
		etEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: 150 characters shows -10. The counter only informs; this screen does
				// not block sending past the limit.
				tvTextLimit.setText(String.valueOf(TEXT_LIMIT - s.length()));
			}
		});
	}

	private void initData() {
		Bundle b = getIntent().getExtras();
		id = b.getString("id");
		fromProductDetails = b.getBoolean("ProductDetails");
		String message = b.getString("message");
		etEdit.setText(message == null ? "" : message);
		// 未授权时先授权
		if (!SinaAuthUtil.isAuth(getParent())) {
			SinaAuthUtil.auth(getParent());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means only the first press of a held key calls back.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回打开本页的界面: hot.ProductDetails 不带优惠id, 显示它缓存的优惠(并保留从热门打开时的返回);
	 * 其它界面带回id和来自新浪微博的标记
	 */
	private void back() {
		Bundle b = new Bundle();
		if (fromProductDetails) {
			ChangeViewUtil.change(this, ProductDetails.class, b);
			return;
		}
		if (id != null) {
			b.putString("id", id);
		}
		b.putBoolean("flag", true);
		b.putBoolean("flagfromSinaWeibo", true);
		try {
			// The class name comes from the Globle.BACK_FIRST_CLASS extra. If that class cannot be
			// loaded, the error is logged and the screen stays open.
			Class<? extends Activity> backClass = Class.forName(getIntent().getStringExtra(Globle.BACK_FIRST_CLASS))
					.asSubclass(Activity.class);
			ChangeViewUtil.change(this, backClass, b);
		} catch (ClassNotFoundException e) {
			L.e("ShareActivity", e.getMessage());
		}
	}

	class SendSinaWeiboTask extends AsyncTask<String, String, Boolean> {
		CustomProgressDialog mpDialog;

		@Override
		protected void onPreExecute() {
			// Not cancelable, so the user waits until the post succeeds or fails.
			mpDialog = CustomProgressDialog.createDialog(getParent());
			mpDialog.setMessage("发送中,请稍候!");
			mpDialog.setCancelable(false);
			mpDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Weibo weibo = OAuthConstant.getInstance().getWeibo();
			// The token is set again on every send, so a token obtained after the screen opened is
			// still used.
			weibo.setToken(OAuthConstant.getInstance().getToken(), OAuthConstant.getInstance().getTokenSecret());
			try {
				weibo.updateStatus(params[0]);
			} catch (WeiboException e) {
				L.e("ShareActivity", e.getMessage());
				// On failure the user only sees a toast; the screen and its text stay, so the user
				// can send again.
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mpDialog.dismiss();
			ToastUtil.show(ShareActivity.this, result ? "分享成功!" : "分享失败!");
			if (result) {
				if (!StringUtil.isNull(id)) {
					// Counting runs in its own task with the application context, so it is not
					// tied to this screen, which back is about to leave.
					new ShareCountTask(getApplicationContext()).execute(new String[] { "productId=" + id });
				}
				back();
			}
			super.onPostExecute(result);
		}
	}
}
