/*
 * Shows a Baidu map with the nearby discount companies passed in the intent, the user's last known
 * position from MyApplication.loc, and keyword searches for places near the map's boss point.
 * onCreate starts the shared BMapManager, finds and inflates the views, wires the buttons, sets up
 * the map and search, builds the marker and circle styles, and then fills the marker overlay. A
 * message sent to the static handler clears the map, rebuilds the intent markers, starts a 1000 m
 * POI search and draws a 1200 m circle. Search results arrive in MySearchListener and are added to
 * the same myOverlay. Leaving by back, the discount popup or the route icon pauses the map view,
 * switches views through ChangeViewUtil, and stops and nulls the manager, so the lifecycle methods
 * then skip it.
 */
package dordevia.huidian.activitys.nearby;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.MyApplication;
import dordevia.huidian.R;
import dordevia.huidian.activitys.buss.MainActivity;
import dordevia.huidian.activitys.buss.NearbyItemizedOverlay;
import dordevia.huidian.activitys.privilege.PrivilegeDetailsActivity;
import dordevia.huidian.common.StringUtil;
import dordevia.huidian.domain.Company;
import dordevia.huidian.domain.NearbyDiscount;
import dordevia.huidian.widget.MyMapView;
import dordevia.huidian.widget.PopMenu;

import java.util.ArrayList;
import java.util.List;

public class NearbyMapActivity extends Activity {
	MyMapView mMapView = null;
	BMapManager mBMapMan = null;
	private MKSearch mkSearch;

	MapController mMapController;
	MyLocationOverlay myLocationOverlay;
	LocationData locData = new LocationData();

	Button btnRefreshLocation, btnToList,popButton;
	GraphicsOverlay mGraphicsOverlay;// 图形绘制
	private LocationClient mLocClient;//百度地图api SDK 为客户端定位请求提供的定位类

