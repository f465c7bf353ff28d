/*
 * Shows a map screen where the user searches an address or place in a chosen city, marks nearby
 * discount shops around the found point, and then opens detail, route or city-list screens.
 * onCreate builds the views, listeners, map and markers, then initData fills the overlay from the
 * launching extras and from static search-point lists that outlive each instance. A search goes
 * through MKSearch to MySearchListener, which starts one of two AsyncTasks that query the shop
 * service and redraw the overlay; MyHandler runs a separate nearby-keyword search. The shared
 * BMapManager from the application is started and stopped with the activity lifecycle, and set to
 * null whenever this screen switches to another. Typed addresses are kept in a history list that
 * is loaded from and saved to a local file, and shown newest first as autocomplete suggestions.
 */
package dordevia.huidian.activitys.buss;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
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
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.Flipper.DesktopActivity;
import dordevia.huidian.Flipper.FileUtil;
import dordevia.huidian.Flipper.FlipperView;
import dordevia.huidian.Flipper.Globle;
import dordevia.huidian.MyApplication;
import dordevia.huidian.R;
import dordevia.huidian.activitys.privilege.PrivilegeDetailsActivity;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.Constant;
import dordevia.huidian.common.DialogUtil;
import dordevia.huidian.common.NetworkUtil;
import dordevia.huidian.common.StringUtil;
import dordevia.huidian.domain.Company;
import dordevia.huidian.domain.NearbyDiscount;
import dordevia.huidian.widget.MyMapView;
import dordevia.huidian.widget.PopMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图指引界面
 *
 */
public class GuideMapActivity extends Activity {
	/**
	 * 地址信息
	 */
	private MKAddrInfo mKAddrInfo;
	/**
	 * Last place-search result, stored by getDiscountDataTask so that its onPostExecute can place
	 * every POI once the background request returns.
	 */
	private MKPoiResult mKPoiResult;
	/**
	 * 是否是附近搜索
	 */
	private boolean isNearbySearch;
	/**
	 * Address history for autocomplete, oldest first; replaced by the list read from file, and
	 * saved by writeInputHisteryTask.
	 */
	private List<String> list_array = new ArrayList<String>();

	/**
	 * 百度地图相关
	 */
	private static List<GeoPoint> list_geoPoints = new ArrayList<GeoPoint>();
	/**
	 * Names parallel to list_geoPoints by index. Both lists are static, so the last search points
	 * outlive this activity and initData redraws them in a new instance; initData reads name i for
	 * point i, so the two lists must always change together.
	 */
	private static List<String> list_geoPoints_name = new ArrayList<String>();
	private MKSearch mkSearch;
	private Button btn_search;
	private Button edit_city;
	private AutoCompleteTextView edit_address;
	private ProgressDialog dialog;
	/**
	 * Route mode passed to MainActivity as "type"; the route dialog sets it to bus, drive or walk
	 * before clicking image_goto.
	 */
	private String type="bus";
	private LocationClient mLocClient;
	MyLocationOverlay myLocationOverlay;
	LocationData locData = new LocationData();
	
	/**
	 * 从其他Activity跳入时传递的参数
	 */
	private Bundle b;
	Button btnBack;
	ImageView image_goto;
	/**
	 * Static callback invoked by back(); nothing happens if it has not been assigned.
	 */
	public static FlipperView.OnOpenListener onOpenListener;
	
	/**
	 * BMapManager取自MyApplication
	 */
	MyApplication myApp;
	/**
	 * Shared map manager from MyApplication; set to null when this screen switches away, which
	 * makes the lifecycle methods skip it from then on.
	 */
	BMapManager mBMapMan = null;
	
	Drawable marker;
	Drawable marker2;
	
	/**
	 * Static so other code can post to this activity; each initView call reassigns it, so it
	 * points at the newest instance.
	 */
	public static MyHandler handler;
	
	MapController mMapController;
	MyMapView mMapView;
	
	View mPopView;
	/**
	 * Overlay holding shop markers, search points and nearby POIs; built in initData and cleared
	 * by the discount tasks before they redraw.
	 */
	NearbyItemizedOverlay myOverlay;
	
	View popView2;
	GraphicsOverlay palaceOverlay;
	GraphicsOverlay mGraphicsOverlay;
	Geometry palaceGeometry;
	Symbol palaceSymbol;
	Graphic palaceGraphic;
	/**
	 * Id returned by palaceOverlay.setData for the current search-range circle; MyHandler uses it
	 * to remove the previous circle before drawing a new one.
	 */
	long palaceId;
	GeoPoint geoPoint;
	Projection projection;
	
