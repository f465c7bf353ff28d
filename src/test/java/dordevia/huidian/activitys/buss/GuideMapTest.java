/*
 * Tests 导航, the guide map opened from slide-menu item 3. The tests cover its offer markers and
 * bubble, place and address search, the city picker, the route planner reached from a marker, and
 * the long-press PopMenu. markers() finds the last NearbyItemizedOverlay on the map, and offers()
 * reads its ndList field to get the names of the offers that lead the items. Maps supplies item
 * titles, taps and long-presses. A search is done by setting the address box and clicking the
 * search button, and every test calls Host.startApp() before open().
 */
package dordevia.huidian.activitys.buss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import dordevia.huidian.Flipper.DesktopActivity;
import dordevia.huidian.Flipper.FlipperView;
import dordevia.huidian.AppTestRunner;
import dordevia.huidian.Host;
import dordevia.huidian.R;
import dordevia.huidian.activitys.privilege.PrivilegeDetailsActivity;
import dordevia.huidian.domain.NearbyDiscount;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class GuideMapTest {

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	/** 导航, as the slide menu opens it. */
	static GuideMapActivity open() throws Exception {
		// Tests call open() again to re-enter the screen, each time taking whatever Host.screen()
		// holds after the menu tap.
		Host.menu(3);
		return (GuideMapActivity) Host.screen();
	}

	static MapView map(GuideMapActivity guide) {
		return (MapView) guide.findViewById(R.id.mybmapsView);
	}

	static NearbyItemizedOverlay markers(GuideMapActivity guide) {
		return Maps.overlay(map(guide), NearbyItemizedOverlay.class);
	}

	/** Types a place into the search box and searches. */
	static void search(GuideMapActivity guide, String text) {
		((TextView) guide.findViewById(R.id.edit_guide_address)).setText(text);
		guide.findViewById(R.id.btn_guide_search).performClick();
		Host.settle();
	}

	/** The offers that the markers show, in order (the plain markers follow them). */
	static List<String> offers(GuideMapActivity guide) {
		List<String> names = new ArrayList<String>();
		// ndList holds one NearbyDiscount per offer marker, and the markers after them are places
		// found by search. offers().size() is therefore the index where the place titles begin.
		List<NearbyDiscount> discounts = ReflectionHelpers.getField(markers(guide), "ndList");
		for (NearbyDiscount d : discounts) {
			names.add(d.getCompany().getCompanyName());
		}
		return names;
	}

	static List<String> history(AutoCompleteTextView box) {
		List<String> entries = new ArrayList<String>();
		ListAdapter adapter = box.getAdapter();
		// A null adapter, as before any history exists, yields an empty list.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			entries.add((String) adapter.getItem(i));
		}
		return entries;
	}

	@Test
	public void showsTheOffersWhoseBubbleOpensTheDetailsAndBackOpensTheMenu() throws Exception {
		Host.startApp();
		GuideMapActivity guide = open();
		assertEquals("天津", ((TextView) guide.findViewById(R.id.edit_guide_city)).getText().toString());
		// With the default city 天津, the overlay starts with 10 markers.
		assertEquals(10, markers(guide).size());
		Maps.tapMarker(map(guide), Maps.items(markers(guide)).get(0));
		// The bubble is the parent of popButton. For the first marker, its title shows the
		// discount above the company name.
		View bubble = (View) guide.findViewById(R.id.popButton).getParent();
		assertEquals(View.VISIBLE, bubble.getVisibility());
		assertEquals("换季服装7折券\n衣尚时装", ((TextView) bubble.findViewById(R.id.popTitle)).getText().toString());
		bubble.findViewById(R.id.popButton).performClick();
		Host.settle();
		assertTrue(Host.screen() instanceof PrivilegeDetailsActivity);
		// The details screen receives the offer id 13 and index_jump 3.
		assertEquals("13", Host.screen().getIntent().getStringExtra("id"));
		assertEquals(3, Host.screen().getIntent().getIntExtra("index_jump", 0));

		guide = open();
		// 屏幕画出一帧，菜单收起的滑动才算结束
		View decor = Host.desktop().getWindow().getDecorView();
		// The bitmap takes the decor view's size, so the view must already be laid out, because
		// Bitmap.createBitmap rejects a zero width or height.
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		guide.findViewById(R.id.btnBack).performClick();
		Host.settle();
		// btnBack opens the slide menu rather than closing the screen, while the Back key asks
		// whether to quit.
		assertEquals(FlipperView.SCREEN_STATE_OPEN, DesktopActivity.root.getScreenState());
		guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.settle();
		assertEquals("亲，要退出惠点了吗？", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void searchesAPlaceOrAnAddressShowsTheOffersAroundItAndKeepsTheHistory() throws Exception {
		Host.startApp();
		GuideMapActivity guide = open();
		search(guide, "水上公园");
		List<String> titles = Maps.titles(markers(guide));
		int offers = offers(guide).size();
		// Place titles follow the offers, so subList(offers, size) keeps only the two found
		// places.
		assertEquals(Arrays.asList("水上公园", "水上公园公交车站"), titles.subList(offers, titles.size()));
		// 水上公园旁最近的是康舒足道
		assertEquals("康舒足道", offers(guide).get(0));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The map centres on the found place, at latitude 39.093000 expressed in microdegrees.
		assertEquals(39093000, ((GeoPoint) ReflectionHelpers.getField(map(guide), "center")).getLatitudeE6());

		// 以"号"结尾的按地址解析，只标出这一个地点
		search(guide, "卫津路92号");
		titles = Maps.titles(markers(guide));
		assertEquals("天津市南开区卫津路92号", titles.get(titles.size() - 1));
		// An address search marks exactly one place, so the titles hold the offers plus one.
		assertEquals(offers(guide).size() + 1, titles.size());
		assertEquals("靓丽美发沙龙", offers(guide).get(0));

		AutoCompleteTextView box = (AutoCompleteTextView) guide.findViewById(R.id.edit_guide_address);
		// The newest search comes first in the history.
		assertEquals(Arrays.asList("卫津路92号", "水上公园"), history(box));
		// 下次进来时从文件读回历史
		guide = open();
		assertEquals(Arrays.asList("卫津路92号", "水上公园"), history((AutoCompleteTextView) guide.findViewById(R.id.edit_guide_address)));
	}

	@Test
	public void thePickedCityIsWhereTheSearchLooks() throws Exception {
		Host.startApp();
		GuideMapActivity guide = open();
		search(guide, "天安门");
		// Searching 天安门 while the city is 天津 only gives a toast saying results exist in 北京, and
		// the loading dialog must be closed.
		assertEquals("在北京,找到结果", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		guide.findViewById(R.id.edit_guide_city).performClick();
		Host.settle();
		CityListAcitvity2 cities = (CityListAcitvity2) Host.screen();
		ListView cityView = (ListView) cities.findViewById(R.id.cityView1);
		// Row 0 is clicked twice, with a settle in between, and only after that must btnSelected
		// be visible.
		cityView.performItemClick(cityView.getChildAt(0), 0, 0);
		Host.settle();
		cityView.performItemClick(cityView.getChildAt(0), 0, 0);
		Host.settle();
		assertEquals(View.VISIBLE, cities.findViewById(R.id.btnSelected).getVisibility());
		cities.findViewById(R.id.btnSelected).performClick();
		Host.settle();

		guide = (GuideMapActivity) Host.screen();
		assertEquals("北京", ((TextView) guide.findViewById(R.id.edit_guide_city)).getText().toString());
		// After returning with 北京 picked, the map again shows 10 offers.
		assertEquals(10, offers(guide).size());
		search(guide, "天安门");
		List<String> titles = Maps.titles(markers(guide));
		assertEquals("天安门", titles.get(titles.size() - 1));
		// The same search now centres the map on 天安门, at latitude 39.908700.
		assertEquals(39908700, ((GeoPoint) ReflectionHelpers.getField(map(guide), "center")).getLatitudeE6());
	}

	@Test
	public void aPlaceBubbleAndTheRouteChoiceOpenTheRoutePlanner() throws Exception {
		Host.startApp();
		GuideMapActivity guide = open();
		search(guide, "天津站");
		// The marker is found by its title, and tapMarker fails with the list of titles if no
		// marker matches.
		Maps.tapMarker(map(guide), markers(guide), "天津站公交车站");
		View bubble = (View) guide.findViewById(R.id.image_goto).getParent();
		assertEquals(View.VISIBLE, bubble.getVisibility());
		assertEquals("天津站公交车站", ((TextView) bubble.findViewById(R.id.popTitle)).getText().toString());

		bubble.findViewById(R.id.image_goto).performClick();
		Host.settle();
		MainActivity planner = (MainActivity) Host.screen();
		// The planner starts from the user's address, and its destination hint is the tapped
		// place. Two bus routes are listed.
		assertEquals("天津市和平区南京路189号", ((TextView) planner.findViewById(R.id.editText1)).getText().toString());
		assertEquals("天津站公交车站", ((TextView) planner.findViewById(R.id.editText2)).getHint().toString());
		ListView rows = (ListView) planner.findViewById(R.id.routeSearchInfoList);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("8路(南京路公交车站-天津站公交车站)\n", ((TextView) rows.getChildAt(0).findViewById(R.id.routePathInfo)).getText().toString());
		assertEquals("距离：2.16，大约需要10分钟", ((TextView) rows.getChildAt(0).findViewById(R.id.routeCostInfo)).getText().toString());

		// 返回地图：选的地点和搜到的地点都还在；点选地点后从"选择路线"选驾车
		planner.findViewById(R.id.btnBack).performClick();
		Host.settle();
		guide = (GuideMapActivity) Host.screen();
		assertEquals("天津站公交车站", ((TextView) guide.findViewById(R.id.edit_guide_address)).getText().toString());
		Maps.tapMarker(map(guide), markers(guide), "天津站公交车站");
		guide.findViewById(R.id.btn_guide).performClick();
		Dialog choice = ShadowDialog.getLatestDialog();
		// layout_award_center in the choice dialog selects driving. The dialog must close, and one
		// driving row replaces the bus routes.
		choice.findViewById(R.id.layout_award_center).performClick();
		Host.settle();
		assertFalse(choice.isShowing());
		planner = (MainActivity) Host.screen();
		rows = (ListView) planner.findViewById(R.id.routeSearchInfoList);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("从津汇广场出发，向东北行驶2778米\n到达天津站公交车站\n", ((TextView) rows.getChildAt(0).findViewById(R.id.routePathInfo)).getText().toString());
		assertEquals("距离：2.78公里，大约需要4分钟", ((TextView) rows.getChildAt(0).findViewById(R.id.routeCostInfo)).getText().toString());
	}

	@Test
	public void thePopMenuFindsPlacesAroundThePressedPoint() throws Exception {
		Host.startApp();
		GuideMapActivity guide = open();
		// The marker count taken before the long-press marks where the PopMenu search results will
		// begin.
		int offers = markers(guide).size();
		Maps.searchAround(map(guide), new GeoPoint(39125600, 117190300), "地铁");
		List<String> titles = Maps.titles(markers(guide));
		assertEquals(Arrays.asList("营口道地铁站", "金街地铁站"), titles.subList(offers, titles.size()));
		// 菜单的按钮停在飞出动画结束的地方：离中心三分之二半径(130)
		Point centre = null, subway = null;
		for (int i = 0; i < map(guide).getChildCount(); i++) {
			View child = map(guide).getChildAt(i);
			if (child.findViewById(R.id.main) != null) {
				centre = map(guide).getProjection().toPixels(((MapView.LayoutParams) child.getLayoutParams()).point, null);
			} else if (child.findViewById(R.id.tv2) != null) {
				subway = map(guide).getProjection().toPixels(((MapView.LayoutParams) child.getLayoutParams()).point, null);
			}
		}
		// The pixel distance from the menu centre to the 地铁 button must be 87 within 2, which is
		// about two thirds of 130.
		assertEquals(87, Math.hypot(subway.x - centre.x, subway.y - centre.y), 2);

		// 搜索框是空的：路线页不自动查询，也不留着加载框
		Maps.tapMarker(map(guide), markers(guide), "金街地铁站");
		guide.findViewById(R.id.image_goto).performClick();
		Host.settle();
		MainActivity planner = (MainActivity) Host.screen();
		assertEquals("请输入地址或名称", ((TextView) planner.findViewById(R.id.editText2)).getHint().toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
