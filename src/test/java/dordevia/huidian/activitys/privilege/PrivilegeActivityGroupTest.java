/*
 * Tests the privilege tab of MainTabsActivity, where PrivilegeActivityGroup hosts the home grid
 * and the screens it opens in its own LocalActivityManager. Each test stores Tianjin as the chosen
 * city and launches the tabs activity as a launcher would. It then reaches the shown screen
 * through the tab's group rather than Host.screen(), because the nested activities sit one level
 * below the group. Back keys go to the group, which either returns a screen or, on the home grid,
 * asks whether to quit. TOKEN is the stored user token that the other privilege tests reuse to act
 * signed in.
 */
package dordevia.huidian.activitys.privilege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import dordevia.huidian.Flipper.DesktopActivity;
import dordevia.huidian.AppTestRunner;
import dordevia.huidian.Host;
import dordevia.huidian.MainTabsActivity;
import dordevia.huidian.R;
import dordevia.huidian.adapter.PrivilegeAdapter;
import dordevia.huidian.activitys.takeout.TakeoutMainActivity;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.ForwardUtil;
import dordevia.huidian.widget.ComboCbdView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * MainTabsActivity's privilege tab: PrivilegeActivityGroup runs the home grid (privilege.MainActivity)
 * and the screens it opens; no DesktopActivity runs.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = { ShadowDevice.Host.class, ShadowDevice.Spec.class, ShadowDevice.Activity.class, ShadowDevice.Sms.class })
public class PrivilegeActivityGroupTest {

	static final String TOKEN = "3f6c2a9e51d84b7a";

	private MainTabsActivity tabs;

	@Before
	public void setUp() throws Exception {
		Host.start();
		// 城市是上次选好的
		ConfigUtils.put(app(), "2", "2");
		ConfigUtils.put(app(), "CITY_NAME_SELECTED", "天津");
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private void launchTabs() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(app(), MainTabsActivity.class.getName());
		// tabs is kept for its tab widget and because, as the parent activity, it records intents
		// started for a result.
		tabs = (MainTabsActivity) Host.launch(intent);
	}

	private PrivilegeActivityGroup group() {
		// The group is the tab activity registered under the id "privilege".
		return (PrivilegeActivityGroup) tabs.getLocalActivityManager().getActivity("privilege");
	}

	private Activity screen() {
		// The current screen is the group's own current activity, not the tab host's.
		return group().getLocalActivityManager().getCurrentActivity();
	}

	private void tapHome(int position) {
		GridView grid = (GridView) screen().findViewById(R.id.mainGridView);
		grid.performItemClick(grid.getChildAt(position), position, position);
		Host.settle();
	}

	private void back() {
		// Back is dispatched to the group, which must route it to its nested screens.
		group().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.settle();
	}

