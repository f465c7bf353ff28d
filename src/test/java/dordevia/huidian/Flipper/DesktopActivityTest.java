/*
 * Tests the main screen by running the whole app from its launcher with Host.startApp, then
 * driving the slide menu, touches, the back key and new intents. After each step the main looper
 * is settled before anything is checked. Each test gets a new server in setUp and stops it in
 * tearDown, and edits Host.server.data to decide what later screens load. Screens are read through
 * Host.screen, which goes down through nested ActivityGroups to the innermost current child.
 * AppTestRunner gives each test its own sandbox, so static fields such as DesktopActivity.root
 * start anew every time.
 */
package dordevia.huidian.Flipper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.yh78.membercard.MemberCardListActivity;

import dordevia.huidian.AppTestRunner;
import dordevia.huidian.Host;
import dordevia.huidian.MyApplication;
import dordevia.huidian.R;
import dordevia.huidian.activitys.buss.GuideMapActivity;
import dordevia.huidian.activitys.buss.Maps;
import dordevia.huidian.activitys.buss.NearbyItemizedOverlay;
import dordevia.huidian.activitys.favorite.FavoriteActivityGroup;
import dordevia.huidian.activitys.more.MoreActivityGroup;
import dordevia.huidian.activitys.nearby.NearbyActivityGroup;
import dordevia.huidian.activitys.privilege.CompaniesActivity;
import dordevia.huidian.activitys.privilege.EventsActivity;
import dordevia.huidian.activitys.privilege.PrivilegeDetailsActivityTest;
import dordevia.huidian.activitys.privilege.ShangXunActivity;
import dordevia.huidian.activitys.privilege.ShangXunActivity1;
import dordevia.huidian.activitys.search.SearchActivityGroup;
import dordevia.huidian.activitys.takeout.TakeoutMainActivity;
import dordevia.huidian.activitys.user.LoginActivity;
import dordevia.huidian.activitys.user.UserSteps;
import dordevia.huidian.common.Cache;
import dordevia.huidian.common.ConfigUtils;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 主界面：启动时的数据、滑动菜单、返回键、推送消息 */
@RunWith(AppTestRunner.class)
public class DesktopActivityTest {

	@Before
	public void setUp() throws Exception {
		// Host.start stops any earlier server before starting a new one, so the data that each
		// test edits starts fresh.
		Host.start();
	}

	@After
	public void tearDown() {
		// Leaving server null matters to later runs: Host.settle counts a null server as quiet.
		Host.stop();
	}

	@Test
	public void startsOnTheDealsListWithTheCachedPickersAndTheLocation() throws Exception {
		assertTrue(Host.startApp() instanceof DesktopActivity);
		// The desktop is only the frame; the deals list is the innermost screen that its content
		// pane runs.
		assertEquals(ShangXunActivity1.class, Host.screen().getClass());
		assertEquals(5, ((List<?>) Cache.get("CACHE_CBD_GROUP_LIST")).size());
		assertFalse(((List<?>) Cache.get("CACHE_GOODSTYPE_GROUP_LIST")).isEmpty());
		assertFalse(((List<?>) Cache.get("CACHE_CITY_GROUP_LIST")).isEmpty());
		// MyApplication.y holds the location as text, so the check compares strings, not numbers.
		assertEquals("39.1256", MyApplication.y);
	}

	@Test
	public void theStartAsksForTheAreasOfTheStoredCity() throws Exception {
		// 上次切换到了北京
		ConfigUtils.put(RuntimeEnvironment.getApplication(), "2", "1");
		ConfigUtils.put(RuntimeEnvironment.getApplication(), "CITY_NAME_SELECTED", "北京");
		Host.startApp();
		// The Cache is read by the full request URL, so the areas URL is built with each city id
		// appended. Only the stored city's areas may have been fetched.
		String cbd = Host.desktop().getString(R.string.url) + "json!cbd.action?cityId=";
		assertNotNull(Cache.get(cbd + "1"));
		assertNull(Cache.get(cbd + "2"));
	}