	/**
	 * Shops from the launching extras or from the latest service response; forwarded as "list" to
	 * MainActivity.
	 */
	ArrayList<NearbyDiscount> discounts;
	List<NearbyDiscount> nds;

	Button popButton;
	
	Button btnRoute;
	
	PopMenu popMenu;
	View mPopMenu;
	View mPopMenu1;
	View mPopMenu2;
	View mPopMenu3;
	View mPopMenu4;
	View mPopMenu5;
	View mPopMenu6;
	View mPopMenu7;

	/**
	 * 路线选择提示框
	 */
	private AlertDialog alert;
	
	/**
	 * 提示列表ArrayAdapter
	 */
	private ArrayAdapter<String> arrayAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		// The map manager is taken from the application and started before the layout containing
		// the map view is set.
		myApp = (MyApplication) getApplication();
		mBMapMan = myApp.mBMapMan;
		mBMapMan.start();
		setContentView(R.layout.activity_guide_map);
		
		// Order matters: initEvents needs the views found by initView, initDataPre needs mMapView
		// and both popup views, and initData needs the markers from initDataPre to build
		// myOverlay.
		initView();
		initEvents();
		initMap();
		initDataPre();
		initData();

		mMapView.refresh();
	}

	private void initDataPre() {
		/**
		 * 搜索范围圆圈的样式
		 */
		palaceGeometry = new Geometry();
		palaceOverlay = new GraphicsOverlay(mMapView);
		palaceSymbol = new Symbol();
		// Grey 128,128,128; the same Color object is set to alpha 25 for the circle's 10-wide
		// outline, then to alpha 75 for its fill.
		Symbol.Color palaceColor = palaceSymbol.new Color();
		palaceColor.red = 128;
		palaceColor.green = 128;
		palaceColor.blue = 128;
		palaceColor.alpha = 25;
		palaceSymbol.setLineSymbol(palaceColor, 10);
		palaceColor.alpha = 75;
		palaceSymbol.setSurface(palaceColor, 1, 10);
		
		marker = getResources().getDrawable(R.drawable.iconmarka);// 为maker定义位置和边界
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());
		// The popup has no geopoint yet and is offset upward by the marker's height (a negative
		// y). When it is anchored at a marker with BOTTOM_CENTER, it sits above the icon instead
		// of covering it.
		mMapView.addView(mPopView, new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, null, 0, 0 - marker.getBounds().height(),
				MapView.LayoutParams.BOTTOM_CENTER));
		marker2 = getResources().getDrawable(R.drawable.iconmarka2);
		marker2.setBounds(0, 0, marker2.getIntrinsicWidth(),
				marker2.getIntrinsicHeight());
		mMapView.addView(popView2, new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, null, 0, 0 - marker2.getBounds().height(),
				MapView.LayoutParams.BOTTOM_CENTER));
		// The second popup starts hidden; when several search points exist, the route dialog
		// treats GONE as "no destination chosen".
		popView2.setVisibility(View.GONE);
	}

	/**
	 * 获取传递的参数、showlist
	 */
	private void initData() {
		// History loads asynchronously; the task sets its adapter on edit_address when it
		// finishes.
		new GetInputHisteryTask().execute("");
		b = this.getIntent().getExtras();
		// getExtras is used without a null check, so this activity expects to be launched with
		// extras.
		String city = b.getString("city");
		if(city != null){
			edit_city.setText(city);
		}
		
		myOverlay = new NearbyItemizedOverlay(this, marker, marker2, mMapView,mPopView,popView2);
		if (b.containsKey("list")) {
			discounts = (ArrayList<NearbyDiscount>) b.getSerializable("list");
			// With no shops the method returns here, so the overlay is not attached and the
			// address extra below is not applied.
			if (discounts == null || discounts.isEmpty()) {
				return;
			}
			for (NearbyDiscount nd : discounts) {
				Company company = nd.getCompany();
				// Service coordinates are degrees scaled to micro-degrees; for example, a latitude
				// of 31.2304 becomes 31230400.
				GeoPoint point = new GeoPoint((int) (company.getGpsLat() * 1e6),
						(int) (company.getGpsLong() * 1e6));
				myOverlay.addItem(new OverlayItem(point, company.getCompanyName(), company.getAddress()), nd);
			}
			// Points from the previous search, held in the static lists, are re-added with the
			// name used as both title and snippet.
			if (list_geoPoints.size() > 0) {
					for (int i = 0; i < list_geoPoints.size(); i++) {
						myOverlay.addItem(new OverlayItem(list_geoPoints.get(i),list_geoPoints_name.get(i),list_geoPoints_name.get(i)));
					} 
			}
			mMapView.getOverlays().add(myOverlay); 
			if (list_geoPoints.size() > 0) {
				// Centres on the first remembered search point, replacing the location centre set
				// earlier by refreshLocation.
				mMapController.setCenter(list_geoPoints.get(0));
			}
		}
		if(b.getString("city") != null){
			edit_city.setText(b.getString("city"));
		}
		if(b.containsKey("address")){
			edit_address.setText(b.getString("address"));
		}
	}

	private void initMap() {
		mMapView.setBuiltInZoomControls(true);
		mMapController = mMapView.getController();
		mkSearch = new MKSearch();
		// Results of geocode, in-city and nearby searches all arrive in MySearchListener.
		mkSearch.init(mBMapMan, new MySearchListener());
		mMapView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap takes all eight pop-menu views off the map and hides the keyboard.
				mMapView.removeView(mPopMenu);
				mMapView.removeView(mPopMenu1);
				mMapView.removeView(mPopMenu2);
				mMapView.removeView(mPopMenu3);
				mMapView.removeView(mPopMenu4);
				mMapView.removeView(mPopMenu5);
				mMapView.removeView(mPopMenu6);
				mMapView.removeView(mPopMenu7);
				DialogUtil.dismissKeyboard(GuideMapActivity.this, edit_address);
			}
		});
		mMapView.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Each view is removed before it is re-added, because Android's addView throws
				// when the child already has a parent; without this, a second long press would
				// fail.
				mMapView.removeView(mPopMenu);
				mMapView.removeView(mPopMenu1);
				mMapView.removeView(mPopMenu2);
				mMapView.removeView(mPopMenu3);
				mMapView.removeView(mPopMenu4);
				mMapView.removeView(mPopMenu5);
				mMapView.removeView(mPopMenu6);
				mMapView.removeView(mPopMenu7);
				// All eight views are anchored, centred, at the same point returned by
				// mMapView.getGeopoint().
				mPopMenu.setLayoutParams(new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT,mMapView.getGeopoint(),
						MapView.LayoutParams.CENTER));			
				mPopMenu1.setLayoutParams(new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT,mMapView.getGeopoint(),
						MapView.LayoutParams.CENTER));
				mPopMenu2.setLayoutParams(new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT,mMapView.getGeopoint(),
						MapView.LayoutParams.CENTER));
				mPopMenu3.setLayoutParams(new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT,mMapView.getGeopoint(),
						MapView.LayoutParams.CENTER));
				mPopMenu4.setLayoutParams(new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT,mMapView.getGeopoint(),
						MapView.LayoutParams.CENTER));
				mPopMenu5.setLayoutParams(new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT,mMapView.getGeopoint(),
						MapView.LayoutParams.CENTER));
				mPopMenu6.setLayoutParams(new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT,mMapView.getGeopoint(),
						MapView.LayoutParams.CENTER));
				mPopMenu7.setLayoutParams(new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT,mMapView.getGeopoint(),
						MapView.LayoutParams.CENTER));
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
				// Returning true consumes the long press, so it is not also handled as a click.
				return true;
			}
		});
		
		refreshLocation();
	}

	private void refreshLocation() {
		// Runs only when the application's location client is already started; the coordinates
		// come from MyApplication.loc, not from the request made below.
		if (mLocClient != null && mLocClient.isStarted()) {
			GeoPoint point = new GeoPoint((int) (MyApplication.loc.getLatitude() * 1e6),
					(int) (MyApplication.loc.getLongitude() * 1e6));
			mMapController.setCenter(point);
			mMapController.setZoom(15);

			myLocationOverlay = new MyLocationOverlay(mMapView);
			locData.latitude = MyApplication.loc.getLatitude();
			locData.longitude = MyApplication.loc.getLongitude();
			myLocationOverlay.setData(locData);
			mMapView.getOverlays().add(myLocationOverlay);
			// Animates to the user only when no search points are remembered, because initData
			// centres on those instead.
			if (list_geoPoints.size() == 0) {
				mMapView.refresh();
				mMapController.animateTo(point);
			}

			// When the first request returns 0 a second request is made; any other return value
			// gets no retry.
			int result = mLocClient.requestLocation();
			if (result == 0) {
				mLocClient.requestLocation();
			}
		}
	}

	private void initView() {
		btnRoute = (Button) findViewById(R.id.btn_guide);
		btn_search = (Button) findViewById(R.id.btn_guide_search);
		edit_city = (Button)findViewById(R.id.edit_guide_city);
		edit_address = (AutoCompleteTextView) findViewById(R.id.edit_guide_address);
		btnBack = (Button)findViewById(R.id.btnBack);
		mMapView = (MyMapView) findViewById(R.id.mybmapsView);
		
		mPopView = getLayoutInflater().inflate(
				R.layout.nearby_popview,null);
		popButton = (Button) mPopView
				.findViewById(R.id.popButton);
		
		popView2 = LayoutInflater.from(this).inflate(
				R.layout.nearby_popview2,null);
		
		image_goto = (ImageView)popView2.findViewById(R.id.image_goto);
		
		popMenu = new PopMenu(this,4);
		mPopMenu = popMenu.getView();
		mPopMenu1 = popMenu.getView1();
		mPopMenu2 = popMenu.getView2();
		mPopMenu3 = popMenu.getView3();
		mPopMenu4 = popMenu.getView4();
		mPopMenu5 = popMenu.getView5();
		mPopMenu6 = popMenu.getView6();
		mPopMenu7 = popMenu.getView7();
		
		// The location client belongs to the application; this activity only reads it.
		mLocClient =((MyApplication)this.getApplication()).mLocationClient;
		
		handler = new MyHandler();
		
		mMapView.setVisibility(View.VISIBLE);
		// The map is made visible and resumed here because the screen-switch handlers hide and
		// pause it before leaving.
		mMapView.onResume();
		mMapView.refresh();
	}

	private void initEvents() {
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {//返回
				back();	
			}
		});
		//查看指定商家详情
		popButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				// mPopView's tag holds the shop id of the marker last shown; nothing happens when
				// the tag is empty.
				String id = (String)mPopView.getTag();
				if (!StringUtil.isNull(id)) {
					b.putString("id", id);
					b.putBoolean("isDestroy", true);
					// Forwards the shop list from the launching extras, the current city, and the
					// address only when the field is not empty.
					b.putSerializable("list",GuideMapActivity.this.b.getSerializable("list"));
					b.putString("city",edit_city.getText().toString());
					if(edit_address.getText().toString().length()>0)
					{
						b.putString("address",edit_address.getText().toString());
					}
					b.putInt("index_jump", 3);
					// Hides and pauses the map, switches screens, then stops and drops the
					// manager; setting it to null makes onPause, onResume and onDestroy skip it
					// afterwards.
					mMapView.setVisibility(View.INVISIBLE);
					mMapView.onPause();
					ChangeViewUtil.change(GuideMapActivity.this,
							PrivilegeDetailsActivity.class, b);
					if (mBMapMan != null) {
						mBMapMan.stop();
						mBMapMan = null;
					}
				}
			}

		});
		//从地图界面调转到路线界面
		image_goto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Bundle b = new Bundle();
				b.putInt("index_jump", 4);
				b.putSerializable("list", discounts);
				// Concatenating with "" turns a null tag into the text "null" instead of throwing.
				b.putString("destination", "" + popView2.getTag());
				b.putString("city",edit_city.getText().toString());
				// When search points are remembered, the chosen popup's tag replaces the typed
				// text as the address; with none, the typed text is used. No address is sent when
				// the field is empty.
				if(edit_address.getText().toString().length()>0)
				{
					if(list_geoPoints.size()>0)
						b.putString("address", popView2.getTag().toString());
					else
						b.putString("address", edit_address.getText().toString());
				}
				b.putString("type", type);
				mMapView.setVisibility(View.INVISIBLE);
				mMapView.onPause();
				ChangeViewUtil.change(GuideMapActivity.this,
						MainActivity.class, b);		
				if (mBMapMan != null) {
					mBMapMan.stop();
					mBMapMan = null;
				}
			}
		});
		//定位并搜索地址、地点
		btn_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.dismissKeyboard(GuideMapActivity.this, edit_address);
				// Empty input returns before any history change or search.
				if (StringUtil.isNull(edit_address.getText().toString())) // 判空
					return;
				boolean flag = true;
				// The duplicate check uses exact string equality, so a repeated query leaves the
				// history order unchanged.
				for(int i = 0;i<list_array.size();i++){
					if(list_array.get(i).equals(edit_address.getText().toString())){
						flag = false;
						break;
					}
				}
				if(flag){
					// Appends while the list holds 20 or fewer entries, so it can reach 21; beyond
					// that the oldest entry (index 0) is dropped first. In both cases the whole
					// list is saved in the background.
					if(list_array.size()<=20){
						list_array.add(edit_address.getText().toString());
						new writeInputHisteryTask().execute("");
						
						System.out.println("<20 String was put:"+edit_address.getText().toString());
					}else{
						list_array.remove(0);
						list_array.add(edit_address.getText().toString());
						new writeInputHisteryTask().execute("");
						
						System.out.println(">20 String was put:"+edit_address.getText().toString());
					}
					List<String> historyList = new ArrayList<String>();
					// Suggestions are shown newest first: a history of [a, b, c] gives the adapter
					// [c, b, a].
					for(int i = list_array.size()-1;i>=0;i--){
						historyList.add(list_array.get(i));
					}
					arrayAdapter = new ArrayAdapter<String>(GuideMapActivity.this,R.layout.list_item_array_adapter,historyList);
					edit_address.setAdapter(arrayAdapter);
				}
				dialog = DialogUtil.showProgressDlg(GuideMapActivity.this,
						"定位中", "正在搜索中...", false, true, null);
				// Clearing isNearbySearch sends the place result in MySearchListener to
				// getDiscountDataTask instead of drawing the POIs directly.
				isNearbySearch = false;
				// Text ending in 号 is geocoded as a street address; anything else becomes a place
				// search within the chosen city.
				if (edit_address.getText().toString().endsWith("号")) {
					mkSearch.geocode(edit_address.getText().toString(), edit_city.getText().toString());
				} else {
					mkSearch.poiSearchInCity(edit_city.getText().toString(),
							edit_address.getText().toString());
				}
			}

		});
		//选择路线
		btnRoute.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				DialogUtil.dismissKeyboard(GuideMapActivity.this, edit_address);
				// The three rows set the route type; their handlers differ only in the type string
				// and in one message text.
				View	view = LayoutInflater.from(GuideMapActivity.this).inflate(
						R.layout.award_add_item,null);
				LinearLayout bus = (LinearLayout) view.findViewById(R.id.layout_award_top);
				LinearLayout car = (LinearLayout) view.findViewById(R.id.layout_award_center);
				LinearLayout walk = (LinearLayout) view.findViewById(R.id.layout_award_buttom);
				
				bus.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						alert.cancel();
						// With several search points, a GONE second popup means none has been
						// picked yet, so the user is asked to choose one.
						if(list_geoPoints.size()>1&&popView2.getVisibility()==View.GONE)
						{
							DialogUtil.showMsg(GuideMapActivity.this, "\u8bf7\u5148\u5728\u84dd\u8272\u56fe\u6807\u4e2d\u9009\u62e9\u60a8\u8981\u524d\u5f80\u7684\u5730\u70b9", null);
							return;
						}
						// Index 1 of the application's geo point array must be set; otherwise the
						// user is asked to search first.
						if(myApp.getGeoPoints()==null||(myApp.getGeoPoints())[1]==null)
						{
							DialogUtil.showMsg(GuideMapActivity.this, "\u8bf7\u5148\u4f7f\u7528\u641c\u7d22\u6309\u94ae\u641c\u7d22\u60f3\u8981\u53bb\u7684\u76ee\u7684\u5730", null);
							return;
						}
						// With exactly one search point, that marker is the last item added to the
						// overlay, and onTap selects it as if the user had tapped it.
						if(list_geoPoints.size()==1)
						{
							myOverlay.onTap(myOverlay.getItemNum()-1);
						}
						type="bus";
						// performClick reuses image_goto's handler to open the route screen with
						// the chosen type.
						image_goto.performClick();
					}
				});
				
				car.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						alert.cancel();
						if(list_geoPoints.size()>1&&popView2.getVisibility()==View.GONE)
						{
							DialogUtil.showMsg(GuideMapActivity.this, "\u8bf7\u5148\u5728\u84dd\u8272\u56fe\u6807\u4e2d\u9009\u62e9\u60a8\u8981\u524d\u5f80\u7684\u5730\u70b9", null);
							return;
						}
						if(myApp.getGeoPoints()==null||(myApp.getGeoPoints())[1]==null)
						{
							DialogUtil.showMsg(GuideMapActivity.this, "\u8bf7\u5148\u4f7f\u7528\u641c\u7d22\u6309\u94ae\u641c\u7d22\u60f3\u8981\u53bb\u7684\u76ee\u7684\u5730", null);
							return;
						}
						if(list_geoPoints.size()==1)
						{
							myOverlay.onTap(myOverlay.getItemNum()-1);
						}
						type="drive";
						image_goto.performClick();
					}
				});
				
				walk.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						alert.cancel();
						if(list_geoPoints.size()>1&&popView2.getVisibility()==View.GONE)
						{
							DialogUtil.showMsg(GuideMapActivity.this, "\u8bf7\u5148\u5728\u84dd\u8272\u56fe\u6807\u4e2d\u9009\u62e9\u60a8\u8981\u524d\u5f80\u7684\u7cbe\u786e\u5730\u70b9", null);
							return;
						}
						if(myApp.getGeoPoints()==null||(myApp.getGeoPoints())[1]==null)
						{
							DialogUtil.showMsg(GuideMapActivity.this, "\u8bf7\u5148\u4f7f\u7528\u641c\u7d22\u6309\u94ae\u641c\u7d22\u60f3\u8981\u53bb\u7684\u76ee\u7684\u5730", null);
							return;
						}
						if(list_geoPoints.size()==1)
						{
							myOverlay.onTap(myOverlay.getItemNum()-1);
						}
						type="walk";
						image_goto.performClick();
					}
				});
				AlertDialog.Builder builder = new AlertDialog.Builder(GuideMapActivity.this);
				builder.setIcon(R.drawable.ic_dialog_alert);
				builder.setTitle("选择路线");
				builder.setView(view);
				alert = builder.create();
				alert.show();
			}
			
		});
		//选择城市监听
		edit_city.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Only the shop list is forwarded to the city list; the map is then paused and the
				// manager dropped, as in the other screen switches.
				Bundle b = new Bundle();
				b.putSerializable("list",
						GuideMapActivity.this.b.getSerializable("list"));
				mMapView.setVisibility(View.INVISIBLE);
				mMapView.onPause();
				ChangeViewUtil.change(GuideMapActivity.this,
						CityListAcitvity2.class, b);
				if (mBMapMan != null) {
					mBMapMan.stop();
					mBMapMan = null;
				}
			}
			
		});
	}
	
	@Override
	protected void onDestroy() {
		// Stops and drops the manager unless a screen switch has already done so.
		if (mBMapMan != null) {
			mBMapMan.stop();
			mBMapMan = null;
		}		
		super.onDestroy();
	}	

	@Override
	protected void onPause() {
		// Stops without nulling, so onResume can start the manager again; after a screen switch it
		// is null and both methods skip it.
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
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is always consumed. At screen state 0 it opens the root view; in any other
			// state it posts SYSTEM_EXIT to the desktop handler.
			if(DesktopActivity.root.getScreenState() == FlipperView.SCREEN_STATE_CLOSE){
				DesktopActivity.root.open();
			}else{
				DesktopActivity.handler.sendEmptyMessage(Globle.SYSTEM_EXIT);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * 跳回到指定界面
	 */
	private void back() {
		DialogUtil.dismissKeyboard(GuideMapActivity.this, edit_address);
		if (onOpenListener != null) {
			onOpenListener.open();
		}
	}
	
	class getDiscountDataTask extends AsyncTask<MKPoiResult, String, String> {
		@Override
		protected String doInBackground(MKPoiResult... params) {
			mKPoiResult = params[0];
			// Builds a query such as
			// cityId=<id>&lng=121.4737&lat=31.2304&distance=<NEARBY_DISTINCE>&typeId=<id>&length=10,
			// centred on the first POI; E6 values are divided by 1E6, so 121473700 becomes
			// 121.4737.
			String cityId = ConfigUtils.getString(GuideMapActivity.this, "2");
			StringBuffer sb = new StringBuffer();
			sb.append("cityId=" + cityId);
			sb.append("&lng="+ mKPoiResult.getAllPoi().get(0).pt.getLongitudeE6()/1E6);
			sb.append("&lat="+ mKPoiResult.getAllPoi().get(0).pt.getLatitudeE6()/1E6);
			sb.append("&distance=" + Constant.NEARBY_DISTINCE);
			String b = ConfigUtils.getString(GuideMapActivity.this, "GOODSTYPE_BIG_ID_SELECTED");
			String s = ConfigUtils.getString(GuideMapActivity.this,	"GOODSTYPE_SMALL_ID_SELECTED");
			// typeId is sent only when both ids are stored: the small id is used unless it is
			// "-1", in which case the big id is used.
			if (!StringUtil.isNull(s) && !StringUtil.isNull(b)) {
				if ("-1".equals(s)) {
					sb.append("&typeId=" + b);
				} else {
					sb.append("&typeId=" + s);
				}
			}
			sb.append("&length=10");
			// Runs on the worker thread; the response text is parsed in onPostExecute on the UI
			// thread.
			return NetworkUtil.get("json!searchNearBy.action", sb.toString(), GuideMapActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try{
				// Any failure while parsing or drawing is printed and swallowed; the finally block
				// cancels the progress dialog in every case.
				discounts = (ArrayList<NearbyDiscount>) NearbyDiscount.convert(result);
				// Old markers are cleared, then the shops are added first and the search POIs
				// after them.
				myOverlay.clearItem();
					for (NearbyDiscount nd : discounts) {
						Company company = nd.getCompany();
						GeoPoint point = new GeoPoint((int) (company.getGpsLat() * 1e6),
								(int) (company.getGpsLong() * 1e6));
						myOverlay.addItem(new OverlayItem(point, company.getCompanyName(), company.getAddress()), nd);
					}
				// The static lists are replaced with every POI on the current result page, so the
				// route dialog and later instances see this search.
				list_geoPoints.clear();
				list_geoPoints_name.clear();
				
				for(int i = 0;i < mKPoiResult.getCurrentNumPois();i++){
					myOverlay.addItem(new OverlayItem(mKPoiResult.getAllPoi().get(i).pt, mKPoiResult.getAllPoi().get(i).name, mKPoiResult.getAllPoi().get(i).name));
					list_geoPoints.add(mKPoiResult.getAllPoi().get(i).pt);
					list_geoPoints_name.add(mKPoiResult.getAllPoi().get(i).name);
				}
					mMapView.getOverlays().add(myOverlay);
					mMapView.refresh();
				// Animates to the first POI, the same point the shop query was centred on.
				mMapView.getController().animateTo(mKPoiResult.getAllPoi().get(0).pt);
			}catch(Exception e){
				e.printStackTrace();
				System.out.println("guideMapActivity:Exception");
			}finally{
				dialog.cancel();
			}
		}
	}
	
	class getDiscountDataTask2 extends AsyncTask<MKAddrInfo, String, String> {
		@Override
		protected String doInBackground(MKAddrInfo... params) {
			mKAddrInfo = params[0];
			String cityId = ConfigUtils.getString(GuideMapActivity.this, "2");
			StringBuffer sb = new StringBuffer();
			sb.append("cityId=" + cityId);
			// Same query shape as getDiscountDataTask, but centred on the geocoded point.
			sb.append("&lng="+ mKAddrInfo.geoPt.getLongitudeE6()/1E6);
			sb.append("&lat="+ mKAddrInfo.geoPt.getLatitudeE6()/1E6);
			sb.append("&distance=" + Constant.NEARBY_DISTINCE);
			String b = ConfigUtils.getString(GuideMapActivity.this, "GOODSTYPE_BIG_ID_SELECTED");
			String s = ConfigUtils.getString(GuideMapActivity.this,	"GOODSTYPE_SMALL_ID_SELECTED");
			if (!StringUtil.isNull(s) && !StringUtil.isNull(b)) {
				if ("-1".equals(s)) {
					sb.append("&typeId=" + b);
				} else {
					sb.append("&typeId=" + s);
				}
			}
			sb.append("&length=10");
			return NetworkUtil.get("json!searchNearBy.action", sb.toString(), GuideMapActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try{
				discounts = (ArrayList<NearbyDiscount>) NearbyDiscount.convert(result);
				myOverlay.clearItem();
					for (NearbyDiscount nd : discounts) {
						Company company = nd.getCompany();
						GeoPoint point = new GeoPoint((int) (company.getGpsLat() * 1e6),
								(int) (company.getGpsLong() * 1e6));
						myOverlay.addItem(new OverlayItem(point, company.getCompanyName(), company.getAddress()), nd);
					}
					// The geocoded address is added last, so the route dialog taps it when it is
					// the only search point.
					myOverlay.addItem(new OverlayItem(mKAddrInfo.geoPt, mKAddrInfo.strAddr, mKAddrInfo.strAddr));
				// The static lists shrink to this single point, so the route dialog treats it as
				// the one destination.
				list_geoPoints.clear();
				list_geoPoints_name.clear();
				list_geoPoints.add(mKAddrInfo.geoPt);
				list_geoPoints_name.add(mKAddrInfo.strAddr);
					mMapView.getOverlays().add(myOverlay);
					mMapView.refresh();
				mMapView.getController().animateTo(mKAddrInfo.geoPt);
			}catch(Exception e){
				e.printStackTrace();
				System.out.println("guideMapActivity:Exception");
			}finally{
				dialog.cancel();
			}
		}
	}
	
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			popView2.setVisibility(View.INVISIBLE);
			// All overlays are removed and the previous range circle is dropped; the location
			// overlay is then put back and initData rebuilds the shop markers.
			mMapView.getOverlays().clear();
			GuideMapActivity.this.palaceOverlay.removeGraphic(GuideMapActivity.this.palaceId);
			mMapView.getOverlays().add(myLocationOverlay);
			initData();
			// Set before searching, so onGetPoiResult adds the nearby POIs straight to the
			// overlay.
			isNearbySearch = true;
			mkSearch.poiSearchNearBy((String) msg.obj,mMapView.getBossPoint(), 1000);
			// The search uses a radius of 1000 while the drawn circle uses 1200; the new graphic
			// id replaces palaceId for the next removal.
			palaceGeometry.setCircle(mMapView.getBossPoint(), 1200);// 画出搜索范围的圆圈
			palaceGraphic = new Graphic(palaceGeometry, palaceSymbol);
			palaceId = palaceOverlay.setData(palaceGraphic);
			mMapView.getOverlays().add(palaceOverlay);
		}
		
	}
	public class MySearchListener implements MKSearchListener {
		@Override
		public void onGetAddrResult(MKAddrInfo result, int iError) {
			// Any nonzero error shows a not-found toast and closes the dialog; successful results
			// of types other than geocode are ignored.
			if (iError != 0) {
				String str = String.format("错误号：%d", iError);
				Toast.makeText(GuideMapActivity.this, "未找到搜索结果", Toast.LENGTH_LONG).show();
				dialog.cancel();
				return;
			} else {
				if (result.type == MKAddrInfo.MK_GEOCODE) {
					// 地理编码：通过地址检索坐标点
					new getDiscountDataTask2().execute(result);
				}
			}
		}

		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int iError) {
			// 错误号可参考MKEvent中的定义
			if (result == null) {
				dialog.cancel();
				return;
			}
			// Nearby results are drawn directly, without the shop query; if a NullPointerException
			// occurs midway, the overlay is still attached with the POIs added so far.
			if(isNearbySearch==true)
			{
				try{
					for (int i = 0; i < result.getNumPois(); i++) {
					    String name = result.getPoi(i).name;
					    myOverlay.addItem(new OverlayItem(result.getPoi(i).pt, name, result.getPoi(i).address));
					}
 					mMapView.getOverlays().add(myOverlay);
 		            mMapView.refresh();
				}catch(NullPointerException e){
					e.printStackTrace();
					mMapView.getOverlays().add(myOverlay);
					mMapView.refresh();
				}
			}else if (result.getCurrentNumPois() > 0) {
				new getDiscountDataTask().execute(result);
			} else if (result.getCityListNum() > 0) {
				String strInfo = "在";
				for (int i = 0; i < result.getCityListNum(); i++) {
					strInfo += result.getCityListInfo(i).city;
					strInfo += ",";
				}
				strInfo += "找到结果";
				Toast.makeText(GuideMapActivity.this, strInfo, Toast.LENGTH_LONG).show();
				dialog.cancel();
				return;
			} else {// 没有结果
				dialog.cancel();
			}
		}

		/**
		 * This screen only issues geocode, in-city and nearby searches, so the remaining callbacks
		 * do nothing.
		 */
		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int iError) {
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {
		}

		/**
		 * 步行路线结果
		 */
		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
		}

		/**
		 * 驾车路线结果
		 */
		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
		}
	}

	/**
	 * 读取本地历史输入
	 */
	class GetInputHisteryTask extends AsyncTask<String, String, String> {
		Object obj = null;
		@Override
		protected String doInBackground(String... params) {
			// Reads the saved history object from the input.histery file off the UI thread; a null
			// result leaves the current list unchanged.
			obj = FileUtil.readObject(GuideMapActivity.this, "input.histery");
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (obj != null) {
				// Replaces list_array with the stored list, then builds the suggestions newest
				// first, as the search button does.
				list_array = (ArrayList<String>) obj;
				if(list_array!=null){
					List<String> historyList = new ArrayList<String>();
					for(int i = list_array.size()-1;i>=0;i--){
						historyList.add(list_array.get(i));
					}
					arrayAdapter = new ArrayAdapter<String>(GuideMapActivity.this,R.layout.list_item_array_adapter,historyList);
					edit_address.setAdapter(arrayAdapter);
				}
			}
		}
	}
	
	/**
	 * 写入本地历史输入
	 */
	class writeInputHisteryTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// Saves the whole current list under input.histery; the search button starts this task
			// each time it adds a new entry.
			FileUtil.writeObject(GuideMapActivity.this, list_array, "input.histery");
			return null;
		}
	}
}
