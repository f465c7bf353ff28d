/*
 * Tests the events section opened from slide-menu item 5. It covers the city's events and system
 * news, shown in one list that sys_msg and events_msg_2 switch between, the details of each, a
 * city without events, the offline state, and an event opened from a push notification. The
 * helpers click by id and settle, read text, read a row's title by position and send a back
 * key-down.
 */
package dordevia.huidian.activitys.privilege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dordevia.huidian.Flipper.DesktopActivity;
import dordevia.huidian.AppTestRunner;
import dordevia.huidian.Host;
import dordevia.huidian.R;
import dordevia.huidian.common.ConfigUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 活动专区 (slide-menu item 5): events and system news of the chosen city, and one event's details.
 */
@RunWith(AppTestRunner.class)
public class EventsActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	private static void click(int id) {
		Host.screen().findViewById(id).performClick();
		Host.settle();
	}

	private static String text(int id) {
		return ((TextView) Host.screen().findViewById(id)).getText().toString();
	}

	private static ListView list() {
		return ((EventsActivity) Host.screen()).getListView();
	}

	private static String row(int position) {
		return ((TextView) list().getChildAt(position).findViewById(R.id.title)).getText().toString();
	}

	private static void tapRow(int position) {
		list().performItemClick(list().getChildAt(position), position, position);
		Host.settle();
	}

	private static void back() {
		Host.screen().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.settle();
	}

	@Test
	public void eventsAndNewsOfTheCityAndTheirDetails() throws Exception {
		Host.startApp();
		Host.menu(5);
		assertEquals(2, list().getCount());
		assertEquals("滨江道美食节", row(0));
		assertEquals("周末观影季", row(1));

		tapRow(0);
		assertSame(EventDetailsActivity.class, Host.screen().getClass());
		assertEquals("滨江道美食节", text(R.id.product_name));
		// Events show the days left, while system news show only the content label, as the second
		// details screen checks.
		assertTrue(text(R.id.event_time).matches("活动剩余时间：\\d+天"));
		assertEquals("百家餐厅参加，凭惠点优惠券享双倍折扣。", text(R.id.product_intro));
		assertNotNull(((ImageView) Host.screen().findViewById(R.id.product_image)).getDrawable());
		back();
		assertSame(EventsActivity.class, Host.screen().getClass());

		// sys_msg switches the same list from events to system news.
		click(R.id.sys_msg);
		assertEquals(1, list().getCount());
		assertEquals("惠点新版上线", row(0));
		tapRow(0);
		assertEquals("惠点新版上线", text(R.id.product_name));
		assertEquals("活动内容：", text(R.id.event_time));
		click(R.id.btnBack);
		assertSame(EventsActivity.class, Host.screen().getClass());
	}

	@Test
	public void aCityWithoutEventsAndNoNetwork() throws Exception {
		Host.startApp();
		// Writing 1 under key "2" selects the other city, which has news but no events.
		ConfigUtils.put(RuntimeEnvironment.getApplication(), "2", "1");
		Host.menu(5);
		assertEquals(0, list().getCount());
		click(R.id.sys_msg);
		assertEquals("北京站开通", row(0));
		assertEquals(View.GONE, Host.screen().findViewById(R.id.sys_msg_none).getVisibility());
		// Clicking events_msg_2 empties the list and shows sys_msg_none, and switching back to
		// sys_msg hides it again.
		click(R.id.events_msg_2);
		assertEquals(0, list().getCount());
		assertEquals(View.VISIBLE, Host.screen().findViewById(R.id.sys_msg_none).getVisibility());
		click(R.id.sys_msg);
		assertEquals(View.GONE, Host.screen().findViewById(R.id.sys_msg_none).getVisibility());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, reopening the section toasts 没有网络 and the news view shows its
		// no-network notice.
		shadowOf(cm).setActiveNetworkInfo(null);
		Host.menu(5);
		assertEquals("没有网络", ShadowToast.getTextOfLatestToast());
		click(R.id.sys_msg);
		assertEquals(View.VISIBLE, Host.screen().findViewById(R.id.sys_msg_no_net).getVisibility());
	}

	@Test
	public void anEventFromAPushGoesBackToTheDeals() throws Exception {
		Host.startApp();
		// 推送通知打开程序: action 3 为活动
		Intent push = new Intent(RuntimeEnvironment.getApplication(), DesktopActivity.class);
		// Action "3" with num "3" opens that event directly, and back then lands on
		// ShangXunActivity1 rather than the events list.
		push.putExtra("message", "周末观影季开始啦").putExtra("action", "3").putExtra("num", "3");
		Host.launch(push);
		assertSame(EventDetailsActivity.class, Host.screen().getClass());
		assertEquals("周末观影季", text(R.id.product_name));
		back();
		assertSame(ShangXunActivity1.class, Host.screen().getClass());
	}
}
