/*
 * Shows one discount product with its merchant and latest comments, and lets the user order it,
 * share it, phone the merchant, open its map or route, and read or add comments. onCreate binds
 * the views, attaches the click handlers, then initData shows whatever summary it already has
 * before InitDataTask loads the full product by id and fills the rest. The loaded product is kept
 * in a field that the click handlers and share tasks read. A share that first needs sign-in is
 * remembered in ast and posted by onResume when the user comes back. Screen changes go through
 * ChangeViewUtil with an index_jump code, while SMS text and phone numbers are sent as messages to
 * DesktopActivity.handler.
 */
package dordevia.huidian.activitys.privilege;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.trinea.sns.entity.QqTAppAndToken;
import com.trinea.sns.service.QqTSdkService;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.Flipper.DesktopActivity;
import dordevia.huidian.Flipper.Globle;
import dordevia.huidian.MainTabsActivity;
import dordevia.huidian.MyApplication;
import dordevia.huidian.R;
import dordevia.huidian.activitys.buss.GuideMapActivity;
import dordevia.huidian.activitys.buss.ProductListActivity;
import dordevia.huidian.activitys.common.BusinessMapAddressActivity;
import dordevia.huidian.activitys.common.QQAuthConstant;
import dordevia.huidian.activitys.nearby.NearbyActivityGroup;
import dordevia.huidian.activitys.search.SearchResultActivity;
import dordevia.huidian.activitys.user.LoginActivity;
import dordevia.huidian.auth.renren.RenrenLoginActivity;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.DialogUtil;
import dordevia.huidian.common.ImageDownloader;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.common.QQAuthUtil;
import dordevia.huidian.common.RenrenUtil;
import dordevia.huidian.common.ShareActivity;
import dordevia.huidian.common.SinaAuthUtil;
import dordevia.huidian.common.StringUtil;
import dordevia.huidian.common.ToastUtil;
import dordevia.huidian.domain.Comment;
import dordevia.huidian.domain.Company;
import dordevia.huidian.domain.OldLastDiscount;
import dordevia.huidian.domain.Product;
import dordevia.huidian.interfaces.OnTabActivityResultListener;
import dordevia.huidian.task.ShareCountTask;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zendetec.Weibo;
import zendetec.WeiboException;
import zendetec.androidexamples.OAuthConstant;

// 优惠详情界面:展示优惠及商户信息,提供订购、分享、评论等操作
public class PrivilegeDetailsActivity extends Activity implements OnTabActivityResultListener {

	/**
	 * Layout views, bound once in initView before any listener or data code touches them.
	 */
	RelativeLayout commentMore;
	Button btnBack;
	TextView productName;
	TextView discount;
	TextView count;
	TextView productStarOwnersCount;
	TextView productIntro;
	TextView productRules;
	ImageView productImage;
	ImageView companyImage;
	TextView productEndTime;
	TextView productCommentCounts;
	TextView commentMoreOrPublish;
	LinearLayout commentsLayout;
	ImageView productOrder;

	RatingBar productStarAvg;
	TextView productStarTimes;
	ImageView productShare;

	TextView companyName;
	TextView companyIntro;
	TextView companyTel;
	TextView companyAddress;
	TextView companyRoute;
	ImageView companyTelIco;
	ImageView companyAddressIco;
	ImageView companyRouteIco;
	ImageView productTerm;

	/**
	 * Summary of a discount whose name, discount, count, end time and rules are shown at once,
	 * before the network load returns.
	 */
	private static OldLastDiscount ld;
	ImageDownloader imageDownloader;
	/**
	 * Written by InitDataTask on its background thread and stays null until a response parses;
	 * toRoute, toTel and toAddress check it for null before use.
	 */
	Product product;
	private MyApplication myApp;

	// 记录从上一个界面传来的关键字
	private String keyword;
	// 记录从哪个界面跳转过来的
	// 0---附近找优惠模块,1---关键字搜索,2---推荐商户模块,,3---导航模块,4---首页
	private int index_jump;

	/**
	 * Network whose share waits for sign-in; NONE means nothing is waiting.
	 */
	private static enum AutoShareType {
		NONE, SINA, RENREN, QQ
	}

