/*
 * Runs the app's main shell: a FlipperView holding a side menu and a content area, where embedded
 * screens run inside a LocalActivityManager and are swapped in when a menu item is picked.
 * onCreate starts two AsyncTasks for reference data and nearby discounts, registers with the push
 * service, handles a push message carried by the launch intent, shows ShangXunActivity1 and starts
 * the location service. A menu pick resets the filter settings, destroys cached screens and starts
 * the screen for that index, handing its decor view to root.close. Other screens reach the shell
 * through the static handler, root and menu fields, posting MyHandler messages to switch views,
 * dial, send SMS or exit. Push broadcasts that arrive later through onNewIntent are parsed in
 * handleIntent.
 */
package dordevia.huidian.Flipper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.baidu.android.common.logging.Log;
import com.baidu.android.pushservice.PushManager;
import com.weibo.sdk.android.keep.AccessTokenKeeper;
import com.yh78.membercard.MemberCardListActivity;

import dordevia.huidian.MyApplication;
import dordevia.huidian.MyLocationService;
import dordevia.huidian.Utils;
import dordevia.huidian.activitys.buss.GuideMapActivity;
import dordevia.huidian.activitys.buss.BusinessMapRouteActivity;
import dordevia.huidian.activitys.buss.CompanyDetailsActivity;
import dordevia.huidian.activitys.common.WebViewActivity;
import dordevia.huidian.activitys.common.BusinessMapAddressActivity;
import dordevia.huidian.activitys.favorite.FavoriteActivityGroup;
import dordevia.huidian.activitys.favorite.FavoriteGoodsActivity;
import dordevia.huidian.activitys.favorite.FavouriteListActivity;
import dordevia.huidian.activitys.more.MoreActivityGroup;
import dordevia.huidian.activitys.nearby.MainActivity;
import dordevia.huidian.activitys.nearby.NearbyActivityGroup;
import dordevia.huidian.activitys.nearby.NearbyMapActivity;
import dordevia.huidian.activitys.privilege.AddCommentActivity;
import dordevia.huidian.activitys.privilege.BrandProductDetailsActivity;
import dordevia.huidian.activitys.privilege.CommentsListActivity;
import dordevia.huidian.activitys.privilege.CompanyActivity;
import dordevia.huidian.activitys.privilege.CompaniesActivity;
import dordevia.huidian.activitys.privilege.EventDetailsActivity;
import dordevia.huidian.activitys.privilege.EventsActivity;
import dordevia.huidian.activitys.privilege.MarketProductDetailsActivity;
import dordevia.huidian.activitys.privilege.PrivilegeDetailsActivity;
import dordevia.huidian.activitys.privilege.ProductDetailsActivity;
import dordevia.huidian.activitys.privilege.ShangXunActivity;
import dordevia.huidian.activitys.privilege.ShangXunActivity1;
import dordevia.huidian.activitys.search.SearchActivityGroup;
import dordevia.huidian.activitys.search.SearchResultActivity;
import dordevia.huidian.activitys.takeout.TakeoutMainActivity;
import dordevia.huidian.activitys.takeout.TakeoutCompanyDetails;
import dordevia.huidian.activitys.takeout.TakeoutDetailsActivity;
import dordevia.huidian.activitys.takeout.TakeoutOrder;
import dordevia.huidian.activitys.user.ActiveActivity;
import dordevia.huidian.activitys.user.LoginActivity;
import dordevia.huidian.activitys.user.LogonActivity;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.Constant;
import dordevia.huidian.common.DialogUtil;
import dordevia.huidian.common.JsonProcesser;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.common.PushConfigTask;
import dordevia.huidian.common.SMSUtil;
import dordevia.huidian.common.ShareActivity;
import dordevia.huidian.common.StringUtil;
import dordevia.huidian.common.ToastUtil;
import dordevia.huidian.domain.NearbyDiscount;
import dordevia.huidian.friends.Friends;
import dordevia.huidian.hot.ProductDetails;
import dordevia.huidian.hot.ProductsActivity;
import dordevia.huidian.hot.StoresActivity;
import dordevia.huidian.interfaces.OnTabActivityResultListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主activity
 * @ClassName: DesktopActivity 
 */
public class DesktopActivity extends Activity implements FlipperView.OnOpenListener {

