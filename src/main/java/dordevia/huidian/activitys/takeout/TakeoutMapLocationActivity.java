/*
 * Shows a map for choosing a takeout delivery location and hands the choice back to
 * TakeoutMainActivity. onCreate starts the application's shared BMapManager, then binds views,
 * wires listeners, reads the starting point and address from the launching intent, and builds the
 * map. initData must run before initMap, which centres on those coordinates and creates the
 * MKSearch that the search button uses. A keyword search answers through MyMKSearchListener, which
 * drops each result as a marker. Confirm copies the selected point and address into
 * TakeoutMainActivity's static fields, and every exit path ends in back(), which stops the
 * manager.
 */
package dordevia.huidian.activitys.takeout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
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
import dordevia.huidian.activitys.buss.NearbyItemizedOverlay;
import dordevia.huidian.common.DialogUtil;
import dordevia.huidian.common.L;
import dordevia.huidian.common.StringUtil;
import dordevia.huidian.widget.CustomProgressDialog;
import dordevia.huidian.widget.MyMapView;

/**
 * 地图定位
 * @ClassName: TakeoutMapLocationActivity 
 */
public class TakeoutMapLocationActivity extends Activity {
	/**
	 * Only declared here; none of the shown code uses it.
	 */
	final int RESULT_CODE = 1815;
	//百度定位
	LocationClient locationClient;
	//控件声明
	Button backBtn;
	Button confirmBtn;
	MyMapView mMapView;
	MapController mMapController;
	/**
	 * The application owns this manager, so this screen only starts and stops it, and nulls the
	 * field once it has left.
	 */
	BMapManager mBMapMan = null;
	//侦听百度搜索功能
	MKSearch mkSearch;
	/**
	 * Collects search-result markers and shows popView2 for the tapped one; it joins the map's
	 * overlays only after the first search returns results.
	 */
	private NearbyItemizedOverlay myOverlay; 
	Location currentLocation;
	GeoPoint currentPoint;
	Double latitude = null;
	Double longitude = null;
	String currentAddr;

	Projection projection;
	/**
	 * Feeds the blue my-location dot with the starting coordinates read in initData.
	 */
	LocationData locData = new LocationData();

	private Drawable marker2;
	/**
	 * Popup shown above a chosen marker; its visibility is what the confirm button checks to tell
	 * whether a place was picked.
	 */
	private View popView2;

	/**
	 * The launching intent, kept so that resolved defaults and later reverse-geocoded addresses
	 * can be written back into its extras.
	 */
	Intent intent; 

