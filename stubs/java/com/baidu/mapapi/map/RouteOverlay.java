// Stand-in for the Baidu map SDK's RouteOverlay: holds a driving or walking route for its map and
// draws it as a line through its steps.
package com.baidu.mapapi.map;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class RouteOverlay extends Overlay {
	private MapView mapView;
	private MKRoute route;

	public RouteOverlay(Activity activity, MapView mapView) {
		this.mapView = mapView;
	}

	public void setData(MKRoute route) {
		this.route = route;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		for (int i = 1; route != null && i < route.getNumSteps(); i++) {
			line(canvas, mapView, route.getStep(i - 1).getPoint(), route.getStep(i).getPoint());
		}
	}

	/** 路线的一段：两点之间的蓝色粗线 */
	static void line(Canvas canvas, MapView mapView, GeoPoint a, GeoPoint b) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xCC3366FF);
		paint.setStrokeWidth(6);
		Point p = mapView.getProjection().toPixels(a, null);
		Point q = mapView.getProjection().toPixels(b, null);
		canvas.drawLine(p.x, p.y, q.x, q.y, paint);
	}
}
