/*
 * Shows a paged list of merchant offers filtered by offer type, business area and goods type,
 * inside a host activity whose inflater builds the layout. InitDataTask fetches the area list, the
 * goods-type list and the first offer page, keeping each response in static fields so a recreated
 * instance can reuse them. NextPageTask either appends a page of 10 using the current row count as
 * offset, or clears the list and reloads it after a filter change. Per-type IsFirst flags, JSON
 * caches and scroll positions are static and shared by every instance; init() resets them all and
 * must run before a reload that has to reach the server again.
 */
package dordevia.huidian.activitys.privilege;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.Flipper.FlipperView;
import dordevia.huidian.R;
import dordevia.huidian.activitys.common.WebViewActivity;
import dordevia.huidian.adapter.PrivilegeAdapter;
import dordevia.huidian.common.Cache;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.Constant;
import dordevia.huidian.common.JsonProcesser;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.common.StringUtil;
import dordevia.huidian.domain.Ad;
import dordevia.huidian.domain.Cbd;
import dordevia.huidian.domain.GoodsType;
import dordevia.huidian.hot.HotActivity;
import dordevia.huidian.hot.ProductDetails;
import dordevia.huidian.hot.ProductsActivity;
import dordevia.huidian.widget.AdView;
import dordevia.huidian.widget.ComboCbdView;
import dordevia.huidian.widget.ComboGoodsTypeView;
import dordevia.huidian.widget.ComboGoodsTypeView.OnGoodsTypeSelectedListener;
import dordevia.huidian.widget.CustomProgressDialog;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 
 * @title   商讯优惠
 */
public class ShangXunActivity1 extends ListActivity {
	private boolean isFirst = true;
	/**
	 * 1<<3 evaluates to 8 and is compared with the static long type, so choosing this entry stores
	 * 8 under TYPE_SELECTED and sends type=8 in every offer query.
	 */
	private final int GROUP = (1<<3) ; // group type id
	/**
	 * 1<<4 evaluates to 16; it is used the same way as GROUP for the fifth popup entry.
	 */
	private final int SPECIAL = (1<<4) ;// special type id
	Button btnBack2, btnBack ;
	/**
	 * Rebuilt in each loadPrivilege call and shared by both tasks, the item click handler and
	 * MyHandler; the size of its list becomes the offset of the next page request.
	 */
	PrivilegeAdapter adapter;
	private ListView listView;
	// 加载更多视图
	View loadMoreView;
	/**
	 * Its clickable state also serves as a busy flag: NextPageTask turns it off in onPreExecute,
	 * and the scroll listener only starts a load while it is clickable, so the same page is not
	 * requested twice.
	 */
	TextView loadMoreButton;
	AdView adView;
	/**
	 * Static, so whichever object assigns it receives every back request; when it is null, back()
	 * does nothing but the back key is still consumed.
	 */
	public static FlipperView.OnOpenListener onOpenListener;
	/**
	 * Static, so the ad loop is started once per process and not again when the activity is
	 * recreated.
	 */
	private static boolean IsFirstAD = true;
	// 商讯优惠的type值{7:所有，1:优惠券，2:信用卡折扣，8:团购，16:特色}
	public static long type = 7;
	// 判断是否进行图片模式切换标志
	public static boolean isImageStateChange = false;
	/**
	 * Static response cache: json0 holds areas, json1 goods types and each json3_* the first offer
	 * page of one type. doInBackground only requests a value that StringUtil.isNull reports as
	 * empty, so setting these to null in init() is what forces a new download.
	 */
	public static String json0 = null, json1 = null, json3_all = null, json3_good = null, json3_card = null, json3_group = null, json3_special = null;
	/** 缓存所属城市的id */
	private static String cacheCityId;
	/**
	 * Scroll state is saved per type. scrollPosition_* is the first visible adapter position and
	 * scrollOffset_* the pixel offset of that row's top, the pair that setSelectionFromTop takes.
	 */
	public static int scrollPosition_all = 0, scrollOffset_all = 0, scrollPosition_good = 0, scrollOffset_good = 0, scrollPosition_card = 0, scrollOffset_card = 0, 
	scrollPosition_group = 0, scrollOffset_group = 0,scrollPosition_special = 0,scrollOffset_special = 0;
	// 标题控件
	TextView titleText;
	/**
	 * Content of the type popup; its title to title5 children are wired in initEvents to switch
	 * the offer type.
	 */
	View root;
	public PopupWindow popup;
	TextView type_spinner;
	/** 标识是不是第一次刷新 */
	public static boolean IsFirst_All = true,IsFirst_Good = true, IsFirst_Card = true
	, IsFirst_Group = true, IsFirst_SPECIAL = true;
	// 选取区域控件
	ComboCbdView cbd_spinner;
	// 选取商品类型控件
	ComboGoodsTypeView goodstype_spinner;
	// 上次获取到的数据数量
	int resultDatacount;
	// 刷新控件
	ImageView refresh;
	// 进度条
	ProgressBar loadMoreProgressBar;
	/**
	 * Popup, parameters, views and events must be set up in this order: initView reads listView
	 * from initParams, and initEvents reads views found by initView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated through getParent(), so this activity relies on running inside a parent
		// activity.
		contentView = LayoutInflater.from(getParent()).inflate(R.layout.activity_privilege_main_layout, null);
		setContentView(contentView);
		root = getLayoutInflater().inflate(R.layout.popup, null);
		popup = new PopupWindow(root, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popup.setFocusable(true);
		// With a background drawable set, setOutsideTouchable lets a touch outside the popup
		// dismiss it.
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setOutsideTouchable(true);
		initParams();
		initView();
		initEvents();
		changeTitle();
		try{
			// resumeCount is an instance field starting at 0, so a freshly created instance
			// reaches the else branch, where data is loaded and the counter raised.
			if(resumeCount != 0 && !isImageStateChange){
				setListAdapter(adapter);
				adapter.notifyDataSetChanged();
			}else{
				// 图片设置改变后或换了城市后重建时从第一页重新取数据
				if (isImageStateChange || !ConfigUtils.getString(this, "2").equals(cacheCityId)) init();
				// The city id stored under key "2" is remembered only after the comparison above.
				// Example: the cache holds "10" and the stored city is now "12", so init() clears
				// every JSON cache and scroll position, and "12" is kept for the next recreation.
				cacheCityId = ConfigUtils.getString(this, "2");
				initData();
				resumeCount++;
				isImageStateChange=false;
			}
			// Created on the main thread, so messages posted to the static handler are handled
			// there.
			handler = new MyHandler();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		changeTitle();
	}

	View contentView;
	/**
	 * Returns the layout root inflated in onCreate; it is null before onCreate runs.
	 */
	public View getView(){
		return contentView;
	}
	
