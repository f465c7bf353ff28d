// Stand-in for the Baidu map SDK's TransitOverlay: holds a transit plan for its map and draws each
// ride as a line from its boarding to its alighting stop.
package com.baidu.mapapi.map;

import android.app.Activity;
import android.graphics.Canvas;

import com.baidu.mapapi.search.MKTransitRoutePlan;

public class TransitOverlay extends Overlay {
	private MapView mapView;
	private MKTransitRoutePlan plan;

	public TransitOverlay(Activity activity, MapView mapView) {
		this.mapView = mapView;
	}

	public void setData(MKTransitRoutePlan plan) {
		this.plan = plan;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		for (int i = 0; plan != null && i < plan.getNumLines(); i++) {
			RouteOverlay.line(canvas, mapView, plan.getLine(i).getGetOnStop().pt, plan.getLine(i).getGetOffStop().pt);
		}
	}
}
