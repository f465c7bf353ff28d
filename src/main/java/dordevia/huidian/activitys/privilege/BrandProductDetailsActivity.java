/*
 * Shows one product's discount details and lets the user order it or share it. onCreate reads the
 * Product and Company extras, fills the header, and starts InitDataTask, which fetches the product
 * by id, replaces the product field, fades in its image and hides the progress bar. The share
 * dialog offers four targets. SMS is sent from the parent activity and counted in
 * onTabActivityResult. The three network targets post in background tasks when already authorised;
 * otherwise they start authorisation and record the pending target in ast, so that onResume posts
 * it once. Ordering needs a stored user token, and every finished network share is reported
 * through ShareCountTask.
 */
package dordevia.huidian.activitys.privilege;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.trinea.sns.entity.QqTAppAndToken;
import com.trinea.sns.service.QqTSdkService;

import dordevia.huidian.MainTabsActivity;
import dordevia.huidian.R;
import dordevia.huidian.activitys.common.QQAuthConstant;
import dordevia.huidian.activitys.user.LoginActivity;
import dordevia.huidian.auth.renren.RenrenLoginActivity;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.DialogUtil;
import dordevia.huidian.common.ForwardUtil;
import dordevia.huidian.common.ImageDownloader;
import dordevia.huidian.common.L;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.common.QQAuthUtil;
import dordevia.huidian.common.RenrenUtil;
import dordevia.huidian.common.SinaAuthUtil;
import dordevia.huidian.common.StringUtil;
import dordevia.huidian.common.ToastUtil;
import dordevia.huidian.domain.Company;
import dordevia.huidian.domain.Product;
import dordevia.huidian.interfaces.OnTabActivityResultListener;
import dordevia.huidian.widget.CustomProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

import zendetec.Weibo;
import zendetec.WeiboException;
import zendetec.androidexamples.OAuthConstant;

/**
 * 活动
 * 
 *
 */
public class BrandProductDetailsActivity extends Activity implements OnTabActivityResultListener {

	Button btnBack;

	TextView txtTitle;
	ImageView productImage;
	ImageView productOrder;
	ImageView productShare;
	TextView loadText;
	ProgressBar loadBar;

	// 分享
	int SHARE_REQUEST_CODE = 1087;