	/**
	 * 初始化共通参变量
	 */
	private void initParams(){
		listView = getListView();
		// Each creation restores the type saved by the popup entries, replacing the static default
		// of 7.
		type = ConfigUtils.getLong(this, "TYPE_SELECTED");
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		btnBack2 = (Button) findViewById(R.id.btnBack2);
		btnBack = (Button) findViewById(R.id.btnBack);
		adView = (AdView) findViewById(R.id.adView);
		titleText = (TextView) findViewById(R.id.title_text);
		cbd_spinner = (ComboCbdView) findViewById(R.id.cbd_spinner);
		goodstype_spinner = (ComboGoodsTypeView) findViewById(R.id.goodstype_spinner);
		refresh = (ImageView) findViewById(R.id.refresh);
		type_spinner = (TextView) findViewById(R.id.info_type_Spinner);
		// 加载更多控件
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more_view, null);
		loadMoreButton = (TextView) loadMoreView.findViewById(R.id.load_more_button);
		loadMoreProgressBar = (ProgressBar) loadMoreView.findViewById(R.id.load_more_progressBar);
		// Added before any adapter is set. The footer counts in getCount(), which the scroll
		// listener relies on to detect that the bottom was reached.
		listView.addFooterView(loadMoreView, null, true);
		// Without the HasHot flag the button that opens HotActivity is hidden.
		if(!ConfigUtils.getBoolean(this, "HasHot")){
			btnBack2.setVisibility(View.GONE);
		}
	}
	int resumeCount = 0;
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * An empty city name skips setTitle, leaving the title text as it was; this also runs from
	 * onStart and refresh so a city change shows up.
	 */
	private void changeTitle() {
		String city = ConfigUtils.getString(this, "CITY_NAME_SELECTED");

		if (!"".equals(city)) {
			setTitle(city);
		}
	}

	/**
	 * 根据选取的商券type设置标题
	 */
	public void setTitle(String city) {
		// Types 8 and 16 match none of the branches, so the text becomes " - " followed by the
		// city.
		String title = "";
		if (type == 7) {
			title = getString(R.string.allInfo);
		} else if (type == 1) {
			title = getString(R.string.coupon);
		} else if(type == 2) {
			title = getString(R.string.creditCardDiscount);
		}else if(type == 2){
			title = "会员卡";
		}
		
		// getExtras() returns null when the intent has no extras; the resulting exception is
		// swallowed and the type-based title is kept.
		try{
			if(this.getIntent().getExtras().getBoolean("search")){
				title = "搜索结果";
			}
		}catch(Exception e){
		}
		
		titleText.setText(title + " - " + city);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 第一次刷新时删除各类型的序列化文件
		if (IsFirst_All && Constant.ALL_SERIALIZATION_FILE.exists()) {
			// Serialized list files are removed only for types whose flag is still true, that is,
			// types with no page shown yet since the last reset.
			Constant.ALL_SERIALIZATION_FILE.delete();
		}
		if (IsFirst_Good && Constant.GOOD_SERIALIZATION_FILE.exists()) {
			Constant.GOOD_SERIALIZATION_FILE.delete();
		}
		if (IsFirst_Card && Constant.CARD_SERIALIZATION_FILE.exists()) {
			Constant.CARD_SERIALIZATION_FILE.delete();
		}
		if (IsFirst_Group && Constant.GROUP_SERIALIZATION_FILE.exists()) {
			Constant.GROUP_SERIALIZATION_FILE.delete();
		}
		if (IsFirst_SPECIAL && Constant.SPECIAL_SERIALIZATION_FILE.exists()) {
			Constant.SPECIAL_SERIALIZATION_FILE.delete();
		}

		String[] info_data = getResources().getStringArray(R.array.info_type);
		ArrayAdapter<String> type_Adapter = new ArrayAdapter<String>(this, R.layout.info_type_layout, info_data);
		type_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		if (type == 7) {

		} else if (type == 1) {

		}
		// When the credit card type is active at creation, the type selector is hidden for this
		// instance.
		if (type == 2) {
			type_spinner.setVisibility(View.GONE);
		}

		// Restores the labels of the saved area and goods-type choices; the matching ids are read
		// separately when the query is built.
		String cbdName = ConfigUtils.getString(this, "CBD_NAME_SELECTED");
		if (!StringUtil.isNull(cbdName)) {
			cbd_spinner.setText(cbdName);
		}

		String goodsTypeName = ConfigUtils.getString(this, "GOODSTYPE_NAME_SELECTED");
		if (!StringUtil.isNull(goodsTypeName)) {
			goodstype_spinner.setText(goodsTypeName);
		}

		// 加载优惠数据
		loadPrivilege();

	}

	/**
	 * 重新初始化参数
	 */
	public void init() {
		// Resets the shared state so the next load downloads fresh data and restores every type to
		// the top. Refresh and the first popup entry follow it with InitDataTask; the area and
		// goods-type selectors follow it with NextPageTask(false).
		Constant.GOOD_SERIALIZATION_FILE.delete();
		Constant.ALL_SERIALIZATION_FILE.delete();
		Constant.CARD_SERIALIZATION_FILE.delete();
		Constant.GROUP_SERIALIZATION_FILE.delete();
		IsFirst_All = true;
		IsFirst_Good = true;
		IsFirst_Card = true;
		IsFirst_Group = true;
		IsFirst_SPECIAL = true;
		json0 = null;
		json1 = null;
		json3_all = null;
		json3_good = null;
		json3_card = null;
		json3_group = null;
		json3_special = null;
		scrollPosition_all = 0;
		scrollOffset_all = 0;
		scrollPosition_good = 0;
		scrollOffset_good = 0;
		scrollPosition_card = 0;
		scrollOffset_card = 0;
		scrollPosition_group = 0;
		scrollOffset_group = 0;
		scrollPosition_special = 0;
		scrollOffset_special = 0;
	}
	
	/**
	 *根据type 加载优惠 列表数据
	 */
	private void loadPrivilege() {
		// A new adapter on every call; the image flag read here is the same LIST_IMAGE_VISIBLE
		// value that InitDataTask sends as showImg.
		adapter = new PrivilegeAdapter(this,listView);
		// 读取缓存中的【是否显示图片】值
		boolean isShowImg = ConfigUtils.getBoolean(this, "LIST_IMAGE_VISIBLE");
		adapter.setShowImg(isShowImg);
		new InitDataTask().execute();
	}

	/**
	 * Any message only triggers notifyDataSetChanged; its content is ignored.
	 */
	@SuppressLint("HandlerLeak")
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			adapter.notifyDataSetChanged();
		}
	}

	public static MyHandler handler;

	/**
	 * 处理事件
	 */
	private void initEvents() {
		btnBack2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the hot list through ChangeViewUtil; this button is only visible when
				// HasHot is set.
				ChangeViewUtil.change(ShangXunActivity1.this, HotActivity.class);
			}
			
		});
		// 返回按钮
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		adView.setOnAdClickListener(new AdView.OnAdClickListener() {

			@Override
			public void onClick(Ad ad) {
				// The ad's URL opens in WebViewActivity; isDestroy and index_jump are passed
				// through exactly as set here.
				Bundle b = new Bundle();
				b.putString("url", ad.getAdUrl());
				b.putBoolean("isDestroy",false);
				b.putInt("index_jump", 4);
				ChangeViewUtil.change(ShangXunActivity1.this, WebViewActivity.class, b);
			}
		});

		// 加载更多
		loadMoreButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// true makes NextPageTask append the next page with an offset instead of clearing
				// the list.
				new NextPageTask().execute(true);
			}
		});
		// 刷新
		refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// init() empties the caches and sets every IsFirst flag, so InitDataTask downloads
				// all three responses again and parses the new first page.
				init();
				changeTitle();
				new InitDataTask().execute();
			}
		});
		// 区域选择
		cbd_spinner.setOnCbdSelectedListener(new ComboCbdView.OnCbdSelectedListener() {
			@Override
			public void onCbdSelected(Cbd cbd) {
				// Only the offer list is reloaded; the area and goods-type lists keep their
				// earlier content. false makes NextPageTask clear the list and request from offset
				// 0.
				init();
				// 读取数据
				new NextPageTask().execute(false);
			}
		});

		// 商品类型选择
		goodstype_spinner.setOnGoodsTypeSelectedListener(new OnGoodsTypeSelectedListener() {

			@Override
			public void onGoodsTypeSelected(GoodsType goodsType) {
				// Same flow as area selection: reset shared state, then clear and reload the
				// offers.
				init();
				// 读取数据
				new NextPageTask().execute(false);
			}
		});

		// 列表点击
		listView.setOnItemClickListener(new OnItemClickListener() {
			// For credit card type, a row with one or no products opens ProductDetails; otherwise
			// ProductsActivity. For other types the company list opens when there are several
			// products or no productId. Example: goodCount 1 and cardCount 0 give 1, so the
			// product page opens; 2 and 1 give 3, so the company list opens. Any exception, such
			// as a position past the list, is swallowed and the click does nothing.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					if (type == 2) {
						int goodCount = adapter.getList().get(position).getGoodCount();
						int cardCount = adapter.getList().get(position).getCardCount();
						if (goodCount + cardCount <= 1) {
							Bundle bundle = new Bundle();
							bundle.putString("count", "one");
							bundle.putBoolean("isDestroy", false);
							bundle.putString("productId", adapter.getList().get(position).getProductId());
							ChangeViewUtil.change(ShangXunActivity1.this, ProductDetails.class, bundle);
						} else {
							Bundle bundle = new Bundle();
							bundle.putBoolean("isDestroy", false);
							bundle.putString("companyId", adapter.getList().get(position).getCompanyId());
							ChangeViewUtil.change(ShangXunActivity1.this, ProductsActivity.class, bundle);
						}
					} else {
						int goodCount = adapter.getList().get(position).getGoodCount();
						int cardCount = adapter.getList().get(position).getCardCount();
						if (goodCount + cardCount > 1 || StringUtil.isNull(adapter.getList().get(position).getProductId())) {
							// 打开商家详情页
							System.out.println("拥有的商品数量大于1");
							Bundle bundle = new Bundle();
							bundle.putBoolean("isDestroy", false);
							bundle.putString("companyId", adapter.getList().get(position).getCompanyId());
							ChangeViewUtil.change(ShangXunActivity1.this, ProductsActivity.class, bundle);
						} else {
							// 打开商品详情页
							System.out.println("拥有的商品的数量为1,productId:" + adapter.getList().get(position).getProductId());
							Bundle bundle = new Bundle();
							bundle.putBoolean("isDestroy", false);
							bundle.putString("productId", adapter.getList().get(position).getProductId());
							ChangeViewUtil.change(ShangXunActivity1.this, ProductDetails.class, bundle);
						}
					}
				} catch (Exception e) {

				}
			}
		});

		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops, the first visible row is stored in the position field of
				// the current type.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (type == 7) {
						scrollPosition_all = listView.getFirstVisiblePosition();
					} else if (type == 1) {
						scrollPosition_good = listView.getFirstVisiblePosition();
					} else if (type == 2) {
						scrollPosition_card = listView.getFirstVisiblePosition();
					} else if (type == GROUP) {
						scrollPosition_group = listView.getFirstVisiblePosition();
					} else if (type == SPECIAL) {
						scrollPosition_special = listView.getFirstVisiblePosition();
					}
				}

				// Runs on every state change. The first child's top in pixels (0 when there is no
				// child) is kept with the position so setSelectionFromTop in InitDataTask can
				// restore the exact spot.
				View v = listView.getChildAt(0);
				if (type == 7) {
					scrollOffset_all = (v == null) ? 0 : v.getTop();
					scrollPosition_all = listView.getFirstVisiblePosition();
				} else if (type == 1) {
					scrollOffset_good = (v == null) ? 0 : v.getTop();
				} else if (type == 2) {
					scrollOffset_card = (v == null) ? 0 : v.getTop();
				} else if (type == GROUP) {
					scrollOffset_group = (v == null) ? 0 : v.getTop();
				} else if (type == SPECIAL) {
					scrollOffset_special = (v == null) ? 0 : v.getTop();
				}
				// 判断是否拖动到底部，是：加载下一页数据（加载中“加载更多”不可点，不再重复请求同一页）
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && resultDatacount == 10 && loadMoreButton.isClickable()) {
					new NextPageTask().execute(true);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		type_spinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup takes the selector's width before it is shown.
				popup.setWidth(v.getWidth());
				popup.showAsDropDown(v);
				popup.showAtLocation((View) findViewById(R.id.info_type_Spinner), Gravity.CENTER, 200, 100);
			}
		});
		root.findViewById(R.id.title).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the "all" entry runs a full init(); the other entries reset just their own
				// flag and file.
				type = 7;
				init();
				type_spinner.setText("全部商讯");
				popup.dismiss();
				// Saved so initParams restores this type when the activity is created again.
				ConfigUtils.put(ShangXunActivity1.this, "TYPE_SELECTED", type);
				new InitDataTask().execute();
			}
		});
		root.findViewById(R.id.title2).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// json3_good is not cleared here. Example: coupons were loaded once, then chosen
				// again: doInBackground skips the request, and because IsFirst_Good is true the
				// cached page is parsed and the saved scroll position restored.
				type = 1;
				Constant.GOOD_SERIALIZATION_FILE.delete();
				IsFirst_Good = true;
				type_spinner.setText("优惠券");
				popup.dismiss();
				ConfigUtils.put(ShangXunActivity1.this, "TYPE_SELECTED", type);
				new InitDataTask().execute();
			}
		});
		root.findViewById(R.id.title3).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 2;
				Constant.CARD_SERIALIZATION_FILE.delete();
				IsFirst_Card = true;
				type_spinner.setText("信用卡折扣");
				popup.dismiss();
				ConfigUtils.put(ShangXunActivity1.this, "TYPE_SELECTED", type);
				new InitDataTask().execute();
			}
		});
		root.findViewById(R.id.title4).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type = GROUP;
				Constant.GROUP_SERIALIZATION_FILE.delete();
				IsFirst_Group = true;
				type_spinner.setText("团购");
				popup.dismiss();
				ConfigUtils.put(ShangXunActivity1.this, "TYPE_SELECTED", type);
				new InitDataTask().execute();
			}
		});
		root.findViewById(R.id.title5).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type = SPECIAL;
				Constant.CARD_SERIALIZATION_FILE.delete();
				IsFirst_SPECIAL = true;
				type_spinner.setText("特色");
				popup.dismiss();
				ConfigUtils.put(ShangXunActivity1.this, "TYPE_SELECTED", type);
				new InitDataTask().execute();
			}
		});
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) goes to back() and is consumed; held-key
		// repeats and other keys go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			back();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	protected void onPause() {
		// The ad is paused before the activity pause completes.
		adView.adPause();
		super.onPause();
	}

	protected void onRestart() {
		super.onRestart();
	}

	private void back() {
		if (onOpenListener != null) {
			onOpenListener.open();
		}
	}

	/**
	 * 读取所有优惠
	 * 
	 */
	class InitDataTask extends AsyncTask<String, String, String[]> {
		private String pMsg = "数据加载中,请稍候!";
		CustomProgressDialog mpDialog;

		protected void onPreExecute() {
			// The list stays hidden until parsing succeeds; on failure it stays hidden and only
			// the toast is shown.
			listView.setVisibility(View.GONE);
			if (mpDialog == null) {
				// The dialog is created once per task instance and dismissed in the finally block
				// of onPostExecute.
				mpDialog = CustomProgressDialog.createDialog(ShangXunActivity1.this);
				mpDialog.setMessage("");
				mpDialog.setCancelable(true);
			}
			mpDialog.show();
			super.onPreExecute();
		}

		protected String[] doInBackground(String... params) {
			// onPostExecute reads slots 0, 1 and 3 for areas, goods types and the first offer
			// page.
			String[] jsonArray = new String[4];
			String cityId = ConfigUtils.getString(ShangXunActivity1.this, "2");
			// 发送json请求 - 获取经营区域数据
			if (StringUtil.isNull(json0)) {
				// Only requested while the static cache is empty, so a recreated instance reuses
				// the area list.
				json0 = NetworkUtil.get("json!cbd.action", "cityId=" + cityId, ShangXunActivity1.this, false);
			}
			jsonArray[0] = json0;
			System.out.println("json0:" + json0);
			// 发送json请求 - 获取商品类型数据
			if (StringUtil.isNull(json1)) {
				json1 = NetworkUtil.get("json!goodsType.action", ShangXunActivity1.this, false);
			}
			jsonArray[1] = json1;
			System.out.println("json1:" + json1);
			// 发送json请求 - 获取商讯优惠数据
			StringBuffer sb = new StringBuffer();
			sb.append("cityId=" + ConfigUtils.getString(ShangXunActivity1.this, "2"));
			sb.append("&showImg=" + ConfigUtils.getBoolean(ShangXunActivity1.this, "LIST_IMAGE_VISIBLE"));
			String s = ConfigUtils.getString(ShangXunActivity1.this, "CBD_BIG_ID_SELECTED");
			if (!StringUtil.isNull(s)) {
				sb.append("&cbdBigId=" + s);
			}
			s = ConfigUtils.getString(ShangXunActivity1.this, "CBD_SMALL_ID_SELECTED");
			if (!StringUtil.isNull(s)) {
				sb.append("&cbdSmallId=" + s);
			}
			s = ConfigUtils.getString(ShangXunActivity1.this, "GOODSTYPE_BIG_ID_SELECTED");
			if (!StringUtil.isNull(s)) {
				sb.append("&typeBigId=" + s);
			}
			s = ConfigUtils.getString(ShangXunActivity1.this, "GOODSTYPE_SMALL_ID_SELECTED");
			if (!StringUtil.isNull(s)) {
				sb.append("&typeSmallId=" + s);
			}

			sb.append("&type=" + type);
			sb.append("&length=10");

			// Only the current type's cache is filled, and only when empty; a type matching no
			// branch leaves slot 3 null.
			if (type == 7 && StringUtil.isNull(json3_all)) {
				json3_all = NetworkUtil.get("jsonProductV2!findCompanys.action", sb.toString(), ShangXunActivity1.this, false);
			} else if (type == 1 && StringUtil.isNull(json3_good)) {
				json3_good = NetworkUtil.get("jsonProductV2!findCompanys.action", sb.toString(), ShangXunActivity1.this, false);
			} else if (type == 2 && StringUtil.isNull(json3_card)) {
				json3_card = NetworkUtil.get("jsonProductV2!findCompanys.action", sb.toString(), ShangXunActivity1.this, false);
			} else if (type == GROUP && StringUtil.isNull(json3_group)) {
				json3_group = NetworkUtil.get("jsonProductV2!findCompanys.action", sb.toString(), ShangXunActivity1.this, false);
			} else if (type == SPECIAL && StringUtil.isNull(json3_special)) {
				json3_special = NetworkUtil.get("jsonProductV2!findCompanys.action", sb.toString(), ShangXunActivity1.this, false);
			} 
			if (type == 7) {
				jsonArray[3] = json3_all;
			} else if (type == 1) {
				jsonArray[3] = json3_good;
			} else if (type == 2) {
				jsonArray[3] = json3_card;
			}else if (type == GROUP) {
				jsonArray[3] = json3_group;
			}else if (type == SPECIAL) {
				jsonArray[3] = json3_special;
			}
			return jsonArray;
		}

		protected void onPostExecute(String[] result) {
			try {
				// json数据解析处理
				JsonProcesser.processCbdJson(result[0]);
				JsonProcesser.processGoodsTypeJson(result[1]);
				List<Cbd> cbds = (List<Cbd>) Cache.get("CACHE_CBD_GROUP_LIST");
				Map<String, List<Cbd>> cbdsMap = (Map<String, List<Cbd>>) Cache.get("CACHE_CBD_CHILD_MAP");
				cbd_spinner.getCbdAdapter().refresh(cbds, cbdsMap);
				List<GoodsType> goodsTypes = (List<GoodsType>) Cache.get("CACHE_GOODSTYPE_GROUP_LIST");
				Map<String, List<GoodsType>> goodsTypesMap = (Map<String, List<GoodsType>>) Cache.get("CACHE_GOODSTYPE_CHILD_MAP");
				goodstype_spinner.getGoodsTypeAdapter().refresh(goodsTypes, goodsTypesMap);
				// The list is emptied and reattached before parsing, so rows from another type
				// never mix with the new page.
				adapter.getList().clear();
				setListAdapter(adapter);
				// The cached page is parsed only the first time a type is shown since its reset;
				// after that "[]" is parsed and the cleared list stays empty.
				if ((type == 7 && IsFirst_All)  || (type == 1 && IsFirst_Good) ||
						(type == 2 && IsFirst_Card)  || (type == GROUP && IsFirst_Group) ||(type == SPECIAL && IsFirst_SPECIAL)) {
					resultDatacount = adapter.processJson(result[3], false);
				} else {
					resultDatacount = adapter.processJson("[]", false);
				}
				// Clearing the flag and restoring the saved position and offset happen together
				// for the current type.
				if (type == 7) {
					IsFirst_All = false;
					listView.setSelectionFromTop(scrollPosition_all, scrollOffset_all);
				} else if (type == 1) {
					IsFirst_Good = false;
					listView.setSelectionFromTop(scrollPosition_good, scrollOffset_good);
				} else if (type == 2) {
					IsFirst_Card = false;
					listView.setSelectionFromTop(scrollPosition_card, scrollOffset_card);
				} else if (type == GROUP) {
					IsFirst_Group = false;
					listView.setSelectionFromTop(scrollPosition_group, scrollOffset_group);
				} else if (type == SPECIAL) {
					IsFirst_SPECIAL = false;
					listView.setSelectionFromTop(scrollPosition_special, scrollOffset_special);
				}
				// 判断加载更多是否顯示
				if (resultDatacount < 10) {
					loadMoreButton.setClickable(false);
					loadMoreButton.setText(getString(R.string.loadend));
				} else {
					loadMoreButton.setClickable(true);
					loadMoreButton.setText(getString(R.string.loadmore));
				}
				listView.setVisibility(View.VISIBLE);
				super.onPostExecute(result);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(ShangXunActivity1.this, "数据加载失败,请点击刷新按钮重新加载!", Toast.LENGTH_LONG).show();
				// Cancelling inside onPostExecute does not undo anything; the finally block still
				// dismisses the dialog.
				cancel(true);
			} finally {
				mpDialog.dismiss();
			}
			// The ad loop is started after the first load, whether it succeeded or failed.
			if (IsFirstAD) {
				adView.initAdLoop();
				IsFirstAD = false;
			}
		}

		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
	}
	/**
	 * Unlike InitDataTask it ignores the static caches, requests all three responses every time
	 * and does not change the adapter's rows; the button state uses resultDatacount from the
	 * previous load.
	 */
	class InitDataTask_card extends AsyncTask<String, String, String[]> {
		private String pMsg = "数据加载中,请稍候!";
		CustomProgressDialog mpDialog;

		protected void onPreExecute() {
			listView.setVisibility(View.GONE);
			if (mpDialog == null) {
				mpDialog = CustomProgressDialog.createDialog(ShangXunActivity1.this);
				mpDialog.setMessage("");
				mpDialog.setCancelable(true);
			}
			mpDialog.show();
			super.onPreExecute();
		}

		protected String[] doInBackground(String... params) {
			String[] jsonArray = new String[4];
			String cityId = ConfigUtils.getString(ShangXunActivity1.this, "2");
			// 发送json请求 - 获取经营区域数据
			jsonArray[0] = NetworkUtil.get("json!cbd.action", "cityId=" + cityId, ShangXunActivity1.this, false);
			// 发送json请求 - 获取商品类型数据
			jsonArray[1] = NetworkUtil.get("json!goodsType.action", ShangXunActivity1.this, false);
			// 发送json请求 - 获取商讯优惠数据
			StringBuffer sb = new StringBuffer();
			sb.append("cityId=" + ConfigUtils.getString(ShangXunActivity1.this, "2"));
			sb.append("&showImg=" + ConfigUtils.getBoolean(ShangXunActivity1.this, "LIST_IMAGE_VISIBLE"));
			String s = ConfigUtils.getString(ShangXunActivity1.this, "CBD_BIG_ID_SELECTED");
			if (!StringUtil.isNull(s)) {
				sb.append("&cbdBigId=" + s);
			}
			s = ConfigUtils.getString(ShangXunActivity1.this, "CBD_SMALL_ID_SELECTED");
			if (!StringUtil.isNull(s)) {
				sb.append("&cbdSmallId=" + s);
			}
			s = ConfigUtils.getString(ShangXunActivity1.this, "GOODSTYPE_BIG_ID_SELECTED");
			if (!StringUtil.isNull(s)) {
				sb.append("&typeBigId=" + s);
			}
			s = ConfigUtils.getString(ShangXunActivity1.this, "GOODSTYPE_SMALL_ID_SELECTED");
			if (!StringUtil.isNull(s)) {
				sb.append("&typeSmallId=" + s);
			}

			sb.append("&type=" + type);
			sb.append("&length=10");
			jsonArray[3] = NetworkUtil.get("jsonProductV2!findCompanys", sb.toString(), ShangXunActivity1.this, false);
			return jsonArray;
		}

		protected void onPostExecute(String[] result) {
			try {
				// json数据解析处理
				JsonProcesser.processCbdJson(result[0]);
				JsonProcesser.processGoodsTypeJson(result[1]);
				List<Cbd> cbds = (List<Cbd>) Cache.get("CACHE_CBD_GROUP_LIST");
				Map<String, List<Cbd>> cbdsMap = (Map<String, List<Cbd>>) Cache.get("CACHE_CBD_CHILD_MAP");
				cbd_spinner.getCbdAdapter().refresh(cbds, cbdsMap);
				List<GoodsType> goodsTypes = (List<GoodsType>) Cache.get("CACHE_GOODSTYPE_GROUP_LIST");
				Map<String, List<GoodsType>> goodsTypesMap = (Map<String, List<GoodsType>>) Cache.get("CACHE_GOODSTYPE_CHILD_MAP");
				goodstype_spinner.getGoodsTypeAdapter().refresh(goodsTypes, goodsTypesMap);
				
				// 判断加载更多是否顯示
				if (resultDatacount < 10) {
					loadMoreButton.setClickable(false);
					loadMoreButton.setText(getString(R.string.loadend));
				} else {
					loadMoreButton.setClickable(true);
					loadMoreButton.setText(getString(R.string.loadmore));
				}
				listView.setVisibility(View.VISIBLE);
				super.onPostExecute(result);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(ShangXunActivity1.this, "数据加载失败,请点击刷新按钮重新加载!", Toast.LENGTH_LONG).show();
				cancel(true);
			} finally {
				mpDialog.dismiss();
			}
			if (IsFirstAD) {
				adView.initAdLoop();
				IsFirstAD = false;
			}
		}

		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * 读取每一页
	 * 
	 */
	class NextPageTask extends AsyncTask<Boolean, String, String> {

		public NextPageTask() {
		}

		CustomProgressDialog mpDialog;

		@Override
		protected void onPreExecute() {
			// Disabling the button here blocks both a second click and the scroll-triggered load
			// until onPostExecute sets it again.
			loadMoreButton.setText(getString(R.string.loading));
			loadMoreButton.setClickable(false);
			loadMoreProgressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Boolean... params) {
			Boolean isNextPage = params[0];
			StringBuffer sb = new StringBuffer();
			// 发送json请求 - 获取商讯优惠数据
			sb.append("cityId=" + ConfigUtils.getString(ShangXunActivity1.this, "2"));
			String s = ConfigUtils.getString(ShangXunActivity1.this, "CBD_BIG_ID_SELECTED");
			if (!StringUtil.isNull(s)) {
				sb.append("&cbdBigId=" + s);
			}
			s = ConfigUtils.getString(ShangXunActivity1.this, "CBD_SMALL_ID_SELECTED");
			if (!StringUtil.isNull(s)) {
				sb.append("&cbdSmallId=" + s);
			}
			s = ConfigUtils.getString(ShangXunActivity1.this, "GOODSTYPE_BIG_ID_SELECTED");
			if (!StringUtil.isNull(s)) {
				sb.append("&typeBigId=" + s);
			}
			s = ConfigUtils.getString(ShangXunActivity1.this, "GOODSTYPE_SMALL_ID_SELECTED");
			if (!StringUtil.isNull(s)) {
				sb.append("&typeSmallId=" + s);
			}
			sb.append("&type=" + type);
			// 如果是加载更多
			if (isNextPage) {
				// Offset equals rows already shown. Example: 20 rows give offset=20&length=10,
				// asking for rows 21 to 30.
				sb.append("&offset=" + adapter.getList().size());
			}
			sb.append("&length=10");
			if (!isNextPage) {
				// Clearing goes through publishProgress so the adapter list is changed on the UI
				// thread, before the new page arrives.
				this.publishProgress("clear");
			}
			return NetworkUtil.get("jsonProductV2!findCompanys.action", sb.toString(), ShangXunActivity1.this);
		}

		@Override
		protected void onPostExecute(String jsonString) {
			try {
				// The parsed rows go into the adapter; the returned count is kept for the end
				// check here and in the scroll listener.
				resultDatacount = adapter.processJson(jsonString, false);
				// 判断加载更多是否顯示
				if (resultDatacount < 10) {
					loadMoreButton.setClickable(false);
					loadMoreButton.setText(getString(R.string.loadend));
				} else {
					loadMoreButton.setClickable(true);
					loadMoreButton.setText(getString(R.string.loadmore));
				}
			} catch (JSONException e) {
				Toast.makeText(ShangXunActivity1.this, "数据加载失败,请点击刷新按钮重新加载!", Toast.LENGTH_LONG).show();
				loadMoreButton.setClickable(true);
				loadMoreButton.setText(getString(R.string.loadfailed));
				e.printStackTrace();
			} finally {
				// The progress bar is hidden whether parsing worked or failed.
				loadMoreProgressBar.setVisibility(View.GONE);
			}
			super.onPostExecute(jsonString);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// "clear" is the only value sent by doInBackground; other values are ignored.
			if ("clear".equals(values[0])) {
				adapter.getList().clear();
				setListAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			super.onProgressUpdate(values);
		}
	}
}
