/*
 * Drives the 我的周边 screen under Robolectric against the test host, which is started before each
 * test and stopped after it. Each test opens the screen from slide-menu item 6. It then reads the
 * list through the NearbyListAdapter's rows, or works the views on screen: paging with load-more,
 * the distance and goods-type filters, refreshing the location, opening a row's details, and the
 * map screen with its markers, bubbles and place search. The helpers rows, products and text read
 * state straight from the activity, so assertions compare product names and texts rather than
 * views.
 */
package dordevia.huidian.activitys.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import dordevia.huidian.AppTestRunner;
import dordevia.huidian.Host;
import dordevia.huidian.MyApplication;
import dordevia.huidian.R;
import dordevia.huidian.activitys.buss.Maps;
import dordevia.huidian.activitys.buss.NearbyItemizedOverlay;
import dordevia.huidian.activitys.privilege.PrivilegeDetailsActivity;
import dordevia.huidian.adapter.NearbyListAdapter;
import dordevia.huidian.domain.NearbyDiscount;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class NearbyTest {

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	/** 我的周边, as the slide menu opens it. */
	private MainActivity open() throws Exception {
		// Host.startApp must run before Host.menu, and the cast holds only because menu item 6
		// leads to nearby.MainActivity.
		Host.startApp();
		Host.menu(6);
		return (MainActivity) Host.screen();
	}

	private static List<NearbyDiscount> rows(MainActivity nearby) {
		// Reads the adapter's list rather than child views, so the row count covers every loaded
		// page: 10 after opening, 14 after load-more.
		return ((NearbyListAdapter) nearby.getListAdapter()).getList();
	}

	private static List<String> products(MainActivity nearby) {
		List<String> names = new ArrayList<String>();
		for (NearbyDiscount d : rows(nearby)) {
			names.add(d.getProductName());
		}
		return names;
	}

	private static String text(MainActivity nearby, int id) {
		return ((TextView) nearby.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheOffersAroundMyPositionNearestFirstAndLoadsMore() throws Exception {
		MainActivity nearby = open();
		assertEquals("我的位置:天津市和平区南京路189号", text(nearby, R.id.location));
		List<NearbyDiscount> rows = rows(nearby);
		assertEquals(10, rows.size());
		assertEquals("换季服装7折券", rows.get(0).getProductName());
		assertEquals("衣尚时装", rows.get(0).getCompany().getCompanyName());
		assertEquals("432米", rows.get(0).getCompany().getDistanceFromUser());
		// Each distance, turned into metres by Maps.metres, must be no greater than the next one,
		// so "432米" on the first row means the nearest offer.
		for (int i = 1; i < rows.size(); i++) {
			assertTrue(Maps.metres(rows.get(i - 1).getCompany().getDistanceFromUser()) <= Maps.metres(rows.get(i).getCompany().getDistanceFromUser()));
		}
		TextView more = (TextView) nearby.findViewById(R.id.load_more_button);
		assertEquals("加载更多", more.getText().toString());
		// 服务器连不上时加载失败，可再点
		Host.stop();
		more.performClick();
		Host.settle();
		assertEquals("加载失败，点击重试", more.getText().toString());
		Host.start();

		more.performClick();
		Host.settle();
		// 5公里内共14条优惠(过期的不算)，第二页是后4条
		assertEquals(14, rows(nearby).size());
		// Putting the names in a HashSet checks that page two adds no duplicates: 10 + 4 rows must
		// give 14 distinct names.
		assertEquals(14, new java.util.HashSet<String>(products(nearby)).size());
		assertEquals("已全部加载", more.getText().toString());
		assertTrue(products(nearby).contains("中药足疗特色套餐"));
		// This offer must stay out of the list, in line with the count of 14 that leaves expired
		// offers out.
		assertTrue(!products(nearby).contains("春节观影套票"));
	}

	@Test
	public void theDistanceAndTheGoodsTypeNarrowTheList() throws Exception {
		MainActivity nearby = open();
		nearby.findViewById(R.id.distance_spinner).performClick();
		ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// The distance choices come in an AlertDialog. Item 0 is the 1公里 radius, which cuts the
		// list to five offers.
		choices.performItemClick(choices.getChildAt(0), 0, 0);
		Host.settle();
		assertEquals("1公里", text(nearby, R.id.distance_spinner));
		assertEquals(Arrays.asList("换季服装7折券", "海河火锅城8.8折优惠券", "工商银行信用卡刷卡8折", "欢唱3小时中包团购", "周末主题派对包房"), products(nearby));

		// 分类：美食 → 火锅
		View combo = nearby.findViewById(R.id.goodstype_spinner);
		combo.performClick();
		// The combo keeps its ExpandableListView in a field named listView, which is read by
		// reflection.
		ExpandableListView types = ReflectionHelpers.getField(combo, "listView");
		types.expandGroup(0);
		// With only group 0 expanded, flat position 0 is its header, 1 its first child and 2 its
		// second child, which is 火锅.
		types.performItemClick(null, 2, 0);
		Host.settle();
		assertEquals("火锅", text(nearby, R.id.goodstype_spinner));
		assertEquals(Arrays.asList("海河火锅城8.8折优惠券", "工商银行信用卡刷卡8折"), products(nearby));
	}

	@Test
	public void refreshLocatesAgainAndShowsNewOffers() throws Exception {
		MainActivity nearby = open();
		// A product for company 9 is added to the host data before the refresh, so only a fresh
		// query can show it. It must land second, right after the nearest offer.
		Host.server.data.getJSONArray("products").put(new JSONObject().put("id", "90").put("companyId", "9")
				.put("productName", "新品首发8折").put("type", "good").put("image", "p90"));
		nearby.findViewById(R.id.refresh).performClick();
		Host.settle();
		assertEquals("我的位置:天津市和平区南京路189号", text(nearby, R.id.location));
		assertEquals(Arrays.asList("换季服装7折券", "新品首发8折"), products(nearby).subList(0, 2));

		// 定位失败（回报的位置为null）
		nearby.findViewById(R.id.refresh).performClick();
		LocationClient client = ((MyApplication) RuntimeEnvironment.getApplication()).mLocationClient;
		// The listener list is copied first, so a listener that unregisters during its callback
		// cannot disturb the loop.
		for (BDLocationListener l : new ArrayList<BDLocationListener>(ReflectionHelpers.<List<BDLocationListener>>getField(client, "listeners"))) {
			l.onReceiveLocation(null);
		}
		assertEquals("加载失败,点击刷新重新加载.", text(nearby, R.id.location));
	}

	@Test
	public void aRowOpensTheOfferDetails() throws Exception {
		MainActivity nearby = open();
		NearbyDiscount first = rows(nearby).get(0);
		ListView list = nearby.getListView();
		// Clicking position 0 must pass that row's id to PrivilegeDetailsActivity as the "id"
		// extra.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Host.settle();
		assertTrue(Host.screen() instanceof PrivilegeDetailsActivity);
		assertEquals(first.getId(), Host.screen().getIntent().getStringExtra("id"));
	}

	@Test
	public void theMapShowsAMarkerPerOfferWhoseBubbleOpensTheDetails() throws Exception {
		MainActivity nearby = open();
		List<NearbyDiscount> rows = rows(nearby);
		nearby.findViewById(R.id.btnToMap).performClick();
		Host.settle();
		NearbyMapActivity mapScreen = (NearbyMapActivity) Host.screen();
		MapView map = (MapView) mapScreen.findViewById(R.id.mybmapsView);
		// There must be one marker per list row. The overlay is fetched from the MapView through
		// the Maps test helper.
		NearbyItemizedOverlay markers = Maps.overlay(map, NearbyItemizedOverlay.class);
		assertEquals(rows.size(), markers.size());

		Maps.tapMarker(map, Maps.items(markers).get(0));
		// The bubble is the parent of popButton, so its visibility and layout params stand for the
		// whole popup.
		View bubble = (View) mapScreen.findViewById(R.id.popButton).getParent();
		assertEquals(View.VISIBLE, bubble.getVisibility());
		assertEquals(rows.get(0).getProductName() + "\n" + rows.get(0).getCompany().getCompanyName(),
				((TextView) bubble.findViewById(R.id.popTitle)).getText().toString());
		// The bubble is pinned at the offer's latitude as gpsLat times 1E6 cut to an int, the
		// microdegree unit GeoPoint uses.
		assertEquals((int) (rows.get(0).getCompany().getGpsLat() * 1E6), ((MapView.LayoutParams) bubble.getLayoutParams()).point.getLatitudeE6());

		bubble.findViewById(R.id.popButton).performClick();
		Host.settle();
		assertTrue(Host.screen() instanceof PrivilegeDetailsActivity);
		assertEquals(rows.get(0).getId(), Host.screen().getIntent().getStringExtra("id"));
	}

	@Test
	public void theMapOpensBeforeTheFirstFix() throws Exception {
		MainActivity nearby = open();
		// 定位客户端已启动，还没有位置
		MyApplication.loc = null;
		nearby.findViewById(R.id.btnToMap).performClick();
		Host.settle();
		MapView map = (MapView) Host.screen().findViewById(R.id.mybmapsView);
		assertEquals(rows(nearby).size(), Maps.overlay(map, NearbyItemizedOverlay.class).size());
	}

	@Test
	public void theMapMenuFindsPlacesAroundThePressedPointAndLeadsToTheRoutePlanner() throws Exception {
		MainActivity nearby = open();
		nearby.findViewById(R.id.btnToMap).performClick();
		Host.settle();
		NearbyMapActivity mapScreen = (NearbyMapActivity) Host.screen();
		MapView map = (MapView) mapScreen.findViewById(R.id.mybmapsView);
		int offers = Maps.overlay(map, NearbyItemizedOverlay.class).size();

		// 在我的位置长按，选"停车场"：1公里内的两个停车场加在优惠标记之后
		Maps.searchAround(map, new GeoPoint(39125600, 117190300), "停车场");
		NearbyItemizedOverlay markers = Maps.overlay(map, NearbyItemizedOverlay.class);
		// Search results are appended after the offer markers, so the sublist from index offers
		// onward holds only the two car parks.
		assertEquals(Arrays.asList("南京路停车场", "滨江道地下停车场"), Maps.titles(markers).subList(offers, markers.size()));

		Maps.tapMarker(map, markers, "南京路停车场");
		View bubble = (View) mapScreen.findViewById(R.id.image_goto).getParent();
		assertEquals(View.VISIBLE, bubble.getVisibility());
		assertEquals("南京路停车场", ((TextView) bubble.findViewById(R.id.popTitle)).getText().toString());
		// The go-to button on a search result's bubble opens the route planner with the place as
		// the destination hint.
		bubble.findViewById(R.id.image_goto).performClick();
		Host.settle();
		dordevia.huidian.activitys.buss.MainActivity planner = (dordevia.huidian.activitys.buss.MainActivity) Host.screen();
		assertEquals("目标名称:南京路停车场", ((TextView) planner.findViewById(R.id.editText2)).getHint().toString());
		// Back from the planner must return to the very same nearby instance, not a new one.
		planner.findViewById(R.id.btnBack).performClick();
		Host.settle();
		assertEquals(nearby, Host.screen());
	}
}