	/**
	 * Compared in onTabActivityResult, where a match with RESULT_OK starts a ShareCountTask.
	 */
	int SHARE_REQUEST_CODE = 1087;
	private AutoShareType ast = AutoShareType.NONE;

	/**
	 * Only delegates; share results are handled in onTabActivityResult.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privilege_details_layout);
		// Views must be bound before initEvents attaches listeners to them and before initData
		// writes text into them.
		initView();
		initEvents();
		initData();
		// Runs this class's onResume at once; right after creation ast is still NONE, so only
		// super.onResume is reached.
		onResume();
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		productEndTime = (TextView) findViewById(R.id.product_end_time);
		productImage = (ImageView) findViewById(R.id.product_image);
		productIntro = (TextView) findViewById(R.id.product_intro);
		productName = (TextView) findViewById(R.id.product_name);
		discount = (TextView) findViewById(R.id.product_discount);
		count = (TextView) findViewById(R.id.product_count);
		productStarOwnersCount = (TextView) findViewById(R.id.product_star_owners_count);
		productStarAvg = (RatingBar) findViewById(R.id.product_starAvg);
		productStarTimes = (TextView) findViewById(R.id.product_starTimes);
		productOrder = (ImageView) findViewById(R.id.product_image_order);
		productShare = (ImageView) findViewById(R.id.product_image_share);
		productTerm = (ImageView) findViewById(R.id.product_image_term);
		productRules = (TextView) findViewById(R.id.product_rules);
		commentMore = (RelativeLayout) findViewById(R.id.comment_more);
		commentMoreOrPublish = (TextView) findViewById(R.id.comment_more_or_publish);
		commentsLayout = (LinearLayout) findViewById(R.id.commentsLayout);

		companyAddress = (TextView) findViewById(R.id.company_address);
		companyImage = (ImageView) findViewById(R.id.company_image);
		companyIntro = (TextView) findViewById(R.id.company_intro);
		companyName = (TextView) findViewById(R.id.company_name);
		companyRoute = (TextView) findViewById(R.id.company_route);
		companyTel = (TextView) findViewById(R.id.company_tel);

		companyTelIco = (ImageView) findViewById(R.id.company_tel_ico);
		companyAddressIco = (ImageView) findViewById(R.id.company_address_ico);
		companyRouteIco = (ImageView) findViewById(R.id.company_route_ico);
		productCommentCounts = (TextView) findViewById(R.id.product_comment_count);

		// Kept so toRoute can hand the start and end points to the route screen through the
		// application object.
		myApp = (MyApplication) getApplicationContext();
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
				// The dialog uses the parent activity as its context; the chosen index maps 0 to
				// Sina via ShareActivity, 1 to QQ, 2 to Renren and 3 to SMS.
				DialogUtil.listDialog(getParent(), "分享到:", new String[] { "新浪微博", "腾讯微博", "人人网", "短信" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// msg fills the SHARE_SMS format with company name, product name
								// and link; title is only used as the Renren blog title.
								String msg = getString(R.string.SHARE_SMS,
										product.getCompany().getCompanyName(), product.getProductName(),
										"http://www.coupon-app.example");
								String title = "亲，我在 @惠点优惠 发现了"
										+ product.getCompany().getCompanyName() + "提供的优惠券";
								// For SMS, message SMS_TO_FRIENDS hands the text to the desktop handler.
								// The product-team button sends the same code.
								if (which == 3) {
									Message message = new Message();
									message.what = Globle.SMS_TO_FRIENDS;
									message.obj = msg;
									DesktopActivity.handler.sendMessage(message);
								} else if (which == 2) {
									// With a valid Renren token the post goes out now; otherwise
									// ast is set and the login screen opens, and onResume posts
									// once the user returns with a valid token.
									if (RenrenUtil.isTokenValid(PrivilegeDetailsActivity.this)) {
										new SendRenrenBlogTask().execute(new String[] { title, msg });
									} else {
										ast = AutoShareType.RENREN;
										Bundle b = new Bundle();
										b.putInt("index_jump", 2);
										b.putBoolean("isDestroy", false);
										ChangeViewUtil.change(PrivilegeDetailsActivity.this,
												RenrenLoginActivity.class, b);
									}
								} else if (which == 1) {
									// If QQ is not yet authorised, auth is started and ast marks
									// QQ so onResume retries the post after the user comes back.
									if (QQAuthUtil.isAuth(getParent())) {
										new SendQQWeiboTask().execute(new String[] { msg });
									} else {
										QQAuthUtil.auth(getParent());
										ast = AutoShareType.QQ;
									}
								} else if (which == 0) {
									// Sina is not posted from here: the text and product id go to
									// ShareActivity, which does the posting.
									Bundle b = new Bundle();
									b.putString("message", msg);
									b.putBoolean("flag_from", true);
									b.putString("id", product.getId());
									b.putBoolean("isDestroy", false);
									ChangeViewUtil.change(PrivilegeDetailsActivity.this, ShareActivity.class, b);
								}
							}
						}).show();
			}
		});

		productOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ordering needs a stored user token; without one the login screen opens and the
				// user must press order again after signing in.
				String token = ConfigUtils.getString(getBaseContext(), "USER_TOKEN");
				if (!StringUtil.isNull(token)) {
					// Builds a plain query string, e.g. token "abc" and product id "42" give
					// "token=abc&productId=42".
					StringBuffer sb = new StringBuffer();
					sb.append("token=" + token);
					sb.append("&productId=" + product.getId());
					new OrderTask().execute(new String[] { sb.toString() });
				} else {
					Bundle b = new Bundle();
					b.putBoolean("EXTRA_LOGIN_ISBACK", true);
					b.putInt("index_jump", 2);
					b.putBoolean("isDestroy", false);
					ChangeViewUtil.change(PrivilegeDetailsActivity.this, LoginActivity.class, b);
				}
			}
		});

		productTerm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message message = new Message();
				message.what = Globle.SMS_TO_FRIENDS;
				// The TEAM_SMS format is filled with product name, merchant address, merchant name
				// and phone number.
				message.obj = getString(R.string.TEAM_SMS, product.getProductName(),
						product.getCompany().getAddress(), product.getCompany().getCompanyName(),
						product.getCompany().getTel());
				DesktopActivity.handler.sendMessage(message);
			}
		});

		// Each factory call returns a new listener, so a text and its icon get separate listeners
		// with the same behaviour.
		commentMore.setOnClickListener(toCommentMore());
		companyAddress.setOnClickListener(toAddress());
		companyAddressIco.setOnClickListener(toAddress());
		companyRoute.setOnClickListener(toRoute()); // 导航
		companyRouteIco.setOnClickListener(toRoute()); // 导航
		companyTel.setOnClickListener(toTel());
		companyTelIco.setOnClickListener(toTel());
	}

	/**
	 * Route listener: stores the current location and the merchant as a start and end pair, then
	 * opens the route screen with the merchant name as destination.
	 */
	private View.OnClickListener toRoute() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (product != null && product.getCompany() != null) {
					// Degrees are scaled to microdegrees and truncated, e.g. latitude 31.2304
					// becomes 31230400.
					GeoPoint g1 = new GeoPoint((int) (MyApplication.loc.getLatitude() * 1e6),
							(int) (MyApplication.loc.getLongitude() * 1e6));
					GeoPoint g2 = new GeoPoint(
							(int) (product.getCompany().getGpsLat() * 1e6),
							(int) (product.getCompany().getGpsLong() * 1e6));
					myApp.setGeoPoints(new GeoPoint[] { g1, g2 });
					Bundle b = new Bundle();
					b.putString("destination", product.getCompany().getCompanyName());
					b.putInt("index_jump", 5);
					b.putBoolean("isDestroy", false);
					ChangeViewUtil.change(PrivilegeDetailsActivity.this,
							dordevia.huidian.activitys.buss.MainActivity.class, b);
				}
			}
		};
	}

	/**
	 * Phone listener: does nothing until the product and its company have loaded.
	 */
	private View.OnClickListener toTel() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (product != null && product.getCompany() != null) {
					Message message = new Message();
					// Message TO_TEL carries the phone number to the desktop handler.
					message.what = Globle.TO_TEL;
					message.obj = product.getCompany().getTel();
					DesktopActivity.handler.sendMessage(message);
				}
			}
		};
	}

	/**
	 * With at least one comment the list opens, otherwise the add-comment screen opens; both get
	 * the product id.
	 */
	private View.OnClickListener toCommentMore() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putSerializable("id", product.getId());
				b.putInt("index_jump", 1);
				b.putBoolean("isDestroy", false);
				if (product.getCommentsCount() > 0) {
					ChangeViewUtil.change(PrivilegeDetailsActivity.this, CommentsListActivity.class, b);
				} else {
					ChangeViewUtil.change(PrivilegeDetailsActivity.this, AddCommentActivity.class, b);
				}
			}
		};
	}

	/**
	 * Map listener: passes the whole Company object so the address screen can show it without
	 * another load.
	 */
	private View.OnClickListener toAddress() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (product != null && product.getCompany() != null) {
					Bundle b = new Bundle();
					b.putSerializable("company", product.getCompany());
					b.putBoolean("isDestroy", false);
					b.putInt("index_jump", 0);
					ChangeViewUtil.change(PrivilegeDetailsActivity.this, BusinessMapAddressActivity.class, b);
				}
			}
		};
	}

	/**
	 * Expects the intent to carry extras; keyword and index_jump are kept for back().
	 */
	private void initData() {
		imageDownloader = new ImageDownloader(this);

		Bundle b = this.getIntent().getExtras();
		String id;
		keyword = b.getString("keyword");
		index_jump = b.getInt("index_jump");
		// ld is static, so it survives across instances. A cached ld is reused when neither an "id"
		// nor an "ld" extra is passed (the returns from sign-in and the maps).
		if (b.containsKey("id") || ld == null && !b.containsKey("ld")) {
			// The short label needs a narrow button; the else branch widens it to 70 for the
			// longer label with the city name.
			btnBack.setWidth(40);
			btnBack.setText("返回");
			id = b.getString("id");
		} else {
			String cityName = ConfigUtils.getString(this, "CITY_NAME_SELECTED");
			btnBack.setText("优惠-" + cityName);
			if (b.containsKey("ld")) {
				ld = (OldLastDiscount) b.getSerializable("ld");
			}
			// The id comes from ld so the full product is still fetched in this branch.
			id = ld.getId();
			productName.setText(ld.getProductName());
			discount.setText(ld.getDiscount());

			String countStr = "";

			// A null or -1 max count leaves the count text empty; e.g. max 100 with 30 owners
			// shows 100 total and 70 left, while 100 owners shows all claimed.
			if (ld.getMaxCount() != null && ld.getMaxCount() != -1) {
				int hasCount = ld.getMaxCount() - ld.getOwnersCount();
				if (hasCount == 0) {
					countStr = "共" + ld.getMaxCount() + "张,全部领完";
				} else {
					countStr = "共" + ld.getMaxCount() + "张,剩"
							+ (ld.getMaxCount() - ld.getOwnersCount()) + "张";
				}
			}

			count.setText(countStr);
			productEndTime.setText("活动结束还有:" + ld.getCountDownTimeString());
			productRules.setText("使用限制:" + (StringUtil.isNull(ld.getProductRules()) ? "无" : ld.getProductRules()));
			btnBack.setWidth(70);
		}
		// Both branches fetch the product, which fills the fields the summary lacks.
		new InitDataTask().execute(new String[] { id });
	}

	@Override
	protected void onResume() {
		// Runs only for a share waiting on sign-in, and reads product, so the product must already
		// be loaded. Auth is checked again because the user may have backed out without signing
		// in.
		if (ast != null && ast != AutoShareType.NONE) {
			String title = "亲，我在惠点优惠发现了"
					+ product.getCompany().getCompanyName() + "提供的优惠券";
			String msg = getString(R.string.SHARE_SMS,
					product.getCompany().getCompanyName(), product.getProductName(),
					"http://www.coupon-app.example");
			switch (ast) {
			case SINA:
				if (SinaAuthUtil.isAuth(getParent())) {
					new SendSinaWeiboTask().execute(new String[] { msg });
				}
				break;
			case RENREN:
				if (RenrenUtil.isTokenValid(PrivilegeDetailsActivity.this)) {
					new SendRenrenBlogTask().execute(new String[] { title, msg });
				}
				break;
			case QQ:
				if (QQAuthUtil.isAuth(getParent())) {
					new SendQQWeiboTask().execute(new String[] { msg });
				}
				break;
			}
			// Reset so the pending share is posted at most once.
			ast = AutoShareType.NONE;
		}
		super.onResume();
	}

	// 发表评论后回到此界面（AddCommentActivity带FLAG_ACTIVITY_SINGLE_TOP）：重新加载，显示新的评论
	@Override
	protected void onNewIntent(Intent intent) {
		// onPostExecute appends comment rows, so the old rows are removed first to avoid showing
		// them twice.
		commentsLayout.removeAllViews();
		new InitDataTask().execute(new String[] { intent.getStringExtra("id") });
	}

	/**
	 * Loads the product by id on a background thread behind a modal spinner, stores it in the
	 * product field, then fills every product, merchant and comment view.
	 */
	class InitDataTask extends AsyncTask<String, String, Product> {
		ProgressDialog mpDialog;
		private String pMsg = "数据加载中,请稍候!";

		@Override
		protected void onPreExecute() {
			// The dialog cannot be cancelled, so the screen is blocked until onPostExecute
			// dismisses it.
			mpDialog = new ProgressDialog(getParent());
			mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mpDialog.setMessage(pMsg);
			mpDialog.setIndeterminate(false);
			mpDialog.setCancelable(false);
			mpDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Product doInBackground(String... params) {
			String id = params[0];
			String json = NetworkUtil.get("jsonProduct!findProductWithId.action", "productId=" + id,
					getParent());
			// On a JSONException the field keeps its earlier value, which is what is returned; on
			// a first load that is null, and onPostExecute then skips every view update.
			try {
				JSONObject jsonProduct = new JSONObject(json);
				product = new Product(jsonProduct);
				// The id is set from the request rather than read from the response.
				product.setId(id);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return product;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		protected void onPostExecute(Product p) {
			if (p != null) {
				if (!StringUtil.isNull(p.getImageUrl())) {
					imageDownloader.download(p.getImageUrl(), productImage);
				}

				if (!StringUtil.isNull(p.getProductName())) {
					productName.setText(p.getProductName());
				}

				discount.setText(p.getDiscount());

				String countStr = "";

				if (p.getMaxCount() != null && p.getMaxCount() != -1 && !p.getMaxCount().equals("")) {
					int hasCount = p.getMaxCount() - p.getOwnersCount();
					if (hasCount == 0) {
						countStr = "共" + p.getMaxCount() + "张,全部领完";
					} else {
						countStr = "共" + p.getMaxCount() + "张,剩" + hasCount + "张";
					}
				}

				count.setText(countStr);

				if (!StringUtil.isNull(p.getCountDownTimeString())) {
					productEndTime.setText("活动结束还有:" + p.getCountDownTimeString());
				}

				// Integer division rounds down, e.g. score 14 over 3 ratings gives 4; with no
				// ratings the average stays 0 instead of dividing by zero.
				int starAvg = 0;
				if (p.getStarTimes() > 0) {
					starAvg = p.getStarScore() / p.getStarTimes();
				}
				productStarAvg.setRating(starAvg);
				productStarTimes.setText(p.getStarTimes() + "人打分");
				productIntro.setText(p.getIntro());
				productStarOwnersCount.setText("已有" + p.getOwnersCount() + "人拥有此项目的优惠卷");

				productRules.setText("使用限制:"
						+ (StringUtil.isNull(p.getRules()) ? "无" : p.getRules()));

				Company company = p.getCompany();

				companyName.setText(company.getCompanyName());
				if (!StringUtil.isNull(company.getCompanyImageURL())) {
					// The thumbnail size is set on the shared downloader after the product image
					// has started, and it stays set for later downloads.
					imageDownloader.setThumbnail(160, 160);
					imageDownloader.download(company.getCompanyImageURL(), companyImage);
				}
				companyIntro.setText(company.getIntro());
				companyTel.setText(company.getTel());
				// setFlags replaces the paint flags with the underline flag so the phone, address
				// and route read as links.
				companyTel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				companyAddress.setText("联系地址:" + company.getAddress());
				companyAddress.getPaint().setColor(Color.RED);
				companyAddress.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				companyRoute.setText("乘车路线:" + company.getRoute());
				companyRoute.getPaint().setColor(Color.RED);
				companyRoute.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

				boolean hasComments = false;

				if (p.getCommentsCount() > 0) {
					hasComments = true;
				}

				// 设置评论
				productCommentCounts.setText(hasComments ? "共有" + p.getCommentsCount() + "条评论" : "暂时没有评论");

				if (hasComments) {
					commentMoreOrPublish.setText("查看全部");

					// Each of the latest comments gets a 1 pixel divider line above its inflated
					// row.
					List<Comment> cs = p.getLastest2Comments();
					for (int i = 0; i < cs.size(); i++) {
						View line = new View(PrivilegeDetailsActivity.this);
						line.setBackgroundColor(getResources().getColor(R.color.line));
						line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
						commentsLayout.addView(line);
						View commentView = LayoutInflater.from(PrivilegeDetailsActivity.this).inflate(
								R.layout.comment_item_layout, null);
						TextView commentAccountId = (TextView) commentView.findViewById(R.id.comment_accountId);
						TextView commentContent = (TextView) commentView.findViewById(R.id.comment_content);
						TextView commentPubTime = (TextView) commentView.findViewById(R.id.comment_pubTime);
						RatingBar commentStar = (RatingBar) commentView.findViewById(R.id.comment_star);
						String accountId = cs.get(i).getAccountId();
						// 11位数字账号(手机号)中间四位隐藏
						if (accountId.length() == 11 && accountId.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$")) {
							// e.g. "12345678901" becomes "123****8901", keeping the first three
							// and last four digits.
							accountId = accountId.substring(0, 3) + "****" + accountId.substring(7, 11);
						}
						commentAccountId.setText(accountId);
						commentContent.setText(cs.get(i).getContent());
						commentPubTime.setText(cs.get(i).getPubTime());
						commentStar.setRating(cs.get(i).getStar());
						commentView.setBackgroundResource(R.drawable.list_item_selector_no_corners);
						commentsLayout.addView(commentView);
					}
				}
			}

			// Dismissed whether or not a product loaded, so the screen is not left blocked.
			mpDialog.dismiss();
			super.onPostExecute(p);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
	}

	// 分享成功返回后统计分享次数
	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the share request that returns RESULT_OK is counted.
		if (requestCode == SHARE_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				new ShareCountTask(this).execute(new String[] { "productId=" + product.getId() });
			}
		}
	}

	/**
	 * Sends the order query and reports the server reply in a dialog.
	 */
	class OrderTask extends AsyncTask<String, String, String> {
		ProgressDialog mpDialog;
		private String pMsg = "订购中,请稍候!";

		@Override
		protected void onPreExecute() {
			mpDialog = new ProgressDialog(getParent());
			mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

			mpDialog.setMessage(pMsg);
			mpDialog.setIndeterminate(false);
			mpDialog.setCancelable(false);
			mpDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return NetworkUtil.get("jsonProduct!tryOrder.action", params[0], PrivilegeDetailsActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			mpDialog.dismiss();
			try {
				JSONObject obj = new JSONObject(result);

				// A "__ok" reply shows its message, flags the favourites screen to reload and
				// relabels the fourth tab to show something new was added.
				if (obj.has("__ok")) {
					DialogUtil.showMsg(getParent(), obj.getString("__ok"));
					dordevia.huidian.activitys.favorite.MainActivity.AUTO_LOAD_DATA = true;
					if (MainTabsActivity.tabHost != null)
					((TextView) MainTabsActivity.tabHost.getTabWidget().getChildAt(3).findViewById(R.id.tab_textview_title)).setText("收藏(新)");
				} else {
					// Without "__ok", getString throws if "__error" is also missing, and a reply
					// that is missing or does not parse throws too; all of these reach the catch
					// and show the generic network message.
					String error = obj.getString("__error");
					Log.e("Order", error);
					DialogUtil.showMsg(getParent(), error);
				}

			} catch (Exception e) {
				DialogUtil.showMsg(getParent(), "对不起,未能成功订购优惠\n:请检查网络稍后再试");
				e.printStackTrace();
			}
		}
	}

	/**
	 * params are title then body. The share count runs whether the blog post succeeded or not.
	 */
	class SendRenrenBlogTask extends AsyncTask<String, String, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			RenrenUtil renren = new RenrenUtil(PrivilegeDetailsActivity.this);
			return renren.publishBlog(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			ToastUtil.show(getParent(), result.booleanValue() ? "分享成功!" : "分享失败!");
			new ShareCountTask(PrivilegeDetailsActivity.this).execute(new String[] { "productId=" + product.getId() });
			super.onPostExecute(result);
		}
	}

	class SendSinaWeiboTask extends AsyncTask<String, String, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			// Uses the Sina token and secret held in the shared OAuthConstant instance; a
			// WeiboException is reported as a failed share.
			Weibo weibo = OAuthConstant.getInstance().getWeibo();
			weibo.setToken(OAuthConstant.getInstance().getToken(), OAuthConstant.getInstance()
					.getTokenSecret());
			try {
				weibo.updateStatus(params[0]);
			} catch (WeiboException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			ToastUtil.show(getParent(), result.booleanValue() ? "分享成功!" : "分享失败!");
			new ShareCountTask(PrivilegeDetailsActivity.this).execute(new String[] { "productId=" + product.getId() });
			super.onPostExecute(result);
		}
	}

	class SendQQWeiboTask extends AsyncTask<String, String, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			// Spaces are removed from the message before posting to QQ.
			String msg = params[0].replace(" ", "");
			QqTSdkService service = QQAuthConstant.getInstance().getQqTSdkService();
			QqTAppAndToken qqTAppAndToken = service.getQqTAppAndToken();
			String token = ConfigUtils.getString(PrivilegeDetailsActivity.this,
					"CONFIG_QQ_WEIBO_ACCESS_TOKEN");
			String token_secret = ConfigUtils.getString(PrivilegeDetailsActivity.this,
					"CONFIG_QQ_WEIBO_ACCESS_TOKEN_SECRET");
			// The stored access token and secret are written into the service's token object
			// before addStatus, so the post uses the latest sign-in.
			qqTAppAndToken.setAccessToken(token);
			qqTAppAndToken.setTokenSecret(token_secret);
			service.setQqTAppAndToken(qqTAppAndToken);
			return service.addStatus(msg, null);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			ToastUtil.show(getParent(), result.booleanValue() ? "分享成功!" : "分享失败!");
			new ShareCountTask(PrivilegeDetailsActivity.this).execute(new String[] { "productId=" + product.getId() });
			super.onPostExecute(result);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first back press (repeat count 0) goes to back() and is consumed; repeats while
		// the key is held and all other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Returns to the screen that opened this one, chosen by index_jump; any other value, such as
	 * 5, does nothing.
	 */
	private void back() {
		if (index_jump == 0) {
			// 0---附近找优惠模块,1---关键字搜索,2---推荐商户模块,3---导航模块
			ChangeViewUtil.change(PrivilegeDetailsActivity.this, NearbyActivityGroup.class);
		} else if (index_jump == 1) {
			Bundle b = new Bundle();
			b.putString("keyword", keyword);
			b.putBoolean("search", true);
			ChangeViewUtil.change(this, SearchResultActivity.class, b);
			// 发送消息到搜索界面中的栏
			SearchResultActivity.handler.sendEmptyMessage(0);
		} else if (index_jump == 2) {
			ChangeViewUtil.change(this, ProductListActivity.class);
		} else if (index_jump == 3) {
			// The guide map screen is rebuilt from this screen's own intent extras, with address
			// copied only when present.
			Bundle b = new Bundle();
			b.putSerializable("list", getIntent().getSerializableExtra("list"));
			if (getIntent().getExtras().containsKey("address")) {
				b.putString("address", getIntent().getExtras().getString("address"));
			}
			b.putString("city", getIntent().getExtras().getString("city"));
			ChangeViewUtil.change(this, GuideMapActivity.class, b);
		} else if (index_jump == 4) {
			ChangeViewUtil.change(this, dordevia.huidian.activitys.buss.MainActivity.class);
			// After switching back, message 0 is sent to that screen's handler.
			dordevia.huidian.activitys.buss.MainActivity.handler.sendEmptyMessage(0);
		}
	}
}
