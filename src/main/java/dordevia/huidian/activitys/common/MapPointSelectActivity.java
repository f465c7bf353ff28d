/*
 * Shows a map centred on the device's current location with a draggable marker, and hands the
 * marker's final coordinates back to AddCompanyActivity. The map manager is started in onCreate,
 * stopped in onPause, restarted in onResume and destroyed once, either in back() or in onDestroy.
 * A one-shot location listener creates the marker overlay on the first fix. back() reads the
 * overlay's last point, posts it to AddCompanyActivity's handler and also passes it as a bundle
 * when switching views.
 */
package dordevia.huidian.activitys.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.MyApplication;
import dordevia.huidian.R;
import dordevia.huidian.activitys.buss.AddCompanyActivity;
import dordevia.huidian.adapter.MoverItemizedOverlay;
import dordevia.huidian.common.L;

/**
 * 
 * 根据当前位置拖动标记位置并回复到相应的Activity
 * 
 */

public class MapPointSelectActivity extends Activity {
	Button btnBack;
	MapView mMapView;
	/**
	 * Set to null after destroy so onDestroy and back() never destroy it twice; the lifecycle
	 * methods skip it once null.
	 */
	BMapManager mBMapMan = null;
	MoverItemizedOverlay moverItemizedOverlay;
	ImageView dragImage;
	MapController mMapController;
	LocationClient locationClient;
	Drawable marker;
	int mapType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mBMapMan = new BMapManager(getApplication());
		mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);
		mBMapMan.start();

		setContentView(R.layout.activity_mover_map_layout);

		initView();
		initEvents();
		initMap();
	}

	private void initMap() {
		// Shares the application's LocationClient; if it is null or not started no fix is
		// requested and no marker appears, so back() returns without coordinates.
		locationClient = ((MyApplication) getApplication()).mLocationClient;
		mMapView.setBuiltInZoomControls(true);
		mMapController = mMapView.getController();
		mMapController.setZoom(16);// 设置地图zoom级别
		marker = getResources().getDrawable(R.drawable.iconmarka);
		// Bounds are set to the drawable's intrinsic size so the overlay has an area to draw the
		// marker in.
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());
		refreshLocation();
	}

	/**
	 * 定位
	 */
	private void refreshLocation() {
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.registerLocationListener(new BDLocationListener() {

				public void onReceiveLocation(BDLocation loc) {
					try {
						// Unregisters itself on the first callback so later fixes do not recentre
						// the map or move the marker.
						locationClient.unRegisterLocationListener(this);
						// Guards against adding a second overlay if a fix arrives after one was
						// already placed.
						if (moverItemizedOverlay == null) {
						// Degrees are scaled to integer microdegrees, e.g. a latitude of 31.2304
						// becomes 31230400.
						GeoPoint point = new GeoPoint(
									(int) (loc.getLatitude() * 1E6),
									(int) (loc.getLongitude() * 1E6));
							mMapController.setCenter(point);
							moverItemizedOverlay = new MoverItemizedOverlay(
									marker, point, dragImage);
							mMapView.getOverlays().add(moverItemizedOverlay);
							L.d("address", loc.getAddrStr() + "");

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				public void onReceivePoi(BDLocation arg0) {
				}

			});
			int ret = locationClient.requestLocation();
			L.d("请求当前位置:", ret + "");
			if (ret == 0) {
				locationClient.requestLocation();
			}
		} else {
			L.d("请求当前位置:", "locClient is null or not started");
		}
	}

	private void initView() {
		dragImage = (ImageView) findViewById(R.id.drag);
		btnBack = (Button) findViewById(R.id.btnBack);
		mMapView = (MapView) findViewById(R.id.bmapsView);
	}

	private void initEvents() {
		btnBack.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (mBMapMan != null) {
			mBMapMan.destroy();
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
		if (mBMapMan != null) {
			mBMapMan.start();
		}
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// A repeat count of 0 limits handling to the first press; held-key repeats go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
		} else
			ret = super.onKeyDown(keyCode, event);
		return ret;
	}

	/**
	 * 
	 * 返回到Buss发布页面并传递坐标
	 * 
	 */
	private void back() {
		// Without a placed point, AddCompanyActivity is shown without coordinates and its handler
		// gets no message.
		if (moverItemizedOverlay != null && moverItemizedOverlay.getLastPoint() != null) {
			GeoPoint lastPoint = moverItemizedOverlay.getLastPoint();
			Bundle b = new Bundle();
			b.putInt("latE6", lastPoint.getLatitudeE6());
			b.putInt("longE6", lastPoint.getLongitudeE6());
			Message msg = new Message();
			// arg1 tags the message as a GPS result, and obj carries the same bundle wrapped in an
			// Intent, shaped like an activity result.
			msg.arg1 = AddCompanyActivity.GPS;
			msg.arg2 = Activity.RESULT_OK;
			msg.obj = new Intent().putExtras(b);
			AddCompanyActivity.handler
					.sendMessage(msg);
			ChangeViewUtil.change(MapPointSelectActivity.this,
					AddCompanyActivity.class, b);
		} else
			ChangeViewUtil.change(MapPointSelectActivity.this,
					AddCompanyActivity.class);
		// 本页是独立启动的，关掉它才露出桌面里的发布页面
		finish();

		// Destroyed here because finish() only schedules onDestroy; nulling the field makes that
		// later call skip it.
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
	}
}
