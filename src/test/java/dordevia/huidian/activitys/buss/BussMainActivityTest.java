/*
 * Tests 我的商务, the screen that MerchantSteps.openBuss() reaches. Its grid must show three functions
 * in a fixed order, each cell must open its own screen, and btnBack leads back to BussMainActivity
 * and from there to UserMainActivity. The second test has a customer take coupons by fetching
 * server actions directly, then checks that the 我的客户 web page lists only the coupon of the
 * merchant's own store.
 */
package dordevia.huidian.activitys.buss;

import static dordevia.huidian.Host.click;
import static dordevia.huidian.activitys.buss.MerchantSteps.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import dordevia.huidian.AppTestRunner;
import dordevia.huidian.Host;
import dordevia.huidian.R;
import dordevia.huidian.activitys.user.UserMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.Server;

/** 我的商务: its three functions, 我的客户 from the url setting, Back. */
@RunWith(AppTestRunner.class)
public class BussMainActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	@Test
	public void myBusinessOffersStoresProductsAndCustomersAndBackReturnsToTheUserCentre() throws Exception {
		Activity buss = MerchantSteps.openBuss();
		// openBuss returns the screen it lands on, which must be BussMainActivity.
		assertEquals(BussMainActivity.class, buss.getClass());
		GridView grid = (GridView) buss.findViewById(R.id.funGrid);
		String[] items = { "我的商铺", "我的产品", "我的客户" };
		// The count check matters alongside the loop: a grid with extra cells would still pass the
		// text checks alone.
		assertEquals(items.length, grid.getCount());
		for (int i = 0; i < items.length; i++) {
			assertEquals(items[i], ((TextView) grid.getChildAt(i).findViewById(R.id.text)).getText().toString());
		}
		// item(i) taps grid cell i and returns the screen it opens. Host.screen() is then passed
		// to click to press that screen's Back button.
		assertEquals(CompanyListActivity.class, item(0).getClass());
		assertEquals(BussMainActivity.class, click(Host.screen(), R.id.btnBack).getClass());
		assertEquals(ProductListActivity.class, item(1).getClass());
		assertEquals(BussMainActivity.class, click(Host.screen(), R.id.btnBack).getClass());
		assertEquals(UserMainActivity.class, click(Host.screen(), R.id.btnBack).getClass());
	}

	@Test
	public void myCustomersShowsTheAccountsHoldingCouponsOfMyStoresThenBack() throws Exception {
		Activity buss = MerchantSteps.openBuss();
		// 顾客 测试用户 在自己的手机上领了本店(海河火锅城)和别家(蜀香川菜馆)的优惠券
		MerchantSteps.fetch(Server.BASE + "jsonProduct!tryOrder.action?token=3f6c2a9e51d84b7a&productId=1");
		MerchantSteps.fetch(Server.BASE + "jsonProduct!tryOrder.action?token=3f6c2a9e51d84b7a&productId=4");

		Activity web = item(2);
		assertEquals(UserManagerWebActivity.class, web.getClass());
		// The add button is hidden on this web screen.
		assertEquals(View.GONE, web.findViewById(R.id.btnAdd).getVisibility());
		String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
		// The expected URL is the url string resource plus the storeManager path and the
		// merchant's TOKEN. Fetching that URL directly gives the page the WebView would load.
		assertEquals(buss.getString(R.string.url) + "html5/storeManager!selectProducts.action?token=" + MerchantSteps.TOKEN, url);
		String page = MerchantSteps.fetch(url);
		assertTrue(page, page.contains("<li>测试用户<br>海河火锅城8.8折优惠券"));
		assertFalse(page, page.contains("满100减20优惠券"));

		assertEquals(BussMainActivity.class, click(web, R.id.btnBack).getClass());
	}
}
