/*
 * Shows one offer and its merchant. It reads extras from the launching intent, loads the offer by
 * id on a background task and fills the views, then wires buttons for ordering, texting details,
 * sharing, dialing, the map and the route. A share that first needs a login or authorization
 * screen is recorded in ast and sent from onResume once that screen has returned. Successful
 * shares, and an SMS share that comes back with RESULT_OK, trigger ShareCountTask to report the
 * share to the server. The flag extra decides whether dialogs use this activity or its parent as
 * their context.
 */
package dordevia.huidian.activitys.privilege;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.trinea.sns.entity.QqTAppAndToken;
import com.trinea.sns.service.QqTSdkService;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.MainTabsActivity;
import dordevia.huidian.MyApplication;
import dordevia.huidian.R;
import dordevia.huidian.activitys.buss.BusinessMapRouteActivity;
import dordevia.huidian.activitys.common.BusinessMapAddressActivity;
import dordevia.huidian.activitys.common.QQAuthConstant;
import dordevia.huidian.activitys.favorite.MainActivity;
import dordevia.huidian.activitys.user.LoginActivity;
import dordevia.huidian.adapter.PrivilegeCompanyAdapter;
import dordevia.huidian.auth.renren.RenrenLoginActivity;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.DialogUtil;
import dordevia.huidian.common.ImageDownloader;
import dordevia.huidian.common.ImageUtils;
import dordevia.huidian.common.L;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.common.QQAuthUtil;
import dordevia.huidian.common.RenrenUtil;
import dordevia.huidian.common.ShareActivity;
import dordevia.huidian.common.SinaAuthUtil;
import dordevia.huidian.common.StringUtil;
import dordevia.huidian.common.ToastUtil;
import dordevia.huidian.domain.Company;
import dordevia.huidian.domain.Product;
import dordevia.huidian.interfaces.OnTabActivityResultListener;
import dordevia.huidian.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zendetec.Weibo;
import zendetec.WeiboException;
import zendetec.androidexamples.OAuthConstant;

