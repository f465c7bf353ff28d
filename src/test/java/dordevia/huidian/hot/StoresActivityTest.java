/*
 * Walks the branch list opened from a product's branches button. expand taps a row so its details
 * show, and rowText reads a view in that row. The test checks a branch's name, its distance from
 * the fixed position that LocationClient reports, its address and its route. It then checks that
 * the phone opens the dialer, the address opens the map with a popup, and the route opens the
 * route screen. Each returns to the branch list and finally to the product details.
 */
package dordevia.huidian.hot;

import static dordevia.huidian.hot.Open.click;
import static dordevia.huidian.hot.Open.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import dordevia.huidian.AppTestRunner;
import dordevia.huidian.Host;
import dordevia.huidian.R;
import dordevia.huidian.activitys.buss.MainActivity;
import dordevia.huidian.activitys.common.BusinessMapAddressActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class StoresActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.start();
		Open.startApp();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	@Test
	public void eachBranchWithDistanceOpensItsMapRouteAndDialer() {
		Activity stores = click(Host.deal("乐活快餐"), R.id.stores);
		assertEquals(StoresActivity.class, stores.getClass());
		assertEquals("可用分店(2家)", text(stores, R.id.title_text));
		View row = expand(stores, 0);
		assertEquals("乐活快餐(友谊路店)", rowText(row, R.id.store_name));
		// 定位在南京路189号
		assertEquals("4.2公里", rowText(row, R.id.store_disitance));
		assertEquals("商家地址：天津市河西区友谊路35号", rowText(row, R.id.company_address));
		assertEquals("乘车路线：公交606路友谊路站", rowText(row, R.id.company_route));

		row.findViewById(R.id.company_tel).performClick();
		Host.settle();
		// Dialing starts no screen inside the app, so the ACTION_DIAL intent is read from what the
		// desktop activity started.
		Intent dial = shadowOf(Host.desktop()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:022-28351010", dial.getDataString());

		row.findViewById(R.id.company_address).performClick();
		Host.settle();
		Activity map = Host.screen();
		assertEquals(BusinessMapAddressActivity.class, map.getClass());
		// popTitle is a private field of the map screen, read through ReflectionHelpers, and holds
		// the branch name and address on two lines.
		TextView popTitle = ReflectionHelpers.getField(map, "popTitle");
		assertEquals("乐活快餐(友谊路店)\n天津市河西区友谊路35号", popTitle.getText().toString());
		stores = click(map, R.id.btnBack);
		assertEquals(StoresActivity.class, stores.getClass());

		// The second row is expanded for its route, which opens MainActivity with that branch's
		// name as the destination.
		expand(stores, 1).findViewById(R.id.company_route).performClick();
		Host.settle();
		Activity route = Host.screen();
		assertEquals(MainActivity.class, route.getClass());
		assertEquals("乐活快餐(佟楼店)", route.getIntent().getStringExtra("destination"));
		stores = click(route, R.id.btnBack);
		assertEquals(StoresActivity.class, stores.getClass());

		// Back from the branch list returns to the product details the test began with.
		Activity details = click(stores, R.id.btnBack);
		assertEquals(ProductDetails.class, details.getClass());
		assertEquals("招商银行信用卡9折", text(details, R.id.product_discount));
	}

	/** Taps the row; its details (address, route) open. */
	private static View expand(Activity stores, int position) {
		ListView list = (ListView) stores.findViewById(R.id.stores_list);
		// getChildAt counts laid-out rows, so this child index matches the adapter position only
		// while the list is scrolled to its top.
		View row = list.getChildAt(position);
		list.performItemClick(row, position, position);
		// The tap itself must make the row's details visible. The same row view is returned so its
		// texts can be read.
		assertEquals(View.VISIBLE, row.findViewById(R.id.details).getVisibility());
		return row;
	}

	private static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
