/*
 * Shows one business on a Baidu map, with a marker and a bubble holding its name and address, and
 * supports searching for nearby places around the map's point. The intent extra "from" picks the
 * source: a Store whose coordinates are strings, or a Company whose coordinates are numbers.
 * "index_jump" decides where back and the route button lead. A long press places eight pop-menu
 * views at the touched point and animates them; a tap removes them. Messages posted to the static
 * handler start a nearby POI search, whose results go into the item overlay, and the result
 * bubble's go-to icon opens the route screen. The application's BMapManager is started and stopped
 * with this screen, and set to null once the screen is left.
 */
package dordevia.huidian.activitys.common;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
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

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.MyApplication;
import dordevia.huidian.R;
import dordevia.huidian.activitys.buss.MainActivity;
import dordevia.huidian.activitys.privilege.PrivilegeDetailsActivity;
import dordevia.huidian.activitys.privilege.ProductDetailsActivity;
import dordevia.huidian.adapter.BusinessItemizedOberlay;
import dordevia.huidian.common.StringUtil;
import dordevia.huidian.domain.Company;
import dordevia.huidian.domain.Store;
import dordevia.huidian.hot.StoresActivity;
import dordevia.huidian.widget.MyMapView;
import dordevia.huidian.widget.PopMenu;

