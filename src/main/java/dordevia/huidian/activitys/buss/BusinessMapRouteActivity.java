/*
 * Shows a route between two points on a Baidu map and marks discount merchants near the route's
 * navigation points. onCreate builds the views, attaches listeners and reads the start, end and
 * navigation points from MyApplication. It then starts InitDataTask to fetch nearby merchants for
 * each navigation point, and asks MKSearch for a driving, transit or walking route, which
 * MySearchListener draws. Merchants are kept in one list per route type, merged without repeated
 * ids, and redrawn into a single NearbyItemizedOverlay. MyHandler redraws those merchants when it
 * gets a message, then runs a keyword POI search around the map's getBossPoint and draws a grey
 * circle there.
 */
package dordevia.huidian.activitys.buss;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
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
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.Flipper.DesktopActivity;
import dordevia.huidian.Flipper.Globle;
import dordevia.huidian.MyApplication;
import dordevia.huidian.R;
import dordevia.huidian.activitys.privilege.PrivilegeDetailsActivity;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.Constant;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.common.StringUtil;
import dordevia.huidian.domain.Company;
import dordevia.huidian.domain.NearbyDiscount;
import dordevia.huidian.widget.CustomProgressDialog;
import dordevia.huidian.widget.MyMapView;
import dordevia.huidian.widget.PopMenu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

/**
 * 商家路线规划，路途中的景点,界面为地图
 */
public class BusinessMapRouteActivity extends Activity{
	Button btnBack;
	
	/**
	 * Menu whose eight views are all re-anchored and shown together at the long-pressed point on
	 * the map.
	 */
	PopMenu popMenu;
	View popView2;
	View mPopMenu;
	View mPopMenu1;
	View mPopMenu2;
	View mPopMenu3;
	View mPopMenu4;
	View mPopMenu5;
	View mPopMenu6;
	View mPopMenu7;
	
	
	MKSearch mMKSearch;
	ImageView image_goto;
	Button btnRouteDriven;
	Button btnRouteByBus;
	Button btnRouteWalk;
	Location currentLocation;
	
	MyApplication myApp = null;
	/**
	 * Static, so code holding the class can post to it without an instance; initView replaces it
	 * each time an activity instance is created.
	 */
	public static MyHandler handler;
	public LocationClient mLocationClient = null;
	LocationData locData = new LocationData();
	
	View mPopView;		//气泡
	Button popButton;
	MyMapView mMapView;		//地图
	MapController mMapController;
	Drawable marker;
	Drawable marker2;
	/**
	 * Index 0 is also the map centre and the my-location marker; index 1 is the route end.
	 */
	GeoPoint[] geoPoints;	//路线起点和终点坐标
	/**
	 * Each point gets its own nearby-merchant request in InitDataTask.
	 */
	GeoPoint[] geoPoints_nav;	//商家导航目标
	GeoPoint curLocation;
	/**
	 * Transit plan index read from the intent extra routePlanNum, default 0; only transit results
	 * use it, while driving and walking always take plan 0.
	 */
	int position;
	Merchant company;
	
	Symbol palaceSymbol;
	Geometry palaceGeometry;
	GraphicsOverlay palaceOverlay;
	Graphic palaceGraphic;
	/**
	 * Id returned by palaceOverlay.setData, kept so the previous circle can be removed before a
	 * new one is drawn.
	 */
	long palaceId;
	
	/**
	 * Set only in initMap, defaulting to bus; it picks the first route search and which merchant
	 * list InitDataTask and MyHandler use.
	 */
	String routeType;		//路线类型，驾车，公交，步行
	BMapManager mBMapMan = null;
	
	final String BAIDU_MAP_API_KEY = "YOUR_BAIDU_MAP_API_KEY";
	