	private AutoCompleteTextView address;
	private ProgressDialog dialog;
	private Button confirm;
	private MyApplication myApp;
	private ImageView image_goto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MyApplication)this.getApplication();
		mBMapMan = myApp.mBMapMan;

		mBMapMan.start();
		setContentView(R.layout.activity_takeout_map_layout);
		initView();
		initEvents();
		initData();
		initMap();
	}

	private void initView() {
		locationClient  = ((MyApplication)this.getApplication()).mLocationClient;

		backBtn = (Button)findViewById(R.id.btnBack);
		confirmBtn = (Button)findViewById(R.id.takeout_map_confirm_btn);
		//百度地图初始化
		mMapView = (MyMapView)findViewById(R.id.takeout_mapView);
		mMapView.setVisibility(View.VISIBLE);
		mMapView.onResume();
		mMapView.refresh();
		LayoutInflater inflater2 = LayoutInflater.from(this);  
		popView2 = inflater2.inflate(R.layout.nearby_popview2, null); 
		image_goto = (ImageView)popView2.findViewById(R.id.image_goto);
		image_goto.setVisibility(View.GONE);
		address = (AutoCompleteTextView)findViewById(R.id.edit_map_takeout);
		confirm = (Button)findViewById(R.id.btn_map_takeout);

	}

	private void initEvents() {
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
		confirmBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				L.d(intent.getExtras()+"");
				// A hidden popup means no marker was chosen, so the location fields are emptied to
				// signal "use the blue dot".
				if(popView2.getVisibility() == View.GONE){
					Toast.makeText(TakeoutMapLocationActivity.this, "您没有选择位置，将默认为您设置为地图中蓝色亮点的位置", Toast.LENGTH_SHORT).show();
					TakeoutMainActivity.lat = "";
					TakeoutMainActivity.lng = "";
				}else{
					// The chosen point sits at index 1 of the application's geo point array, in
					// microdegrees; multiplying by 1E-6 turns 39113366 into 39.113366.
					TakeoutMainActivity.lat = String.valueOf((myApp.getGeoPoints()[1].getLatitudeE6()*1E-6));
					TakeoutMainActivity.lng = String.valueOf(myApp.getGeoPoints()[1].getLongitudeE6()*1E-6);
					TakeoutMainActivity.address = myApp.getGeo_addr();
					System.out.println("addr:"+myApp.getGeo_addr());
				}
				back();
			}
		});
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//隐藏软键盘
				DialogUtil.dismissKeyboard(TakeoutMapLocationActivity.this, address);
				// Empty input starts no search, so no progress dialog is created for it.
				if (!StringUtil.isNull(address.getText().toString())) {
					dialog = DialogUtil.showProgressDlg(TakeoutMapLocationActivity.this, "定位中", "正在搜索中...", false, true, null);

					// The search is limited to a single fixed city; results come back
					// asynchronously in onGetPoiResult, which closes the dialog.
					mkSearch.poiSearchInCity("天津", address.getText().toString());//搜索
				}
			}
		});
	}

	/**
	 * 
	 * @Title: initData
	 * @Description: 初始化数据信息
	 */
	private void initData(){

		//接收外卖地址经纬度数据，缺省时使用默认值
		intent = getIntent();
		// When the caller gives no coordinates or address, these fallbacks are used.
		latitude = intent.getDoubleExtra("latitude", 39.113366);
		longitude = intent.getDoubleExtra("longitude", 117.158660);
		currentAddr = intent.getStringExtra("currentAddr");
		if (currentAddr == null)
			currentAddr = "示例市示例区示例路1号";

		// The resolved values go back into the intent so that later reads of its extras see the
		// same values as the fields.
		intent.putExtra("latitude", latitude);
		intent.putExtra("longitude", longitude);
		intent.putExtra("currentAddr", currentAddr);

	}

	/**
	 * 
	 * @Title: initMap
	 * @Description: 初始化百度地图
	 */
	private void initMap(){

		//显示缩放按钮
		mMapView.setBuiltInZoomControls(true);

		//得到mMapView的控制权,可以用它控制和驱动平移和缩放
		mMapController = mMapView.getController();

		//设置地图显示在指定的经纬度中心点
		if(latitude != null && longitude != null){
			// GeoPoint takes integer microdegrees: 39.113366 becomes 39113366, and the cast
			// truncates any fractional part.
			currentPoint = new GeoPoint((int)(latitude * 1E6), (int)(longitude * 1E6));
			mMapController.setCenter(currentPoint);
		}

		mMapController.setZoom(16);

		//百度POI搜索监听
		mkSearch = new MKSearch();
		// Every search result this screen asks for is delivered to MyMKSearchListener.
		mkSearch.init(mBMapMan, new MyMKSearchListener());


		MyLocationOverlay myLocationOverlay = new MyLocationOverlay(mMapView);
		locData.latitude = latitude;
		locData.longitude = longitude;
		myLocationOverlay.setData(locData);
		mMapView.getOverlays().add(myLocationOverlay);
		mMapView.refresh();

		marker2 = getResources().getDrawable(R.drawable.iconmarka2);
		marker2.setBounds(0, 0,  marker2.getIntrinsicWidth(),  marker2.getIntrinsicHeight());
		// The popup is laid out bottom-centred with a y offset of minus the marker's height, so it
		// sits just above the marker's top edge instead of covering it.
		mMapView.addView(popView2, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, 
				MapView.LayoutParams.WRAP_CONTENT, 
				null,
				0,
				0 - marker2.getBounds().height(),
				MapView.LayoutParams.BOTTOM_CENTER));
		popView2.setVisibility(View.GONE);
		// The overlay receives the marker drawable and popView2, and it shows that popup when one
		// of its items is chosen.
		myOverlay = new NearbyItemizedOverlay(TakeoutMapLocationActivity.this, null, marker2, mMapView, null, popView2);


	}


	/**
	 * Creates the custom dialog on first use and reuses it afterwards; the msg argument is not
	 * applied to it.
	 */
	private void showDialog(String msg) {
		if (mpDialog == null) {
			mpDialog = CustomProgressDialog.createDialog(this);
			mpDialog.setMessage("");
			mpDialog.setCancelable(true);
		}
		mpDialog.show();
	}

	CustomProgressDialog mpDialog;

	@Override
	protected void onDestroy() {
		// The manager is the application's, shared by every map screen: it is stopped, not destroyed.
		if (mBMapMan != null) {
			mBMapMan.stop();
			mBMapMan = null; 
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Stopping the engine while the screen is hidden saves work, and onResume restarts it;
		// once back() has nulled the field, neither runs.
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
	/**
	 * 
	 * @Title: onKeyDown
	 * @Description: 自定义返回键功能
	 * @param keyCode
	 * @param event
	 * @return 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent) 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  

		// Only the first key-down event is handled, so holding back calls back() once; returning
		// true consumes the key so that the default finish does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK  
				&& event.getRepeatCount() == 0) {  
			back();      
			return true; 
		}else
			return super.onKeyDown(keyCode, event);  

	}
	/**
	 * Hides and pauses the map, switches to TakeoutMainActivity, then stops the shared manager and
	 * nulls the field so that onPause and onDestroy skip stopping it again.
	 */
	private void back() {
		mMapView.setVisibility(View.INVISIBLE);
		mMapView.onPause();
		ChangeViewUtil.change(TakeoutMapLocationActivity.this, TakeoutMainActivity.class);
		if (mBMapMan != null) {
			//停止Engine
			mBMapMan.stop();
			mBMapMan = null;
		}

	}
	/**
	 * 百度地图监听事件（地图）poiSearch
	 * 
	 * @Class: TakeoutMapLocationActivity.java 
	 */
	class MyMKSearchListener implements MKSearchListener{
		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// A non-zero error code only shows that number and leaves the map and address
			// unchanged.
			if (error != 0) { 
				String str = String.format("错误号：%d", error);
				Toast.makeText(TakeoutMapLocationActivity.this, str, Toast.LENGTH_LONG).show(); 
				return;
			}
			else{
				TakeoutMapLocationActivity.this.mMapView.getController().animateTo(res.geoPt);
				currentAddr = res.strAddr;
				TakeoutMapLocationActivity.this.intent.putExtra("currentAddr", res.strAddr);
				// Converts microdegrees to degrees for display: a longitude of 117158660 shows as
				// 117.158660.
				String strInfo = String.format("经度：%f 纬度：%f",res.geoPt.getLongitudeE6()/1000000.0,res.geoPt.getLatitudeE6()/1000000.0);
				Toast.makeText(TakeoutMapLocationActivity.this, res.strAddr + "\r\n" +strInfo, Toast.LENGTH_SHORT).show();

			}

		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int error) {

		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result, int error) {

		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int error) {

		}

		@Override
		public void onGetPoiResult(MKPoiResult mKPoiResult, int type, int error) {
			// The dialog is closed before the empty-result check so that it also closes when
			// nothing is found.
			TakeoutMapLocationActivity.this.dialog.dismiss();
			//没有搜索结果时不处理
			if (mKPoiResult == null || mKPoiResult.getCurrentNumPois() == 0) {
				return;
			}
			// Each POI becomes one marker, with its name as the title and its address as the
			// snippet; items added by earlier searches stay in the overlay.
			for(int i = 0; i < mKPoiResult.getCurrentNumPois(); i++){
				myOverlay.addItem(new OverlayItem(mKPoiResult.getAllPoi().get(i).pt, mKPoiResult.getAllPoi().get(i).name, mKPoiResult.getAllPoi().get(i).address));
				System.out.println("address:"+mKPoiResult.getAllPoi().get(i).address);
			}

			mMapView.getOverlays().add(myOverlay);
			mMapView.refresh();

			// The map pans to the first result; the guard above ensures at least one result
			// exists.
			mMapView.getController().animateTo(mKPoiResult.getAllPoi().get(0).pt);

		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult result, int error) {

		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result,int error) {

		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result,int error) {

		}

	}

	/**
	 * locationClient 获取用户定位信息 
	 * 
	 * @Class: TakeoutMapLocationActivity.java 
	 */
	class TakeoutCurLocationListener implements BDLocationListener{

		@Override
		public void onReceiveLocation(BDLocation location) {

			//停止进度条
			if (mpDialog != null)
				mpDialog.dismiss();
			//判断用户是否定位到信息
			if (location != null) {
				// A received fix replaces the fields and recentres the map, but it does not touch
				// the intent extras or the popup.
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				currentAddr = location.getAddrStr();
				currentPoint = new GeoPoint((int)(latitude * 1E6), (int)(longitude * 1E6));
				TakeoutMapLocationActivity.this.mMapController.setCenter(currentPoint);//获得用户经纬度，保存定位当前位置
			}
		}

		@Override
		public void onReceivePoi(BDLocation poi) {
		}
	}
}
