/*
 * Checks the takeout restaurant list. It shows the located address and the restaurants that
 * deliver there, nearest first, with minimum order, fee, distance and food types. The bottom
 * drawer toggles food types and price limits, which filter the list. Before any location fix the
 * list stays empty, and the list can also be entered from the privilege home grid. Most tests open
 * the list through TakeoutSteps.openList, while the last two start the app themselves.
 */
package dordevia.huidian.activitys.takeout;

import static dordevia.huidian.activitys.takeout.TakeoutSteps.tap;
import static dordevia.huidian.activitys.takeout.TakeoutSteps.text;
import static dordevia.huidian.activitys.takeout.TakeoutSteps.texts;
import static org.junit.Assert.assertEquals;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;

import dordevia.huidian.AppTestRunner;
import dordevia.huidian.Host;
import dordevia.huidian.MyApplication;
import dordevia.huidian.R;
import dordevia.huidian.activitys.privilege.PrivilegeActivityGroup;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class TakeoutMainActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	@Test
	public void menuItemShowsTheAddressAndTheRestaurantsThatDeliverThere() throws Exception {
		TakeoutMainActivity main = TakeoutSteps.openList();
		assertEquals("天津市和平区南京路189号", text(main, R.id.seekTakeout_myLocation));
		ListView list = (ListView) main.findViewById(R.id.mainlist);
		// 送得到定位处的三家，近的在前；天大面馆、卫津路寿司在南开，送不到
		assertEquals(Arrays.asList("津味小馆", "滨江汉堡", "五大道咖啡"), texts(list, R.id.company_name));
		// The info line reads "起送无限制" when there is no minimum and "无外送费" when there is no fee.
		// Distance is shown in metres (200.0米) or kilometres (1.1公里).
		assertEquals(Arrays.asList("20.0元起送  外送费5.0元  距离200.0米", "30.0元起送  无外送费  距离600.0米",
				"起送无限制  外送费3.0元  距离1.1公里"), texts(list, R.id.company_takeout_info));
		assertEquals(Arrays.asList("中餐", "快餐", "西餐"), texts(list, R.id.type1));
		// The second type label is shown on the first row and GONE on the second.
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.type2).getVisibility());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.type2).getVisibility());
	}

	@Test
	public void bottomDrawerTogglesFoodTypes() throws Exception {
		TakeoutMainActivity main = TakeoutSteps.openList();
		View drawer = main.findViewById(R.id.takeoutDrawer);
		assertEquals(View.GONE, drawer.getVisibility());
		// The title opens the drawer, where ✓ marks an included food type and cell 7 is INVISIBLE.
		tap(main.findViewById(R.id.seek_takeout_title));
		assertEquals(View.VISIBLE, drawer.getVisibility());
		assertEquals("✓    快餐", text(main, R.id.takeout_chose_type1));
		assertEquals("✓甜品饮品", text(main, R.id.takeout_chose_type6));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.takeout_chose_type7).getVisibility());

		ListView list = (ListView) main.findViewById(R.id.mainlist);
		// Unticking 快餐 shows ✘ and drops 滨江汉堡. Ticking it again brings all three rows back.
		tap(main.findViewById(R.id.takeout_chose_type1));
		assertEquals("✘    快餐", text(main, R.id.takeout_chose_type1));
		assertEquals(Arrays.asList("津味小馆", "五大道咖啡"), texts(list, R.id.company_name));
		tap(main.findViewById(R.id.takeout_chose_type1));
		assertEquals("✓    快餐", text(main, R.id.takeout_chose_type1));
		assertEquals(3, list.getChildCount());

		tap(main.findViewById(R.id.seekTakeoutHandle));
		assertEquals(View.GONE, drawer.getVisibility());
	}

	@Test
	public void priceChoiceIsSent() throws Exception {
		TakeoutMainActivity main = TakeoutSteps.openList();
		ListView list = (ListView) main.findViewById(R.id.mainlist);
		tap(main.findViewById(R.id.seek_takeout_title));
		// The price choice filters on minimum order. A limit of 20 keeps 津味小馆 (20元) and 五大道咖啡 (no
		// minimum) but not 滨江汉堡 (30元). A limit of 10 keeps only 五大道咖啡.
		tap(main.findViewById(R.id.rule_price_20));
		assertEquals(Arrays.asList("津味小馆", "五大道咖啡"), texts(list, R.id.company_name));
		tap(main.findViewById(R.id.rule_price_10));
		assertEquals(Arrays.asList("五大道咖啡"), texts(list, R.id.company_name));
		tap(main.findViewById(R.id.rule_price_none));
		assertEquals(3, list.getChildCount());

		// 新列表还在加载时点第三行：打开的是显示着的五大道咖啡
		main.findViewById(R.id.rule_price_10).performClick();
		// The click is not settled. get() waits only for the background load's result, so the row
		// tapped next is the third of the list on screen, and that restaurant's id reaches the
		// menu as takeoutCompanyId.
		ReflectionHelpers.<AsyncTask<?, ?, ?>>getField(main, "initDataAsyncTask").get();
		list.performItemClick(list.getChildAt(2), 2, 2);
		Host.settle();
		assertEquals("5a1b0c9e2f4d6a7b8c9d0e03", Host.screen().getIntent().getStringExtra("takeoutCompanyId"));
	}

	@Test
	public void withoutAFixYetTheListWaits() throws Exception {
		// The app is started directly here instead of through openList, so the location state can
		// be cleared before the list opens.
		Host.startApp();
		// 定位客户端还没有回报过位置
		MyApplication.loc = null;
		((MyApplication) RuntimeEnvironment.getApplication()).mLocationClient = new LocationClient(RuntimeEnvironment.getApplication());
		Host.menu(2);
		TakeoutMainActivity main = (TakeoutMainActivity) Host.screen();
		// Without a fix the address is empty and even a price filter loads no rows.
		assertEquals("", text(main, R.id.seekTakeout_myLocation));
		tap(main.findViewById(R.id.seek_takeout_title));
		tap(main.findViewById(R.id.rule_price_10));
		assertEquals(0, ((ListView) main.findViewById(R.id.mainlist)).getChildCount());
	}

	@Test
	public void privilegeHomeTakeoutOpensTheList() throws Exception {
		Host.startApp();
		// 优惠首页在PrivilegeActivityGroup中运行，如MainTabsActivity的"优惠"页签启动它
		ActivityGroup group = (ActivityGroup) Host.launch(new Intent(RuntimeEnvironment.getApplication(), PrivilegeActivityGroup.class));
		GridView grid = (GridView) group.getLocalActivityManager().getCurrentActivity().findViewById(R.id.mainGridView);
		// Cell 4 is labelled "找外卖 " with a trailing space. Tapping it replaces the group's current
		// activity with the restaurant list.
		assertEquals("找外卖 ", ((TextView) grid.getChildAt(4).findViewById(R.id.itemText)).getText());
		grid.performItemClick(grid.getChildAt(4), 4, 4);
		Host.settle();
		ListView list = (ListView) group.getLocalActivityManager().getCurrentActivity().findViewById(R.id.mainlist);
		assertEquals(Arrays.asList("津味小馆", "滨江汉堡", "五大道咖啡"), texts(list, R.id.company_name));
	}
}
