/*
 * Tests the member-card list ShangXunActivity, reached through menu 1. It covers ten cards per
 * page with load more, the district and category pickers, refresh keeping the choice, switching
 * the city to Beijing, the ad banner opening a web page, reuse of the screen across menu switches,
 * and back opening the menu. pick() taps a child in the latest popup's expandable list by turning
 * a group and child index into a flat position. titles() renders every adapter row to collect the
 * card titles. The text overloads read a TextView either from an activity or from a row view.
 */
package dordevia.huidian.activitys.privilege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.yh78.membercard.VipCardDetailsActivity;

import dordevia.huidian.Flipper.DesktopActivity;
import dordevia.huidian.AppTestRunner;
import dordevia.huidian.Host;
import dordevia.huidian.R;
import dordevia.huidian.activitys.common.WebViewActivity;
import dordevia.huidian.activitys.user.UserSteps;
import dordevia.huidian.widget.ComboCbdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** 菜单“会员卡”：所选城市、商圈、分类的会员卡，每次十张，加载更多、刷新、广告条，点一行看卡，返回打开菜单 */
@RunWith(AppTestRunner.class)
public class ShangXunActivityTest {

	private ShangXunActivity screen;

	@Before
	public void setUp() throws Exception {
		Host.start();
		Host.startApp();
		Host.menu(1);
		screen = (ShangXunActivity) Host.screen();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	@Test
	public void listsTheCitysCardsTenAtATimeAndARowOpensTheCard() {
		assertEquals("会员卡 - 天津", text(screen, R.id.title_text));
		assertEquals(10, screen.getListAdapter().getCount());
		View row = screen.getListAdapter().getView(0, null, screen.getListView());
		assertEquals("海河火锅城会员卡", text(row, R.id.text_vipcard_item_top));
		assertEquals("持卡就餐享9折，生日当月赠送羊肉一份。", text(row, R.id.text_vipcard_item_center));
		assertEquals("天津市和平区滨江道180号", text(row, R.id.text_vipcard_item_buttom));
		assertEquals("加载更多", text(screen, R.id.load_more_button));
		// 另一界面通知刷新列表
		ShangXunActivity.handler.sendEmptyMessage(0);
		Host.settle();
		// The refresh message reloads the first page, so the count stays at 10.
		assertEquals(10, screen.getListAdapter().getCount());

		screen.findViewById(R.id.load_more_button).performClick();
		// 下一页回来前列表两次滑到底停住：同一页只请求一次
		ShangXunActivity1Test.restAtBottom(screen.getListView());
		// Two simulated stops at the bottom before the page arrives. Tianjin has 12 cards, so 12 =
		// 10 + 2 shows page two was appended once.
		ShangXunActivity1Test.restAtBottom(screen.getListView());
		Host.settle();
		// 天津的12张卡：北京的卡和停发的卡不在其中
		assertEquals(12, screen.getListAdapter().getCount());
		assertEquals("海河火锅城金卡", titles().get(11));
		// Once every card is loaded, the footer label changes from 加载更多 to 已全部加载.
		assertEquals("已全部加载", text(screen, R.id.load_more_button));

		ListView list = screen.getListView();
		// Position 1 is the second row, so the card screen shows that row's card.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Host.settle();
		VipCardDetailsActivity details = (VipCardDetailsActivity) Host.screen();
		assertEquals("意客西餐厅会员卡", text(details, R.id.text_vipcard_name));
	}

	@Test
	public void thePickersFilterAndRefreshKeepsTheChoice() {
		// 商圈：南开区 → 鞍山西道
		screen.findViewById(R.id.cbd_spinner).performClick();
		// Group 1, child 1, because child 0 in each group is 全部.
		pick(1, 1);
		assertEquals("鞍山西道", text(screen, R.id.cbd_spinner));
		assertEquals(List.of("海河火锅城会员卡", "蜀香川菜馆会员卡", "靓丽美发沙龙会员卡", "海河火锅城金卡"), titles());
		// 分类：美食 → 火锅
		screen.findViewById(R.id.goodstype_spinner).performClick();
		pick(0, 1);
		// The category filter applies on top of the district, which leaves only the hotpot
		// restaurant's two cards.
		assertEquals(List.of("海河火锅城会员卡", "海河火锅城金卡"), titles());
		assertEquals("已全部加载", text(screen, R.id.load_more_button));

		screen.findViewById(R.id.refresh).performClick();
		Host.settle();
		// Refresh reloads with both picks kept, so the list is unchanged.
		assertEquals(List.of("海河火锅城会员卡", "海河火锅城金卡"), titles());
	}

	@Test
	public void afterSwitchingToBeijingTheListShowsBeijingsTitlePickerAndCards() {
		Host.menu(11);
		ListView cities = (ListView) UserSteps.tap(R.id.moreSettingItemChangeCity).findViewById(R.id.cityView1);
		// The first tap opens the first province group, and the second picks the first city in it.
		cities.performItemClick(cities.getChildAt(0), 0, 0); // 直辖市
		Host.settle();
		cities.performItemClick(cities.getChildAt(0), 0, 0); // 北京
		Host.settle();
		UserSteps.tap(R.id.btnSelected);
		Host.menu(1);
		screen = (ShangXunActivity) Host.screen();
		assertEquals("会员卡 - 北京", text(screen, R.id.title_text));
		assertEquals(List.of("巴蜀小馆会员卡"), titles());
		// The district picker is rebuilt for Beijing, so its first group changes with the city.
		assertEquals("朝阳区", ((ComboCbdView) screen.findViewById(R.id.cbd_spinner)).getCbdAdapter().getGroup(0).getName());
	}

	@Test
	public void theAdBannerShowsAnAdAndOpensItsPage() {
		View ad = screen.findViewById(R.id.adView);
		assertEquals(View.VISIBLE, ad.getVisibility());
		ad.findViewById(R.id.imgAdView).performClick();
		Host.settle();
		WebViewActivity web = (WebViewActivity) Host.screen();
		// The web screen loads the ad's own URL.
		assertEquals("http://localhost:18080/images/ad1.png", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

		web.findViewById(R.id.btnBack).performClick();
		Host.settle();
		assertTrue(Host.screen() == screen);
	}

	@Test
	public void theMenuReusesTheScreenAndItsBannerShowsOnTheNextVisit() {
		Host.menu(0);
		Host.menu(1);
		// Switching away and back returns the same screen instance, with its banner still showing.
		assertTrue(Host.screen() == screen);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.adView).getVisibility());
	}

	@Test
	public void backOpensTheMenu() {
		// 画一帧，切换界面的滑动动画走完
		View decor = Host.desktop().getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		screen.findViewById(R.id.btnBack).performClick();
		// After back is pressed, the desktop root's screen state reads 1, which is how this test
		// checks that the menu is open.
		assertEquals(1, DesktopActivity.root.getScreenState());
	}

	/** 在最近弹出的选择框里点第 group 组的第 child 个子项（0 是“全部”） */
	private void pick(int group, int child) {
		ExpandableListView list = (ExpandableListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(android.R.id.list);
		// The group is expanded first, so its child has a flat position to convert to.
		list.expandGroup(group);
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		// A freshly built row view is passed as the clicked view, as a real tap would supply one.
		list.performItemClick(list.getAdapter().getView(flat, null, list), flat, 0);
		Host.settle();
	}

	private List<String> titles() {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < screen.getListAdapter().getCount(); i++) {
			// A null convertView makes each row render anew, so every title is read from the
			// adapter's current data.
			out.add(text(screen.getListAdapter().getView(i, null, screen.getListView()), R.id.text_vipcard_item_top));
		}
		return out;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
