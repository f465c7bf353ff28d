/*
 * Shows discount search results for the keyword passed in the launching intent, narrowed by the
 * business-district, goods-type and info-type choices saved in ConfigUtils. onCreate builds the
 * views and listeners, then starts InitDataTask, which fetches the district and goods-type trees
 * plus the first ten results. NextPageTask either appends the next ten, using the adapter's row
 * count as the offset, or clears the list and reloads it when a filter changes. Both tasks build
 * their query from the same saved settings and the shared type field. Both also set
 * resultDatacount, which decides whether the load-more footer and the scroll-to-end trigger fetch
 * again.
 */
package dordevia.huidian.activitys.search;

import android.app.ListActivity;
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
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.R;
import dordevia.huidian.activitys.common.WebViewActivity;
import dordevia.huidian.activitys.privilege.PrivilegeDetailsActivity;
import dordevia.huidian.adapter.OldPrivilegeAdapter;
import dordevia.huidian.common.Cache;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.Constant;
import dordevia.huidian.common.JsonProcesser;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.common.StringUtil;
import dordevia.huidian.domain.Ad;
import dordevia.huidian.domain.Cbd;
import dordevia.huidian.domain.GoodsType;
import dordevia.huidian.domain.OldLastDiscount;
import dordevia.huidian.widget.AdView;
import dordevia.huidian.widget.ComboCbdView;
import dordevia.huidian.widget.ComboGoodsTypeView;
import dordevia.huidian.widget.CustomProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SearchResultActivity extends ListActivity {
	/**
	 * Assigned in onCreate; any message it receives only redraws the current adapter, so it is
	 * null until an instance has been created.
	 */
	public static MyHandler handler;
	/**
	 * When set, the next onResume reloads the list through initData and clears the flag again.
	 */
	public static boolean isImageStateChange = false;
	AdView adView;
	// The current page number
	public static int page = 1;
	// List adapter holding the discount data
	OldPrivilegeAdapter adapter;
	// Cbd filter drop-down boxes
	ComboCbdView cbd_spinner;
	// Merchandise filtering drop-down boxes
	ComboGoodsTypeView goodstype_spinner;
	// Load more buttons
	TextView loadMoreButton;
	// Load data progress bar
	ProgressBar loadMoreProgressBar;
	// The  "load more"
	View loadMoreView;
	// Type to select drop-down
	TextView type_spinner;
	// Type of relevant data values
	private long type = 7;
	// 7: all information, 1: coupons, 2: credit card discounts
	// Refresh button
	ImageView refresh;
	// Back button
	Button btnBack, btnBack1;
	// The title
	TextView titleText;
	// Whether is found for the first time to open the program
	private boolean isFirst = true;
	// Number of times the activity has been resumed
	int resumecount = 0;
	// Return the data set
	int resultDatacount;
	// The type select box
	public PopupWindow popup;
	/**
	 * Root of the popup layout; its title, title2 and title3 children switch the info type to 7, 1
	 * and 2.
	 */
	View root;
	/**
	 * Taken from the intent's "keyword" extra; String.valueOf turns a null keyword into the text
	 * "null" before URL encoding.
	 */
	String keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflates through the parent activity's context, because this activity runs embedded in a
		// host activity.
		View contentView = LayoutInflater.from(getParent()).inflate(
				R.layout.activity_privilege_main_layout, null);
		setContentView(contentView);

		// Restores the last chosen info type, which drives both the title label and the type query
		// parameter.
		type = ConfigUtils.getLong(this, "TYPE_SELECTED");
		// getExtras returns null when the intent has no extras, so launching without them throws
		// here.
		keyword = getIntent().getExtras().getString("keyword");
		root = getLayoutInflater().inflate(R.layout.popup, null);
		// Fixed 200 by 200 pixel popup; being focusable lets it take touches and close on back.
		popup = new PopupWindow(root, 200, 200);
		popup.setFocusable(true);
		popup.setOutsideTouchable(false);
		handler = new MyHandler();
		// initView must run first, because initEvents and initData use the fields it assigns.
		initView();
		initEvents();
		changeTitle();// 嵌入DesktopActivity时onResume不会执行
		initData();

	}

	/**
	 * Initialization of controls
	 */
	private void initView() {
		btnBack1 = (Button) findViewById(R.id.btnBack);
		btnBack = (Button) findViewById(R.id.btnBack2);
		adView = (AdView) findViewById(R.id.adView);
		titleText = (TextView) findViewById(R.id.title_text);
		cbd_spinner = (ComboCbdView) findViewById(R.id.cbd_spinner);
		goodstype_spinner = (ComboGoodsTypeView) findViewById(R.id.goodstype_spinner);
		refresh = (ImageView) findViewById(R.id.refresh);
		type_spinner = (TextView) findViewById(R.id.info_type_Spinner);
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more_view,
				null);
		loadMoreButton = (TextView) loadMoreView
				.findViewById(R.id.load_more_button);
		loadMoreProgressBar = (ProgressBar) loadMoreView
				.findViewById(R.id.load_more_progressBar);
		// The footer is added before any adapter is set, as older ListView versions require. It
		// counts as one extra row, at position adapter.getCount().
		getListView().addFooterView(loadMoreView, null, true);

		btnBack1.setVisibility(View.GONE);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setText("返回");
		btnBack.setBackgroundResource(R.drawable.choice_btn);

	}

	@Override
	protected void onResume() {
		// The post-increment means the first resume sees 0 and skips this block unless the intent
		// is a search; later resumes refill both drop-downs from the cache that InitDataTask
		// filled.
		if (resumecount++ > 0
				|| getIntent().getExtras().getBoolean("search") == true) {

			List<Cbd> cbds = (List<Cbd>) Cache.get("CACHE_CBD_GROUP_LIST");

			Map<String, List<Cbd>> cbdsMap = (Map<String, List<Cbd>>) Cache.get("CACHE_CBD_CHILD_MAP");

			cbd_spinner.getCbdAdapter().refresh(cbds, cbdsMap);

			List<GoodsType> goodsTypes = (List<GoodsType>) Cache.get("CACHE_GOODSTYPE_GROUP_LIST");

			Map<String, List<GoodsType>> goodsTypesMap = (Map<String, List<GoodsType>>) Cache.get("CACHE_GOODSTYPE_CHILD_MAP");

			goodstype_spinner.getGoodsTypeAdapter().refresh(goodsTypes,
					goodsTypesMap);
		}
		// Show the selected city in the title
		changeTitle();
		// Reload when nothing was loaded yet or the image setting changed
		if (resumecount == 0 || isImageStateChange) {
			initData();
			resumecount++;
			isImageStateChange = false;
		} else {
			// Otherwise reuse the loaded data
			setListAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		// Resumes the ad view, matching the adPause call in onPause.
		adView.adResume();
		super.onResume();
	}

	/**
	 * Puts the selected city into the title
	 */
	private void changeTitle() {
		String city = ConfigUtils.getString(this, "CITY_NAME_SELECTED");
		// An empty saved city leaves the title as it is.
		if (!"".equals(city)) {
			setTitle(city);
		}
	}

	/**
	 * A String argument selects this overload rather than Activity.setTitle(CharSequence). For
	 * type 1 and city "X" the title is the coupon label followed by "-X"; a type other than 7, 1
	 * or 2 gives just "-X".
	 */
	public void setTitle(String city) {
		String title = "";
		if (type == 7) {
			title = getString(R.string.allInfo);
		} else if (type == 1) {
			title = getString(R.string.coupon);
		} else if (type == 2) {
			title = getString(R.string.creditCardDiscount);
		}
		// Search launches always show the search-result label in place of the type label.
		if (getIntent().getExtras().getBoolean("search") == true) {
			title = "搜索结果";
		}
		titleText.setText(title + "-" + city);
	}

	private void initData() {
		if (type == 1) {
		} else if (type == 2) {
		}

		// Restore the selected business district and industry names
		String cbdName = ConfigUtils.getString(this, "CBD_NAME_SELECTED");
		// Only names that StringUtil.isNull rejects are written back into the drop-downs, so they
		// otherwise keep their default text.
		if (!StringUtil.isNull(cbdName)) {
			cbd_spinner.setText(cbdName);
		}
		String goodsTypeName = ConfigUtils.getString(this,
				"GOODSTYPE_NAME_SELECTED");
		if (!StringUtil.isNull(goodsTypeName)) {
			goodstype_spinner.setText(goodsTypeName);
		}
		// Default data loading
		loadPrivilege();
	}

	/***
	 * Initialize discount information
	 */
	private void loadPrivilege() {
		// Replaces the adapter with a fresh, empty one that reads the image-visibility setting,
		// before the task that fills it starts.
		adapter = new OldPrivilegeAdapter(this);
		adapter.setShowImg(ConfigUtils.getBoolean(this, "LIST_IMAGE_VISIBLE"));
		setListAdapter(adapter);
		new InitDataTask().execute();
	}

	/**
	 * Events binding
	 */
	private void initEvents() {
		// Events returned to the home page
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
		// Advertising events
		adView.setOnAdClickListener(new AdView.OnAdClickListener() {
			@Override
			public void onClick(Ad ad) {
				Bundle b = new Bundle();
				b.putString("url", ad.getAdUrl());
				b.putInt("index_jump", 1);
				b.putBoolean("isDestroy", false);
				ChangeViewUtil.change(SearchResultActivity.this,
						WebViewActivity.class, b);
			}
		});
		// Load more buttons
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// Data loading
				new NextPageTask().execute(true);
			}
		});
		// Refresh the data
		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Runs the full load again, including the district and goods-type trees, into the
				// existing adapter.
				new InitDataTask().execute();
			}
		});
		// Reload the list when a business district is selected
		cbd_spinner.setOnCbdSelectedListener(new ComboCbdView.OnCbdSelectedListener() {

			@Override
			public void onCbdSelected(Cbd cbd) {
				// false means refresh rather than append: the task clears the rows and fetches
				// from the start using the selection as read back from ConfigUtils.
				new NextPageTask().execute(false);
			}
		});
		// Reload the list when an industry is selected
		goodstype_spinner
				.setOnGoodsTypeSelectedListener(new ComboGoodsTypeView.OnGoodsTypeSelectedListener() {

					@Override
					public void onGoodsTypeSelected(GoodsType goodsType) {
						new NextPageTask().execute(false);
					}
				});

		// Open the details of the selected discount
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicking the footer gives position == getCount(), so this check ignores it and
				// opens details only for real rows.
				if (adapter.getCount() > position) {
					OldLastDiscount ld = adapter.getItem(position);
					Bundle b = new Bundle();
					b.putSerializable("ld", ld);
					b.putInt("index_jump", 1);
					// Passes the search keyword on so the details screen receives it.
					b.putString("keyword",getIntent().getExtras().getString("keyword"));
					ChangeViewUtil.change(SearchResultActivity.this,
							PrivilegeDetailsActivity.class, b);
				}
			}
		});

		// list scroll
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// getCount includes the footer, so this fires once the footer is on screen. It
					// fetches only when the last response held a full page of 10; with 7 results,
					// scrolling stops loading.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						if (resultDatacount == 10) {
							new NextPageTask().execute(true);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		type_spinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.showAsDropDown(v);
				popup.showAtLocation(
						(View) SearchResultActivity.this
								.findViewById(R.id.info_type_Spinner),
						Gravity.CENTER, 200, 100);
			}
		});
		root.findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each option sets type, deletes the file Constant keeps for that type, saves the
				// choice and reloads everything.
				type = 7;
				Constant.ALL_SERIALIZATION_FILE.delete();
				type_spinner.setText("全部商讯");
				popup.dismiss();
				ConfigUtils.put(SearchResultActivity.this, "TYPE_SELECTED",
						type);
				new InitDataTask().execute();
			}
		});
		root.findViewById(R.id.title2).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						type = 1;
						Constant.GOOD_SERIALIZATION_FILE.delete();
						type_spinner.setText("优惠券");
						popup.dismiss();
						ConfigUtils.put(SearchResultActivity.this,
								"TYPE_SELECTED", type);
						new InitDataTask().execute();
					}
				});
		root.findViewById(R.id.title3).setOnClickListener(
				new View.OnClickListener() {
					@Override

					public void onClick(View v) {
						type = 2;
						Constant.CARD_SERIALIZATION_FILE.delete();
						type_spinner.setText("信用卡折扣");
						popup.dismiss();
						ConfigUtils.put(SearchResultActivity.this,
								"TYPE_SELECTED", type);
						new InitDataTask().execute();
					}
				});
	}

	/**
	 * Data loading
	 */
	class InitDataTask extends AsyncTask<String, String, String[]> {
		/**
		 * A new dialog is created for every task instance, since each click starts a new
		 * InitDataTask.
		 */
		CustomProgressDialog mpDialog;
		private String pMsg = "数据加载中,请稍候!";

		public InitDataTask() {
		}

		@Override
		protected void onPreExecute() {
			// The list stays hidden until onPostExecute shows it again after a successful parse.
			getListView().setVisibility(View.GONE);
			if (mpDialog == null) {
				mpDialog = CustomProgressDialog.createDialog(SearchResultActivity.this);
				mpDialog.setMessage("");
				mpDialog.setCancelable(true);
			}
			mpDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(String... params) {
			// Slot 0 receives the district JSON, slot 1 the goods-type JSON and slot 3 the search
			// results.
			String[] jsonArray = new String[4];
			// The city id is read under the key "2", the same key used again in the query below.
			String cityId = ConfigUtils.getString(SearchResultActivity.this, "2");
			// get cbds
			jsonArray[0] = NetworkUtil.get("json!cbd.action", "cityId=" + cityId,
					SearchResultActivity.this, false);
			// get good types
			jsonArray[1] = NetworkUtil.get("json!goodsType.action",
					SearchResultActivity.this, false);
			String s;
			StringBuffer sb = new StringBuffer();
			// With no filters saved, the query looks like
			// cityId=5&showImg=true&type=7&keyword=...&length=10, with no offset, so it asks for
			// the first page.
			sb.append("cityId=" + ConfigUtils.getString(SearchResultActivity.this, "2"));
			// Whether or not to load the picture
			sb.append("&showImg="
					+ ConfigUtils.getBoolean(SearchResultActivity.this, "LIST_IMAGE_VISIBLE"));
			s = ConfigUtils.getString(SearchResultActivity.this, "CBD_BIG_ID_SELECTED");
			if (!StringUtil.isNull(s)) {
				// cbdbigId
				sb.append("&cbdBigId=" + s);
			}
			s = ConfigUtils.getString(SearchResultActivity.this, "CBD_SMALL_ID_SELECTED");
			if (!StringUtil.isNull(s)) {
				// cbdsmallId
				sb.append("&cbdSmallId=" + s);
			}
			s = ConfigUtils.getString(SearchResultActivity.this, "GOODSTYPE_BIG_ID_SELECTED");
			if (!StringUtil.isNull(s)) {
				// businessbigId
				sb.append("&typeBigId=" + s);
			}
			s = ConfigUtils.getString(SearchResultActivity.this, "GOODSTYPE_SMALL_ID_SELECTED");
			if (!StringUtil.isNull(s)) {
				// businesssmallId
				sb.append("&typeSmallId=" + s);
			}
			sb.append("&type=" + type);
			try {
				sb.append("&keyword=" + URLEncoder.encode(String.valueOf(keyword), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is a charset every Java platform must support.
				e.printStackTrace();
			}
			sb.append("&length=10");
			// get list data
			jsonArray[3] = NetworkUtil.get("json!searchDiscount.action", sb.toString(),
					SearchResultActivity.this, false);
			return jsonArray;
		}

		@Override
		protected void onProgressUpdate(String... values) {

			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String[] result) {
			try {
				// Any exception from the parsers or the adapter lands in the catch below; the
				// dialog is dismissed in every case.
				JsonProcesser.processCbdJson(result[0]);
				JsonProcesser.processGoodsTypeJson(result[1]);
				// 加载数据
				List<Cbd> cbds = (List<Cbd>) Cache.get("CACHE_CBD_GROUP_LIST");
				Map<String, List<Cbd>> cbdsMap = (Map<String, List<Cbd>>) Cache
						.get("CACHE_CBD_CHILD_MAP");
				cbd_spinner.getCbdAdapter().refresh(cbds, cbdsMap);
				// 加载数据
				List<GoodsType> goodsTypes = (List<GoodsType>) Cache
						.get("CACHE_GOODSTYPE_GROUP_LIST");
				Map<String, List<GoodsType>> goodsTypesMap = (Map<String, List<GoodsType>>) Cache
						.get("CACHE_GOODSTYPE_CHILD_MAP");
				goodstype_spinner.getGoodsTypeAdapter().refresh(goodsTypes,
						goodsTypesMap);
				// Clears the old rows first, so a refresh replaces the list instead of appending
				// to it.
				adapter.getList().clear();
				setListAdapter(adapter);
				// 加载优惠信息
				resultDatacount = adapter.processJson(result[3]);
				// Fewer than 10 rows marks the last page and disables the footer. Exactly 10 keeps
				// it active, so a result set of exactly 10 costs one more request, which returns
				// 0.
				if (resultDatacount < 10) {
					loadMoreButton.setClickable(false);
					loadMoreButton
							.setText(getString(R.string.loadend));
				} else {
					loadMoreButton.setClickable(true);
					loadMoreButton.setText(getString(R.string.loadmore));
				}
				getListView().setVisibility(View.VISIBLE);
				super.onPostExecute(result);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(SearchResultActivity.this,
						"数据加载失败,请点击刷新按钮重新加载!", Toast.LENGTH_LONG).show();
				cancel(true);
			} finally {
				mpDialog.dismiss();
			}
			// Runs outside the try block, so the ad rotation starts whether or not loading
			// succeeded.
			adView.initAdLoop();
		}
	}

	class NextPageTask extends AsyncTask<Boolean, String, String> {
		CustomProgressDialog mpDialog;

		public NextPageTask() {
		}

		@Override
		protected void onPreExecute() {
			// The footer shows the loading text and is not clickable while the request is in
			// flight, so a second tap cannot start another fetch.
			loadMoreButton.setText(getString(R.string.loading));
			loadMoreButton.setClickable(false);
			loadMoreProgressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Boolean... params) {
			// false代表刷新当前页，true代表加载下一页
			Boolean isNextPage = params[0];
			String result;
			// 加载业务区和行业的id
			StringBuffer sb = new StringBuffer();
			sb.append("cityId=" + ConfigUtils.getString(SearchResultActivity.this, "2"));
			// 是否加载图片
			sb.append("&showImg="
					+ ConfigUtils.getBoolean(SearchResultActivity.this, "LIST_IMAGE_VISIBLE"));
			// 商圈、分类和类型与关键字一起发送，选择器的选择对关键字搜索也生效
			String s = ConfigUtils.getString(SearchResultActivity.this, "CBD_BIG_ID_SELECTED");
			if (!StringUtil.isNull(s)) {
				// cbdbigId
				sb.append("&cbdBigId=" + s);
			}
			s = ConfigUtils.getString(SearchResultActivity.this, "CBD_SMALL_ID_SELECTED");
			if (!StringUtil.isNull(s)) {
				// cbdsmallId
				sb.append("&cbdSmallId=" + s);
			}
			s = ConfigUtils.getString(SearchResultActivity.this, "GOODSTYPE_BIG_ID_SELECTED");
			if (!StringUtil.isNull(s)) {
				// businessbigId
				sb.append("&typeBigId=" + s);
			}
			s = ConfigUtils.getString(SearchResultActivity.this, "GOODSTYPE_SMALL_ID_SELECTED");
			if (!StringUtil.isNull(s)) {
				// businesssmallId
				sb.append("&typeSmallId=" + s);
			}
			sb.append("&type=" + type);
			if (isNextPage) {
				// 下一页
				sb.append("&offset=" + adapter.getList().size());
			}
			sb.append("&length=" + 10);
			try {
				sb.append("&keyword=" + URLEncoder.encode(String.valueOf(keyword), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is a charset every Java platform must support.
				e.printStackTrace();
			}
			if (!isNextPage) {
				// 刷新当前页，清空数据
				publishProgress("clear");
			}
			// Both branches call the same search action; only the offset and the earlier clearing
			// differ.
			result = NetworkUtil.get("json!searchDiscount.action", sb.toString(),
					SearchResultActivity.this);
	
			return result;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			if ("clear".equals(values[0])) {
				adapter.getList().clear();
				adapter.notifyDataSetChanged();
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// processJson adds the parsed rows to the adapter, which already holds the earlier
				// pages, and returns how many it added.
				resultDatacount = adapter.processJson(result);
				if (resultDatacount < 10) {
					loadMoreButton.setClickable(false);
					loadMoreButton
							.setText(getString(R.string.loadend));
				} else {
					loadMoreButton.setClickable(true);
					loadMoreButton.setText(getString(R.string.loadmore));
				}
			} catch (JSONException e) {
				Toast.makeText(SearchResultActivity.this,
						"数据加载失败,请点击刷新按钮重新加载!", Toast.LENGTH_LONG).show();
				loadMoreButton.setClickable(true);
				loadMoreButton.setText(getString(R.string.loadfailed));
				e.printStackTrace();
			} finally {
				// The spinner in the footer is hidden whether parsing succeeded or failed.
				loadMoreProgressBar.setVisibility(View.GONE);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Refreshes the list when a message arrives
	 */
	public class MyHandler extends Handler {

		/**
		 * The message content is ignored; any message simply redraws the current rows.
		 */
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is taken over and sent to back(); repeats and other keys
		// go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Pauses the ad view, matching the adResume call in onResume.
		adView.adPause();
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private void back() {
		// Returns by switching the host to MainActivity through ChangeViewUtil instead of
		// finishing this activity.
		ChangeViewUtil.change(this, MainActivity.class);
	}
}
