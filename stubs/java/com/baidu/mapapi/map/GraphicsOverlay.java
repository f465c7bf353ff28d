// Stand-in for the Baidu map SDK's GraphicsOverlay: keeps graphics under the ids it hands out.
package com.baidu.mapapi.map;

import java.util.HashMap;
import java.util.Map;

public class GraphicsOverlay extends Overlay {
	private MapView mapView;
	private Map<Long, Graphic> graphics = new HashMap<Long, Graphic>();
	private long nextId = 1;

	public GraphicsOverlay(MapView mapView) {
		this.mapView = mapView;
	}

	public long setData(Graphic graphic) {
		long id = nextId++;
		graphics.put(id, graphic);
		return id;
	}

	public void removeGraphic(long id) {
		graphics.remove(id);
	}
}
