package dordevia.huidian.activitys.buss;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import dordevia.huidian.Host;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * What a finger does on the map screens (tap a marker, long-press for the menu, drag), and what
 * their overlays hold.
 */
public class Maps {

	/** The last overlay of a type on the map, or null. */
	public static <T extends Overlay> T overlay(MapView map, Class<T> type) {
		T found = null;
		for (Overlay o : map.getOverlays()) {
			if (type.isInstance(o)) {
				found = type.cast(o);
			}
		}
		return found;
	}

	/** The items of an itemized overlay, in order. */
	public static List<OverlayItem> items(ItemizedOverlay<?> overlay) {
		List<OverlayItem> items = new ArrayList<OverlayItem>();
		for (int i = 0; i < overlay.size(); i++) {
			items.add((OverlayItem) ReflectionHelpers.callInstanceMethod(overlay, "createItem", ClassParameter.from(int.class, i)));
		}
		return items;
	}

	/** The titles of the items. */
	public static List<String> titles(ItemizedOverlay<?> overlay) {
		List<String> titles = new ArrayList<String>();
		for (OverlayItem item : items(overlay)) {
			titles.add(item.getTitle());
		}
		return titles;
	}

	/** Taps the marker of an item (drawn just above its point). */
	public static void tapMarker(MapView map, OverlayItem item) {
		Point p = map.getProjection().toPixels(item.getPoint(), null);
		long t = SystemClock.uptimeMillis();
		touch(map, MotionEvent.ACTION_DOWN, p.x, p.y - 4, t, t);
		touch(map, MotionEvent.ACTION_UP, p.x, p.y - 4, t, t + 50);
		Host.settle();
	}

	/** Taps the first marker whose title is this. */
	public static void tapMarker(MapView map, ItemizedOverlay<?> overlay, String title) {
		for (OverlayItem item : items(overlay)) {
			if (title.equals(item.getTitle())) {
				tapMarker(map, item);
				return;
			}
		}
		throw new AssertionError("no marker " + title + " in " + titles(overlay));
	}

	/** Presses the map long at a point, which opens the PopMenu there, and lets its buttons fly out. */
	public static void longPress(MapView map, GeoPoint at) {
		Point p = map.getProjection().toPixels(at, null);
		long t = SystemClock.uptimeMillis();
		touch(map, MotionEvent.ACTION_DOWN, p.x, p.y, t, t);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		touch(map, MotionEvent.ACTION_UP, p.x, p.y, t, SystemClock.uptimeMillis());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Host.settle();
	}

	/** Long-presses at a point and taps the PopMenu button labelled with the keyword. */
	public static void searchAround(MapView map, GeoPoint at, String keyword) {
		longPress(map, at);
		for (int i = 0; i < map.getChildCount(); i++) {
			View child = map.getChildAt(i);
			if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() == 2
					&& ((ViewGroup) child).getChildAt(1) instanceof TextView
					&& keyword.equals(((TextView) ((ViewGroup) child).getChildAt(1)).getText().toString())) {
				((ViewGroup) child).getChildAt(0).performClick();
				Host.settle();
				return;
			}
		}
		throw new AssertionError("no PopMenu button " + keyword);
	}

	/** Drags with one finger from a pixel to another. */
	public static void drag(View v, int fromX, int fromY, int toX, int toY) {
		long t = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, fromX, fromY, t, t);
		touch(v, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, t, t + 100);
		touch(v, MotionEvent.ACTION_MOVE, toX, toY, t, t + 200);
		touch(v, MotionEvent.ACTION_UP, toX, toY, t, t + 300);
		Host.settle();
	}

	static void touch(View v, int action, float x, float y, long down, long time) {
		MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Metres of a distance text such as "432米" or "1.2公里". */
	public static double metres(String text) {
		return text.endsWith("公里") ? Double.parseDouble(text.substring(0, text.length() - 2)) * 1000
				: Double.parseDouble(text.substring(0, text.length() - 1));
	}
}