	CustomProgressDialog mpDialog;
	/**
	 * Created at the end of initMap; addOverlay, InitDataTask and MyHandler all assume it already
	 * exists.
	 */
	NearbyItemizedOverlay myOverlay;//地图上添加的覆盖物
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MyApplication)getApplication();
		mBMapMan = myApp.mBMapMan;
		// Started before the map layout is inflated; each exit path stops it again and nulls the
		// field.
		mBMapMan.start();
		setContentView(R.layout.activity_business_route_map_layout_2);
		
		// initView must run before initEvents, which attaches listeners to the views it finds, and
		// initData before initMap, which reads geoPoints. InitDataTask's onPostExecute runs on the
		// main thread only after onCreate returns, so myOverlay and routeType from initMap are set
		// by then.
		initView();
		initEvents();
		
		initData();
		initMap();
	}
	
	private void initData(){
		position = getIntent().getIntExtra("routePlanNum",0);   //得到路线规划的序号
		myApp = (MyApplication)getApplication();
		
		mLocationClient = myApp.mLocationClient;
		geoPoints = myApp.getGeoPoints();
		geoPoints_nav = myApp.getGeoPoints_nav();
		
		new InitDataTask().execute(geoPoints_nav);       //加载附近商户，添加覆盖物操作

	}
	
	private void initMap(){
		mMapView.setBuiltInZoomControls(true);
		mMapController = mMapView.getController();
		
		// Assumes geoPoints holds at least two points.
		GeoPoint point = geoPoints[0];
		mMapController.setCenter(point);	
		mMapController.setZoom(15);
		
		
		mMKSearch = new MKSearch();
		mMKSearch.init(mBMapMan, new MySearchListener());
		// A value other than bus, driving or walking starts no route search.
		routeType = getIntent().getStringExtra("routeType");
		if(routeType == null) routeType="bus";
		if(routeType.equals("bus")){
			routeTransitMap();
		}else if(routeType.equals("driving")){
			routeDrivingMap();
		}else if(routeType.equals("walking")){
			routeWalkingMap();
		}
		
		MyLocationOverlay myLocationOverlay = new MyLocationOverlay(mMapView);
		// The location marker uses the start point's E6 coordinates, so it sits at the route start
		// rather than at a live position fix.
		locData.latitude = geoPoints[0].getLatitudeE6();
		locData.longitude = geoPoints[0].getLongitudeE6();
		myLocationOverlay.setData(locData);
		mMapView.getOverlays().add(myLocationOverlay);
		mMapView.refresh();
		
		marker = getResources().getDrawable(R.drawable.iconmarka);
		// Bounds are set to the intrinsic size so the marker height can be used as the bubble's
		// offset below.
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
		
		// The bubble is attached with no geo point and raised by the marker height so it sits
		// above a marker; it is handed to NearbyItemizedOverlay at the end of this method.
		mMapView.addView(mPopView,new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, null, 0, -marker.getBounds().height(), MapView.LayoutParams.CENTER_HORIZONTAL + MapView.LayoutParams.BOTTOM));
		
		
		marker2 = getResources().getDrawable(R.drawable.iconmarka2);
		marker2.setBounds(0, 0, marker2.getIntrinsicWidth(), marker2.getIntrinsicHeight());
		// Same placement for the second bubble, offset by marker2's height.
		mMapView.addView(popView2,new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, null, 0, -marker2.getBounds().height(), MapView.LayoutParams.CENTER_HORIZONTAL + MapView.LayoutParams.BOTTOM));
		
		palaceGeometry = new Geometry();
		palaceOverlay = new GraphicsOverlay(mMapView);
		palaceSymbol = new Symbol();
		
		// One Color object is reused: alpha 25 for the 10-pixel outline, then alpha 75 for the
		// fill of the circle MyHandler draws.
		Symbol.Color palaceColor = palaceSymbol.new Color();
		palaceColor.red = 128;
		palaceColor.green = 128;
		palaceColor.blue = 128;
		palaceColor.alpha = 25;
		palaceSymbol.setLineSymbol(palaceColor, 10);
		
		palaceColor.alpha = 75;        //（油灰色）
		palaceSymbol.setSurface(palaceColor, 1, 10);        
		
		mMapView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A plain tap hides all eight menu views; ViewGroup.removeView does nothing for a
				// view that is not attached.
				mMapView.removeView(mPopMenu);
				mMapView.removeView(mPopMenu1);
				mMapView.removeView(mPopMenu2);
				mMapView.removeView(mPopMenu3);
				mMapView.removeView(mPopMenu4);
				mMapView.removeView(mPopMenu5);
				mMapView.removeView(mPopMenu6);
				mMapView.removeView(mPopMenu7);
			}
		});
		mMapView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				//先删除pop
				mMapView.removeView(mPopMenu);
				mMapView.removeView(mPopMenu1);
				mMapView.removeView(mPopMenu2);
				mMapView.removeView(mPopMenu3);
				mMapView.removeView(mPopMenu4);
				mMapView.removeView(mPopMenu5);
				mMapView.removeView(mPopMenu6);
				mMapView.removeView(mPopMenu7);
				//重新设置自己的位置
				mPopMenu.setLayoutParams(new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,mMapView.getGeopoint(),
						MapView.LayoutParams.CENTER));
				
				// Each menu view is re-anchored, centred, at the geo point returned by
				// getGeopoint.
				mPopMenu1.setLayoutParams(new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,mMapView.getGeopoint(),
						MapView.LayoutParams.CENTER));
				
				mPopMenu2.setLayoutParams(new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,mMapView.getGeopoint(),
						MapView.LayoutParams.CENTER));
				
				mPopMenu3.setLayoutParams(new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,mMapView.getGeopoint(),
						MapView.LayoutParams.CENTER));
				
				mPopMenu4.setLayoutParams(new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,mMapView.getGeopoint(),
						MapView.LayoutParams.CENTER));
				
				mPopMenu5.setLayoutParams(new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,mMapView.getGeopoint(),
						MapView.LayoutParams.CENTER));
				
				mPopMenu6.setLayoutParams(new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,mMapView.getGeopoint(),
						MapView.LayoutParams.CENTER));
				
				mPopMenu7.setLayoutParams(new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,mMapView.getGeopoint(),
						MapView.LayoutParams.CENTER));
				
				//添加pop
				mMapView.addView(mPopMenu);
				mMapView.addView(mPopMenu1);
				mMapView.addView(mPopMenu2);
				mMapView.addView(mPopMenu3);
				mMapView.addView(mPopMenu4);
				mMapView.addView(mPopMenu5);
				mMapView.addView(mPopMenu6);
				mMapView.addView(mPopMenu7);
				
				
				popMenu.setIn(true);
				popMenu.setEnd(false);
				popMenu.peformAnimation(mMapView,mPopMenu);
				
				// Returning true consumes the long press, so no plain click follows it.
				return true;
			}
		});
		
		/*
		 * 初始化附近商户覆盖层
		 */
		myOverlay = new NearbyItemizedOverlay(this, marker,marker2, mMapView, mPopView,popView2);
		
	}
	
	/**
	 * 选择自驾出行方式
	 */
	private void routeDrivingMap(){
		// The three route methods share one shape: start at geoPoints[0], end at geoPoints[1],
		// show the progress dialog, then search; MySearchListener dismisses the dialog when the
		// result arrives.
		MKPlanNode start = new MKPlanNode();
		start.pt = geoPoints[0];
		MKPlanNode end = new MKPlanNode();
		end.pt = geoPoints[1];
		showDialog("获取路线中...");
		mMKSearch.drivingSearch(null,start,null,end);	//路线搜索
	}
	
	/**
	 * 公交出行方式
	 */
	private void routeTransitMap(){
		MKPlanNode start = new MKPlanNode();
		start.pt = geoPoints[0];
		MKPlanNode end = new MKPlanNode();
		end.pt = geoPoints[1];
		showDialog("获取路线中...");
		// Transit search takes a city name, and here it is fixed.
		mMKSearch.transitSearch("天津市",start,end);	//路线搜索
	}
	
	/**
	 * 步行出行方式
	 */
	private void routeWalkingMap(){
		MKPlanNode start = new MKPlanNode();
		start.pt = geoPoints[0];
		MKPlanNode end= new MKPlanNode();
		end.pt = geoPoints[1];
		showDialog("获取路线中...");
		mMKSearch.walkingSearch(null,start,null,end);
	}
	
	private void initView(){
		btnBack = (Button)findViewById(R.id.btnBack);
		mMapView = (MyMapView)findViewById(R.id.mybmapView);
		// Bubble views are inflated without a parent because initMap attaches them to the map
		// view.
		mPopView = getLayoutInflater().inflate(R.layout.nearby_popview, null);
		popButton = (Button)mPopView.findViewById(R.id.popButton);
		btnRouteDriven = (Button)findViewById(R.id.btnRouteDriven);
		btnRouteByBus = (Button)findViewById(R.id.btnRouteByBus);
		btnRouteWalk = (Button)findViewById(R.id.btnRouteWalk);
		
		popView2 = LayoutInflater.from(this).inflate(R.layout.nearby_popview2, null);
		image_goto = (ImageView)popView2.findViewById(R.id.image_goto);
		
		popMenu = new PopMenu(this,3);
		mPopMenu = popMenu.getView();
		mPopMenu1 = popMenu.getView1();
		mPopMenu2 = popMenu.getView2();
		mPopMenu3 = popMenu.getView3();
		mPopMenu4 = popMenu.getView4();
		mPopMenu5 = popMenu.getView5();
		mPopMenu6 = popMenu.getView6();
		mPopMenu7 = popMenu.getView7();
		
		// Each activity instance creates a new handler and overwrites the static field.
		handler = new MyHandler();
		
		mMapView.setVisibility(View.VISIBLE);
		mMapView.onResume();
		mMapView.refresh();
	}
	
	/**
	 * The dialog is built on first use and reused for every later search; it is cancellable, and
	 * MySearchListener still dismisses it when a result arrives.
	 */
	private void showDialog(String msg) {
		if(mpDialog == null){
			mpDialog = CustomProgressDialog.createDialog(this);	
			mpDialog.setMessage("");
			mpDialog.setCancelable(true);
		}
		mpDialog.show();
    }
	

	
	private void initEvents(){
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				back();
			}
		});
		btnRouteDriven.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				routeDrivingMap();
			}
		});
		btnRouteByBus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				routeTransitMap();
			}
		});
		btnRouteWalk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				routeWalkingMap();
			}
		});
		
		popButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				// The bubble's tag holds the merchant id; when StringUtil.isNull reports it empty,
				// the tap does nothing.
				String id = (String) mPopView.getTag();
				if(!StringUtil.isNull(id)){
					b.putString("id", id);   //携带商家id跳转到到商家详情页面
					b.putBoolean("isDestroy",true);   //销毁此activity
					b.putInt("index_jump", 4);
					// Hides and pauses the map and stops the map manager before leaving, as back()
					// and the image_goto listener also do.
					mMapView.setVisibility(View.INVISIBLE);
					mMapView.onPause();
					ChangeViewUtil.change(BusinessMapRouteActivity.this, PrivilegeDetailsActivity.class,b);
					if(mBMapMan != null){
						mBMapMan.stop();
						mBMapMan = null;
					}
				}
			}
		});
		image_goto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posts DESTROY_ACTIVITY_ROUTE to DesktopActivity's handler before opening
				// MainActivity with the chosen destination.
				DesktopActivity.handler.sendEmptyMessage(Globle.DESTROY_ACTIVITY_ROUTE);
				Bundle b = new Bundle();
				b.putInt("index_jump", getIntent().getExtras().getInt("index_jump"));
				// Concatenating with an empty string turns a null tag into the text "null".
				b.putString("destination",popView2.getTag()+"");   //点击导航按钮，选择的坐标
				mMapView.setVisibility(View.INVISIBLE);
				mMapView.onPause();
				if(mBMapMan != null){
					mBMapMan.stop();
					mBMapMan = null;
				}
				ChangeViewUtil.change(BusinessMapRouteActivity.this, MainActivity.class,b);
			}
		});
	}
	
	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}
	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// mBMapMan may already be null if an exit path stopped it, and nulling it there keeps stop
		// from running twice.
		if(mBMapMan != null){
			mBMapMan.stop();
			mBMapMan = null;
		}
		super.onDestroy();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeat count 0 means only the first press calls back(), not the auto-repeats sent while
		// the key is held.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void back(){
		
		mMapView.setVisibility(View.INVISIBLE);
		mMapView.onPause();
		if(mBMapMan != null){
			mBMapMan.stop();
			mBMapMan = null;
		}
		ChangeViewUtil.change(BusinessMapRouteActivity.this, MainActivity.class);
		// After switching to MainActivity, an empty message with what 0 is posted to its static
		// handler.
		MainActivity.handler.sendEmptyMessage(0);
		
	}
	
	/*
	 * 在地图上标注商家位置信息
	 */
	public void addOverlay(List<NearbyDiscount> nds){
		myOverlay.clearItem();// nds是累计的列表，先清掉已画的
		for (NearbyDiscount nd : nds) {
			Company shop = nd.getCompany();
			// Degrees are scaled to integer micro-degrees, for example 39.12345 becomes 39123450;
			// the cast truncates toward zero.
			GeoPoint bmPoint = new GeoPoint((int)(shop.getGpsLat() * 1E6), (int)(shop.getGpsLong() * 1E6));
			myOverlay.addItem(new OverlayItem(bmPoint, shop.getCompanyName(), shop.getAddress()),nd);
		}
		mMapView.getOverlays().remove(myOverlay);// 每个导航点都重画一次，覆盖物只留一份
		mMapView.getOverlays().add(myOverlay);
		mMapView.refresh();
	}
	
	
	/**
	 * 查询并刷新特惠点数据
	 */
	class InitDataTask extends AsyncTask<GeoPoint, String, String[]>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String[] doInBackground(GeoPoint... params) {
			// One response string per navigation point, in the same order as params.
			String[] json = new String[params.length];
			for(int i=0; i< params.length; i++){
				String cityId = ConfigUtils.getString(BusinessMapRouteActivity.this, "2");
				StringBuffer sb = new StringBuffer();
				sb.append("cityId="+cityId);
				//先用目标商家坐标
				sb.append("&lng="+params[i].getLongitudeE6()/1E6);
				sb.append("&lat="+params[i].getLatitudeE6()/1E6);
				sb.append("&distance="+Constant.NEARBY_DISTINCE);
				sb.append("&length="+10);
				// Requests run one after another on the worker thread, and each slot holds
				// whatever NetworkUtil.get returned for that point.
				json[i] = NetworkUtil.get("json!searchNearBy.action", sb.toString(), BusinessMapRouteActivity.this);
			}
			return json;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Each point's result is merged into the list for the current routeType, and the
			// overlay is redrawn after every point, so merchants appear point by point.
			List<NearbyDiscount> discounts = new ArrayList<NearbyDiscount>();
			List<NearbyDiscount> cache = new ArrayList<NearbyDiscount>();
			for(int i=0; i<result.length; i++){
					try {
						discounts=NearbyDiscount.convert(result[i]);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(routeType.equals("walking")){
						cache.clear();
						if(list_walk.size()!=0){ 
							// Discount j is cached only when the inner loop reaches the last list
							// entry without an id match, because a match breaks out first.
							// Example: list [A,B], batch [B,C]: B matches at j2=1 and is skipped;
							// C reaches j2=1 unmatched and is cached, giving [A,B,C].
							for(int j=0;j<discounts.size();j++){
								for(int j2=0;j2<list_walk.size();j2++){
									if(discounts.get(j).getId().equals(list_walk.get(j2).getId())) break;// 已有的不再加入
									if(!discounts.get(j).getId().equals(list_walk.get(j2).getId())){
										if(j2 == list_walk.size()-1){
											if(!discounts.get(j).getId().equals(list_walk.get(j2).getId())){
												cache.add(discounts.get(j));
											}
										}
									}
								}
							}
							// Cached items join the list only after the loop, so each id is
							// compared with the list as it stood before this batch.
							list_walk.addAll(cache);
						}else{
							// An empty list takes the whole batch without checking.
							list_walk.addAll(discounts);
						}
						addOverlay(list_walk);
					}else if(routeType.equals("bus")){
						cache.clear();
						// Same merge as the walking branch, against list_bus.
						if(list_bus.size()!=0){
							for(int j=0;j<discounts.size();j++){
								for(int j2=0;j2<list_bus.size();j2++){
									if(discounts.get(j).getId().equals(list_bus.get(j2).getId())) break;// 已有的不再加入
									if(!discounts.get(j).getId().equals(list_bus.get(j2).getId())){
										if(j2 == list_bus.size()-1){
											if(!discounts.get(j).getId().equals(list_bus.get(j2).getId())){
												cache.add(discounts.get(j));
											}
										}
									}
								}
							}
							list_bus.addAll(cache);
						}else{
							list_bus.addAll(discounts);
						}
						addOverlay(list_bus);
					}else if(routeType.equals("driving")){
						cache.clear();
						// Same merge again, against list_car.
						if(list_car.size()!=0){
							for(int j=0;j<discounts.size();j++){
								for(int j2=0;j2<list_car.size();j2++){
									if(discounts.get(j).getId().equals(list_car.get(j2).getId())) break;// 已有的不再加入
									if(!discounts.get(j).getId().equals(list_car.get(j2).getId())){
										if(j2 == list_car.size()-1){
											if(!discounts.get(j).getId().equals(list_car.get(j2).getId())){
												cache.add(discounts.get(j));
											}
										}
									}
								}
							}
							list_car.addAll(cache);
						}else{
							list_car.addAll(discounts);
						}
						addOverlay(list_car);
					}
			}
		}
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * These lists grow across navigation points for the activity's lifetime, and only the one
	 * matching routeType is drawn.
	 */
	List<NearbyDiscount> list_walk = new ArrayList<NearbyDiscount>(); //存放步行路线的附近优惠
	List<NearbyDiscount> list_bus = new ArrayList<NearbyDiscount>();  //存放公交路线的附近优惠
	List<NearbyDiscount> list_car = new ArrayList<NearbyDiscount>();  //存放驾车路线的附近优惠
	/*
	 * 	地图搜索结果监听
	 */
	public class MySearchListener implements MKSearchListener{
		//驾车
		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result,int iError) {
			// Dismissed first so the dialog closes on both success and failure.
			mpDialog.dismiss();
			if (iError == 0 && result !=null) {
				RouteOverlay ro = new RouteOverlay(BusinessMapRouteActivity.this, mMapView);
				// Only the first route of the first plan is drawn.
				ro.setData(result.getPlan(0).getRoute(0));
				// Earlier route overlays are removed so only one route shows at a time; the
				// merchant, location and circle overlays stay.
				removeOverLays();
				mMapView.getOverlays().add(ro);
				mMapView.refresh();
				// Pans the map to the route's start point.
				mMapController.animateTo(result.getStart().pt);
			}else{
				Toast.makeText(BusinessMapRouteActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			}
		}
		
		/**
		 * Removes through the iterator so the overlay list is not changed behind the running loop.
		 */
		private void removeOverLays(){
			List<Overlay> overlays = mMapView.getOverlays();
			Iterator<Overlay> iterator = overlays.iterator();
			while(iterator.hasNext()){
				Overlay overlay = iterator.next();
				if(overlay instanceof RouteOverlay  ||
					overlay instanceof TransitOverlay){
					iterator.remove();
				}
			}
		}
	
		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result,int iError) {
			mpDialog.dismiss();
			if (iError == 0 && result !=null) {
				TransitOverlay to = new TransitOverlay(BusinessMapRouteActivity.this,mMapView);
				// Requires the result to have at least position + 1 plans.
				to.setData(result.getPlan(position));			//position为路线方案的序号
				removeOverLays();
				mMapView.getOverlays().add(to);
				mMapView.refresh();
				mMapController.animateTo(result.getStart().pt);
			}else{
				Toast.makeText(BusinessMapRouteActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result,int iError) {
			mpDialog.dismiss();
			if(iError == 0 && result !=null){
				RouteOverlay ro = new RouteOverlay(BusinessMapRouteActivity.this, mMapView);
				ro.setData(result.getPlan(0).getRoute(0));
				removeOverLays();
				mMapView.getOverlays().add(ro);
				mMapView.refresh();
				mMapController.animateTo(result.getStart().pt);
			}else{
				Toast.makeText(BusinessMapRouteActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
			
		}
		
		/*
		 * 将指定点附近的查询结果添加到覆盖物
		 */
		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int iError) {
			// POIs from MyHandler's keyword search are added to the same myOverlay that already
			// holds the merchant items.
			if(result != null){
				try {
					for(int i=0;i<result.getNumPois();i++){
						String name = result.getPoi(i).name;
						myOverlay.addItem(new OverlayItem(result.getPoi(i).pt,name,result.getPoi(i).address));
					}
					mMapView.getOverlays().add(myOverlay);
					mMapView.refresh();
				} catch (NullPointerException e) {
					e.printStackTrace();
					mMapView.getOverlays().add(myOverlay);
					mMapView.refresh();
				}
			}
		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {
		
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
			
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
			
		}
		
	}

	
	/**
	 * msg.obj must be a String keyword, which is searched around getBossPoint.
	 */
	public class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Hides the second bubble and clears the previous circle and items before redrawing.
			popView2.setVisibility(View.INVISIBLE);
			mMapView.getOverlays().remove(myOverlay);
			palaceOverlay.removeGraphic(palaceId);
			myOverlay.clearItem();
			// Merchants for the current route type are redrawn first, and the POIs from the search
			// are then added to the same overlay.
			if(routeType.equals("walking")){
				addOverlay(list_walk);
			}else if(routeType.equals("bus")){
				addOverlay(list_bus);
			}else if(routeType.equals("driving")){
				addOverlay(list_car);
			}
			// POI search with radius 1000 around getBossPoint; its results arrive in
			// onGetPoiResult.
			mMKSearch.poiSearchNearBy((String)msg.obj, mMapView.getBossPoint(),1000);
			
			//画圆
			palaceGeometry.setCircle(mMapView.getBossPoint(), 1200);
			palaceGraphic = new Graphic(palaceGeometry,palaceSymbol);
			// The returned id is kept in palaceId so the next message removes this circle.
			palaceId = palaceOverlay.setData(palaceGraphic);
			
			mMapView.getOverlays().add(palaceOverlay);
		}
	}
}
