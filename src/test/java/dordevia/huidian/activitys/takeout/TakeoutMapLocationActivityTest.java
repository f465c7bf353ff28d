/*
 * Checks the map page for choosing a delivery location, reached from the list's change-location
 * button through openMap. Searching a place and tapping its marker shows a popup with the name.
 * Confirming returns to the list with that place's address and the restaurants that deliver there.
 * Confirming without a pick shows a toast and keeps the located address and list.
 */
package dordevia.huidian.activitys.takeout;

import static dordevia.huidian.activitys.takeout.TakeoutSteps.tap;
import static dordevia.huidian.activitys.takeout.TakeoutSteps.text;
import static dordevia.huidian.activitys.takeout.TakeoutSteps.texts;
import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import dordevia.huidian.AppTestRunner;
import dordevia.huidian.Host;
import dordevia.huidian.R;
import dordevia.huidian.widget.MyMapView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class TakeoutMapLocationActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	private TakeoutMapLocationActivity openMap() throws Exception {
		tap(TakeoutSteps.openList().findViewById(R.id.seekTakeout_changeMylocation));
		return (TakeoutMapLocationActivity) Host.screen();
	}

	@Test
	public void searchedPlacePickedAndConfirmedReloadsTheListAroundIt() throws Exception {
		TakeoutMapLocationActivity map = openMap();
		((EditText) map.findViewById(R.id.edit_map_takeout)).setText("南开大学");
		tap(map.findViewById(R.id.btn_map_takeout));
		// 点地图上南开大学的标记（stubs/places.json 中的坐标）
		MyMapView mapView = (MyMapView) map.findViewById(R.id.takeout_mapView);
		// The map's own projection turns the point into screen pixels, so the tap lands where the
		// marker is drawn.
		Point p = mapView.getProjection().toPixels(new GeoPoint(39102900, 117172000), null);
		long down = SystemClock.uptimeMillis();
		// The tap is a down and an up 50 ms apart at the same spot, one pixel above the projected
		// point.
		mapView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, p.x, p.y - 1, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, p.x, p.y - 1, 0));
		Host.settle();
		View pop = mapView.findViewById(R.id.popTitle);
		assertEquals("南开大学", text(map, R.id.popTitle));
		// The popup's title view sits inside a parent that must be visible.
		assertEquals(View.VISIBLE, ((View) pop.getParent()).getVisibility());

		tap(map.findViewById(R.id.takeout_map_confirm_btn));
		TakeoutMainActivity main = (TakeoutMainActivity) Host.screen();
		// The list now shows the picked place's address and the two restaurants that did not
		// deliver to the default position.
		assertEquals("南开区卫津路94号", text(main, R.id.seekTakeout_myLocation));
		ListView list = (ListView) main.findViewById(R.id.mainlist);
		assertEquals(Arrays.asList("卫津路寿司", "天大面馆"), texts(list, R.id.company_name));
	}

	@Test
	public void confirmWithoutAPickKeepsTheLocatedPosition() throws Exception {
		// Nothing is searched or picked before confirming.
		tap(openMap().findViewById(R.id.takeout_map_confirm_btn));
		assertEquals("您没有选择位置，将默认为您设置为地图中蓝色亮点的位置", ShadowToast.getTextOfLatestToast());
		TakeoutMainActivity main = (TakeoutMainActivity) Host.screen();
		assertEquals("天津市和平区南京路189号", text(main, R.id.seekTakeout_myLocation));
		// The list keeps the three restaurants around the located position.
		assertEquals(3, ((ListView) main.findViewById(R.id.mainlist)).getChildCount());
	}
}
