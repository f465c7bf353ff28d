// Stand-in for the Baidu map SDK's MapController: moves and zooms its MapView (no animation).
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.refresh();
	}

	public void setZoom(int zoom) {
		mapView.zoom = zoom;
		mapView.refresh();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}
}
