/*
 * Covers three rows of the settings screen: changing city through CityListActivity, the signed-in
 * account rows, and the show-images switch. The city test checks the id saved under key "2" and
 * the areas cached under CACHE_CBD_GROUP_LIST. The account test writes the sign-in keys directly
 * before opening menu 11. The images test turns the switch off and checks that a deal list row
 * then hides its photo.
 */
package dordevia.huidian.activitys.more;

import static dordevia.huidian.activitys.user.UserSteps.openSettings;
import static dordevia.huidian.activitys.user.UserSteps.tap;
import static dordevia.huidian.activitys.user.UserSteps.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ListActivity;
import android.view.View;
import android.widget.ListView;

import dordevia.huidian.AppTestRunner;
import dordevia.huidian.Host;
import dordevia.huidian.R;
import dordevia.huidian.activitys.common.CityListActivity;
import dordevia.huidian.activitys.user.UserMainActivity;
import dordevia.huidian.activitys.user.UserSteps;
import dordevia.huidian.common.Cache;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.domain.Cbd;
import dordevia.huidian.widget.MoreSettingItemView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	private static void pick(ListView list, int position) {
		// Passes the visible row at that position and settles, because the same list first shows
		// groups and then, after a pick, that group's cities; this is why picking 0 twice selects
		// 直辖市 and then 北京.
		list.performItemClick(list.getChildAt(position), position, position);
		Host.settle();
	}

	@Test
	public void theCityRowSwitchesTheCityAndLoadsItsAreas() throws Exception {
		Activity more = openSettings();
		assertEquals("天津", value(more, R.id.moreSettingItemChangeCity));
		Activity cities = tap(R.id.moreSettingItemChangeCity);
		assertTrue(cities instanceof CityListActivity);
		ListView list = (ListView) cities.findViewById(R.id.cityView1);
		pick(list, 0); // 直辖市
		pick(list, 0); // 北京
		assertEquals(View.VISIBLE, cities.findViewById(R.id.btnSelected).getVisibility());

		assertTrue(tap(R.id.btnSelected) instanceof MainActivity);
		assertEquals("切换城市成功", ShadowToast.getTextOfLatestToast());
		// The chosen city's id is saved under config key "2", and the row's value follows it.
		assertEquals("1", ConfigUtils.getString(more, "2"));
		assertEquals("北京", value(more, R.id.moreSettingItemChangeCity));
		@SuppressWarnings("unchecked")
		List<Cbd> areas = (List<Cbd>) Cache.get("CACHE_CBD_GROUP_LIST");
		assertEquals(1, areas.size());
		assertEquals("朝阳区", areas.get(0).getName());
	}

	@Test
	public void aSignedInUserSeesTheAccountAndOpensTheAccountHome() throws Exception {
		Host.startApp();
		// 与登录成功后LoginActivity保存的相同
		ConfigUtils.put(Host.desktop(), "USER_ID", "test");
		ConfigUtils.put(Host.desktop(), "USER_TOKEN", "3f6c2a9e51d84b7a");
		ConfigUtils.put(Host.desktop(), "USER_UID", "HD1001");
		Host.menu(11);
		Activity more = Host.screen();
		assertEquals("test", value(more, R.id.moreSettingItemMyAccount));
		assertEquals("HD1001", value(more, R.id.moreSettingMyUuid));
		// The uid row shows the value but takes no taps.
		assertFalse(more.findViewById(R.id.moreSettingMyUuid).isClickable());
		assertTrue(tap(R.id.moreSettingItemMyAccount) instanceof UserMainActivity);
	}

	@Test
	public void theListsFollowTheShowImagesSwitch() throws Exception {
		Activity more = openSettings();
		MoreSettingItemView images = (MoreSettingItemView) more.findViewById(R.id.moreSettingItemShowBizImg);
		assertTrue(images.getChecked());
		// Clicking the checkbox writes LIST_IMAGE_VISIBLE as false right away, without leaving the
		// screen.
		images.getCheckbox().performClick();
		Host.settle();
		assertFalse(ConfigUtils.getBoolean(more, "LIST_IMAGE_VISIBLE"));

		Host.menu(0);
		ListActivity deals = (ListActivity) Host.screen();
		// The deal list fills after the screen opens, so settleUntil waits for rows before one is
		// built.
		UserSteps.settleUntil(() -> deals.getListAdapter().getCount() > 0);
		assertTrue(deals.getListAdapter().getCount() > 0);
		View row = deals.getListAdapter().getView(0, null, deals.getListView());
		assertEquals(View.GONE, row.findViewById(R.id.list_item_photo).getVisibility());
	}
}
