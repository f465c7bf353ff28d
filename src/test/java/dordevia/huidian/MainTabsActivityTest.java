/*
 * Robolectric tests that start MainTabsActivity through a MAIN/LAUNCHER intent and drive the
 * screens it hosts two levels deep: the tab activity's local manager holds an ActivityGroup, and
 * that group's own manager holds the visible screen. Every test reads and acts on that inner
 * screen through screen(), taps grid cells with tap(), and sends Back to the current tab's
 * activity with back(). setUp starts Host before the launch and tearDown stops it, so each test
 * begins from a fresh launch. The checks cover the stored city in titles, brand offers, the SMS
 * and dial intents, Back navigation and the quit dialog.
 */
package dordevia.huidian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import dordevia.huidian.activitys.privilege.CompaniesActivity;
import dordevia.huidian.activitys.privilege.CompanyActivity;
import dordevia.huidian.activitys.privilege.MainActivity;
import dordevia.huidian.activitys.privilege.MarketProductDetailsActivity;
import dordevia.huidian.activitys.privilege.ShangXunActivity1;
import dordevia.huidian.activitys.privilege.ShadowDevice;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.ForwardUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The tab shell started from its own launcher entry: its screens get what the desktop shell gives them. */
@RunWith(AppTestRunner.class)
@Config(shadows = { ShadowDevice.Host.class, ShadowDevice.Spec.class, ShadowDevice.Activity.class })
public class MainTabsActivityTest {

	// Set anew in setUp for each test, and every helper below reaches its screens through it.
	private MainTabsActivity tabs;

	@Before
	public void setUp() throws Exception {
		// Host.start() must come before Host.launch, and Host.stop() in tearDown pairs with it.
		Host.start();
		// The launcher action and category make this the start from the shell's own launcher
		// entry, and the explicit class name targets MainTabsActivity.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(RuntimeEnvironment.getApplication(), MainTabsActivity.class.getName());
		tabs = (MainTabsActivity) Host.launch(intent);
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	// Takes two hops. The current tab's activity is cast to ActivityGroup, and that group's
	// current activity is the screen on show. A ClassCastException here means the current tab is
	// not hosted by an ActivityGroup.
	private Activity screen() {
		return ((ActivityGroup) tabs.getLocalActivityManager().getCurrentActivity()).getLocalActivityManager().getCurrentActivity();
	}

	private String text(int id) {
		return ((TextView) screen().findViewById(id)).getText().toString();
	}

	// Clicks the cell at position on the current screen's mainGridView, passing the position as
	// the id as well. getChildAt only returns laid-out cells, so a position past the visible cells
	// gives a null view.
	private void tap(int position) {
		GridView view = (GridView) screen().findViewById(R.id.mainGridView);
		view.performItemClick(view.getChildAt(position), position, position);
		Host.settle();
	}

	// The key event goes to the tab's ActivityGroup rather than the inner screen. The group
	// decides whether to pop its screen or, as on the nearby tab, to ask whether to quit.
	private void back() {
		tabs.getLocalActivityManager().getCurrentActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.settle();
	}

	@Test
	public void theFirstStartsCityIsStored() {
		// The home title carries the stored city, which is 天津 on this first run.
		assertEquals("优惠-天津", text(R.id.title_text));
		tap(0);
		assertEquals("全部商讯 - 天津", text(R.id.title_text));
		// 列表末行是"加载更多"
		assertTrue(((ShangXunActivity1) screen()).getListView().getAdapter().getCount() > 1);
	}

	@Test
	public void aSecondBrandShowsItsOwnOffers() {
		// Cell 3 followed by cell 0 opens the first brand's offers. Back followed by cell 1 then
		// opens a second brand, whose title and info must differ from the first.
		tap(3);
		tap(0);
		assertEquals("麦香堡快餐", text(R.id.title_text));
		back();
		tap(1);
		assertEquals("红磨坊面包", text(R.id.title_text));
		assertEquals("需要打印使用,建议从示例网打印获取", text(R.id.info));
	}

	@Test
	public void aDealsSmsAndAStoresPhoneOpenTheComposerAndTheDialer() {
		tap(0);
		// 第4行：乐活快餐
		((ShangXunActivity1) screen()).getListView().performItemClick(null, 3, 3);
		// The row is clicked with a null view, so only the position and the id reach the list's
		// listener.
		Host.settle();
		assertEquals("招商银行信用卡9折", text(R.id.product_discount));
		// The term image must start an SMS composer: the next started intent is ACTION_SENDTO, and
		// its sms_body names the store and its discount.
		screen().findViewById(R.id.product_image_term).performClick();
		Host.settle();
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains("乐活快餐的优惠：招商银行信用卡9折"));
		screen().findViewById(R.id.stores).performClick();
		Host.settle();
		ListView stores = (ListView) screen().findViewById(R.id.stores_list);
		// The first store row is clicked before its phone field. The dial intent then carries that
		// store's number as a tel: URI.
		stores.performItemClick(stores.getChildAt(0), 0, 0);
		stores.getChildAt(0).findViewById(R.id.company_tel).performClick();
		Host.settle();
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("tel:022-28351010", dial.getDataString());
	}

	@Test
	public void backFromAMarketOfferAndThenFromTheListComesHome() {
		// 商场(COMPANY_TYPE 2)：首页没有入口，按首页的方式打开
		ConfigUtils.put(RuntimeEnvironment.getApplication(), "COMPANY_TYPE", 2L);
		ForwardUtil.forward(screen(), CompaniesActivity.class);
		Host.settle();
		tap(0);
		ListView offers = ((CompanyActivity) screen()).getListView();
		offers.performItemClick(offers.getChildAt(0), 0, 0);
		Host.settle();
		assertSame(MarketProductDetailsActivity.class, screen().getClass());
		// Back is checked twice. The first Back goes from the details to the offer list, and the
		// second goes from the list straight to MainActivity, skipping CompaniesActivity.
		back();
		assertSame(ShangXunActivity1.class, screen().getClass());
		back();
		assertSame(MainActivity.class, screen().getClass());
	}

	@Test
	public void backOnNearbyAsksToQuitAndCancelStays() {
		// Tab 1 holds the nearby screen. That instance is kept so the test can later check that
		// cancelling leaves the very same screen showing.
		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		Host.settle();
		Activity nearby = screen();
		assertSame(dordevia.huidian.activitys.nearby.MainActivity.class, nearby.getClass());
		back();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("亲，要退出惠点了吗？", shadowOf(dialog).getMessage().toString());
		// The negative button cancels. The dialog must close and the nearby screen must stay
		// current.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.settle();
		assertFalse(dialog.isShowing());
		assertSame(nearby, screen());
	}
}
