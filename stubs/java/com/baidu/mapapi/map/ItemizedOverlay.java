// Stand-in for the Baidu map SDK's ItemizedOverlay (old populate/createItem/size/onTap API).
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private Drawable defaultMarker;
	private List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * 重新读取size()和createItem()，子类每次增删项后调用
	 */
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	protected boolean onTap(int index) {
		return false;
	}

	/**
	 * 点击地图上的点p：点中某项的标记(底边中点在该项的点上)时交给onTap(int)
	 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(p, null);
		for (int i = items.size() - 1; i >= 0; i--) {
			Rect r = markerRect(items.get(i), mapView);
			if (r != null && r.contains(tap.x, tap.y)) {
				return onTap(i);
			}
		}
		return false;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		for (Item item : items) {
			Rect r = markerRect(item, mapView);
			if (r != null) {
				Drawable marker = item.marker != null ? item.marker : defaultMarker;
				canvas.save();
				canvas.translate(r.left - marker.getBounds().left, r.top - marker.getBounds().top);
				marker.draw(canvas);
				canvas.restore();
			}
		}
	}

	private Rect markerRect(Item item, MapView mapView) {
		if (item == null || item.getPoint() == null) {
			return null;
		}
		Drawable marker = item.marker != null ? item.marker : defaultMarker;
		if (marker == null) {
			return null;
		}
		Point p = mapView.getProjection().toPixels(item.getPoint(), null);
		int w = marker.getBounds().width();
		int h = marker.getBounds().height();
		return new Rect(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y + 1);
	}
}