	@Test
	public void eachMenuItemOpensItsScreen() throws Exception {
		Host.startApp();
		// The indices follow Host.menu: 0-5 are the first grid and 6-11 the second. The null at 8
		// marks the item that, without a login, only shows a toast.
		Class<?>[] screens = { ShangXunActivity1.class, ShangXunActivity.class, TakeoutMainActivity.class,
				GuideMapActivity.class, CompaniesActivity.class, EventsActivity.class, NearbyActivityGroup.class,
				LoginActivity.class, null, FavoriteActivityGroup.class, SearchActivityGroup.class, MoreActivityGroup.class };
		for (int i = 0; i < screens.length; i++) {
			Host.menu(i);
			if (screens[i] == null) {
				// 我的关注：未登录时提示
				assertEquals("请您先登录", ShadowToast.getTextOfLatestToast());
				continue;
			}
			Activity screen = Host.screen();
			// Some items open an ActivityGroup, and Host.screen returns that group's current
			// child, so a match on the parent is accepted too.
			assertTrue("菜单 " + i, screens[i].isInstance(screen) || screens[i].isInstance(screen.getParent()));
		}
	}

	@Test
	public void backOpensTheMenuThenAsksToExit() throws Exception {
		DesktopActivity desktop = (DesktopActivity) Host.startApp();
		assertEquals(FlipperView.SCREEN_STATE_CLOSE, DesktopActivity.root.getScreenState());
		// 屏幕画出一帧：内容的滑入动画结束
		View decor = desktop.getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		// 从左边缘慢慢拖到不过半屏处松手：菜单随手指拉出，松手后收回
		FlipperView root = DesktopActivity.root;
		int w = root.getWidth(), y = root.getHeight() / 2;
		long down = SystemClock.uptimeMillis(), t = down;
		// Example with w = 480: the finger goes down at 24, jumps to 96 after 300 ms, then moves 2
		// px every 50 ms up to 192. That is 48 moves over 2.4 s, and it stays below half the
		// width.
		touch(root, MotionEvent.ACTION_DOWN, w / 20, y, down, t);
		int x = w / 5;
		touch(root, MotionEvent.ACTION_MOVE, x, y, down, t += 300);
		while (x < w * 2 / 5) {
			touch(root, MotionEvent.ACTION_MOVE, x += 2, y, down, t += 50);
		}
		// While the finger is down, the content child at index 1 is scrolled by minus the finger's
		// x, so it follows the finger exactly. After release it must scroll back to 0.
		assertEquals(-x, root.getChildAt(1).getScrollX());
		touch(root, MotionEvent.ACTION_UP, x, y, down, t + 50);
		assertEquals(FlipperView.SCREEN_STATE_CLOSE, root.getScreenState());
		assertEquals(0, root.getChildAt(1).getScrollX());
		// The first back opens the menu once the looper has settled. The second back, with the
		// menu open, shows the exit dialog instead.
		desktop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.settle();
		assertEquals(FlipperView.SCREEN_STATE_OPEN, DesktopActivity.root.getScreenState());
		desktop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("亲，要退出惠点了吗？", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void pushIntentsShowTheMessageAndBindThePushConfig() throws Exception {
		DesktopActivity desktop = (DesktopActivity) Host.startApp();
		// The user id sits under response_params in the JSON content. Once settled, it must reach
		// both DesktopActivity.UserId and the stored PUSH_CONFIG.
		Intent bind = new Intent("bccsclient.action.RESPONSE").putExtra("method", "method_bind").putExtra("errcode", 0)
				.putExtra("content", "{\"response_params\":{\"appid\":\"1\",\"channel_id\":\"2\",\"user_id\":\"u9\"}}");
		desktop.onNewIntent(bind);
		Host.settle();
		assertEquals("u9", DesktopActivity.UserId);
		assertTrue(ConfigUtils.getString(desktop, "PUSH_CONFIG").contains("u9"));

		Intent message = new Intent("com.baiud.pushdemo.action.MESSAGE").putExtra("message", "今晚八点半价")
				.putExtra("action_flag", "1");
		desktop.onNewIntent(message);
		// No settle is needed here: the dialog already exists when onNewIntent returns.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith("今晚八点半价"));
	}

	@Test
	public void aScreenLeftThroughTheMenuShowsTheItemItIsOpenedForNext() throws Exception {
		Host.startApp();
		Host.click(PrivilegeDetailsActivityTest.openFromNearby("海河火锅城8.8折优惠券"), R.id.comment_more);
		Host.menu(0);
		// The comment is added after the first comments screen was left through the menu. One row
		// with this content shows that the screen loaded anew for the second deal, rather than
		// keeping the first deal's list.
		Host.server.data.getJSONArray("comments").put(new JSONObject().put("productId", "13").put("accountId", "13812345678")
				.put("star", 3).put("content", "尺码不全。").put("pubTime", "2024-06-01 10:00"));
		ListActivity comments = (ListActivity) Host.click(PrivilegeDetailsActivityTest.openFromNearby("换季服装7折券"), R.id.comment_more);
		assertEquals(1, comments.getListAdapter().getCount());
		assertEquals("尺码不全。", text(comments.getListView().getChildAt(0), R.id.comment_content));

		// Opening the first row and then the second row checks that the details screen follows the
		// later opener. For menu item 2 the second row's dishes must fill the right-hand list.
		menuRow(5, android.R.id.list, 0);
		menuRow(5, android.R.id.list, 1);
		assertEquals("周末观影季", ((TextView) Host.screen().findViewById(R.id.product_name)).getText().toString());

		menuRow(2, R.id.mainlist, 0);
		menuRow(2, R.id.mainlist, 1);
		assertEquals("牛肉汉堡", text(((ListView) Host.screen().findViewById(R.id.listview_right)).getChildAt(0), R.id.textview_right_item));
	}

	@Test
	public void signInAndTheNearbyMapLeftThroughTheMenuFollowTheirNextOpener() throws Exception {
		Host.startApp();
		// An order screen is entered and then left through the menu. The sign-in item must still
		// show LoginActivity, and logging in must lead on to the member cards.
		Host.click(PrivilegeDetailsActivityTest.openFromNearby("海河火锅城8.8折优惠券"), R.id.product_image_order);
		Host.menu(0);
		Host.menu(7);
		assertTrue(Host.screen() instanceof LoginActivity);
		assertTrue(UserSteps.login("test", "123456") instanceof MemberCardListActivity);

		Host.menu(6);
		// With the default distance the map holds 10 deal markers. After leaving and reopening
		// Nearby, choosing the first distance in the spinner's dialog must reload the map with 5.
		assertEquals(10, nearbyMarkers());
		Host.menu(0);
		Host.menu(6);
		Host.screen().findViewById(R.id.distance_spinner).performClick();
		ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
		choices.performItemClick(choices.getChildAt(0), 0, 0);
		Host.settle();
		assertEquals(5, nearbyMarkers());
	}

	private static void touch(View v, int action, int x, int y, long down, long time) {
		// Every event of one gesture carries the same down time, so the view treats them as one
		// gesture; the trailing 0 is the meta state.
		MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** 我的周边点地图，返回地图上的优惠标记数 */
	private static int nearbyMarkers() {
		// The map is opened from the Nearby list and read only after settling, once its overlays
		// are in place.
		Host.click(Host.screen(), R.id.btnToMap);
		MapView map = (MapView) Host.screen().findViewById(R.id.mybmapsView);
		return Maps.overlay(map, NearbyItemizedOverlay.class).size();
	}

	/** 点侧边菜单第item项，再点它的列表listId的第position行 */
	private static void menuRow(int item, int listId, int position) {
		Host.menu(item);
		ListView list = (ListView) Host.screen().findViewById(listId);
		// The position is also passed as the row id. Settling afterwards lets the opened screen
		// load before callers read it.
		list.performItemClick(list.getChildAt(position), position, position);
		Host.settle();
	}

	private static String text(View row, int id) {
		// Reads a TextView inside a list row by its id.
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