	@Test
	public void homeGridOpensEachSectionAndBackComesHome() throws Exception {
		launchTabs();
		assertEquals("优惠-天津", ((TextView) screen().findViewById(R.id.title_text)).getText().toString());
		String[] titles = { "全部商讯 - 天津", "优惠券 - 天津", "信用卡折扣 - 天津" };
		// Tiles 0 to 2 share ShangXunActivity1 and differ only in title, while tiles 3 to 5 open
		// three different sections.
		for (int i = 0; i < 3; i++) {
			tapHome(i);
			assertSame(ShangXunActivity1.class, screen().getClass());
			assertEquals(titles[i], ((TextView) screen().findViewById(R.id.title_text)).getText().toString());
			back();
			assertSame(MainActivity.class, screen().getClass());
		}
		Class<?>[] sections = { CompaniesActivity.class, TakeoutMainActivity.class, EventsActivity.class };
		for (int i = 3; i < 6; i++) {
			tapHome(i);
			assertSame(sections[i - 3], screen().getClass());
			back();
			assertSame(MainActivity.class, screen().getClass());
		}
		// COMPANY_TYPE must read 2 once the brand tile has been visited.
		assertEquals(2L, (long) ConfigUtils.getLong(app(), "COMPANY_TYPE"));
		// 换了城市再打开商讯：商圈和商家是新城市的
		ConfigUtils.put(app(), "2", "1");
		ConfigUtils.put(app(), "CITY_NAME_SELECTED", "北京");
		tapHome(0);
		assertEquals("全部商讯 - 北京", ((TextView) screen().findViewById(R.id.title_text)).getText().toString());
		assertEquals("朝阳区", ((ComboCbdView) screen().findViewById(R.id.cbd_spinner)).getCbdAdapter().getGroup(0).getName());
		assertEquals("巴蜀小馆", ReflectionHelpers.<PrivilegeAdapter>getField(screen(), "adapter").getList().get(0).getCompanyName());
		// The first back returns home, and the second, on the home grid, asks whether to quit.
		back();
		back();
		assertEquals("亲，要退出惠点了吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void offlineTheTabWarns() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, launching the tabs toasts a warning.
		shadowOf(cm).setActiveNetworkInfo(null);
		launchTabs();
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void inviteAFriendBySms() throws Exception {
		ConfigUtils.put(app(), "USER_UID", "8866");
		launchTabs();
		screen().findViewById(R.id.btnInvite).performClick();
		Host.settle();
		assertSame(InviteActivity.class, screen().getClass());
		screen().findViewById(R.id.btnSend).performClick();
		// An empty phone number is refused with a toast before any SMS goes out.
		assertEquals("好友电话不能为空", ShadowToast.getTextOfLatestToast());
		EditText phone = (EditText) screen().findViewById(R.id.txtPhone);
		phone.setText("13800138000");
		screen().findViewById(R.id.btnSend).performClick();
		// The SMS is read back from the shadow SmsManager. Its text must end with the stored
		// USER_UID as the invite code, and the phone field must be cleared after sending.
		ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13800138000", sms.getDestinationAddress());
		assertTrue(sms.getText().endsWith("注册时别忘了输入邀请码:8866"));
		assertEquals("邀请已经发送...", ShadowToast.getTextOfLatestToast());
		assertEquals("", phone.getText().toString());
		back();
		assertSame(MainActivity.class, screen().getClass());
	}

	@Test
	public void aMarketsOfferOrderedMarksTheFavouritesTabAndItsShareResultReachesIt() throws Exception {
		ConfigUtils.put(app(), "USER_TOKEN", TOKEN);
		launchTabs();
		// 商场(COMPANY_TYPE 2)：首页没有入口，按首页的方式打开
		ConfigUtils.put(app(), "COMPANY_TYPE", 2L);
		ForwardUtil.forward(screen(), CompaniesActivity.class);
		Host.settle();
		assertEquals("商场-天津", ((TextView) screen().findViewById(R.id.title_text)).getText().toString());
		GridView grid = (GridView) screen().findViewById(R.id.mainGridView);
		assertEquals(2, grid.getCount());
		// 商圈：河西区 > 佟楼
		ComboCbdView picker = (ComboCbdView) screen().findViewById(R.id.cbd_spinner);
		picker.performClick();
		ExpandableListView cbds = ReflectionHelpers.getField(picker, "listView");
		cbds.expandGroup(2);
		// getFlatListPosition converts group 2, child 2 into a flat index, whichever groups above
		// are open.
		int position = cbds.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 2));
		cbds.performItemClick(null, position, 0);
		Host.settle();
		assertEquals(1, grid.getCount());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Host.settle();
		assertEquals("百家乐购超市", ((TextView) screen().findViewById(R.id.title_text)).getText().toString());
		assertEquals("百家乐购超市的活动信息", ((TextView) screen().findViewById(R.id.info)).getText().toString());
		ListView list = ((CompanyActivity) screen()).getListView();
		list.performItemClick(list.getChildAt(0), 0, 0);
		Host.settle();
		assertSame(MarketProductDetailsActivity.class, screen().getClass());
		screen().findViewById(R.id.product_image_order).performClick();
		Host.settle();
		assertEquals("领取成功,可在我的收藏中查看", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A successful order marks tab 3, the favourites tab, with (新).
		TextView favourites = (TextView) tabs.getTabWidget().getChildAt(3).findViewById(R.id.tab_textview_title);
		assertEquals("收藏(新)", favourites.getText().toString());

		screen().findViewById(R.id.product_image_share).performClick();
		AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
		// Choosing share item 3 starts an SMS activity for a result, recorded on the tabs
		// activity.
		shadowOf(share).clickOnItem(3);
		Intent sms = shadowOf((Activity) tabs).getNextStartedActivityForResult().intent;
		// 结果交给发出请求的标签页的组(平台按标签的id找到它)
		shadowOf((Activity) group()).receiveResult(sms, Activity.RESULT_OK, null);
		Host.settle();
		// The delivered result must add exactly one entry to shares, for product 12.
		JSONArray shares = Host.server.data.getJSONArray("shares");
		assertEquals(1, shares.length());
		assertEquals("12", shares.getJSONObject(0).getString("productId"));
	}
}
