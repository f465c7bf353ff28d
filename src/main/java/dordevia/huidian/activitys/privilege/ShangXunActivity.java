/*
 * Shows a paged list of member cards for the city stored under config key "2", filtered by
 * business-district (CBD) and goods-type selections that are read from ConfigUtils on every
 * request. onCreate builds the views and wires the listeners, then initData starts
 * InitDataTask_card. That task fetches the CBD and goods-type lists (cached in json0 and json1),
 * fills both combo views through Cache, and loads the first 10 cards into adapter2. NextPageTask
 * either appends the next 10 cards using the current list size as offset, or clears the list and
 * reloads when a filter changes. The tasks share resultDatacount and the footer button's clickable
 * state, which together decide whether more pages may be requested; InitDataTask, started from the
 * type popup, fills the product adapter instead.
 */
package dordevia.huidian.activitys.privilege;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.yh78.membercard.VipCardDetailsActivity;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.Flipper.FlipperView;
import dordevia.huidian.R;
import dordevia.huidian.activitys.common.WebViewActivity;
import dordevia.huidian.adapter.PrivilegeAdapter;
import dordevia.huidian.adapter.VipCardAdapter;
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
import dordevia.huidian.widget.AdView;
import dordevia.huidian.widget.ComboCbdView;
import dordevia.huidian.widget.ComboGoodsTypeView;
import dordevia.huidian.widget.CustomProgressDialog;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 商讯主界面
 */