	/**
	 * Its view is added to root after the menu's view, so it is root's child at index 1, the child
	 * MyHandler makes focusable.
	 */
	private Content content;
	/**
	 * Static so other screens can reach it; each new DesktopActivity overwrites it in onCreate.
	 */
	public static Menu menu;
	/**
	 * Holds the embedded screens, keyed by class name. startActivity reuses a screen already
	 * registered under the same id, so screens that must show fresh content are destroyed before
	 * they are started again.
	 */
	private LocalActivityManager manager;
	/**
	 * Static so MyHandler and the embedded screens can open or close it; child 0 is the menu view,
	 * child 1 the content view.
	 */
	public static FlipperView root;
	/**
	 * Read from the USER_TOKEN setting in initData and again when menu item 7 is chosen, to pick
	 * between the login screen and the member card list.
	 */
	private String token;
	MyApplication myApp;
	/**
	 * Created in onCreate only after root and manager exist, because handleMessage uses both; it
	 * is null before the first onCreate.
	 */
	public static MyHandler handler;
	/**
	 * Holds the user id from a successful push bind response in handleIntent; stays "" until then.
	 */
	public static String UserId = "";
	private boolean isLogin = false;
	private boolean flag = false;
	/**
	 * Set to true as soon as initData runs, before either data task has finished.
	 */
	public static boolean isDataInitialized = false;
	/**
	 * Push text from the launch intent; when it is non-empty, onPause finishes this activity.
	 */
	private String intentmessage;
	/**
	 * Push action code from the launch intent: "1" opens a web page, "2" a market product, "3" and
	 * "4" an event; null or "0" shows the text in a dialog.
	 */
	public static String message_action;
	/**
	 * The value that goes with message_action: a url for code "1", otherwise an id.
	 */
	public static String message_num;
	/**
	 * Replaced by the split push text in handleIntent, expected as text, action code and value
	 * separated by ",,".
	 */
	private String[] messageParts = new String[3];
	/**
	 * Null until InitGetDiscountDataTask finishes; menu item 3 passes whatever it holds at that
	 * moment to GuideMapActivity.
	 */
	ArrayList<NearbyDiscount> discounts;

	String packageName = "dordevia.huidian";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		myApp = (MyApplication) getApplication();
		// The push extras are read before initData and the layout so the branch further down can
		// act on them.
		intentmessage = getIntent().getStringExtra("message");
		message_action = getIntent().getStringExtra("action");
		message_num = getIntent().getStringExtra("num");

		// Starts the background loads early; their results arrive after onCreate returns.
		initData();

		root = new FlipperView(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		root.setLayoutParams(params);
		// The menu view must be added before the content view so the content lands at index 1.
		content = new Content(this);
		menu = new Menu(this, root);
		root.addView(menu.getView());
		root.addView(content.getView());

		// Single mode (true) keeps only one embedded screen resumed at a time.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
		manager.dispatchResume();
		manager.dispatchPause(isFinishing());
		setContentView(root);
		// Must run after menu is created, since it registers the menu's change-view listener.
		setListener();

		handler = new MyHandler(this);

		// 0：以api_key方式登录推送服务
		PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(DesktopActivity.this, "api_key"));

		// 推送消息的情况
		if (intentmessage != null) {
			// A null or "0" action falls to the dialog branch; codes other than "1" to "4" do
			// nothing.
			if (message_action != null && !message_action.equals("0")) {
				if (message_action.equals("1")) {
					Bundle bundle = new Bundle();
					bundle.putString("url", message_num);
					ChangeViewUtil.change(DesktopActivity.this, WebViewActivity.class,bundle);
				}
				if (message_action.equals("2")) {
					Bundle bundle = new Bundle();
					bundle.putString("id", message_num);
					bundle.putBoolean("flag", true);
					ChangeViewUtil.change(DesktopActivity.this, MarketProductDetailsActivity.class,bundle);
				}
				if (message_action.equals("3")) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("flag", true);
					bundle.putString("id", message_num);
					ChangeViewUtil.change(DesktopActivity.this, EventDetailsActivity.class, bundle);
				}
				if(message_action.equals("4")){
					Bundle bundle = new Bundle();
					bundle.putBoolean("flag", true);
					bundle.putString("id", message_num);
					ChangeViewUtil.change(DesktopActivity.this, EventDetailsActivity.class, bundle);
				}
			} else {
				// Both buttons pass null listeners, so either one just dismisses; the dialog
				// cannot be cancelled by back or an outside touch.
				String summary = "示例公司提醒您：\n\t" + intentmessage;
				AlertDialog.Builder builder = new AlertDialog.Builder(DesktopActivity.this);
				builder.setMessage(summary);
				builder.setPositiveButton("我知道了", null);
				builder.setNegativeButton("关闭", null);
				builder.setCancelable(false);
				Dialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		}

