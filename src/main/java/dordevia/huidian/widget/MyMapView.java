/*
 * A map view that remembers where the latest touch went down, both in view pixels and as a map
 * point from the projection, so other code can read them after a long press. bossPoint is only
 * stored and returned here.
 */
package dordevia.huidian.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 记录最近一次按下位置的地图控件：长按时弹出菜单以该位置为中心(getX_2/getY_2、getGeopoint)，
 * 菜单展开后把中心点记为bossPoint，周边搜索以它为中心
 */
public class MyMapView extends MapView {
	// 最近一次按下的位置(视图内像素)
	private int x_2;
	private int y_2;
	// 最近一次按下位置对应的地图点
	private GeoPoint geopoint;
	// 弹出菜单中心对应的地图点
	private GeoPoint bossPoint;

	public MyMapView(Context context) {
		super(context);
	}

	public MyMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Recorded before the map handles the event and only on ACTION_DOWN, so moves and lifts
		// keep the down position.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// getX returns a float; the int cast drops the fraction.
			x_2 = (int) ev.getX();
			y_2 = (int) ev.getY();
			geopoint = transToGeoPoint(x_2, y_2);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 视图内像素坐标换算为地图点
	 */
	public GeoPoint transToGeoPoint(int x, int y) {
		return getProjection().fromPixels(x, y);
	}

	public int getX_2() {
		return x_2;
	}

	public int getY_2() {
		return y_2;
	}

	public GeoPoint getGeopoint() {
		return geopoint;
	}

	public GeoPoint getBossPoint() {
		return bossPoint;
	}

	public void setBossPoint(GeoPoint bossPoint) {
		this.bossPoint = bossPoint;
	}
}
