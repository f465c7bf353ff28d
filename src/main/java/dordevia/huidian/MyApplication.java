/*
 * Holds process-wide state. onCreate creates the Baidu map manager and a location client, and
 * points the cache file paths in Constant at the app's private files directory. The location
 * fields are static and written by MyLocationService. The route fields are instance fields reached
 * through getApplication(), so map screens can pass start, end and route points to one another.
 */
package dordevia.huidian;

import java.io.File;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import dordevia.huidian.common.Constant;

/**
 * @Description: 应用：共用的百度地图管理器和定位客户端、当前位置、地图界面之间传递的坐标
 */
public class MyApplication extends Application {

	/**
	 * 百度地图管理器，各地图界面自己start()/stop()
	 */
	public static BMapManager mBMapMan = null;

	/**
	 * 定位客户端，由MyLocationService启动
	 */
	public LocationClient mLocationClient = null;

	/**
	 * 最近一次定位结果
	 */
	public static BDLocation loc = null;
	/**
	 * 当前经度
	 */
	public static String x = null;
	/**
	 * 当前纬度
	 */
	public static String y = null;

	/**
	 * 路线的起点和终点
	 */
	private GeoPoint[] geoPoints = new GeoPoint[2];
	/**
	 * 导航路线经过的坐标
	 */
	private GeoPoint[] geoPoints_nav;
	/**
	 * 终点的地址
	 */
	private String geo_addr;

	@Override
	public void onCreate() {
		super.onCreate();
		// This runs before any activity or service, so map screens and MyLocationService find the
		// manager and client already created.
		mBMapMan = new BMapManager(this);
		mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);
		mLocationClient = new LocationClient(this);

		// 列表数据的缓存文件
		File dir = getFilesDir();
		// Only paths are assigned here; nothing is read or written at startup.
		Constant.ALL_SERIALIZATION_FILE = new File(dir, "all.ser");
		Constant.GOOD_SERIALIZATION_FILE = new File(dir, "good.ser");
		Constant.CARD_SERIALIZATION_FILE = new File(dir, "card.ser");
		Constant.GROUP_SERIALIZATION_FILE = new File(dir, "group.ser");
		Constant.SPECIAL_SERIALIZATION_FILE = new File(dir, "special.ser");
		Constant.FAVORITE_SERIALIZATION_FILE = new File(dir, "favorite.ser");
	}

	public GeoPoint[] getGeoPoints() {
		return geoPoints;
	}

	public void setGeoPoints(GeoPoint[] geoPoints) {
		this.geoPoints = geoPoints;
	}

	public GeoPoint[] getGeoPoints_nav() {
		return geoPoints_nav;
	}

	public void setGeoPoints_nav(GeoPoint[] geoPoints_nav) {
		this.geoPoints_nav = geoPoints_nav;
	}

	public String getGeo_addr() {
		return geo_addr;
	}

	public void setGeo_addr(String geo_addr) {
		this.geo_addr = geo_addr;
	}
}