	/**
	 * Set from the "product" extra, then overwritten by InitDataTask's result; the share, order
	 * and share-count code all read it.
	 */
	private Product product = null;
	private Company company = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_brand_product_details_layout);

		// Views must be bound before the listeners are set and before data is loaded. Events are
		// wired before initData because initData removes the order and share listeners when no
		// product arrives.
		initView();
		initEvents();
		initData();
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		txtTitle = (TextView) findViewById(R.id.title);
		productImage = (ImageView) findViewById(R.id.product_image);
		productOrder = (ImageView) findViewById(R.id.product_image_order);
		productShare = (ImageView) findViewById(R.id.product_image_share);
		loadText = (TextView) findViewById(R.id.loadText);
		loadBar = (ProgressBar) findViewById(R.id.loadBar);
	}

	@SuppressLint("ShowToast")
	private void initData() {
		Bundle bundle = getIntent().getExtras();

		// 获取id
		String id = "";
		if (bundle.containsKey("product")) {
			product = (Product) bundle.getSerializable("product");
			id = product.getId();
		}

		if (bundle.containsKey("company")) {
			company = (Company) bundle.getSerializable("company");
		}

		// Without a product extra only a toast is shown, no request is made, and the order and
		// share handlers are taken off.
		if (product == null) {
			Toast.makeText(this, "暂无产品信息", Toast.LENGTH_SHORT).show();
			productOrder.setOnClickListener(null);
			productShare.setOnClickListener(null);
		} else {

			// The back button's label is the company name taken from the "company" extra.
			btnBack.setText(company.getCompanyName());
			txtTitle.setText("优惠详情");
			loadText.setText("展示使用");

			// The product id from the extra is the only task parameter; an id of "" is never sent
			// because this branch needs a product.
			new InitDataTask().execute(id);
		}

	}

	private void initEvents() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}

		});

		productShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The dialog is built on the parent activity, and "which" is the index in this
				// array: 0 to 3 in the order shown.
				DialogUtil.listDialog(BrandProductDetailsActivity.this.getParent(), "分享到:", new String[] { "新浪微博", "腾讯微博", "人人网", "短信" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The post text is the SHARE_SMS format filled with company name, product
						// name and a link. The title is used only by the RENREN branch, which
						// posts both.
						final String msg = BrandProductDetailsActivity.this.getString(R.string.SHARE_SMS, product.getCompany().getCompanyName(), product.getProductName(), "http://www.coupons.example");
						// 重组
						final String title = "亲，我在折扣坊发现了" + product.getCompany().getCompanyName() + "提供的优惠券";
						// The SMS composer is started from the parent with SHARE_REQUEST_CODE, the
						// code onTabActivityResult checks before counting the share.
						if (which == 3) {
							Uri smsToUri = Uri.parse("smsto:");
							Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
							mIntent.putExtra("sms_body", msg);
							BrandProductDetailsActivity.this.getParent().startActivityForResult(mIntent, SHARE_REQUEST_CODE);
						} else if (which == 2) {
							if (RenrenUtil.isTokenValid(BrandProductDetailsActivity.this)) {
								new SendRenrenBlogTask().execute(title, msg);
							} else {
								// The pending target is remembered before leaving, so that
								// onResume posts the share once the login screen returns with a
								// valid token.
								ast = AutoShareType.RENREN;
								Bundle b = new Bundle();
								b.putBoolean("isDestroy", false);
								ForwardUtil.forward(BrandProductDetailsActivity.this, RenrenLoginActivity.class, b);
							}
						} else if (which == 1) {

							// QQ and SINA authorisation is checked against the parent activity,
							// while RENREN is checked against this activity.
							if (QQAuthUtil.isAuth(BrandProductDetailsActivity.this.getParent())) {
								new SendQQWeiboTask().execute(msg);
							} else {
								QQAuthUtil.auth(BrandProductDetailsActivity.this.getParent());
								ast = AutoShareType.QQ;
							}
						} else if (which == 0) {
							if (SinaAuthUtil.isAuth(BrandProductDetailsActivity.this.getParent())) {
								new SendSinaWeiboTask().execute(msg);
							} else {
								SinaAuthUtil.auth(BrandProductDetailsActivity.this.getParent());
								ast = AutoShareType.SINA;
							}

						}
					}
				}).show();

			}
		});

		productOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 从本地配置读取token，如果为空则跳转至登录页面
				String token = ConfigUtils.getString(getBaseContext(), "USER_TOKEN");
				// A null or empty token leads to the login screen, with EXTRA_LOGIN_ISBACK set to
				// true.
				if (!StringUtil.isNull(token)) {

					StringBuffer sb = new StringBuffer();
					// The query becomes, for example, "token=abc&productId=42" for a stored token
					// "abc" and product id 42.
					sb.append("token=" + token);

					sb.append("&productId=" + product.getId());
					new OrderTask().execute(sb.toString());

				} else {

					Bundle bundle = new Bundle();
					bundle.putBoolean("EXTRA_LOGIN_ISBACK", true);
					ForwardUtil.forward(BrandProductDetailsActivity.this, LoginActivity.class, bundle);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		// A target other than NONE means a share was waiting for authorisation. It is posted only
		// if that service is now authorised.
		if (ast != null && ast != AutoShareType.NONE) {
			final String title = "亲，我在折扣坊发现了" + product.getCompany().getCompanyName() + "提供的优惠券";
			final String msg = getString(R.string.SHARE_SMS, product.getCompany().getCompanyName(), product.getProductName(), "http://www.coupons.example");
			switch (ast) {
			case SINA:
				if (SinaAuthUtil.isAuth(this.getParent())) {
					new SendSinaWeiboTask().execute(msg);
				}
				break;
			case RENREN:
				if (RenrenUtil.isTokenValid(this)) {
					new SendRenrenBlogTask().execute(title, msg);
				}
				break;
			case QQ:
				if (QQAuthUtil.isAuth(this.getParent())) {

					new SendQQWeiboTask().execute(msg);
				}
				break;
			default:
				break;
			}
			// Reset whether or not the post was sent. The pending share is attempted at most once,
			// and is dropped if authorisation still fails.
			ast = AutoShareType.NONE;
		}
		super.onResume();
	}

	// 短信分享返回后统计分享次数
	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SHARE_REQUEST_CODE && resultCode == RESULT_OK) {
			new ShareCountTask().execute("productId=" + product.getId());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// Only the first back-key event is handled here; repeats from a held key and all other
		// keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}

		return b;
	}

	private void back() {

		// Only the presence of the "backToMain" extra is tested; its value is never read.
		if (BrandProductDetailsActivity.this.getIntent().hasExtra("backToMain")) {
			// 回到主页
			ForwardUtil.backToMain(BrandProductDetailsActivity.this);
		} else {
			ForwardUtil.back(BrandProductDetailsActivity.this);
		}
	}

	// 获取产品详情信息
	class InitDataTask extends AsyncTask<String, String, Product> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Product doInBackground(String... params) {

			// 请求url
			String id = params[0];
			// The raw response is parsed below. A JSONException leaves p as the product that
			// arrived in the extras.
			String json = NetworkUtil.get("jsonChainProduct!findProductWithId.action", "productId=" + id, BrandProductDetailsActivity.this.getParent());
			Product p = product;
			try {

				JSONObject jsonProduct = new JSONObject(json);

				// onPostExecute puts the parsed product, with its id, in the activity's product
				// field. If parsing throws, the extra's product is returned instead.
				p = new Product(jsonProduct);
				p.setId(id);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return p;
		}

		@Override
		protected void onPostExecute(Product result) {
			product = result;

			// The image is downloaded only when the product has a non-empty URL. The progress bar
			// is hidden in either case.
			if (result != null && !StringUtil.isNull(result.getImageUrl())) {
				ImageDownloader imageloader = new ImageDownloader(BrandProductDetailsActivity.this);
				// 缓慢置入图片
				Animation anim = AnimationUtils.loadAnimation(BrandProductDetailsActivity.this, R.anim.imgfadein);
				imageloader.setAnim(anim);
				imageloader.download(result.getImageUrl(), productImage);
			}

			loadBar.setVisibility(View.GONE);
			super.onPostExecute(result);
		}
	}

	class SendSinaWeiboTask extends AsyncTask<String, String, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {

			// Starts as success; only a WeiboException from updateStatus turns it into failure.
			Boolean b = true;
			Weibo weibo = OAuthConstant.getInstance().getWeibo();
			// The stored token and secret are loaded into the shared Weibo instance on every post,
			// just before updateStatus.
			weibo.setToken(OAuthConstant.getInstance().getToken(), OAuthConstant.getInstance().getTokenSecret());
			try {
				weibo.updateStatus(params[0]);
			} catch (WeiboException e) {
				e.printStackTrace();
				b = false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			ToastUtil.show(BrandProductDetailsActivity.this.getParent(), result ? "分享成功!" : "分享失败!");
			// The share count is requested whether the post succeeded or failed.
			new ShareCountTask().execute("productId=" + product.getId());

			super.onPostExecute(result);
		}
	}

	class SendQQWeiboTask extends AsyncTask<String, String, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {

			// 去除空格
			String msg = params[0].replace(" ", "");

			QqTSdkService service = QQAuthConstant.getInstance().getQqTSdkService();
			QqTAppAndToken qqTAppAndToken = service.getQqTAppAndToken();
			// The access token and secret are read from config on each run and written into the
			// service's app-and-token object before addStatus is called with a null second
			// argument.
			String token = ConfigUtils.getString(BrandProductDetailsActivity.this, "CONFIG_QQ_WEIBO_ACCESS_TOKEN");
			String token_secret = ConfigUtils.getString(BrandProductDetailsActivity.this, "CONFIG_QQ_WEIBO_ACCESS_TOKEN_SECRET");
			qqTAppAndToken.setAccessToken(token);
			qqTAppAndToken.setTokenSecret(token_secret);
			service.setQqTAppAndToken(qqTAppAndToken);
			return service.addStatus(msg, null);
		}

		@Override
		protected void onPostExecute(Boolean result) {

			ToastUtil.show(BrandProductDetailsActivity.this.getParent(), result ? "分享成功!" : "分享失败!");
			new ShareCountTask().execute("productId=" + product.getId());
			super.onPostExecute(result);
		}
	}

	class SendRenrenBlogTask extends AsyncTask<String, String, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {

			RenrenUtil renren = new RenrenUtil(BrandProductDetailsActivity.this);
			// params[0] is the title and params[1] the message, matching the execute(title, msg)
			// calls.
			return renren.publishBlog(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(Boolean result) {

			ToastUtil.show(BrandProductDetailsActivity.this.getParent(), result ? "分享成功!" : "分享失败!");
			new ShareCountTask().execute("productId=" + product.getId());
			super.onPostExecute(result);
		}
	}

	// 支持分享何种类型的微博
	enum AutoShareType {
		NONE, SINA, RENREN, QQ
	}

	/**
	 * Pending share target set when authorisation is started and consumed in onResume; NONE means
	 * nothing is waiting.
	 */
	AutoShareType ast = AutoShareType.NONE;

	// 订购
	class OrderTask extends AsyncTask<String, String, String> {

		private String pMsg = "订购中,请稍候!";
		CustomProgressDialog mpDialog;

		@Override
		protected void onPreExecute() {

			// A new OrderTask is created for every order, so this creates one cancelable dialog
			// per order, with an empty message.
			if (mpDialog == null) {
				mpDialog = CustomProgressDialog.createDialog(BrandProductDetailsActivity.this);
				mpDialog.setMessage("");
				mpDialog.setCancelable(true);
			}

			// 显示
			mpDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			// 请求url
			return NetworkUtil.get("jsonChainProduct!tryOrder.action", params[0], BrandProductDetailsActivity.this);

		}

		@Override
		protected void onPostExecute(String result) {

			// 关闭
			mpDialog.dismiss();

			try {

				JSONObject obj = new JSONObject(result);

				// A "__ok" key carries the success message to show. Without it, "__error" is read;
				// if that key is also missing, getString throws and the catch below shows the
				// generic failure text.
				if (obj.has("__ok")) {
					DialogUtil.showMsg(BrandProductDetailsActivity.this.getParent(), obj.getString("__ok"));
					// 更新我的收藏列表
					dordevia.huidian.activitys.favorite.MainActivity.AUTO_LOAD_DATA = true;
					// 只有运行标签页主界面时才有收藏标签
					if (MainTabsActivity.tabHost != null)
						((TextView) MainTabsActivity.tabHost.getTabWidget().getChildAt(3).findViewById(R.id.tab_textview_title)).setText("收藏(新)");

				} else {
					String error = obj.getString("__error");
					L.e("Order", error);
					DialogUtil.showMsg(BrandProductDetailsActivity.this.getParent(), error);

				}
			} catch (Exception e) {
				// The failure dialog appends the exception's message after the fixed apology text.
				String error = e.getMessage();
				DialogUtil.showMsg(BrandProductDetailsActivity.this.getParent(), "对不起,未能成功订购优惠\n:" + error);
				e.printStackTrace();
			}

		}

	}

	class ShareCountTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String param = params[0];
			String json = null;
			try {
				// The response is returned but not used; this task has no onPostExecute.
				json = NetworkUtil.get("jsonProduct!share.action", param, BrandProductDetailsActivity.this);
			} catch (Exception e) {

				e.printStackTrace();
			}

			return json;
		}
	}

}
