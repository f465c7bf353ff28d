/*
 * Unbound service that registers a listener on the application's shared LocationClient and starts
 * it, creating the client first if the application has none. Each fix updates the static location
 * fields in MyApplication. onDestroy unregisters the listener and stops the same client.
 */
package dordevia.huidian;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

import dordevia.huidian.common.L;

/**
 * 定位服务: 启动程序共用的定位客户端, 把每次定位结果保存到 MyApplication(loc, 经度x, 纬度y)
 */
public class MyLocationService extends Service {

	private LocationClient mLocationClient;
	private BDLocationListener listener = new MyLocationListener();

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MyApplication app = (MyApplication) getApplication();
		if (app.mLocationClient == null) {
			app.mLocationClient = new LocationClient(getApplicationContext());
		}
		mLocationClient = app.mLocationClient;
		mLocationClient.registerLocationListener(listener);
		mLocationClient.start();
	}

	@Override
	public void onDestroy() {
		mLocationClient.unRegisterLocationListener(listener);
		mLocationClient.stop();
		super.onDestroy();
	}

	class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null result leaves the previous loc, x and y untouched.
			if (location == null)
				return;
			MyApplication.loc = location;
			// Longitude goes into x and latitude into y as decimal strings, for example "117.2"
			// and "39.1".
			MyApplication.x = String.valueOf(location.getLongitude());
			MyApplication.y = String.valueOf(location.getLatitude());
			L.d("MyLocationService", "定位: " + MyApplication.y + "," + MyApplication.x + " " + location.getAddrStr());
		}

		public void onReceivePoi(BDLocation poi) {
		}
	}
}
