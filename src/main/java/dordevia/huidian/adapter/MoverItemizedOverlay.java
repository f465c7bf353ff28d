/*
 * Baidu map overlay holding one draggable marker. A press inside the marker's drawn bounds picks
 * it up, the separate dragImage view follows the finger as it moves, and the release drops a new
 * item that getLastPoint then reports. populate() is called after every change to items so the
 * overlay redraws the current list.
 */
package dordevia.huidian.adapter;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 可拖动的标记：按住标记拖动时隐藏标记、显示dragImage跟随手指，松开后标记落在新位置
 */
public class MoverItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	private List<OverlayItem> items = new ArrayList<OverlayItem>();
	private Drawable marker;
	private ImageView dragImage;
	// 正在拖动的标记
	private OverlayItem inDrag;
	// 按下点相对标记定位点(底边中点)的偏移
	private int xDragOffset;
	private int yDragOffset;
	// 标记最后所在的位置
	private GeoPoint lastPoint;

	public MoverItemizedOverlay(Drawable marker, GeoPoint start, ImageView dragImage) {
		super(marker);
		this.marker = marker;
		this.dragImage = dragImage;
		lastPoint = start;
		items.add(new OverlayItem(start, "", ""));
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	}

	public GeoPoint getLastPoint() {
		return lastPoint;
	}

	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int action = event.getAction();

		// A drag starts only when none is active and the marker is still in the list.
		if (action == MotionEvent.ACTION_DOWN && inDrag == null && !items.isEmpty()) {
			OverlayItem item = items.get(0);
			Point p = mapView.getProjection().toPixels(item.getPoint(), null);
			Rect bounds = marker.getBounds();
			// 标记画在定位点上方，底边中点对准定位点
			Rect hit = new Rect(p.x - bounds.width() / 2, p.y - bounds.height(),
					p.x + bounds.width() / 2, p.y + 1);
			// Hit box example: a 40x60 marker anchored at pixel (200,300) accepts touches with x
			// from 180 to 219 and y from 240 to 300.
			if (hit.contains(x, y)) {
				inDrag = item;
				// The marker is taken out while dragging, so only dragImage shows under the
				// finger.
				items.remove(item);
				populate();
				// The offsets keep the grab point under the finger, so the marker does not jump
				// when the drag starts.
				xDragOffset = x - p.x;
				yDragOffset = y - p.y;
				setDragImagePosition(mapView, x, y);
				dragImage.setVisibility(View.VISIBLE);
				mapView.invalidate();
				return true;
			}
		} else if (action == MotionEvent.ACTION_MOVE && inDrag != null) {
			setDragImagePosition(mapView, x, y);
			return true;
		} else if (action == MotionEvent.ACTION_UP && inDrag != null) {
			dragImage.setVisibility(View.GONE);
			// Subtracting the offsets turns the finger position back into the marker's anchor
			// before the pixels are converted to a map point.
			lastPoint = mapView.getProjection().fromPixels(x - xDragOffset, y - yDragOffset);
			items.add(new OverlayItem(lastPoint, inDrag.getTitle(), inDrag.getSnippet()));
			populate();
			inDrag = null;
			mapView.invalidate();
			return true;
		}
		// Returning false lets the map handle touches that are not part of a drag, such as
		// panning.
		return false;
	}

	/**
	 * dragImage与地图在同一父布局中，按标记的大小把它的底边中点放在手指减去偏移处
	 */
	private void setDragImagePosition(MapView mapView, int x, int y) {
		Rect bounds = marker.getBounds();
		dragImage.setX(mapView.getLeft() + x - xDragOffset - bounds.width() / 2);
		dragImage.setY(mapView.getTop() + y - yDragOffset - bounds.height());
	}
}