public class ShangXunActivity extends ListActivity {
	Button btnBack, btnBack2;
	TextView loadMoreButton;
	ProgressBar loadMoreProgressBar;
	View loadMoreView;
	AdView adView;
	private ListView listView;
	/**
	 * Number of items parsed from the most recent response; the footer and the scroll listener
	 * compare it with the page size of 10.
	 */
	int resultDatacount;
	View contentView;
	/**
	 * Static, so each onCreate overwrites them; any message sent to either handler refreshes its
	 * adapter.
	 */
	public static MyHandler handler;
	public static MyHandler2 handler2;
	/**
	 * Only read here: back() calls open() on it when it is non-null.
	 */
	public static FlipperView.OnOpenListener onOpenListener;
	/**
	 * Sent as the type parameter in every list request; it starts at 2, and the popup rows set it
	 * to 7, 1 or 2.
	 */
	private long type = 2L;
	PrivilegeAdapter adapter;
	VipCardAdapter adapter2;
	/**
	 * Static, so the ad loop is started once per process, by the first load task that finishes,
	 * whether or not that load succeeded.
	 */
	private static boolean IsFirstAD = true;
	/**
	 * Raw CBD and goods-type responses. onNewIntent clears only json0, because only the CBD
	 * request carries the city id.
	 */
	private String json0, json1;
	/** 已加载的城市id */
	private String cityId;
	public static boolean isImageStateChange = false;
	private boolean isFirst = true;
	/**
	 * scrollPosition holds the first visible list index, saved for restoring the scroll place after
	 * a reload.
	 */
	private int scrollPosition = 0;
	/**
	 * scrollOffset holds the pixel top of the first visible row, used with scrollPosition.
	 */
	private int scrollOffset = 0;
	/**
	 * Raw response of the most recent first-page card load.
	 */
	private String json3;
	ComboCbdView cbd_spinner;
	TextView type_spinner;
	public PopupWindow popup;
	ComboGoodsTypeView goodstype_spinner;
	TextView titleText;
	View root;
	ImageView refresh;
	/**
	 * When this is non-zero and isImageStateChange is false, onCreate rebinds adapter2 instead of
	 * loading again.
	 */
	int resumeCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated through the parent activity's inflater, and kept so that getView() can return
		// this root to its host.
		contentView = LayoutInflater.from(getParent()).inflate(R.layout.activity_privilege_main_layout, null);
		setContentView(contentView);
		root = getLayoutInflater().inflate(R.layout.popup, null);
		// A 200 by 200 popup holding the three type rows that are wired in initEvents; it takes
		// focus and receives touches outside its bounds.
		popup = new android.widget.PopupWindow(root, 200, 200);
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		// The city id being loaded; onNewIntent compares the stored id with it to detect a city
		// change.
		cityId = ConfigUtils.getString(this, "2");
		// Order matters: initView adds the footer to the listView set by initParams, and
		// changeTitle and initEvents use views that initView looks up.
		initParams();
		initView();
		changeTitle();
		initEvents();
		try {
			if (resumeCount != 0 && !isImageStateChange) {
				setListAdapter(adapter2);
				adapter2.notifyDataSetChanged();
			} else {
				initData();
				resumeCount++;
				isImageStateChange = false;
			}
			// Both handlers are created only if nothing above threw an exception.
			handler = new MyHandler();
			handler2 = new MyHandler2();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public View getView() {
		return contentView;
	}

	private void initParams() {
		listView = getListView();

	}

	private void initView() {
		btnBack2 = (Button) findViewById(R.id.btnBack2);
		btnBack = (Button) findViewById(R.id.btnBack);
		adView = (AdView) findViewById(R.id.adView);
		titleText = (TextView) findViewById(R.id.title_text);
		cbd_spinner = (ComboCbdView) findViewById(R.id.cbd_spinner);
		goodstype_spinner = (ComboGoodsTypeView) findViewById(R.id.goodstype_spinner);
		refresh = (ImageView) findViewById(R.id.refresh);
		type_spinner = (TextView) findViewById(R.id.info_type_Spinner);
		// The footer becomes the last row of the list, which the scroll listener's last-position
		// test relies on; it is added before any adapter is set.
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more_view, null);
		loadMoreButton = (TextView) loadMoreView.findViewById(R.id.load_more_button);
		loadMoreProgressBar = (ProgressBar) loadMoreView.findViewById(R.id.load_more_progressBar);
		listView.addFooterView(loadMoreView, null, true);
		// The hot-list button is shown only when the HasHot flag is true.
		if (!ConfigUtils.getBoolean(this, "HasHot")) {
			btnBack2.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 菜单再次打开时沿用此界面：切换过城市则按新城市重新加载（商圈随城市变）
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (!ConfigUtils.getString(this, "2").equals(cityId)) {
			cityId = ConfigUtils.getString(this, "2");
			json0 = null;
			changeTitle();
			initData();
		}
	}

	private void changeTitle() {
		// The title is left unchanged while no city name has been stored.
		String city = ConfigUtils.getString(this, "CITY_NAME_SELECTED");
		if (!"".equals(city)) {
			setTitle(city);
		}
	}

	public void setTitle(String city) {
		// If the intent has no extras, getExtras() returns null and the exception is swallowed, so
		// the title stays "会员卡"; with city "A" the result is "会员卡 - A".
		String title = "会员卡";
		try {
			if (getIntent().getExtras().getBoolean("search")) {
				title = "搜索结果";
			}
		} catch (Exception e) {
		}

		titleText.setText(title + " - " + city);
	}

	private void initData() {
		// The type chooser stays hidden on this card screen. The stored CBD and goods-type names
		// are shown on the combos before loading starts.
		type_spinner.setVisibility(View.GONE);

		String cbdName = ConfigUtils.getString(this, "CBD_NAME_SELECTED");
		if (!StringUtil.isNull(cbdName)) {
			cbd_spinner.setText(cbdName);
		}

		String goodsTypeName = ConfigUtils.getString(this, "GOODSTYPE_NAME_SELECTED");
		if (!StringUtil.isNull(goodsTypeName)) {
			goodstype_spinner.setText(goodsTypeName);
		}
		loadPrivilege();
	}

	private void loadPrivilege() {
		// Both adapters are recreated, which drops any rows loaded before; only the card task runs
		// here, so the product adapter stays empty until a popup row runs InitDataTask.
		adapter = new PrivilegeAdapter(this, listView);
		adapter2 = new VipCardAdapter();
		new InitDataTask_card().execute();
	}

	private void initEvents() {
		btnBack2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChangeViewUtil.change(ShangXunActivity.this, HotActivity.class);
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		adView.setOnAdClickListener(new AdView.OnAdClickListener() {
			@Override
			public void onClick(Ad ad) {
				Bundle bundle = new Bundle();
				bundle.putString("url", ad.getAdUrl());
				bundle.putBoolean("isDestroy", false);
				// Passed to WebViewActivity together with the ad's url and isDestroy set to false.
				bundle.putInt("index_jump", 3);
				ChangeViewUtil.change(ShangXunActivity.this, WebViewActivity.class, bundle);
			}
		});
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// true makes NextPageTask append a page at offset equal to the current card count.
				new NextPageTask().execute(true);
			}
		});

		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reruns the first-page card load; json0 and json1 are reused and the saved scroll
				// place is restored.
				new InitDataTask_card().execute();
			}
		});

		cbd_spinner.setOnCbdSelectedListener(new ComboCbdView.OnCbdSelectedListener() {

			@Override
			public void onCbdSelected(Cbd cbd) {
				// false makes NextPageTask clear the list and fetch the first page with the new
				// filter, which the combo is expected to have stored in ConfigUtils.
				new NextPageTask().execute(false);
			}
		});

		goodstype_spinner.setOnGoodsTypeSelectedListener(new ComboGoodsTypeView.OnGoodsTypeSelectedListener() {

			@Override
			public void onGoodsTypeSelected(GoodsType goodsType) {
				new NextPageTask().execute(false);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or beyond the card count belong to the footer: with 10 cards,
				// positions 0 to 9 open card details and position 10 is ignored.
				if (adapter2.getCount() > position) {
					Bundle bundle = new Bundle();
					bundle.putString("cardid", adapter2.getItem(position).getId());
					bundle.putBoolean("isDestroy", false);
					ChangeViewUtil.change(ShangXunActivity.this, VipCardDetailsActivity.class, bundle);
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// scrollPosition is updated only when scrolling stops. scrollOffset is updated on
					// every state change.
					scrollPosition = listView.getFirstVisiblePosition();
				}
				View v = listView.getChildAt(0);
				scrollOffset = (v == null) ? 0 : v.getTop();

				// load the next page when scrolled to the end of a full page
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// The next page loads only when the list is idle and scrolled to its last row,
					// which is the load-more footer, and the last response held exactly 10 items.
					// A shorter page means there is nothing more to fetch. While a page loads the
					// footer is unclickable, so the same page is not asked for twice.
					if (view.getLastVisiblePosition() == (view.getCount()) - 1 && resultDatacount == 10 && loadMoreButton.isClickable()) {
						// With 10 cards plus the footer, getCount() is 11, so being idle with last
						// visible position 10 starts the next page.
						new NextPageTask().execute(true);
					}

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		type_spinner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 设置浮动PopupWindow的打开的位置
				popup.showAsDropDown(v);
				// Shows the type popup next to the type label.
				popup.showAtLocation((View) findViewById(R.id.info_type_Spinner), Gravity.CENTER, 200, 100);
			}

		});

		root.findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				type = 7L;
				Constant.ALL_SERIALIZATION_FILE.delete();
				type_spinner.setText("全部商讯");
				popup.dismiss();
				ConfigUtils.put(ShangXunActivity.this, "TYPE_SELECTED", Long.valueOf(type));
				new InitDataTask().execute();
			}

		});
		root.findViewById(R.id.title2).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Type 1, labelled "优惠券".
				type = 1L;
				Constant.GOOD_SERIALIZATION_FILE.delete();
				type_spinner.setText("优惠券");
				popup.dismiss();
				ConfigUtils.put(ShangXunActivity.this, "TYPE_SELECTED", Long.valueOf(type));
				new InitDataTask().execute();
			}

		});
		root.findViewById(R.id.title3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 2, the same value the screen starts with.
				type = 2L;
				Constant.CARD_SERIALIZATION_FILE.delete();
				type_spinner.setText("信用卡折扣");
				popup.dismiss();
				ConfigUtils.put(ShangXunActivity.this, "TYPE_SELECTED", Long.valueOf(type));
				new InitDataTask().execute();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Only the first back press is intercepted and opens the menu instead of closing the
		// screen; repeated back events and all other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onPause() {
		// Stops the ad rotation while the screen is not in front.
		adView.adPause();
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private void back() {
		// Does nothing when no open listener has been set.
		if (onOpenListener != null) {
			onOpenListener.open();
		}
	}

	/**
	 * 初始化数据任务
	 */
	class InitDataTask extends AsyncTask<String, String, String[]> {
		private String pMsg = "数据加载中,请稍候!";
		CustomProgressDialog mpDialog;

		public InitDataTask() {
		}

		@Override
		protected void onPreExecute() {
			// The list stays hidden until onPostExecute succeeds; the dialog is only created here,
			// and show() is not called.
			listView.setVisibility(View.GONE);
			if (mpDialog == null) {
				mpDialog = CustomProgressDialog.createDialog(getParent());
				mpDialog.setMessage("");
				mpDialog.setCancelable(true);
			}
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(String... params) {
			// Slot 0 holds the CBD JSON, slot 1 the goods-type JSON, and slot 3 the product list.
			String[] jsonArray = new String[4];

			// cbd
			String cityId = ConfigUtils.getString(ShangXunActivity.this, "2");
			// This task fetches both lists on every run and leaves the fields json0 and json1
			// untouched.
			jsonArray[0] = NetworkUtil.get("json!cbd.action", "cityId=" + cityId, ShangXunActivity.this, false);

			// goods type
			jsonArray[1] = NetworkUtil.get("json!goodsType.action", ShangXunActivity.this, false);

			// The query holds only the filters that are set; for example city 5, images on, small
			// CBD 12 and type 7 give "cityId=5&showImg=true&cbdSmallId=12&type=7&length=10".
			StringBuffer sb = new StringBuffer();
			sb.append("cityId=" + ConfigUtils.getString(ShangXunActivity.this, "2"));
			sb.append("&showImg=" + ConfigUtils.getBoolean(ShangXunActivity.this, "LIST_IMAGE_VISIBLE"));

			String selectedId = ConfigUtils.getString(ShangXunActivity.this, "CBD_BIG_ID_SELECTED");

			if (!StringUtil.isNull(selectedId)) {
				sb.append("&cbdBigId=" + selectedId);
			}

			selectedId = ConfigUtils.getString(ShangXunActivity.this, "CBD_SMALL_ID_SELECTED");
			if (!StringUtil.isNull(selectedId)) {
				sb.append("&cbdSmallId=" + selectedId);
			}

			selectedId = ConfigUtils.getString(ShangXunActivity.this, "GOODSTYPE_BIG_ID_SELECTED");
			if (!StringUtil.isNull(selectedId)) {
				sb.append("&typeBigId=" + selectedId);
			}

			selectedId = ConfigUtils.getString(ShangXunActivity.this, "GOODSTYPE_SMALL_ID_SELECTED");
			if (!StringUtil.isNull(selectedId)) {
				sb.append("&typeSmallId=" + selectedId);
			}
			sb.append("&type=" + type);

			sb.append("&length=10");

			// No offset is sent, so this is always the first page.
			jsonArray[3] = NetworkUtil.get("jsonProduct!findProducts.action", sb.toString(), ShangXunActivity.this, false);

			return jsonArray;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String[] result) {
			try {
				// These calls fill the Cache entries that are read right below; the casts are
				// unchecked because Cache returns untyped values.
				JsonProcesser.processCbdJson(result[0]);
				JsonProcesser.processGoodsTypeJson(result[1]);

				List<Cbd> cbds = (List) Cache.get("CACHE_CBD_GROUP_LIST");
				Map<String, List<Cbd>> cbdsMap = (Map) Cache.get("CACHE_CBD_CHILD_MAP");
				cbd_spinner.getCbdAdapter().refresh(cbds, cbdsMap);

				List<GoodsType> goodsTypes = (List) Cache.get("CACHE_GOODSTYPE_GROUP_LIST");
				Map<String, List<GoodsType>> goodsTypesMap = (Map) Cache.get("CACHE_GOODSTYPE_CHILD_MAP");
				goodstype_spinner.getGoodsTypeAdapter().refresh(goodsTypes, goodsTypesMap);

				// Clears the product list before binding it, so the parsed page replaces the old
				// rows.
				adapter.getList().clear();
				setListAdapter(adapter);

				resultDatacount = adapter.processJson(result[3], false);
				// A short page means no more data: 7 items make the footer show the end text and
				// become unclickable, while 10 items keep it clickable.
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
				Toast.makeText(ShangXunActivity.this, "数据加载失败,请点击刷新按钮重新加载!", Toast.LENGTH_LONG).show();
				cancel(true);
			} finally {
				// The dialog is dismissed whether the load succeeds or fails.
				mpDialog.dismiss();
			}
			if (IsFirstAD) {
				adView.initAdLoop();
				IsFirstAD = false;
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * 初始化数据任务
	 */
	class InitDataTask_card extends AsyncTask<String, String, String[]> {
		private String pMsg = "数据加载中,请稍候!";
		CustomProgressDialog mpDialog;

		public InitDataTask_card() {
		}

		@Override
		protected void onPreExecute() {
			// Hides the list and shows the progress dialog until the first page has been
			// processed.
			listView.setVisibility(View.GONE);

			if (mpDialog == null) {
				mpDialog = CustomProgressDialog.createDialog(getParent());
				mpDialog.setMessage("");
				mpDialog.setCancelable(true);
			}

			mpDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(String... params) {
			String[] jsonArray = new String[4];

			// cbd
			String cityId = ConfigUtils.getString(ShangXunActivity.this, "2");
			// The CBD and goods-type lists are fetched only while StringUtil.isNull reports json0
			// and json1 unset, so this screen's later loads (refresh) reuse them.
			if (StringUtil.isNull(json0)) {
				json0 = NetworkUtil.get("json!cbd.action", "cityId=" + cityId, ShangXunActivity.this, false);
			}
			jsonArray[0] = json0;

			if (StringUtil.isNull(json1)) {
				json1 = NetworkUtil.get("json!goodsType.action", ShangXunActivity.this, false);
			}
			jsonArray[1] = json1;

			// Same query as the product task, but it is sent to the member-card search action.
			StringBuffer sb = new StringBuffer();
			sb.append("cityId=" + ConfigUtils.getString(ShangXunActivity.this, "2"));
			sb.append("&showImg=" + ConfigUtils.getBoolean(ShangXunActivity.this, "LIST_IMAGE_VISIBLE"));

			String selectedId = ConfigUtils.getString(ShangXunActivity.this, "CBD_BIG_ID_SELECTED");

			if (!StringUtil.isNull(selectedId)) {
				sb.append("&cbdBigId=" + selectedId);
			}

			selectedId = ConfigUtils.getString(ShangXunActivity.this, "CBD_SMALL_ID_SELECTED");
			if (!StringUtil.isNull(selectedId)) {
				sb.append("&cbdSmallId=" + selectedId);
			}

			selectedId = ConfigUtils.getString(ShangXunActivity.this, "GOODSTYPE_BIG_ID_SELECTED");
			if (!StringUtil.isNull(selectedId)) {
				sb.append("&typeBigId=" + selectedId);
			}

			selectedId = ConfigUtils.getString(ShangXunActivity.this, "GOODSTYPE_SMALL_ID_SELECTED");
			if (!StringUtil.isNull(selectedId)) {
				sb.append("&typeSmallId=" + selectedId);
			}
			sb.append("&type=" + type);

			sb.append("&length=10");

			json3 = NetworkUtil.get("jsonMemberCard!searchMemberCards.action", sb.toString(), ShangXunActivity.this, false);
			jsonArray[3] = json3;

			return jsonArray;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String[] result) {
			try {
				JsonProcesser.processCbdJson(result[0]);
				JsonProcesser.processGoodsTypeJson(result[1]);

				List<Cbd> cbds = (List) Cache.get("CACHE_CBD_GROUP_LIST");
				Map<String, List<Cbd>> cbdsMap = (Map) Cache.get("CACHE_CBD_CHILD_MAP");
				cbd_spinner.getCbdAdapter().refresh(cbds, cbdsMap);

				List<GoodsType> goodsTypes = (List) Cache.get("CACHE_GOODSTYPE_GROUP_LIST");
				Map<String, List<GoodsType>> goodsTypesMap = (Map) Cache.get("CACHE_GOODSTYPE_CHILD_MAP");
				goodstype_spinner.getGoodsTypeAdapter().refresh(goodsTypes, goodsTypesMap);

				// The cleared adapter2 is rebound so that the new first page replaces the rows of
				// any earlier load.
				adapter2.getList().clear();
				setListAdapter(adapter2);
				resultDatacount = adapter2.processJson(result[3]);
				// This restores the scroll place saved by the scroll listener (scrollPosition is the
				// first visible index and scrollOffset is that row's pixel top), so a refresh keeps
				// the user's place.
				listView.setSelectionFromTop(scrollPosition, scrollOffset);
				// Same end-of-data rule as the product task; a short first page disables paging
				// until the next full reload.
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
				Toast.makeText(ShangXunActivity.this, "数据加载失败,请点击刷新按钮重新加载!", Toast.LENGTH_LONG).show();
				cancel(true);
			} finally {
				mpDialog.dismiss();
			}
			if (IsFirstAD) {
				adView.initAdLoop();
				IsFirstAD = false;
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
	}

	public class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Refreshes the product list; it is created in onCreate, so it runs on that thread's
			// looper.
			adapter.notifyDataSetChanged();
		}

	}

	public class MyHandler2 extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Refreshes the card list whenever any message arrives.
			adapter2.notifyDataSetChanged();
		}

	}

	/**
	 * 加载下页数据任务
	 */
	class NextPageTask extends AsyncTask<Boolean, String, String> {

		public NextPageTask() {
		}

		@Override
		protected void onPreExecute() {
			// Disabling the footer also blocks the scroll listener, which checks isClickable, so
			// only one page request is in flight at a time.
			loadMoreButton.setText(getString(R.string.loading));
			loadMoreButton.setClickable(false);
			loadMoreProgressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Boolean... params) {
			// true appends the next page; false restarts from the first page with the current
			// filters.
			Boolean isNextPage = params[0];
			StringBuffer sb = new StringBuffer();
			sb.append("cityId=" + ConfigUtils.getString(ShangXunActivity.this, "2"));

			String selectedId = ConfigUtils.getString(ShangXunActivity.this, "CBD_BIG_ID_SELECTED");
			if (!StringUtil.isNull(selectedId)) {
				sb.append("&cbdBigId=" + selectedId);
			}

			selectedId = ConfigUtils.getString(ShangXunActivity.this, "CBD_SMALL_ID_SELECTED");
			if (!StringUtil.isNull(selectedId)) {
				sb.append("&cbdSmallId=" + selectedId);
			}

			selectedId = ConfigUtils.getString(ShangXunActivity.this, "GOODSTYPE_BIG_ID_SELECTED");
			if (!StringUtil.isNull(selectedId)) {
				sb.append("&typeBigId=" + selectedId);
			}

			selectedId = ConfigUtils.getString(ShangXunActivity.this, "GOODSTYPE_SMALL_ID_SELECTED");
			if (!StringUtil.isNull(selectedId)) {
				sb.append("&typeSmallId=" + selectedId);
			}

			sb.append("&type=" + type);
			if (isNextPage) {
				// The offset is the number of cards already held: with 20 loaded, the request asks
				// for items starting at offset 20.
				sb.append("&offset=" + adapter2.getList().size());
			}
			sb.append("&length=10");

			// The clear is posted to the UI thread through onProgressUpdate, so old rows are
			// removed while the request is still running.
			if (!isNextPage) {
				this.publishProgress("clear");
			}
			return NetworkUtil.get("jsonMemberCard!searchMemberCards.action", sb.toString(), ShangXunActivity.this, false);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// After a filter change the list has already been emptied, so the parsed page
				// becomes the whole list.
				resultDatacount = adapter2.processJson(result);

				if (resultDatacount < 10) {
					loadMoreButton.setClickable(false);
					loadMoreButton.setText(getString(R.string.loadend));
				} else {
					loadMoreButton.setClickable(true);
					loadMoreButton.setText(getString(R.string.loadmore));
				}
			} catch (JSONException e) {
				// Only a JSONException is handled: the footer stays clickable with the failed
				// text, so tapping it retries the same offset.
				Toast.makeText(ShangXunActivity.this, "数据加载失败,请点击刷新按钮重新加载!", Toast.LENGTH_LONG).show();
				loadMoreButton.setClickable(true);
				loadMoreButton.setText(getString(R.string.loadfailed));
				e.printStackTrace();
			} finally {
				// The spinner is hidden in both outcomes.
				loadMoreProgressBar.setVisibility(View.GONE);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// "clear" is the only marker sent through publishProgress; it empties and rebinds
			// adapter2.
			if ("clear".equals(values[0])) {
				adapter2.getList().clear();
				setListAdapter(adapter2);
				adapter2.notifyDataSetChanged();
			}
			super.onProgressUpdate(values);
		}
	}
}
