/*
 * Tests the favourites tab of MainTabsActivity, with tab shadows from RealTabs. favouritesTab
 * launches the shell and selects tab 3. That tab runs an ActivityGroup registered as "favorite",
 * and screen reads whichever activity that group currently shows, so the tests follow the list, a
 * coupon's details and the login screen inside the one tab. The tests cover the listing and its
 * details, a reload set off by an order, a failed refresh once the server is stopped, and the
 * sign-in prompt when no one is signed in.
 */
package dordevia.huidian.activitys.favorite;

import static dordevia.huidian.activitys.favorite.FavoritesTest.signIn;
import static dordevia.huidian.activitys.favorite.FavoritesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import dordevia.huidian.AppTestRunner;
import dordevia.huidian.Host;
import dordevia.huidian.MainTabsActivity;
import dordevia.huidian.R;
import dordevia.huidian.activitys.user.LoginActivity;
import dordevia.huidian.common.NetworkUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The older tab shell's favourites tab: all favourites (AllFavoriteActivity) and one coupon (FavoriteDetailsActivity). */
@RunWith(AppTestRunner.class)
@Config(shadows = { RealTabs.Activity.class, RealTabs.Host.class, RealTabs.Spec.class })
public class AllFavoriteActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	@Test
	public void theTabListsAllFavouritesAndOpensOneCoupon() throws Exception {
		signIn();
		MainTabsActivity tabs = favouritesTab();
		AllFavoriteActivity all = (AllFavoriteActivity) screen(tabs);
		ListAdapter rows = all.getListAdapter();
		// The signed-in user has eight favourites.
		assertEquals(8, rows.getCount());
		View row = rows.getView(0, null, all.getListView());
		assertEquals("川菜9折券", text(row, R.id.list_item_productName));
		assertEquals("北京市朝阳区三里屯路19号", text(row, R.id.list_item_companyAddress));
		assertEquals("川菜", text(row, R.id.list_item_catalogName));
		assertEquals("2030年12月31日 23:59", text(row, R.id.list_item_endTimeFormat));
		// Row 0 is still valid, so it can be tapped.
		assertTrue(rows.isEnabled(0));
		// 已过期的不能点
		assertEquals("春节观影套票", text(rows.getView(7, null, all.getListView()), R.id.list_item_productName));
		// Row 7 has expired, and the adapter disables it.
		assertFalse(rows.isEnabled(7));
		assertEquals("收藏", tabTitle(tabs));

		// The tap replaces the list with FavoriteDetailsActivity inside the same tab group.
		all.getListView().performItemClick(null, 0, 0);
		Host.settle();
		Activity coupon = screen(tabs);
		assertEquals(FavoriteDetailsActivity.class, coupon.getClass());
		assertEquals("川菜9折券(9折)", text(coupon, R.id.txtProductName));
		assertEquals("贵宾账号:1", text(coupon, R.id.txtUserName));
		assertEquals("2030年12月31日 23:59", text(coupon, R.id.txtEndTime));
		assertEquals("巴蜀小馆", text(coupon, R.id.txtCompanyName));
		assertEquals("地铁10号线团结湖站", text(coupon, R.id.txtRoute));
		assertEquals("010-64161234", text(coupon, R.id.txtTel));
		assertEquals("无", text(coupon, R.id.txtRules));
		assertNotNull(((ImageView) coupon.findViewById(R.id.imgProduct)).getDrawable());
		coupon.findViewById(R.id.btnBack).performClick();
		Host.settle();
		// Back from the coupon returns the group to AllFavoriteActivity.
		assertEquals(AllFavoriteActivity.class, screen(tabs).getClass());

		// 连不上服务器：刷新说明失败，列表不变
		Host.stop();
		all = (AllFavoriteActivity) screen(tabs);
		all.findViewById(R.id.btnRefresh).performClick();
		Host.settle();
		assertEquals("刷新收藏数据失败!", ShadowToast.getTextOfLatestToast());
		// The failed refresh keeps the eight rows already loaded.
		assertEquals(8, all.getListAdapter().getCount());
	}

	@Test
	public void anOrderFlaggedByADetailScreenReloadsTheListAndItsTabTitle() throws Exception {
		signIn();
		MainTabsActivity tabs = favouritesTab();
		// 详情界面订购之后：服务端存下订单，收藏标记为重新加载，标签标题为"收藏(新)"
		NetworkUtil.get("jsonProduct!tryOrder.action", "token=3f6c2a9e51d84b7a&productId=5", tabs);
		MainActivity.AUTO_LOAD_DATA = true;
		((TextView) tabs.getTabWidget().getChildAt(3).findViewById(R.id.tab_textview_title)).setText("收藏(新)");
		// Leaving tab 3 and coming back is what makes the set flag trigger a reload.
		tabs.getTabHost().setCurrentTab(0);
		Host.settle();
		tabs.getTabHost().setCurrentTab(3);
		Host.settle();
		AllFavoriteActivity all = (AllFavoriteActivity) screen(tabs);
		// After the reload the new favourite is first, making nine rows.
		assertEquals(9, all.getListAdapter().getCount());
		assertEquals("招商银行信用卡9折", text(all.getListAdapter().getView(0, null, all.getListView()), R.id.list_item_productName));
		// The reload puts the plain title back in place of 收藏(新).
		assertEquals("收藏", tabTitle(tabs));
	}

	@Test
	public void withoutATokenTheTabOffersToSignIn() throws Exception {
		// No signIn here, so the tab finds no token and asks the user to sign in.
		MainTabsActivity tabs = favouritesTab();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("亲,您还没有登录,点击登录或注册?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
		Activity login = screen(tabs);
		assertEquals(LoginActivity.class, login.getClass());
		// The login screen is opened inside the tab with EXTRA_LOGIN_ISBACK set.
		assertTrue(login.getIntent().getBooleanExtra("EXTRA_LOGIN_ISBACK", false));
	}

	/** Launches the tab shell and picks its favourites tab, as a user does. */
	static MainTabsActivity favouritesTab() throws Exception {
		MainTabsActivity tabs = (MainTabsActivity) Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainTabsActivity.class));
		// Tab index 3 is favourites, and tabTitle reads the same index.
		tabs.getTabHost().setCurrentTab(3);
		Host.settle();
		return tabs;
	}

	/** The screen the favourites tab's group runs now. */
	static Activity screen(MainTabsActivity tabs) {
		// The favourites tab's activity is an ActivityGroup with a manager of its own, and that
		// manager's current activity is the screen the user sees.
		ActivityGroup group = (ActivityGroup) tabs.getLocalActivityManager().getActivity("favorite");
		return group.getLocalActivityManager().getCurrentActivity();
	}

	static String tabTitle(MainTabsActivity tabs) {
		return text(tabs.getTabWidget().getChildAt(3), R.id.tab_textview_title);
	}
}