		// 初始化当前频道
		ConfigUtils.put(this, "TYPE_SELECTED", 7L);
		// HasHot is stored as true only when the reply begins with "[{", a JSON array of objects;
		// a null reply or "[]" stores false.
		String hot = NetworkUtil.get("jsonHot!findAll.action", this, false);
		View retView = null;
		// If starting the screen throws, retView stays null and root.close still receives it.
		try {
			Intent intent = new Intent(this, ShangXunActivity1.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			ConfigUtils.put(this, "HasHot", hot != null && hot.startsWith("[{"));
			retView = manager.startActivity(ShangXunActivity1.class.getName(),intent).getDecorView();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Same pattern as every menu pick: the started screen's decor view goes to root.close; the
		// back key later reopens root while it is in SCREEN_STATE_CLOSE.
		root.close(retView);

		// 开启定位
		Intent intent = new Intent(this, MyLocationService.class);
		this.startService(intent);

	}

	private void setListener() {
		// These static listeners let each top-level screen call open() on this shell to reveal the
		// menu.
		ShangXunActivity1.onOpenListener = this;
		ShangXunActivity.onOpenListener = this;
		TakeoutMainActivity.onOpenListener = this;
		CompaniesActivity.onOpenListener = this;
		EventsActivity.onOpenListener = this;
		MainActivity.onOpenListener = this;
		dordevia.huidian.activitys.more.MainActivity.onOpenListener = this;
		dordevia.huidian.activitys.search.MainActivity.onOpenListener = this;
		MemberCardListActivity.onOpenListener = this;
		Friends.onOpenListener = this;
		GuideMapActivity.onOpenListener = this;

		menu.setOnChangeViewListener(new Menu.onChangeViewListener() {
			@Override
			public void onChangeView(int view) {

				// Every pick, whatever its index, resets the area and category filters to their
				// "all" values first.
				initConfig();

				// This list is destroyed on every pick, so each of these screens starts fresh the
				// next time it is opened.
				manager.destroyActivity(CompaniesActivity.class.getName(), true);
				manager.destroyActivity(NearbyActivityGroup.class.getName(),true);
				manager.destroyActivity(ProductDetailsActivity.class.getName(), true);
				manager.destroyActivity(PrivilegeDetailsActivity.class.getName(), true);
				manager.destroyActivity(SearchActivityGroup.class.getName(), true);
				manager.destroyActivity(AddCommentActivity.class.getName(), true);
				manager.destroyActivity(MemberCardListActivity.class.getName(), true);
				manager.destroyActivity(dordevia.huidian.activitys.buss.MainActivity.class.getName(), true);
				manager.destroyActivity(ProductDetails.class.getName(), true);
				manager.destroyActivity(com.yh78.membercard.VipCardDetailsActivity.class.getName(), true);
				manager.destroyActivity(com.yh78.membercard.VipCardConfim.class.getName(), true);
				// 显示一项内容（按打开时的参数）的界面：再次打开时显示新的一项
				manager.destroyActivity(CommentsListActivity.class.getName(), true);
				manager.destroyActivity(EventDetailsActivity.class.getName(), true);
				manager.destroyActivity(TakeoutDetailsActivity.class.getName(), true);
				manager.destroyActivity(TakeoutCompanyDetails.class.getName(), true);
				manager.destroyActivity(TakeoutOrder.class.getName(), true);
				manager.destroyActivity(CompanyActivity.class.getName(), true);
				manager.destroyActivity(BrandProductDetailsActivity.class.getName(), true);
				manager.destroyActivity(MarketProductDetailsActivity.class.getName(), true);
				manager.destroyActivity(ProductsActivity.class.getName(), true);
				manager.destroyActivity(StoresActivity.class.getName(), true);
				manager.destroyActivity(BusinessMapAddressActivity.class.getName(), true);
				manager.destroyActivity(BusinessMapRouteActivity.class.getName(), true);
				manager.destroyActivity(WebViewActivity.class.getName(), true);
				manager.destroyActivity(ShareActivity.class.getName(), true);
				manager.destroyActivity(FavoriteGoodsActivity.class.getName(), true);
				manager.destroyActivity(CompanyDetailsActivity.class.getName(), true);
				// 按打开者的参数决定去向或内容的界面：登录、注册、激活、我的周边地图
				manager.destroyActivity(LoginActivity.class.getName(), true);
				manager.destroyActivity(LogonActivity.class.getName(), true);
				manager.destroyActivity(ActiveActivity.class.getName(), true);
				manager.destroyActivity(NearbyMapActivity.class.getName(), true);

				// Indexes 0 to 11 each start one screen; any other value only runs the resets and
				// destroys above.
				switch (view) {
				case 0:
					// Cases 0 and 10 store TYPE_SELECTED 7, case 1 stores 2; the screens that read
					// it are not in this class.
					ConfigUtils.put(DesktopActivity.this,"TYPE_SELECTED", 7L);
					// 设置里改了是否显示图片：重建列表，让它按新设置重新加载
					if (ShangXunActivity1.isImageStateChange) manager.destroyActivity(ShangXunActivity1.class.getName(), true);
					Intent intent = new Intent(DesktopActivity.this,ShangXunActivity1.class);
					// REORDER_TO_FRONT is set on most cases so the manager brings back the
					// existing screen, unless it was destroyed above.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					View retView = manager.startActivity(ShangXunActivity1.class.getName(), intent).getDecorView();
					root.close(retView);
					break;
				case 1:
					ConfigUtils.put(DesktopActivity.this,"TYPE_SELECTED", 2L);
					Intent intent1 = new Intent(DesktopActivity.this,ShangXunActivity.class);
					intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					View retView1 = manager.startActivity(ShangXunActivity.class.getName(), intent1).getDecorView();
					root.close(retView1);
					break;
				case 2:
					Intent intent2 = new Intent(DesktopActivity.this,TakeoutMainActivity.class);
					intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					View retView2 = manager.startActivity(TakeoutMainActivity.class.getName(), intent2).getDecorView();
					root.close(retView2);
					break;
				case 3:
					// Destroyed every time so the new instance receives the current discounts
					// list.
					manager.destroyActivity(GuideMapActivity.class.getName(),true);
					Intent intent3 = new Intent(DesktopActivity.this,GuideMapActivity.class);
					Bundle b3 = new Bundle();
					// discounts is still null if the discount task has not finished, and the map
					// screen then receives null.
					b3.putSerializable("list", discounts);
					intent3.putExtras(b3);
					View retView3 = manager.startActivity(GuideMapActivity.class.getName(), intent3).getDecorView();
					root.close(retView3);
					break;
				case 4:
					ConfigUtils.put(DesktopActivity.this,"COMPANY_TYPE", 1L);
					Intent intent4 = new Intent(DesktopActivity.this,CompaniesActivity.class);
					intent4.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					View retView4 = manager.startActivity(CompaniesActivity.class.getName(), intent4).getDecorView();
					root.close(retView4);
					break;
				case 5:
					// Destroyed first so the event list always starts fresh.
					manager.destroyActivity(EventsActivity.class.getName(), true);
					Intent intent5 = new Intent(DesktopActivity.this,EventsActivity.class);
					intent5.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					View retView5 = manager.startActivity(EventsActivity.class.getName(), intent5).getDecorView();
					root.close(retView5);
					break;
				case 6:
					// Cleared here and in the shared list above, so the nearby group never resumes
					// on an old details screen.
					manager.destroyActivity(PrivilegeDetailsActivity.class.getName(), true);
					Intent intent6 = new Intent(DesktopActivity.this,NearbyActivityGroup.class);
					intent6.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					View retView6 = manager.startActivity(NearbyActivityGroup.class.getName(), intent6).getDecorView();
					root.close(retView6);
					break;
				case 7:
					// No saved token, or an empty one, means not logged in: the login screen is
					// shown with index_jump 4 instead of the card list.
					token = ConfigUtils.getString(DesktopActivity.this,"USER_TOKEN");
					if (token == null || token.equals("")) {
						Bundle bundle = new Bundle();
						bundle.putInt("index_jump", 4);
						Intent intent77 = new Intent(DesktopActivity.this,dordevia.huidian.activitys.user.LoginActivity.class);
						intent77.putExtras(bundle);
						View retView7 = manager.startActivity(LoginActivity.class.getName(), intent77).getDecorView();
						root.close(retView7);
					} else {
						Intent intent7 = new Intent(DesktopActivity.this,MemberCardListActivity.class);
						intent7.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						View retView7 = manager.startActivity(MemberCardListActivity.class.getName(), intent7).getDecorView();
						root.close(retView7);
					}

					break;
				case 8:
					// Without a token the content area is left unchanged and only a toast asks the
					// user to log in.
					if (!StringUtil.isNull(ConfigUtils.getString(DesktopActivity.this,"USER_TOKEN"))) {
						manager.destroyActivity(Friends.class.getName(), true);
						Intent intent8 = new Intent(DesktopActivity.this,Friends.class);
						intent8.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						View retView8 = manager.startActivity(Friends.class.getName(), intent8).getDecorView();
						root.close(retView8);
					} else {
						ToastUtil.show(DesktopActivity.this, "请您先登录");
					}
					break;
				case 9:
					// The favourites list is destroyed, but the group that hosts it is started, so
					// the group rebuilds its list.
					manager.destroyActivity(FavouriteListActivity.class.getName(), true);
					Intent intent9 = new Intent(DesktopActivity.this,FavoriteActivityGroup.class);
					intent9.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					View retView9 = manager.startActivity(FavoriteActivityGroup.class.getName(), intent9).getDecorView();
					root.close(retView9);
					break;
				case 10:
					ConfigUtils.put(DesktopActivity.this, "TYPE_SELECTED", 7L);
					// Search results are destroyed so the search group opens at its first page;
					// this case uses NEW_TASK rather than REORDER_TO_FRONT.
					manager.destroyActivity(SearchResultActivity.class.getName(), true);
					Intent intent10 = new Intent(DesktopActivity.this,SearchActivityGroup.class);
					intent10.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					View retView10 = manager.startActivity(SearchActivityGroup.class.getName(), intent10).getDecorView();
					root.close(retView10);
					break;
				case 11:
					Intent intent11 = new Intent(DesktopActivity.this,MoreActivityGroup.class);
					intent11.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					View retView11 = manager.startActivity(MoreActivityGroup.class.getName(), intent11).getDecorView();
					root.close(retView11);
					break;
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Back is always consumed: in the closed state it opens the menu, otherwise it asks
		// whether to exit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (root.getScreenState() == FlipperView.SCREEN_STATE_CLOSE)// 关闭状态按返回的时候
			{
				root.open();
			} else {
				showMydDialog();
			}
			flag = true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_HOME) {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * On confirm it clears the stored access token and all WebView cookies, finishes and exits the
	 * process; cancel just dismisses.
	 */
	private void showMydDialog() {
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
				DesktopActivity.this);
		builder.setMessage("亲，要退出惠点了吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				AccessTokenKeeper.clear(DesktopActivity.this);
				// The sync manager is created before CookieManager is used, as older WebView
				// versions require.
				CookieSyncManager.createInstance(DesktopActivity.this);
				CookieSyncManager.getInstance().startSync();
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.removeAllCookie();
				DesktopActivity.this.finish();
				System.exit(0);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	/**
	 * Called by the screens registered in setListener; it does nothing if root is not in the
	 * closed state.
	 */
	@Override
	public void open() {
		if (root.getScreenState() == FlipperView.SCREEN_STATE_CLOSE) {
			root.open();
		}
	}

	/**
	 * The "0" ids go with the "all" names; InitGetDiscountDataTask reads the category ids back.
	 */
	private void initConfig() {
		// 初始化所选商圈
		ConfigUtils.put(DesktopActivity.this, "CBD_NAME_SELECTED","全部商圈");
		ConfigUtils.put(DesktopActivity.this, "CBD_BIG_ID_SELECTED","0");
		ConfigUtils.put(DesktopActivity.this, "CBD_SMALL_ID_SELECTED","0");
		// 初始化所选分类
		ConfigUtils.put(DesktopActivity.this, "GOODSTYPE_NAME_SELECTED","全部分类");
		ConfigUtils.put(DesktopActivity.this, "GOODSTYPE_BIG_ID_SELECTED","0");
		ConfigUtils.put(DesktopActivity.this, "GOODSTYPE_SMALL_ID_SELECTED","0");
	}

	/**
	 * initConfig runs before the discount task starts, so that task sees both category ids as "0".
	 */
	private void initData() {
		isDataInitialized = true;
		token = ConfigUtils.getString(DesktopActivity.this,"USER_TOKEN");
		new InitAfterDataTask().execute();
		// 设置列表中折扣图片可见
		ConfigUtils.put(this, "LIST_IMAGE_VISIBLE", true);
		// 初始化所选参数
		initConfig();

		// MyApplication.x and y are sent as lng and lat, in that order.
		new InitGetDiscountDataTask().execute(MyApplication.x, MyApplication.y);
	}

	/**
	 * Downloads area, category and city JSON off the UI thread, then parses them on it in
	 * onPostExecute.
	 */
	class InitAfterDataTask extends AsyncTask<String, String, String[]> {

		@Override
		protected String[] doInBackground(String... params) {
			String[] jsonArray = new String[3];
			// The city id comes from the setting stored under the key "2"; when that is null or
			// empty the id 2 is used, giving "json!cbd.action?cityId=2".
			String cityId = ConfigUtils.getString(DesktopActivity.this, "2");
			if (StringUtil.isNull(cityId))
				cityId = "2";
			// cityId：城市id，默认2
			String cbdUrl = "json!cbd.action?cityId=" + cityId;
			jsonArray[0] = NetworkUtil.get(cbdUrl, DesktopActivity.this, true);
			jsonArray[1] = NetworkUtil.get("json!goodsType.action",DesktopActivity.this, true);
			jsonArray[2] = NetworkUtil.get("json!city.action",DesktopActivity.this, true);
			return jsonArray;
		}

		@Override
		protected void onPostExecute(String[] result) {
			try {
				// Parsed in this order; an exception in one parser skips the rest, and it is only
				// printed.
				JsonProcesser.processCbdJson(result[0]);
				JsonProcesser.processGoodsTypeJson(result[1]);
				JsonProcesser.processCityJson(result[2]);
				super.onPostExecute(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class InitGetDiscountDataTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String cityId = ConfigUtils.getString(DesktopActivity.this,"2");
			// Builds the query text, for example
			// "cityId=…&lng=…&lat=…&distance=…&typeId=0&length=10" with the defaults from
			// initConfig.
			StringBuffer sb = new StringBuffer();
			sb.append("cityId=" + cityId);
			sb.append("&lng=" + params[0]);
			sb.append("&lat=" + params[1]);
			sb.append("&distance=" + Constant.NEARBY_DISTINCE);
			String b =ConfigUtils.getString(DesktopActivity.this, "GOODSTYPE_BIG_ID_SELECTED");
			String s =ConfigUtils.getString(DesktopActivity.this, "GOODSTYPE_SMALL_ID_SELECTED");
			// typeId is added only when both ids are set: a small id of "-1" sends the big id
			// (b="5", s="-1" gives typeId=5), otherwise the small id (b="5", s="12" gives
			// typeId=12).
			if(!StringUtil.isNull(s)&&!StringUtil.isNull(b)){
				if("-1".equals(s)){
					sb.append("&typeId=" + b);
				}else{
					sb.append("&typeId=" + s);
				}
			}
			sb.append("&length=10");
			return NetworkUtil.get("json!searchNearBy.action",sb.toString(), DesktopActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// If conversion throws, discounts keeps its previous value, null on first launch.
				discounts = (ArrayList<NearbyDiscount>) NearbyDiscount.convert(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 两个主界面共用：DesktopActivity在内容区运行界面，标签页主界面(MainTabsActivity)在当前标签的ActivityGroup中运行
	@SuppressLint("HandlerLeak")
	public static class MyHandler extends Handler {
		/**
		 * The shell is either a DesktopActivity or an ActivityGroup whose current child is also an
		 * ActivityGroup; the casts below fail for anything else.
		 */
		private final Activity shell;

		public MyHandler(Activity shell) {
			this.shell = shell;
		}

		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// For a tab shell the work goes to the current tab's activity; for DesktopActivity it
			// stays on the shell itself.
			Activity host = shell instanceof android.app.ActivityGroup ? ((android.app.ActivityGroup) shell).getLocalActivityManager().getCurrentActivity() : shell;
			// The desktop uses its own manager; a tab uses the manager of its current group.
			LocalActivityManager manager = host == shell ? ((DesktopActivity) shell).manager : ((android.app.ActivityGroup) host).getLocalActivityManager();
			Uri uri;
			Intent intent;
			switch (msg.what) {
			case Globle.JUMP_TO_VIEW:
				Intent intent1 = (Intent) msg.obj;
				// The intent must carry targetClassName, which becomes the embedded screen's id in
				// the manager.
				View retView1 = manager.startActivity(intent1.getStringExtra("targetClassName"), intent1).getDecorView();
				retView1.setFocusable(true);
				// On the desktop the view goes to root.close and the content child is made
				// focusable; in a tab it replaces the group's content view.
				if (host == shell) {
					root.close(retView1);
					root.getChildAt(1).setFocusable(true);
				} else {
					host.setContentView(retView1);
				}
				// isDestroy defaults to true, so unless the sender passes false the previous
				// screen named by backOneClass is destroyed.
				if (intent1.getBooleanExtra("isDestroy", true)) {
					manager.destroyActivity(intent1.getStringExtra("backOneClass"),true);
				}
				break;
			case Globle.JUMP_TO_ACTIVITY:
				// Started as a normal activity, outside the embedded manager.
				Intent takeout = (Intent) msg.obj;
				host.startActivity(takeout);
				break;
			case Globle.INVITE_FRIENDS:
				SMSUtil.inviteFriend(host);
				break;
			case Globle.DESTROY_ACTIVITY_PRODUCT:
				manager.destroyActivity(ProductDetailsActivity.class.getName(),true);
				break;
			case Globle.SMS_TO_FRIENDS:
				String content = (String) msg.obj;
				uri = Uri.parse("smsto:");
				intent = new Intent(Intent.ACTION_SENDTO, uri);
				intent.putExtra("sms_body", content);
				try {
					// The result returns to the host's onActivityResult; on the desktop that
					// forwards it to the current embedded screen. A failure to start, such as no
					// SMS app, is ignored.
					host.startActivityForResult(intent, 1087);
				} catch (Exception e) {
				}
				break;
			case Globle.TO_TEL:
				String tel = (String) msg.obj;
				// ACTION_DIAL only fills the dialer with the number; it does not place the call.
				Uri uri1 = Uri.parse("tel:" + tel);
				Intent it = new Intent(Intent.ACTION_DIAL, uri1);
				host.startActivity(it);
				break;
			case Globle.JUMP_TO_BROWER:

				String url = (String) msg.obj;
				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				host.startActivity(i);
				break;
			case Globle.DESTROY_ACTIVITY_ROUTE:
				manager.destroyActivity(dordevia.huidian.activitys.buss.MainActivity.class.getName(), true);
				break;
			case Globle.SYSTEM_EXIT:
				// Both paths exit the process on confirm, but only the desktop dialog also clears
				// the token and cookies.
				if (host == shell) {
					((DesktopActivity) shell).showMydDialog();
				} else {
					// 标签页主界面：同搜索、收藏标签首页的退出对话框
					DialogUtil.showConfirm(shell, "亲，要退出惠点了吗？", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							shell.finish();
							System.exit(0);
						}
					}, null);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes later getIntent calls return this intent before it is handled.
		setIntent(intent);
		handleIntent(intent);
	}

	// 结果交给内容区当前的界面（如短信分享返回后统计分享次数）
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a current screen that implements OnTabActivityResultListener gets the result; super
		// is called either way.
		Activity current = manager.getCurrentActivity();
		if (current instanceof OnTabActivityResultListener) {
			((OnTabActivityResultListener) current).onTabActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		// An instance opened from a push message finishes as soon as it leaves the foreground.
		if(!StringUtil.isNull(intentmessage)){
			finish();
		}
		super.onPause();
	}

	public void handleIntent(Intent intent) {
		String action = intent.getAction();

		// Three push broadcast actions are handled; any other action only logs a normal start.
		if ("bccsclient.action.RESPONSE".equals(action)) {
			String method = intent.getStringExtra("method");
			if ("method_bind".equals(method)) {
				// A missing errcode reads as 0 and is treated as a successful bind.
				int errorCode = intent.getIntExtra("errcode", 0);
				if (errorCode == 0) {
					String content = intent.getStringExtra("content");
					String appid = "";
					String channelid = "";
					String userid = "";
					try {
						// PushConfigTask starts only if the JSON parses; on a parse error the ids
						// stay "" and those empty values are still saved below.
						JSONObject jsonContent = new JSONObject(content);
						JSONObject params = jsonContent.getJSONObject("response_params");
						appid = params.getString("appid");
						channelid = params.getString("channel_id");
						userid = params.getString("user_id");
						UserId = userid;
						new PushConfigTask(DesktopActivity.this).execute();
					} catch (JSONException e) {
						Log.e("PushDemoActivity","Parse bind json infos error: " + e);
					}
					// Saved after the try block, so the ids are stored even when parsing failed.
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(DesktopActivity.this);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("appid", appid);
					editor.putString("channel_id", channelid);
					editor.putString("user_id", userid);
					editor.commit();
				} else {
					new StringBuilder("Bind Fail, Error Code: ").append(errorCode).toString();
					if (errorCode == 30607) {
						Log.d("Bind Fail", "update channel token-----!");
					}
				}
			}
		} else if ("com.baidu.pushdemo.action.LOGIN".equals(action)) {
			String accessToken = intent.getStringExtra("access_token");
			// 1：以access_token方式登录推送服务
			PushManager.startWork(getApplicationContext(),1, accessToken);
			isLogin = true;
		} else if ("com.baiud.pushdemo.action.MESSAGE".equals(action)) {
			String message = intent.getStringExtra("message");
			String action_flag = intent.getStringExtra("action_flag");
			String summary = "示例公司提醒您:\n\t";
			Log.e("PushDemoActivity", summary + message);
			try {
				// JSON text is re-indented by 4 spaces for display; other text is shown as
				// received.
				JSONObject contentJson = new JSONObject(message);
				message = contentJson.toString(4);
			} catch (JSONException e) {
				Log.d("PushDemoActivity", "Parse message json exception.");
			}
			// Flag "1" shows the whole message in a dialog that can be cancelled; "0" shows a
			// dialog with a details button; other values show nothing.
			if (action_flag.equals("1")) {
				summary = summary + message;
				AlertDialog.Builder builder = new AlertDialog.Builder(DesktopActivity.this);
				builder.setMessage(summary);
				builder.setCancelable(true);
				builder.setPositiveButton("我知道了", null);
				builder.setNegativeButton("关闭", null);
				Dialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			} else if (action_flag.equals("0")) {
				// For example "Sale,,2,,88" becomes ["Sale", "2", "88"]: the dialog shows "Sale",
				// and "查看详情" opens market product 88 with isDestroy false so the current screen is
				// kept.
				messageParts = message.split(",,");
				AlertDialog.Builder builder = new AlertDialog.Builder(DesktopActivity.this);
				builder.setMessage(summary + messageParts[0]);
				builder.setPositiveButton("关闭", null);
				builder.setNegativeButton("查看详情",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// messageParts is read when the button is clicked, so a later push that
						// replaced it changes what this dialog opens.
						if (messageParts[1].equals("1")) {
							Bundle bundle = new Bundle();
							bundle.putString("url", messageParts[2]);
							ChangeViewUtil.change(DesktopActivity.this,WebViewActivity.class, bundle);
						}
						if (messageParts[1].equals("2")) {
							Bundle bundle = new Bundle();
							bundle.putString("id", messageParts[2]);
							bundle.putBoolean("flag", true);
							bundle.putBoolean("isDestroy", false);
							ChangeViewUtil.change(DesktopActivity.this,MarketProductDetailsActivity.class, bundle);
						}
						if (messageParts[1].equals("3")) {
							Bundle bundle = new Bundle();
							bundle.putBoolean("flag", true);
							bundle.putString("id", messageParts[2]);
							ChangeViewUtil.change(DesktopActivity.this,EventDetailsActivity.class, bundle);
						}
						if(messageParts[1].equals("4")){
							Bundle bundle = new Bundle();
							bundle.putBoolean("flag", true);
							bundle.putString("id", messageParts[2]);
							ChangeViewUtil.change(DesktopActivity.this,EventDetailsActivity.class, bundle);
						}
					}
				});
				builder.setCancelable(false);
				Dialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		} else {
			// Other actions, including a plain launch, only log a message.
			Log.i("PushDemoActivity", "Activity normally start!");
		}
	}
}