public class MarketProductDetailsActivity extends Activity implements
		OnTabActivityResultListener {

	/**
	 * Request code for the SMS share, which is started on the parent activity; onTabActivityResult
	 * counts the share only for this code with RESULT_OK.
	 */
	int SHARE_REQUEST_CODE = 1087;

	Button btnBack;
	TextView txtTitle;
	ImageView productImage;
	TextView productName;
	TextView discount;
	ImageView productOrder;
	ImageView productTerm;
	ImageView productShare;
	TextView productIntro;
	TextView productEndTime;
	TextView productStarOwnersCount;

	ImageView companyImage;
	TextView companyIntro;
	TextView companyName;
	ImageView companyTelIco;
	TextView companyTel;
	ImageView companyAddressIco;
	TextView companyAddress;
	ImageView companyRouteIco;
	TextView companyRoute;

	PrivilegeCompanyAdapter adapter;

	/**
	 * Read from the "flag" extra, defaulting to false. When true, dialogs use this activity as
	 * context; when false, they use getParent() and the back button shows the company name.
	 */
	private boolean flag = false;

	private List<Company> list = new ArrayList<Company>();

	/**
	 * Product id sent to the server. The "product" extra's id overrides the "id" extra, and the
	 * value is passed on in bundles to the login and share screens.
	 */
	String id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_product_details_layout);
		initView();
		initData();
		initEvents();
	}

	/**
	 * Starts as the "product" extra (or null) and is replaced by the server copy in InitDataTask.
	 * Click handlers read it, so before the load ends they see the extra's product or null.
	 */
	private Product product;
	private Company company;

	private void initView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		txtTitle = (TextView) findViewById(R.id.title);
		productImage = (ImageView) findViewById(R.id.product_image);
		productName = (TextView) findViewById(R.id.product_name);
		discount = (TextView) findViewById(R.id.product_discount);
		productOrder = (ImageView) findViewById(R.id.product_image_order);
		productTerm = (ImageView) findViewById(R.id.product_image_term);
		productShare = (ImageView) findViewById(R.id.product_image_share);
		productIntro = (TextView) findViewById(R.id.product_intro);
		productEndTime = (TextView) findViewById(R.id.product_end_time);
		productStarOwnersCount = (TextView) findViewById(R.id.product_star_owners_count);

		companyImage = (ImageView) findViewById(R.id.company_image);
		companyIntro = (TextView) findViewById(R.id.company_intro);
		companyName = (TextView) findViewById(R.id.company_name);
		companyTelIco = (ImageView) findViewById(R.id.company_tel_ico);
		companyTel = (TextView) findViewById(R.id.company_tel);
		companyAddressIco = (ImageView) findViewById(R.id.company_address_ico);
		companyAddress = (TextView) findViewById(R.id.company_address);
		companyRouteIco = (ImageView) findViewById(R.id.company_route_ico);
		companyRoute = (TextView) findViewById(R.id.company_route);
	}

	private void initData() {
		adapter = new PrivilegeCompanyAdapter(this);
		list = adapter.getList();
		// Assumes the intent carries extras; getExtras() returning null would fail on the next
		// line.
		Bundle b = this.getIntent().getExtras();
		flag = b.getBoolean("flag");
		if (b.containsKey("id")) {
			id = b.getString("id");
		}
		// Checked after "id", so a product extra's id wins when both are present.
		if (b.containsKey("product")) {
			product = (Product) b.getSerializable("product");
			id = product.getId();
		}
		if (b.containsKey("company")) {
			company = (Company) b.getSerializable("company");
		}
		// With flag false the "company" extra is required, since its name labels the back button.
		if (!flag) {
			btnBack.setText(company.getCompanyName());
		}
		this.txtTitle.setText("优惠详情");
		// If neither extra gave an id, the request is sent as "productId=" with an empty value.
		new InitDataTask().execute(new String[] { id });
	}

	private void initEvents() {
		this.btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});

		this.productShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both branches offer the same four entries, indexed 0 to 3. They differ in the
				// dialog's context, the extras given to the Renren login and the context checked
				// for QQ authorization.
				if (flag) {
					DialogUtil.listDialog(
							MarketProductDetailsActivity.this,
							"分享到:",
							new String[] { "新浪微博", "腾讯微博", "人人网", "短信" },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Needs product and its company to be non-null, which holds
									// once a product with a company has been loaded. The title is
									// used only for the Renren blog post.
									String msg = getString(
											R.string.SHARE_SMS,
											product.getCompany()
													.getCompanyName(),
											product.getProductName(),
											"http://www.deals-share.example");
									String title = "亲，我在惠点优惠发现了"
											+ product.getCompany()
													.getCompanyName() + "提供的优惠券";
									// Index 3, SMS: ACTION_SENDTO with a bare "smsto:" leaves the
									// recipient to the user. It is started on the parent, so the
									// result arrives through onTabActivityResult.
									if (which == 3) {
										Uri smsToUri = Uri.parse("smsto:");
										Intent mIntent = new Intent(
												Intent.ACTION_SENDTO, smsToUri);
										mIntent.putExtra("sms_body", msg);
										getParent().startActivityForResult(mIntent,
												SHARE_REQUEST_CODE);
									} else if (which == 2) {
										// With a valid token the post goes out at once. Otherwise
										// RENREN is marked pending and the login screen opens;
										// onResume retries once on return.
										if (RenrenUtil
												.isTokenValid(MarketProductDetailsActivity.this)) {
											new SendRenrenBlogTask()
													.execute(new String[] {
															title, msg });
										} else {
											ast = AutoShareType.RENREN;
											Bundle bundle = new Bundle();
											bundle.putBoolean("flag", true);
											bundle.putString("id", id);
											ChangeViewUtil
													.change(MarketProductDetailsActivity.this,
															RenrenLoginActivity.class,
															bundle);
										}

									} else if (which == 1) {
										if (flag) {
											if (QQAuthUtil
													.isAuth(MarketProductDetailsActivity.this)) {
												new SendQQWeiboTask()
														.execute(new String[] { msg });
											} else {
												// Authorization is started and QQ marked pending, so
												// onResume sends the message if authorization then
												// checks out.
												QQAuthUtil
														.auth(MarketProductDetailsActivity.this);
												ast = AutoShareType.QQ;
											}
										} else {
											if (QQAuthUtil
													.isAuth(MarketProductDetailsActivity.this)) {
												new SendQQWeiboTask()
														.execute(new String[] { msg });
											} else {
												QQAuthUtil
														.auth(MarketProductDetailsActivity.this);
												ast = AutoShareType.QQ;
											}
										}

									} else if (which == 0) {

										// Index 0 posts nothing here. The message, id, flag_from
										// and isDestroy=false go to ShareActivity.
										Bundle b = new Bundle();
										b.putString("message", msg);
										b.putBoolean("flag_from", true);
										b.putString("id", id);
										b.putBoolean("isDestroy", false);
										ChangeViewUtil.change(
												MarketProductDetailsActivity.this,
												ShareActivity.class, b);

									}

								}

							}).show();
				} else {
					DialogUtil.listDialog(
							MarketProductDetailsActivity.this.getParent(),
							"分享到:",
							new String[] { "新浪微博", "腾讯微博", "人人网", "短信" },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String msg = getString(
											R.string.SHARE_SMS,
											product.getCompany()
													.getCompanyName(),
											product.getProductName(),
											"http://www.deals-share.example");
									String title = "亲，我在惠点优惠发现了"
											+ product.getCompany()
													.getCompanyName() + "提供的优惠券";
									if (which == 3) {
										Uri smsToUri = Uri.parse("smsto:");
										Intent mIntent = new Intent(
												Intent.ACTION_SENDTO, smsToUri);
										mIntent.putExtra("sms_body", msg);
										getParent().startActivityForResult(
												mIntent, SHARE_REQUEST_CODE);
									} else if (which == 2) {
										if (RenrenUtil
												.isTokenValid(MarketProductDetailsActivity.this)) {
											new SendRenrenBlogTask()
													.execute(new String[] {
															title, msg });
										} else {
											ast = AutoShareType.RENREN;
											Bundle bundle = new Bundle();
											// Unlike the other branch, this login bundle carries
											// only isDestroy=false, with no flag or id.
											bundle.putBoolean("isDestroy", false);
											ChangeViewUtil
													.change(MarketProductDetailsActivity.this,
															RenrenLoginActivity.class, bundle);
										}

									} else if (which == 1) {
										// Authorization is checked against the parent's context,
										// while auth() is started with this activity.
										if (QQAuthUtil
												.isAuth(MarketProductDetailsActivity.this
														.getParent())) {
											new SendQQWeiboTask()
													.execute(new String[] { msg });
										} else {
											QQAuthUtil
													.auth(MarketProductDetailsActivity.this);
											ast = AutoShareType.QQ;
										}

									} else if (which == 0) {

										Bundle b = new Bundle();
										b.putString("message", msg);
										b.putBoolean("flag_from", true);
										b.putString("id", id);
										b.putBoolean("isDestroy", false);
										ChangeViewUtil.change(
												MarketProductDetailsActivity.this,
												ShareActivity.class, b);

									}

								}

							}).show();

				}
			}
		});
		this.productOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A stored user token means the user is logged in. With token "abc" and product id
				// "42", the query becomes "token=abc&productId=42".
				String token = ConfigUtils.getString(getBaseContext(),
						"USER_TOKEN");
				if (!StringUtil.isNull(token)) {
					StringBuffer sb = new StringBuffer();
					sb.append("token=" + token);
					sb.append("&productId=" + product.getId());
					new OrderTask().execute(new String[] { sb.toString() });
				} else {
					// No token: the login screen opens with EXTRA_LOGIN_ISBACK, flag and id
					// instead of placing the order.
					Bundle b = new Bundle();
					b.putBoolean("EXTRA_LOGIN_ISBACK", true);
					b.putBoolean("flag", true);
					b.putString("id", id);
					ChangeViewUtil.change(MarketProductDetailsActivity.this,
							LoginActivity.class, b);
				}

			}
		});
		this.productTerm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Prefills an SMS from the TEAM_SMS template with product name, address, company
				// name and phone. It is started with startActivity on this activity, so no result
				// comes back and no share is counted.
				Uri smsToUri = Uri.parse("smsto:");
				Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				mIntent
						.putExtra(
								"sms_body",
								getString(R.string.TEAM_SMS,
										product.getProductName(), product
												.getCompany().getAddress(),
										product.getCompany().getCompanyName(),
										product.getCompany().getTel()));
				startActivity(mIntent);

			}
		});

		// Each helper call builds a new listener, so the text and its icon get separate listeners
		// that behave the same.
		this.companyAddress.setOnClickListener(toAddress());
		this.companyAddressIco.setOnClickListener(toAddress());
		this.companyRoute.setOnClickListener(toRoute());
		this.companyRouteIco.setOnClickListener(toRoute());
		this.companyTel.setOnClickListener(toTel());
		this.companyTelIco.setOnClickListener(toTel());
	}

	/**
	 * Builds a two-point route from the device location in MyApplication.loc to the merchant. Both
	 * points are stored on the application object, and the route screen gets only the destination
	 * name as an extra.
	 */
	private View.OnClickListener toRoute() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (product != null && product.getCompany() != null) {
					Context c = MarketProductDetailsActivity.this
							.getApplicationContext();
					MyApplication myApp = ((MyApplication) MarketProductDetailsActivity.this
							.getApplicationContext());
					// GeoPoint takes integer microdegrees: a latitude of 39.915 becomes 39.915 *
					// 1E6 = 39915000. The int cast truncates any further digits.
					myApp.setGeoPoints(new GeoPoint[] {
							new GeoPoint((int) (MyApplication.loc
									.getLatitude() * 1E6),
									(int) (MyApplication.loc.getLongitude() * 1E6)),
							new GeoPoint((int) (product.getCompany()
									.getGpsLat() * 1E6), (int) (product
									.getCompany().getGpsLong() * 1E6)) });
					Intent i = new Intent(c, BusinessMapRouteActivity.class);
					i
							.putExtra("destination", product.getCompany()
									.getCompanyName());

					startActivity(i);
				}

			}
		};
	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in. It does not place the call, so no
	 * call permission is used.
	 */
	private View.OnClickListener toTel() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (product != null && product.getCompany() != null) {

					Uri uri = Uri.parse("tel:" + product.getCompany().getTel());
					Intent it = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(it);
				}

			}
		};
	}

	/**
	 * Opens the address map with the whole Company object as the "company" extra.
	 */
	private View.OnClickListener toAddress() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (product != null && product.getCompany() != null) {
					Context c = MarketProductDetailsActivity.this
							.getApplicationContext();

					Intent i = new Intent(c, BusinessMapAddressActivity.class);
					i.putExtra("company", product.getCompany());

					startActivity(i);
				}
			}
		};
	}

	/**
	 * Shows a progress dialog, fetches the product by id, parses it into the product field, then
	 * fills the offer and merchant views and closes the dialog.
	 */
	class InitDataTask extends AsyncTask<String, String, Product> {
		private String pMsg = "数据加载中,请稍候!";
		CustomProgressDialog mpDialog;

		@Override
		protected void onPreExecute() {
			if (flag) {
				mpDialog = new CustomProgressDialog(
						MarketProductDetailsActivity.this);
			} else {
				mpDialog = new CustomProgressDialog(
						MarketProductDetailsActivity.this.getParent());
			}
			if (mpDialog == null) {
				mpDialog.setMessage("");
				mpDialog.setCancelable(true);
			}
			mpDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Product doInBackground(String... params) {
			// This id is the one passed to execute(), which shadows the activity field of the same
			// name.
			String id = params[0];
			String json = NetworkUtil.get(
					"jsonProduct!findProductWithId.action",
					"productId=" + id, MarketProductDetailsActivity.this
							.getParent());
			// On a JSONException, product keeps its previous value (the extra's product or null),
			// and that value is returned.
			try {
				JSONObject jsonProduct = new JSONObject(json);
				product = new Product(jsonProduct);
				product.setId(id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return product;
		}

		@Override
		protected void onPostExecute(Product p) {
			// A null product leaves the views untouched; the dialog is still dismissed below.
			if (p != null) {
				if (!StringUtil.isNull(p.getImageUrl())) {
					// The shared 80x80 downloader is given the view, and ImageUtils.getBitmap then
					// sets a bitmap for the same URL directly.
					imageDownloader.download(p.getImageUrl(), productImage);
					imageDownloader.setThumbnail(80, 80);
					productImage.setImageBitmap(ImageUtils.getBitmap(p
							.getImageUrl()));
				}
				if (!StringUtil.isNull(p.getDiscount())) {
					discount.setText(p.getDiscount());
				}
				if (!StringUtil.isNull(p.getIntro())) {
					productIntro.setText(p.getIntro());
				}
				if (!StringUtil.isNull(p.getCountDownTimeString())) {
					productEndTime.setText("活动结束还有:" + p.getCountDownTimeString());
				}
				// Always written, even when the other optional fields are empty.
				productStarOwnersCount.setText(p.getOwnersCount() + "人参加此活动");
				// This local shadows the company field and assumes the loaded product has a
				// company.
				Company company = p.getCompany();
				companyName.setText(company.getCompanyName());
				if (!StringUtil.isNull(company.getCompanyImageURL())) {
					// A separate downloader is used here so the merchant image gets a 160x160
					// thumbnail without changing the shared one.
					ImageDownloader imageDownloader = new ImageDownloader(
							MarketProductDetailsActivity.this);
					imageDownloader.setThumbnail(160, 160);
					imageDownloader.download(company.getCompanyImageURL(),
							companyImage);
				}
				companyIntro.setText(company.getIntro());
				companyTel.setText(company.getTel());
				// setFlags replaces the paint's flags as a whole, leaving only underline set.
				companyTel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

				companyAddress.setText("联系地址:" + company.getAddress());
				companyAddress.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

				companyRoute.setText("乘车路线:" + company.getRoute());
			}
			mpDialog.dismiss();
			super.onPostExecute(p);
		}
	}

	/**
	 * Sends the order query built by the order button, shows the server's reply, and on success
	 * flags the favourites data to reload.
	 */
	class OrderTask extends AsyncTask<String, String, String> {
		private String pMsg = "订购中,请稍候!";
		CustomProgressDialog mpDialog;

		@Override
		protected void onPreExecute() {
			if (flag) {
				mpDialog = new CustomProgressDialog(
						MarketProductDetailsActivity.this);
			} else {
				mpDialog = new CustomProgressDialog(
						MarketProductDetailsActivity.this.getParent());
			}
			if (mpDialog == null) {
				mpDialog.setMessage("");
				mpDialog.setCancelable(true);
			}
			mpDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Unlike InitDataTask, the request uses this activity rather than its parent as
			// context.
			return NetworkUtil.get("jsonProduct!tryOrder.action", params[0],
					MarketProductDetailsActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed before parsing, so the dialog closes even when the reply cannot be parsed.
			mpDialog.dismiss();
			try {
				JSONObject obj = new JSONObject(result);
				// The reply carries either "__ok" or "__error". If "__error" is also missing,
				// getString throws and the catch below shows the generic failure text.
				if (obj.has("__ok")) {
					DialogUtil.showMsg(MarketProductDetailsActivity.this
							.getParent(), obj.getString("__ok"));

					// After a successful order the favourites tab is flagged to reload, and the
					// fourth tab's title (index 3) is marked as new (只有运行标签页主界面时才有).
					MainActivity.AUTO_LOAD_DATA = true;
					if (MainTabsActivity.tabHost != null) {
					TextView t = (TextView) MainTabsActivity.tabHost
							.getTabWidget().getChildAt(3).findViewById(
									R.id.tab_textview_title);
					t.setText("收藏(新)");
					}

				} else {
					String error = obj.getString("__error");
					L.e("Order", error);
					DialogUtil.showMsg(MarketProductDetailsActivity.this
							.getParent(), error);

				}
			} catch (Exception e) {
				String error = e.getMessage();
				DialogUtil.showMsg(MarketProductDetailsActivity.this
						.getParent(), "对不起,未能成功订购优惠\n:" + error);
				e.printStackTrace();
			}

		}
	}

	/**
	 * Posts the status with the token pair held by the OAuthConstant singleton, returning false on
	 * a WeiboException.
	 */
	class SendSinaWeiboTask extends AsyncTask<String, String, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			Weibo weibo = OAuthConstant.getInstance().getWeibo();
			weibo.setToken(OAuthConstant.getInstance().getToken(),
					OAuthConstant.getInstance().getTokenSecret());
			try {
				weibo.updateStatus(params[0]);
				return true;
			} catch (WeiboException e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The toast reports the result, and ShareCountTask runs whatever the result was.
			ToastUtil.show(getParent(), result ? "分享成功!" : "分享失败!");
			new ShareCountTask()
					.execute(new String[] { "productId=" + product.getId() });
			super.onPostExecute(result);
		}

	}

	class SendQQWeiboTask extends AsyncTask<String, String, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			// Every space is removed before posting, so "a b c" is sent as "abc".
			String msg = params[0].replace(" ", "");
			QqTSdkService service = QQAuthConstant.getInstance()
					.getQqTSdkService();
			QqTAppAndToken qqTAppAndToken = service.getQqTAppAndToken();
			// The stored access token and secret are copied into the service's token object before
			// addStatus. The null second argument posts text only.
			String token = ConfigUtils.getString(
					MarketProductDetailsActivity.this,
					"CONFIG_QQ_WEIBO_ACCESS_TOKEN");
			String token_secret = ConfigUtils.getString(
					MarketProductDetailsActivity.this,
					"CONFIG_QQ_WEIBO_ACCESS_TOKEN_SECRET");
			qqTAppAndToken.setAccessToken(token);
			qqTAppAndToken.setTokenSecret(token_secret);
			service.setQqTAppAndToken(qqTAppAndToken);
			return service.addStatus(msg, null);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			ToastUtil.show(getParent(), result ? "分享成功!" : "分享失败!");

			new ShareCountTask()
					.execute(new String[] { "productId=" + product.getId() });
			super.onPostExecute(result);
		}
	}

	/**
	 * Which share is waiting for authorization. NONE means none is pending.
	 */
	enum AutoShareType {
		NONE, SINA, RENREN, QQ
	};

	/**
	 * Set by the share dialog before a login or authorization screen opens; onResume reads it and
	 * resets it to NONE.
	 */
	AutoShareType ast = AutoShareType.NONE;
	/**
	 * Built at field initialisation with this activity; InitDataTask sets it to 80x80 thumbnails.
	 */
	private ImageDownloader imageDownloader = new ImageDownloader(this);

	/**
	 * Reports one share with a "productId=..." query. The reply is ignored, and an exception only
	 * leaves the result null.
	 */
	class ShareCountTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String param = params[0];
			String json = null;
			try {
				json = NetworkUtil.get("jsonProduct!share.action", param,
						MarketProductDetailsActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}

	}

	class SendRenrenBlogTask extends AsyncTask<String, String, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {

			RenrenUtil renren = new RenrenUtil(MarketProductDetailsActivity.this);
			// params[0] is the blog title and params[1] the body, in the order the share dialog
			// and onResume pass them.
			return renren.publishBlog(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			ToastUtil.show(getParent(), result ? "分享成功!" : "分享失败!");

			new ShareCountTask()
					.execute(new String[] { "productId=" + product.getId() });
			super.onPostExecute(result);
		}
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the SMS share started with SHARE_REQUEST_CODE and ending with RESULT_OK is counted.
		if (requestCode == SHARE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			new ShareCountTask()
					.execute(new String[] { "productId=" + product.getId() });
		}
	}

	@Override
	protected void onResume() {
		// Finish a share that was postponed until authorization returned
		if (ast != null && ast != AutoShareType.NONE) {
			// Rebuilds the same title and message as the share dialog. This needs product and its
			// company to be non-null by now.
			String title = "亲，我在惠点优惠发现了"
					+ product.getCompany().getCompanyName() + "提供的优惠券";

			String msg = getString(R.string.SHARE_SMS,
					product.getCompany().getCompanyName(),
					product.getProductName(), "http://www.deals-share.example");
			// Each case sends only if authorization is now valid; otherwise the pending share is
			// dropped.
			switch (ast) {
			case SINA:
				if (SinaAuthUtil.isAuth(getParent())) {
					new SendSinaWeiboTask().execute(new String[] { msg });
				}
				break;
			case RENREN:
				if (RenrenUtil.isTokenValid(this)) {
					new SendRenrenBlogTask().execute(new String[] { title, msg });
				}
				break;
			case QQ:
				if (QQAuthUtil.isAuth(getParent())) {
					new SendQQWeiboTask().execute(new String[] { msg });
				}
				break;
			default:
				break;
			}
			// Reset here so later resumes do not send the share again; each pending share gets one
			// attempt.
			ast = AutoShareType.NONE;
		}

		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down counts, since a repeat count of zero excludes auto-repeats from
		// a held key. Returning true consumes the key, so the default back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		// Both the on-screen back button and the hardware back key end here and navigate to
		// ShangXunActivity1 through ChangeViewUtil.
		ChangeViewUtil.change(this, ShangXunActivity1.class);
	}
}