public class BusinessMapAddressActivity extends Activity {
	MyApplication myApp;
	BMapManager mBMapMan = null;
	MyMapView mMapView;
	MapController mMapController;
	View mPopView;// 弹出气泡
	View mark;// 商家位置的覆盖物
	TextView popTitle;
	View popView2;// 搜索结果的弹出气泡
	BusinessItemizedOberlay overlay;
	Button btnBack;
	ImageView image_goto;
	Drawable marker2;// 搜索结果气泡的图片
	Drawable mark3;// 商家位置气泡的图片
	View mPopMenu;
	View mPopMenu1;
	View mPopMenu2;
	View mPopMenu3;
	View mPopMenu4;
	View mPopMenu5;
	View mPopMenu6;
	View mPopMenu7;
	PopMenu popMenu;
	int mapType = 0;
	private MKSearch mkSearch;// 百度地图搜索
	/**
	 * Public and static so that other classes can post search keywords to it. Each initView
	 * replaces it, so it points at the newest instance.
	 */
	public static MyHandler handler;
	GraphicsOverlay palaceOverlay;
	Geometry palaceGeometry;
	Symbol palaceSymbol;
	Graphic palaceGraphic;
	long palaceId;
	private String from;// 非空时表示从店铺页面跳转过来
	private int index_jump;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MyApplication) getApplication();
		mBMapMan = myApp.mBMapMan;
		// Order matters: the application's map manager is started before the map layout is
		// inflated. initView also runs before initMap, because initMap needs mMapView, popView2,
		// mark and popTitle.
		mBMapMan.start();
		setContentView(R.layout.activity_business_address_map_layout);
		initView();
		initEvents();
		initMap();
	}

	private void initMap() {
		GeoPoint point;
		// Assumes the intent has extras. A non-empty "from" selects the Store branch.
		from = getIntent().getExtras().getString("from");
		if (!StringUtil.isNull(from)) {
			Store company = (Store) getIntent().getExtras().getSerializable(
					"company");
			index_jump = getIntent().getExtras().getInt("index_jump");
			mMapView.setBuiltInZoomControls(true);
			mMapController = mMapView.getController();
			// GeoPoint takes microdegrees, so each coordinate is multiplied by 1E6 and truncated.
			// For example, "39.915" becomes 39915000. A non-numeric string makes parseDouble
			// throw.
			point = new GeoPoint(
					(int) (Double.parseDouble(company.getGpsLat()) * 1E6),
					(int) (Double.parseDouble(company.getGpsLong()) * 1E6));
			popTitle.setText(company.getName() + "\n" + company.getAddress());
		} else {
			Company company = (Company) getIntent().getExtras().getSerializable(
					"company");
			index_jump = getIntent().getExtras().getInt("index_jump");
			mMapView.setBuiltInZoomControls(true);
			mMapController = mMapView.getController();
			// Company supplies numeric coordinates, so they are scaled directly with no parsing.
			point = new GeoPoint((int) (company.getGpsLat() * 1E6),
					(int) (company.getGpsLong() * 1E6));
			popTitle.setText(company.getCompanyName() + "\n"
					+ company.getAddress());
		}
		mMapController.setCenter(point);
		mMapController.setZoom(15);

		marker2 = getResources().getDrawable(R.drawable.iconmarka2);
		// The bounds get the intrinsic size so that the height below is known. That height lifts
		// popView2 above a result marker; a marker 40 pixels tall gives an offset of -40.
		marker2.setBounds(0, 0, marker2.getIntrinsicWidth(),
				marker2.getIntrinsicHeight());
		mMapView.addView(popView2, new MapView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, null, 0,
				0 - marker2.getBounds().height(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		// The overlay gets popView2 so it can show the bubble for a tapped search result.
		overlay = new BusinessItemizedOberlay(BusinessMapAddressActivity.this,
				marker2, mMapView, popView2);

		mark3 = getResources().getDrawable(R.drawable.iconmarka);
		mark3.setBounds(0, 0, mark3.getIntrinsicWidth(),
				mark3.getIntrinsicHeight());
		// mark is anchored bottom-centre on the business point. mPopView is raised by mark3's
		// height so the bubble sits above the marker.
		mMapView.addView(mark, new MapView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, point, 0,
				0, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		mMapView.addView(mPopView, new MapView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, point, 0,
				0 - mark3.getBounds().height(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		mkSearch = new MKSearch();
		// POI search results arrive later, through MySearchListener.
		mkSearch.init(mBMapMan, new MySearchListener());
		mMapView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes all eight menu views. A view that is not attached is simply left alone,
				// so a tap with no menu open has no effect.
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

		mMapView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The views are removed first because addView rejects a view that already has a
				// parent. This lets a second long press move the menu to the new point.
				mMapView.removeView(mPopMenu);
				mMapView.removeView(mPopMenu1);
				mMapView.removeView(mPopMenu2);
				mMapView.removeView(mPopMenu3);
				mMapView.removeView(mPopMenu4);
				mMapView.removeView(mPopMenu5);
				mMapView.removeView(mPopMenu6);
				mMapView.removeView(mPopMenu7);
				// Each menu view is anchored at the point that mMapView.getGeopoint() returns at
				// the moment of the long press.
				mPopMenu.setLayoutParams(new MapView.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
						mMapView.getGeopoint(), Gravity.CENTER));
				mPopMenu1.setLayoutParams(new MapView.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
						mMapView.getGeopoint(), Gravity.CENTER));
				mPopMenu2.setLayoutParams(new MapView.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
						mMapView.getGeopoint(), Gravity.CENTER));
				mPopMenu3.setLayoutParams(new MapView.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
						mMapView.getGeopoint(), Gravity.CENTER));
				mPopMenu4.setLayoutParams(new MapView.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
						mMapView.getGeopoint(), Gravity.CENTER));
				mPopMenu5.setLayoutParams(new MapView.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
						mMapView.getGeopoint(), Gravity.CENTER));
				mPopMenu6.setLayoutParams(new MapView.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
						mMapView.getGeopoint(), Gravity.CENTER));
				mPopMenu7.setLayoutParams(new MapView.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
						mMapView.getGeopoint(), Gravity.CENTER));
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
				popMenu.peformAnimation(mMapView, mPopMenu);
				// Returning true consumes the long press, so no ordinary click, which would remove
				// the menu again, follows it.
				return true;
			}
		});

		palaceGeometry = new Geometry();
		palaceOverlay = new GraphicsOverlay(mMapView);
		palaceSymbol = new Symbol();
		// Sets up a grey style for the search-area circle. The line is set with alpha 25 before
		// the same Color object is raised to alpha 75 for the fill.
		Symbol.Color tempColor = palaceSymbol.new Color();
		tempColor.red = 128;
		tempColor.green = 128;
		tempColor.blue = 128;
		tempColor.alpha = 25;
		palaceSymbol.setLineSymbol(tempColor, 10);
		tempColor.alpha = 75;
		palaceSymbol.setSurface(tempColor, 1, 10);
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		mMapView = (MyMapView) findViewById(R.id.bmapsView);
		mPopView = LayoutInflater.from(this)
				.inflate(R.layout.map_popview, null);
		mark = LayoutInflater.from(this).inflate(R.layout.map_mark, null);
		popTitle = (TextView) mPopView.findViewById(R.id.popTitle);
		popView2 = LayoutInflater.from(this).inflate(R.layout.nearby_popview2,
				null);
		image_goto = (ImageView) popView2.findViewById(R.id.image_goto);
		popMenu = new PopMenu(BusinessMapAddressActivity.this, 2);
		mPopMenu = popMenu.getView();
		mPopMenu1 = popMenu.getView1();
		mPopMenu2 = popMenu.getView2();
		mPopMenu3 = popMenu.getView3();
		mPopMenu4 = popMenu.getView4();
		mPopMenu5 = popMenu.getView5();
		mPopMenu6 = popMenu.getView6();
		mPopMenu7 = popMenu.getView7();
		// Created here, during onCreate, so the handler exists before any message can be posted.
		handler = new MyHandler();
		mMapView.setVisibility(View.VISIBLE);
		mMapView.onResume();
		mMapView.refresh();
	}

	private void initEvents() {
		btnBack.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back();
			}
		});

		image_goto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				// 路线页返回时回到打开本页的界面：店铺、优惠详情(0)或产品详情(1)
				b.putInt("index_jump", !StringUtil.isNull(from) ? 2 : index_jump == 0 ? 5 : 3);
				// The tag of popView2 becomes the destination text. An untagged view yields the
				// string "null".
				b.putString("destination", popView2.getTag() + "");
				mMapView.setVisibility(View.INVISIBLE);
				// The map is hidden and paused, and the manager is stopped and set to null, so the
				// null guards in onPause, onResume and onDestroy skip it afterwards.
				mMapView.onPause();
				ChangeViewUtil.change(BusinessMapAddressActivity.this,
						MainActivity.class, b);// 全局的跳转方法
				if (mBMapMan != null) {
					mBMapMan.stop();
					mBMapMan = null;
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// It may already be null if back or the route button has stopped it.
		if (mBMapMan != null) {
			mBMapMan.stop();
			mBMapMan = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (mBMapMan != null) {
			mBMapMan.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Restarts the manager only while it has not been released by leaving the screen.
		if (mBMapMan != null) {
			mBMapMan.start();
		}
		super.onResume();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		mMapView.setVisibility(View.INVISIBLE);
		mMapView.onPause();
		if (!StringUtil.isNull(from)) {
			ChangeViewUtil.change(BusinessMapAddressActivity.this,
					StoresActivity.class);
		} else {
			// For any index_jump other than 0 or 1, this method opens no screen, but the map is
			// still paused and the manager stopped.
			if (index_jump == 0) {
				ChangeViewUtil.change(BusinessMapAddressActivity.this,
						PrivilegeDetailsActivity.class);
			} else if (index_jump == 1) {
				ChangeViewUtil.change(BusinessMapAddressActivity.this,
						ProductDetailsActivity.class);
			}
		}
		if (mBMapMan != null) {
			mBMapMan.stop();
			mBMapMan = null;
		}
	}

	/**
	 * 处理异步消息
	 */
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Clears the previous search: it hides the result bubble, empties the items and
			// removes the earlier circle by its id. It then searches for the keyword in msg.obj,
			// which must be a String, within 1000 of the map's boss point. Last, it draws a circle
			// of radius 1200 around that same point and saves the new graphic id for the next
			// message.
			popView2.setVisibility(View.INVISIBLE);
			overlay.clearItem();
			palaceOverlay.removeGraphic(palaceId);
			mkSearch.poiSearchNearBy((String) msg.obj, mMapView.getBossPoint(),
					1000);
			palaceGeometry.setCircle(mMapView.getBossPoint(), 1200);
			palaceGraphic = new Graphic(palaceGeometry, palaceSymbol);
			palaceId = palaceOverlay.setData(palaceGraphic);
			mMapView.getOverlays().add(palaceOverlay);
		}
	}

	/**
	 * 百度地图搜索
	 */
	public class MySearchListener implements MKSearchListener {
		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int iError) {
			// Each POI becomes an item with its name as the title and its address as the snippet.
			// A NullPointerException stops the loop, but items added before it stay. A result with
			// zero POIs adds nothing.
			if (result != null) {
				try {
					OverlayItem item;
					for (int i = 0; i < result.getNumPois(); i++) {
						item = null;
						String name = result.getPoi(i).name;
						item = new OverlayItem(result.getPoi(i).pt, name,
								result.getPoi(i).address);
						overlay.addItem(item);
						mMapView.getOverlays().add(overlay);
						mMapView.refresh();
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Only POI results are used; the remaining callbacks do nothing.
		 */
		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int error) {
		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int error) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {
		}

		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
		}
	}
}
