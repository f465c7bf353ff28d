/*
 * Shows discounts near the device's location, ten per request, filtered by distance and goods
 * type. Each refresh asks the shared location client for one fix, keeps its longitude and latitude
 * in x and y, and starts InitDataTask, which replaces the list. NextPageTask appends the next
 * page, using the current list size as its offset. Both tasks read the distance from the static
 * Constant.NEARBY_DISTINCE and the type choice from ConfigUtils when the request is built, so a
 * filter change applies only to the next request.
 */
package dordevia.huidian.activitys.nearby;

import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.Flipper.DesktopActivity;
import dordevia.huidian.Flipper.FlipperView;
import dordevia.huidian.Flipper.Globle;
import dordevia.huidian.MyApplication;
import dordevia.huidian.R;
import dordevia.huidian.activitys.privilege.PrivilegeDetailsActivity;
import dordevia.huidian.adapter.NearbyListAdapter;
import dordevia.huidian.common.Cache;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.Constant;
import dordevia.huidian.common.DialogUtil;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.common.StringUtil;
import dordevia.huidian.domain.GoodsType;
import dordevia.huidian.domain.NearbyDiscount;
import dordevia.huidian.widget.ComboGoodsTypeView;
import dordevia.huidian.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;


/**
 * 附近优惠项目列表
 */
public class MainActivity extends ListActivity {

	NearbyListAdapter adapter;
	TextView distance_spinner;
	ComboGoodsTypeView goodstype_spinner;
	ImageView refresh;
	TextView locationTextView;
	LocationClient locationClient;
	CustomProgressDialog mpDialog;

	private Button btnToBack;
	Button btnToMap;

	TextView loadMoreButton;
	ProgressBar loadMoreProgressBar;
	View loadMoreView;

	private final String[] msgs = { "获取当前位置...", "加载数据中..." };

	/**
	 * Index of the option shown as checked when the distance dialog opens; it starts at 2, the 5公里
	 * entry.
	 */
	int distinceIdx = 2;
	/**
	 * Longitude and latitude of the last fix as strings, set only in the location callback; every
	 * task is started with them in this order (lng, lat).
	 */
	String x, y;