	List<NearbyDiscount> nds;
	MyApplication myApp;
	// 数据显示相关
	NearbyItemizedOverlay myOverlay;
	/**
	 * Public and static so other code can send it a message whose obj is the search keyword;
	 * initView replaces it each time, so it always points at the most recently created activity.
	 */
	public static MyHandler handler;// 处理附近检索请求的handler
	GeoPoint geoPoint;// the object model for points on earth surface
	/**
	 * Id returned by palaceOverlay.setData for the current circle, kept so the next search can
	 * remove that circle before it draws a new one; it is 0 before the first search.
	 */
	long palaceId;
	Symbol palaceSymbol;
	Geometry palaceGeometry;
	Graphic palaceGraphic;
	GraphicsOverlay palaceOverlay;
	Drawable marker;
	Drawable marker2;
	PopMenu popMenu;// 弹出菜单
	View mPopView;
	View mPopMenu;
	View mPopMenu1;
	View mPopMenu2;
	View mPopMenu3;
	View mPopMenu4;
	View mPopMenu5;
	View mPopMenu6;
	View mPopMenu7;
	ImageView image_goto;
	View popView2;
	Projection projection;// 定位点经纬度把像素点的转换
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MyApplication) getApplication();
		mBMapMan = myApp.mBMapMan;
		mBMapMan.start();
		setContentView(R.layout.activity_nearby_map_layout);
		// initView must run first because the later steps use the views it finds; initDataPre must
		// come before initData because the marker overlay is built from marker and marker2.
		initView();
		initEvents();
		initMap();
		initDataPre();
		initData();
		onResume();
		mMapView.refresh();
	}
	/**
	 * Builds the semi-transparent gray style for the search-radius circle and the two marker
	 * drawables, and attaches the two popups to the map view.
	 */
	private void initDataPre() {
		palaceGeometry = new Geometry();
		palaceOverlay = new GraphicsOverlay(mMapView);
		palaceSymbol = new Symbol();
		Symbol.Color palaceColor = palaceSymbol.new Color();
		palaceColor.red = 128;
		palaceColor.green = 128;
		palaceColor.blue = 128;
		palaceColor.alpha = 25;
		palaceSymbol.setLineSymbol(palaceColor, 10);
		// The same Color object has its alpha raised from 25 to 75 between the outline and fill
		// calls, so the fill is drawn more opaque than the outline.
		palaceColor.alpha = 75;
		palaceSymbol.setSurface(palaceColor, 1, 10);
		// marker在地图上的显示图片
		marker = getResources().getDrawable(R.drawable.iconmarka);
		// 设置marker边界
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
		// 直接在地图上添加view作为覆盖物，使用它setLayoutParams方法来决定view的位置和大小，偏移的位置恰好是在点击的item的正上方
		// add popview图片资源
		mMapView.addView(mPopView,
				new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,MapView.LayoutParams.WRAP_CONTENT, null, 0, 0 - marker.getBounds().height(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		// marker2在地图上的显示图片
		marker2 = getResources().getDrawable(R.drawable.iconmarka2);
		marker2.setBounds(0, 0, marker2.getIntrinsicWidth(), marker2.getIntrinsicHeight());
		// The y offset is minus marker2's height and gravity is bottom-center, so popView2 sits
		// directly above the marker, just as mPopView does above marker.
		mMapView.addView(popView2,
				new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
						null, 0, 0 - marker2.getBounds().height(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		
		
	}
	/**
	 * Creates a new NearbyItemizedOverlay on every call, so earlier markers and search results are
	 * dropped. The overlay is added to the map only when the list is non-empty; otherwise it stays
	 * off the map until a POI result adds it.
	 */
	private void initData() {
		Bundle b = this.getIntent().getExtras();
		myOverlay = new NearbyItemizedOverlay(this, marker,marker2, mMapView, mPopView, popView2);
		if (b != null && b.containsKey("list")) {
			// The extra must be a serializable ArrayList of NearbyDiscount, because the unchecked
			// cast fails at runtime for any other type.
			nds = (ArrayList<NearbyDiscount>) b.getSerializable("list");
			if (!(nds == null || nds.isEmpty())) {
				for (NearbyDiscount nd : nds) {
					Company c = nd.getCompany();
					// Degrees are scaled to integer microdegrees, which is the unit GeoPoint
					// takes; for example 39.915123 becomes 39915123, and the digits beyond six
					// decimal places are truncated.
					GeoPoint p = new GeoPoint((int) (c.getGpsLat() * 1E6), (int) (c.getGpsLong() * 1E6));
					OverlayItem oi = new OverlayItem(p, c.getCompanyName(), c.getAddress());
					myOverlay.addItem(oi, nd);
				}
				mMapView.getOverlays().add(myOverlay);
			}
		}
	}

	private void initMap() {
		mMapView.setBuiltInZoomControls(true);
		mMapController = mMapView.getController();
		// 百度地图搜索api，此处为构造的search对象，参数分别为 BMapmanager和地图搜索监听对象
		mkSearch = new MKSearch();
		mkSearch.init(mBMapMan, new MySearchListener());
		// 长按弹出悬浮框
		mMapView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {// 弹出
				// All eight menu views are removed before being added again, so repeated long
				// presses reuse the same views instead of adding them a second time.
				mMapView.removeView(mPopMenu);
				mMapView.removeView(mPopMenu1);
				mMapView.removeView(mPopMenu2);
				mMapView.removeView(mPopMenu3);
				mMapView.removeView(mPopMenu4);
				mMapView.removeView(mPopMenu5);
				mMapView.removeView(mPopMenu6);
				mMapView.removeView(mPopMenu7);
				// Each menu view is anchored, centered, at the geo point given by
				// mMapView.getGeopoint().
				mPopMenu.setLayoutParams(new MapView.LayoutParams(
						MapView.LayoutParams.WRAP_CONTENT,MapView.LayoutParams.WRAP_CONTENT,
						mMapView.getGeopoint(), Gravity.CENTER));
				mPopMenu1.setLayoutParams(new MapView.LayoutParams(
						MapView.LayoutParams.WRAP_CONTENT,MapView.LayoutParams.WRAP_CONTENT,
						mMapView.getGeopoint(), Gravity.CENTER));
				mPopMenu2.setLayoutParams(new MapView.LayoutParams(
						MapView.LayoutParams.WRAP_CONTENT,MapView.LayoutParams.WRAP_CONTENT,
						mMapView.getGeopoint(), Gravity.CENTER));
				mPopMenu3.setLayoutParams(new MapView.LayoutParams(
						MapView.LayoutParams.WRAP_CONTENT,MapView.LayoutParams.WRAP_CONTENT,
						mMapView.getGeopoint(), Gravity.CENTER));
				mPopMenu4.setLayoutParams(new MapView.LayoutParams(
						MapView.LayoutParams.WRAP_CONTENT,MapView.LayoutParams.WRAP_CONTENT,
						mMapView.getGeopoint(), Gravity.CENTER));
				mPopMenu5.setLayoutParams(new MapView.LayoutParams(
						MapView.LayoutParams.WRAP_CONTENT,MapView.LayoutParams.WRAP_CONTENT,
						mMapView.getGeopoint(), Gravity.CENTER));
				mPopMenu6.setLayoutParams(new MapView.LayoutParams(
						MapView.LayoutParams.WRAP_CONTENT,MapView.LayoutParams.WRAP_CONTENT,
						mMapView.getGeopoint(), Gravity.CENTER));
				mPopMenu7.setLayoutParams(new MapView.LayoutParams(
						MapView.LayoutParams.WRAP_CONTENT,MapView.LayoutParams.WRAP_CONTENT,
						mMapView.getGeopoint(), Gravity.CENTER));
				mMapView.addView(mPopMenu);
				mMapView.addView(mPopMenu1);
				mMapView.addView(mPopMenu2);
				mMapView.addView(mPopMenu3);
				mMapView.addView(mPopMenu4);
				mMapView.addView(mPopMenu5);
				mMapView.addView(mPopMenu6);
				mMapView.addView(mPopMenu7);
				// The in and end flags are set before peformAnimation starts on the first menu
				// view.
				popMenu.setIn(true);
				popMenu.setEnd(false);
				popMenu.peformAnimation(mMapView, mPopMenu);
				return true;
			}
		});
		// Centers the map right away when a location fix already exists; otherwise only the toast
		// appears.
		refreshLocation();
	}

	// 发起附近搜索
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Clearing the overlay list also takes off myOverlay and the old circle; only the
			// location overlay is restored, and only once refreshLocation has created it.
			popView2.setVisibility(View.INVISIBLE);// 不可见
			mMapView.getOverlays().clear();// 删去上面所有的图标
			palaceOverlay.removeGraphic(palaceId); // 删除graphic
			// 还没有定位结果时没有位置覆盖物
			if (myLocationOverlay != null)
				mMapView.getOverlays().add(myLocationOverlay);
			// initData rebuilds myOverlay, so the POI results returned for this search are added
			// to a fresh overlay that already holds the intent's companies.
			initData();
			// 发起附近检索 keywords, point, int 关键词，中心点，搜索半径
			mkSearch.poiSearchNearBy((String) msg.obj, mMapView.getBossPoint(), 1000);
			// 获取当前地图中心点，并添加半径覆盖物
			palaceGeometry.setCircle(mMapView.getBossPoint(), 1200);
			// The circle uses the same center as the search but a radius of 1200 m against the
			// search's 1000 m, so it is drawn slightly larger than the area searched.
			palaceGraphic = new Graphic(palaceGeometry, palaceSymbol);
			palaceId = palaceOverlay.setData(palaceGraphic);
			mMapView.getOverlays().add(palaceOverlay);
		}
	}

	/**
	 * Only onGetPoiResult acts; every other search callback is left empty.
	 */
	public class MySearchListener implements MKSearchListener {
		@Override
		public void onGetAddrResult(MKAddrInfo result, int iError) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError) {
		}

		/**
		 * 实现周边POI搜索的实现方法
		 */
		@Override
		public void onGetPoiResult(MKPoiResult result, int arg1, int iError) {
			// 返回搜索到的POI信息
			if (result != null) {
				try {
					// POIs are added with the one-argument addItem, so unlike the intent's
					// companies they carry no NearbyDiscount. The error code is not checked, and a
					// null result adds nothing.
					for (int i = 0; i < result.getNumPois(); i++) {
						OverlayItem item = new OverlayItem(result.getPoi(i).pt, result.getPoi(i).name,result.getPoi(i).address);
						myOverlay.addItem(item);
					}
					 mMapView.getOverlays().add(myOverlay);
					 mMapView.refresh();
				} catch (NullPointerException n) {
					// After a NullPointerException, the POIs added before it still stay in
					// myOverlay, which is put on the map and refreshed anyway.
					n.printStackTrace();
					mMapView.getOverlays().add(myOverlay);
					mMapView.refresh();
				}
			}
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result, int iError) {
		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int iError) {
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult result, int iError) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError) {
		}
	}

	/**
	 * 地图移到我当前位置
	 */
	private void refreshLocation() {
		// The toast appears on every call, even when the conditions below leave the map where it
		// is.
		Toast.makeText(this, "正在获取当前位置...", Toast.LENGTH_SHORT).show();
		// The map moves only once the location client is running and MyApplication.loc holds its
		// first fix.
		if(mLocClient != null && mLocClient.isStarted() && MyApplication.loc != null){
			GeoPoint ggPoint = new GeoPoint((int) (MyApplication.loc.getLatitude() * 1E6),
					(int) (MyApplication.loc.getLongitude() * 1E6));
			mMapController.setCenter(ggPoint);
			// Zoom level 15 is used here, while setMapCenter zooms to 16.
			mMapController.setZoom(15);
			// 先去掉上次刷新加的位置覆盖物
			mMapView.getOverlays().remove(myLocationOverlay);
			myLocationOverlay = new MyLocationOverlay(mMapView);
			locData.latitude = MyApplication.loc.getLatitude();
			locData.longitude = MyApplication.loc.getLongitude();
			myLocationOverlay.setData(locData);
			mMapView.getOverlays().add(myLocationOverlay);
			mMapView.refresh();
			// 注：animateTo为平移到地图中心点的动画
			mMapController.animateTo(ggPoint);
			int resultCode = mLocClient.requestLocation();
			if (resultCode == 0) {
				mLocClient.requestLocation();
			}
		}
	}
	/**
	 * 将地图移到我当前位置
	 * @param p
	 */
	private void setMapCenter(Location p) {
		GeoPoint ageoPoint;
		ageoPoint = new GeoPoint((int) (p.getLatitude() * 1E6), (int) (p.getLongitude() * 1E6));
		//地图缩放到16级别
		mMapController.setZoom(16);
		//将地图的中心点设置到location位置
		mMapController.setCenter(ageoPoint);
	}

	/**
	 * Looks up the buttons and map view, inflates the two marker popups and the eight PopMenu
	 * views, takes the location client from the application, and creates the handler.
	 */
	private void initView() {
		btnRefreshLocation = (Button) findViewById(R.id.btnRefreshLocation);
		btnToList = (Button) findViewById(R.id.btnBack);
		mMapView = (MyMapView) findViewById(R.id.mybmapsView);// 地图控件
		mPopView = getLayoutInflater().inflate(R.layout.nearby_popview, null);
		popButton = (Button) mPopView.findViewById(R.id.popButton);
		popView2 = LayoutInflater.from(this).inflate(R.layout.nearby_popview2, null);
		image_goto = (ImageView) popView2.findViewById(R.id.image_goto);
		popMenu = new PopMenu(this, 1);// 得到弹出view的对象
		mPopMenu = popMenu.getView();
		mPopMenu1 = popMenu.getView1();
		mPopMenu2 = popMenu.getView2();
		mPopMenu3 = popMenu.getView3();
		mPopMenu4 = popMenu.getView4();
		mPopMenu5 = popMenu.getView5();
		mPopMenu6 = popMenu.getView6();
		mPopMenu7 = popMenu.getView7();
		// refreshLocation moves the map only after this client has been started elsewhere and has
		// produced a fix.
		mLocClient = ((MyApplication) this.getApplication()).mLocationClient;
		handler = new MyHandler();
		mMapView.setVisibility(View.VISIBLE);
		mMapView.onResume();
		mMapView.refresh();
	}

	private void initEvents() {
		btnToList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back();
			}
		});

		btnRefreshLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				refreshLocation();
			}
		});
		//进入特权详情界面
		popButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle b = new Bundle();
				// The popup's tag holds the discount id; when StringUtil.isNull accepts it, the
				// click does nothing.
				String id = (String) mPopView.getTag();
				if (!StringUtil.isNull(id)) {
					b.putString("id",id);
					b.putString("backToMain", "true");
					b.putBoolean("isDestroy", true);
					mMapView.setVisibility(View.INVISIBLE);
					mMapView.onPause();
					ChangeViewUtil.change(NearbyMapActivity.this, PrivilegeDetailsActivity.class, b);
					// Nulling the manager makes onPause, onResume and onDestroy skip it from then
					// on.
					if (mBMapMan != null) {
						mBMapMan.stop();
						mBMapMan = null;
					}
				}
			}
		});
		//进入商家具体路途详情
		image_goto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putInt("index_jump", 1);
					// The destination is taken from popView2's tag as text, so a null tag becomes
					// the string null.
					b.putString("destination", "" + popView2.getTag());
					mMapView.setVisibility(View.INVISIBLE);
					mMapView.onPause();
					ChangeViewUtil.change(NearbyMapActivity.this, MainActivity.class, b);
					if (mBMapMan != null) {
						mBMapMan.stop();
						mBMapMan = null;
					}
				
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The manager may already be null if the user left by one of the buttons or by back.
		if (mBMapMan != null) {
			mBMapMan.stop();
			mBMapMan = null;
		}
		mMapView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The reference is kept here, unlike in back, so onResume can start the same manager
		// again.
		if (mBMapMan != null) {
			mBMapMan.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mBMapMan != null) {
			mBMapMan.start();
		}
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled by back() and consumed, so the default finish never happens.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 监听返回键
			back();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs the same teardown as the two popup actions, but returns to NearbyActivityGroup without
	 * a bundle.
	 */
	private void back() {
		mMapView.setVisibility(View.INVISIBLE);
		mMapView.onPause();
		ChangeViewUtil.change(NearbyMapActivity.this, NearbyActivityGroup.class);
		if (mBMapMan != null) {
			mBMapMan.stop();
			mBMapMan = null;
		}
	}
}
