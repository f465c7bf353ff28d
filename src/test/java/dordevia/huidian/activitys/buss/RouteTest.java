/*
 * Tests the route planner reached from the guide map and the route map that a result row opens.
 * planner() starts the app, searches 天津站 on the guide map, taps the bus-stop marker and its go
 * button, and returns the planner that is then on screen. The tests type a start and an end,
 * switch between the walk, car and bus tabs, and read the result rows. openRow opens a row's
 * BusinessMapRouteActivity. Its map overlays are read by reflection to get the transit plan or
 * driving route drawn and the offers plotted along it.
 */
package dordevia.huidian.activitys.buss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import dordevia.huidian.AppTestRunner;
import dordevia.huidian.Host;
import dordevia.huidian.R;
import dordevia.huidian.activitys.privilege.PrivilegeDetailsActivity;
import dordevia.huidian.domain.NearbyDiscount;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class RouteTest {

	@Before
	public void setUp() throws Exception {
		// Only the server is started here. Each test starts the app itself through planner().
		Host.start();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	/** The route planner as the guide map opens it: search 天津站, tap the bus stop, tap go. */
	private static MainActivity planner() throws Exception {
		Host.startApp();
		GuideMapActivity guide = GuideMapTest.open();
		GuideMapTest.search(guide, "天津站");
		Maps.tapMarker(GuideMapTest.map(guide), GuideMapTest.markers(guide), "天津站公交车站");
		guide.findViewById(R.id.image_goto).performClick();
		Host.settle();
		return (MainActivity) Host.screen();
	}

	private static ListView rows(MainActivity planner) {
		return (ListView) planner.findViewById(R.id.routeSearchInfoList);
	}

	private static String row(MainActivity planner, int i, int id) {
		// Reads a laid-out child of the list, so it works only for rows the ListView has already
		// created.
		return ((TextView) rows(planner).getChildAt(i).findViewById(id)).getText().toString();
	}

	private static void tab(MainActivity planner, int id) {
		planner.findViewById(id).performClick();
		Host.settle();
	}

	private static BusinessMapRouteActivity openRow(MainActivity planner, int i) {
		rows(planner).performItemClick(rows(planner).getChildAt(i), i, i);
		Host.settle();
		return (BusinessMapRouteActivity) Host.screen();
	}

	private static MapView map(BusinessMapRouteActivity route) {
		return (MapView) route.findViewById(R.id.mybmapView);
	}

	private static List<String> offerIds(BusinessMapRouteActivity route) {
		List<String> ids = new ArrayList<String>();
		// ndList is read from the NearbyItemizedOverlay on the route map, so the ids come out in
		// the overlay's order.
		List<NearbyDiscount> discounts = ReflectionHelpers.getField(Maps.overlay(map(route), NearbyItemizedOverlay.class), "ndList");
		for (NearbyDiscount d : discounts) {
			ids.add(d.getId());
		}
		return ids;
	}

	@Test
	public void theTabsLookUpTheTypedStartAndEndAndKeepThemInTheHistory() throws Exception {
		MainActivity planner = planner();
		((TextView) planner.findViewById(R.id.editText1)).setText("南京路189号");
		((TextView) planner.findViewById(R.id.editText2)).setText("天津大学");

		tab(planner, R.id.walkTabImage);
		assertEquals(1, rows(planner).getAdapter().getCount());
		// The walk tab's single row describes the route from the typed start to 天津大学.
		assertEquals("从津汇广场出发，向西南步行2958米\n到达天津大学\n", row(planner, 0, R.id.routePathInfo));
		// The walking cost shows 2958 m as 2.96 with no unit, while the car tab below writes 公里.
		assertEquals("距离：2.96，大约需要35分钟", row(planner, 0, R.id.routeCostInfo));

		tab(planner, R.id.carTabImage);
		assertEquals("距离：3.45公里，大约需要5分钟", row(planner, 0, R.id.routeCostInfo));

		tab(planner, R.id.busTabImage);
		assertEquals("8路(南京路公交车站-天大公交车站)\n", row(planner, 0, R.id.routePathInfo));
		// After results arrive, the latest dialog is no longer showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// 历史与地图页共用，新的在前
		List<String> history = GuideMapTest.history((AutoCompleteTextView) planner.findViewById(R.id.editText2));
		// 天津站 is in the history from the guide-map search, behind the two places typed here.
		assertEquals(Arrays.asList("天津大学", "南京路189号", "天津站"), history);
	}

	@Test
	public void aStartFoundOnlyInAnotherCityIsReported() throws Exception {
		MainActivity planner = planner();
		// The row count before the failed search is kept so the test can show that the list is
		// left as it was.
		int shown = rows(planner).getAdapter().getCount();
		((TextView) planner.findViewById(R.id.editText1)).setText("天安门");
		((TextView) planner.findViewById(R.id.editText2)).setText("天津大学");
		tab(planner, R.id.busTabImage);
		assertEquals("暂时无导航信息...", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A start that cannot be found leaves the rows from the earlier search in place.
		assertEquals(shown, rows(planner).getAdapter().getCount());
	}

	@Test
	public void aRowDrawsItsRouteWithTheOffersAlongIt() throws Exception {
		MainActivity planner = planner();
		// 第二个方案：地铁3号线，在金街地铁站上车
		BusinessMapRouteActivity route = openRow(planner, 1);
		MKTransitRoutePlan plan = ReflectionHelpers.getField(Maps.overlay(map(route), TransitOverlay.class), "plan");
		assertEquals("地铁3号线", plan.getLine(0).getTitle());
		List<String> ids = offerIds(route);
		// The transit plan carries ten offers, the first with id "13".
		assertEquals(10, ids.size());
		assertEquals("13", ids.get(0));

		// 驾车：起点和终点两处的优惠，每个只标一次
		route.findViewById(R.id.btnBack).performClick();
		Host.settle();
		tab(planner, R.id.carTabImage);
		route = openRow(planner, 0);
		MKRoute drive = ReflectionHelpers.getField(Maps.overlay(map(route), RouteOverlay.class), "route");
		assertEquals(2778, drive.getDistance());
		ids = offerIds(route);
		// Equal sizes for the list and the set mean no offer id appears twice, even where the
		// start and end areas overlap.
		assertEquals(ids.size(), new HashSet<String>(ids).size());
		assertTrue(ids.size() > 10);
		// Only one NearbyItemizedOverlay is on the map.
		assertEquals(1, Collections.frequency(map(route).getOverlays(), Maps.overlay(map(route), NearbyItemizedOverlay.class)));

		// 路线类型按钮重新查路线
		route.findViewById(R.id.btnRouteByBus).performClick();
		Host.settle();
		// Switching to bus removes the driving overlay, and a transit plan with 8路 as its first
		// line is drawn.
		assertNull(Maps.overlay(map(route), RouteOverlay.class));
		assertEquals("8路", ((MKTransitRoutePlan) ReflectionHelpers.getField(Maps.overlay(map(route), TransitOverlay.class), "plan")).getLine(0).getTitle());

		// 优惠气泡进详情
		Maps.tapMarker(map(route), Maps.items(Maps.overlay(map(route), NearbyItemizedOverlay.class)).get(0));
		route.findViewById(R.id.popButton).performClick();
		Host.settle();
		assertTrue(Host.screen() instanceof PrivilegeDetailsActivity);
		assertEquals(ids.get(0), Host.screen().getIntent().getStringExtra("id"));
		assertEquals(4, Host.screen().getIntent().getIntExtra("index_jump", 0));
	}

	@Test
	public void aPlaceFoundAlongTheRouteGivesANewRouteAndBackReturnsToThePlanner() throws Exception {
		MainActivity planner = planner();
		BusinessMapRouteActivity route = openRow(planner, 0);
		route.findViewById(R.id.btnBack).performClick();
		Host.settle();
		// Back returns to the same planner instance, which still shows its two rows.
		assertEquals(planner, Host.screen());
		assertEquals(2, rows(planner).getAdapter().getCount());

		route = openRow(planner, 0);
		// The offer count is taken before the search, so the markers after that index are the
		// search results only.
		int offers = Maps.overlay(map(route), NearbyItemizedOverlay.class).size();
		// 起点(我的位置)附近找酒店
		Maps.searchAround(map(route), new GeoPoint(39125600, 117190300), "酒店");
		NearbyItemizedOverlay markers = Maps.overlay(map(route), NearbyItemizedOverlay.class);
		assertEquals(Arrays.asList("和平大酒店"), Maps.titles(markers).subList(offers, markers.size()));
		Maps.tapMarker(map(route), markers, "和平大酒店");
		View bubble = (View) route.findViewById(R.id.image_goto).getParent();
		assertEquals(View.VISIBLE, bubble.getVisibility());
		bubble.findViewById(R.id.image_goto).performClick();
		Host.settle();

		MainActivity next = (MainActivity) Host.screen();
		// Going from the bubble starts a new planner instead of reusing the first one.
		assertTrue(next != planner);
		assertEquals("目标名称:和平大酒店", ((TextView) next.findViewById(R.id.editText2)).getHint().toString());
		assertEquals(4, next.getIntent().getIntExtra("index_jump", 0));
		tab(next, R.id.carTabImage);
		// The driving row ends at the hotel the bubble named.
		assertTrue(row(next, 0, R.id.routePathInfo).endsWith("到达和平大酒店\n"));
	}
}