	/**
	 * Shared by every instance; back() does nothing while it is null.
	 */
	public static FlipperView.OnOpenListener onOpenListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_main_layout);
		initView();
		initEvents();
		initData();
		// Runs last, so the views, listeners and adapter already exist when the location callback
		// starts InitDataTask.
		refreshLocation();
		Constant.ACTIVITY_GROUP_HOME = true;
	}

	private void initData() {
		adapter = new NearbyListAdapter();
		setListAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		locationClient = ((MyApplication) getApplication()).mLocationClient;

		btnToMap = (Button) findViewById(R.id.btnToMap);
		btnToBack = (Button) findViewById(R.id.btnToBack);

		locationTextView = (TextView) findViewById(R.id.location);
		refresh = (ImageView) findViewById(R.id.refresh);
		distance_spinner = (TextView) findViewById(R.id.distance_spinner);
		goodstype_spinner = (ComboGoodsTypeView) findViewById(R.id.goodstype_spinner);

		distance_spinner.setTextColor(getResources().getColor(R.color.black));

		// 加载更多部分
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more_view, null);
		loadMoreButton = (TextView) loadMoreView.findViewById(R.id.load_more_button);
		loadMoreProgressBar = (ProgressBar) loadMoreView.findViewById(R.id.load_more_progressBar);
		// Added before initData sets the adapter, which ListView required for footers on older
		// platform versions.
		getListView().addFooterView(loadMoreView, null, true);
	}

	private void initEvents() {
		btnToMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle args = new Bundle();
				// Hands the discounts loaded so far to the map; the cast needs the adapter's list
				// to be an ArrayList to go in as a Serializable extra.
				args.putSerializable("list", (ArrayList<NearbyDiscount>) adapter.getList());
				args.putBoolean("isDestroy", false);
				ChangeViewUtil.change(MainActivity.this, NearbyMapActivity.class, args);
			}
		});
		btnToBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		// 加载更多
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMoreButton.setText("加载中……");
				// Requests the page after the items already shown; NextPageTask replaces this text
				// as soon as it starts.
				new NextPageTask().execute(x, y);
			}
		});
		// 刷新
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshLocation();
			}
		});

		// 选择类别
		goodstype_spinner.setOnGoodsTypeSelectedListener(new ComboGoodsTypeView.OnGoodsTypeSelectedListener() {
			@Override
			public void onGoodsTypeSelected(GoodsType goodsType) {
				new InitDataTask().execute(x, y);
			}
		});

		// 选择距离
		distance_spinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String[] disinces = { "1公里", "2公里", "5公里", "10公里", "20公里", "50公里" };
				// The parent activity is passed as the dialog's context, because this activity
				// runs inside an ActivityGroup.
				DialogUtil.radioDialog(getParent(), "距离", disinces, distinceIdx, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						distinceIdx = which;
						// Turns the option index into meters; for example, which = 3 ("10公里") sets
						// 10000. Any index outside 0 to 5 falls back to 5000.
						switch (which) {
						case 0:
							Constant.NEARBY_DISTINCE = 1000;
							break;
						case 1:
							Constant.NEARBY_DISTINCE = 2000;
							break;
						case 2:
							Constant.NEARBY_DISTINCE = 5000;
							break;
						case 3:
							Constant.NEARBY_DISTINCE = 10000;
							break;
						case 4:
							Constant.NEARBY_DISTINCE = 20000;
							break;
						case 5:
							Constant.NEARBY_DISTINCE = 50000;
							break;
						default:
							Constant.NEARBY_DISTINCE = 5000;
							break;
						}
						distance_spinner.setText(disinces[which]);
						// A new distance restarts the search from the first page instead of
						// appending.
						new InitDataTask().execute(x, y);
					}
				}).show();
			}
		});

		// 查看项目详情
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks on the load-more footer are ignored. With 10 items the footer sits at
				// position 10, and 10 > 10 is false.
				if (adapter.getCount() > position) {
					NearbyDiscount item = adapter.getItem(position);
					Bundle args = new Bundle();
					args.putString("id", item.getId());
					args.putBoolean("isDestroy", false);
					ChangeViewUtil.change(MainActivity.this, PrivilegeDetailsActivity.class, args);
				}
			}
		});
		// 注册滚动到底部加载更多数据
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount() includes the footer, so this fires when scrolling stops with the
				// footer in view.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
					new NextPageTask().execute(x, y);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * 刷新位置(定位)
	 */
	private void refreshLocation() {
		// Returns without any message or dialog if the client is missing or not started.
		if (locationClient == null || !locationClient.isStarted()) {
			return;
		}
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				try {
					// The listener removes itself first, so each refresh handles exactly one fix
					// and listeners do not pile up across refreshes.
					locationClient.unRegisterLocationListener(this);
					locationTextView.setText("我的位置:" + location.getAddrStr());
					// The coordinates are stored as plain decimal strings, ready to be appended as
					// lng and lat query values.
					x = location.getLongitude() + "";
					y = location.getLatitude() + "";

					new InitDataTask().execute(x, y);
				} catch (Exception e) {
					locationTextView.setText("加载失败,点击刷新重新加载.");
					// The dialog exists only if a request failed to start.
					if (mpDialog != null)
						mpDialog.dismiss();
					e.printStackTrace();
				}
			}

			@Override
			public void onReceivePoi(BDLocation poi) {
			}
		});
		int result = locationClient.requestLocation();
		// Only a non-zero result hides the list and shows the dialog; InitDataTask makes the list
		// visible again once it succeeds.
		if (result != 0) {
			// 请求未成功发起时再请求一次
			locationClient.requestLocation();

			getListView().setVisibility(View.GONE);
			showCustomProgressDialog(msgs[0]);
		}
	}

	/**
	 * 显示进度框
	 */
	private void showCustomProgressDialog(String msg) {
		// The dialog is built once and reused by later calls.
		if (mpDialog == null) {
			mpDialog = CustomProgressDialog.createDialog(this);
			mpDialog.setMessage("");
			mpDialog.setCancelable(true);
		}
		mpDialog.show();
	}

	class InitDataTask extends AsyncTask<String, String, String> {

		public InitDataTask() {
		}

		@Override
		protected void onPreExecute() {
			// The list stays hidden until onPostExecute completes without an exception.
			getListView().setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String cityId = ConfigUtils.getString(MainActivity.this, "2");
			StringBuffer sb = new StringBuffer();
			sb.append("cityId=" + cityId);
			sb.append("&lng=" + params[0]);
			sb.append("&lat=" + params[1]);
			sb.append("&distance=" + Constant.NEARBY_DISTINCE);
			String bigId = ConfigUtils.getString(MainActivity.this, "GOODSTYPE_BIG_ID_SELECTED");
			String smallId = ConfigUtils.getString(MainActivity.this, "GOODSTYPE_SMALL_ID_SELECTED");
			// typeId is sent only when both ids are stored. A small id of "-1" selects the whole
			// big category; for example, big "7" with small "-1" gives typeId=7.
			if (!StringUtil.isNull(smallId) && !StringUtil.isNull(bigId)) {
				if ("-1".equals(smallId))
					sb.append("&typeId=" + bigId);
				else
					sb.append("&typeId=" + smallId);
			}
			// The first page sends no offset, so the server starts from the beginning; the page
			// size of 10 is also the end-of-data threshold below.
			sb.append("&length=10");
			System.out.println("sb.toString():" + sb.toString());
			return NetworkUtil.get("json!searchNearBy.action", sb.toString(), MainActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			try {// 更新商品分类信息
				// The goods-type picker is refreshed from the group list and the child map held in
				// Cache under these keys.
				List<GoodsType> goodsTypes = (List<GoodsType>) Cache.get("CACHE_GOODSTYPE_GROUP_LIST");
				Map<String, List<GoodsType>> goodsTypesMap = (Map<String, List<GoodsType>>) Cache.get("CACHE_GOODSTYPE_CHILD_MAP");
				goodstype_spinner.getGoodsTypeAdapter().refresh(goodsTypes, goodsTypesMap);
				// 更新附近优惠项目列表
				adapter.getList().clear();
				List<NearbyDiscount> discounts = NearbyDiscount.convert(result);
				adapter.getList().addAll(discounts);
				setListAdapter(adapter);
				// A page with fewer than 10 items means there is nothing more to load, so the
				// footer becomes an inert end label.
				if (discounts.size() < 10) {
					loadMoreButton.setClickable(false);
					loadMoreButton.setText(getString(R.string.loadend));
				} else {
					loadMoreButton.setClickable(true);
					loadMoreButton.setText(getString(R.string.loadmore));
				}
				getListView().setVisibility(View.VISIBLE);
				super.onPostExecute(result);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(MainActivity.this, "数据加载失败,请点击刷新按钮重新加载!", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
	}

	class NextPageTask extends AsyncTask<String, String, String> {
		CustomProgressDialog mpDialog;

		public NextPageTask() {
		}

		@Override
		protected void onPreExecute() {
			// The footer is disabled while the request runs, so its button cannot start a second
			// request.
			loadMoreButton.setText(getString(R.string.loading));
			loadMoreButton.setClickable(false);
			loadMoreProgressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String cityId = ConfigUtils.getString(MainActivity.this, "2");
			StringBuffer sb = new StringBuffer();
			sb.append("cityId=" + cityId);
			sb.append("&lng=" + params[0]);
			sb.append("&lat=" + params[1]);
			sb.append("&distance=" + Constant.NEARBY_DISTINCE);
			String bigId = ConfigUtils.getString(MainActivity.this, "GOODSTYPE_BIG_ID_SELECTED");
			String smallId = ConfigUtils.getString(MainActivity.this, "GOODSTYPE_SMALL_ID_SELECTED");
			if (!StringUtil.isNull(smallId) && !StringUtil.isNull(bigId)) {
				if ("-1".equals(smallId))
					sb.append("&typeId=" + bigId);
				else
					sb.append("&typeId=" + smallId);
			}
			// The offset is the number of items already held; for example, with 20 loaded, this
			// asks for items 20 to 29.
			sb.append("&offset=" + adapter.getList().size());
			sb.append("&length=10");
			return NetworkUtil.get("json!searchNearBy.action", sb.toString(), MainActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				List<NearbyDiscount> discounts = NearbyDiscount.convert(result);
				// Items are appended and the adapter is notified, rather than re-set as in
				// InitDataTask, so the rows already shown stay in place.
				adapter.getList().addAll(discounts);
				adapter.notifyDataSetChanged();
				if (discounts.size() < 10) {
					loadMoreButton.setClickable(false);
					loadMoreButton.setText(getString(R.string.loadend));
				} else {
					loadMoreButton.setClickable(true);
					loadMoreButton.setText(getString(R.string.loadmore));
				}
			} catch (Exception e) {
				Toast.makeText(MainActivity.this, "数据加载失败,请点击刷新按钮重新加载!", Toast.LENGTH_LONG).show();
				// After a failure the footer stays clickable and shows the failed text, so tapping
				// it retries the same offset.
				loadMoreButton.setClickable(true);
				loadMoreButton.setText(getString(R.string.loadfailed));
				e.printStackTrace();
			} finally {
				// Runs on both success and failure (no answer or an unparsable one), so the spinner
				// never stays visible.
				loadMoreProgressBar.setVisibility(View.GONE);
			}

			super.onPostExecute(result);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is always consumed. A closed screen state opens the root view, and any other state,
			// or the tab shell (no slide menu, root null), posts SYSTEM_EXIT to the desktop handler.
			if (DesktopActivity.root != null && DesktopActivity.root.getScreenState() == FlipperView.SCREEN_STATE_CLOSE) {
				DesktopActivity.root.open();
			} else {
				DesktopActivity.handler.sendEmptyMessage(Globle.SYSTEM_EXIT);
			}
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * Runs on the back button and opens the screen through the shared listener.
	 */
	private void back() {
		if (onOpenListener != null)
			onOpenListener.open();
	}
}
