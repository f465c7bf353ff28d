/*
 * Tests a market offer opened from a push notification with action "2" and num "13": the details
 * it shows, the address and route links, the order once the host has stock, and the sign-in detour
 * when the token is empty. The helpers read text by id, and click a view and settle.
 */
package dordevia.huidian.activitys.privilege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import dordevia.huidian.Flipper.DesktopActivity;
import dordevia.huidian.AppTestRunner;
import dordevia.huidian.Host;
import dordevia.huidian.MyApplication;
import dordevia.huidian.R;
import dordevia.huidian.activitys.buss.BusinessMapRouteActivity;
import dordevia.huidian.activitys.common.BusinessMapAddressActivity;
import dordevia.huidian.activitys.user.LoginActivity;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.domain.Company;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A market offer opened from a push notification: its details, the order, the company's address
 * and route.
 */
@RunWith(AppTestRunner.class)
public class MarketProductDetailsActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	private static String text(int id) {
		return ((TextView) Host.screen().findViewById(id)).getText().toString();
	}

	private static void click(int id) {
		Host.screen().findViewById(id).performClick();
		Host.settle();
	}

	@Test
	public void anOfferFromAPushOrderAddressAndRoute() throws Exception {
		Host.startApp();
		// 推送通知打开程序: action 2 为商场优惠
		Intent push = new Intent(RuntimeEnvironment.getApplication(), DesktopActivity.class);
		push.putExtra("message", "换季服装7折").putExtra("action", "2").putExtra("num", "13");
		Host.launch(push);
		assertSame(MarketProductDetailsActivity.class, Host.screen().getClass());
		assertEquals("7折", text(R.id.product_discount));
		assertEquals("全场当季新款7折。", text(R.id.product_intro));
		assertTrue(text(R.id.product_end_time).matches("活动结束还有:\\d+天"));
		assertEquals("52人参加此活动", text(R.id.product_star_owners_count));
		assertEquals("衣尚时装", text(R.id.company_name));
		assertEquals("联系地址:天津市和平区滨江道152号", text(R.id.company_address));

		click(R.id.company_address);
		// The address and route links are checked through the intents they start, read back with
		// Host.nextStarted.
		Intent address = Host.nextStarted();
		assertEquals(BusinessMapAddressActivity.class.getName(), address.getComponent().getClassName());
		assertEquals("衣尚时装", ((Company) address.getSerializableExtra("company")).getCompanyName());
		click(R.id.company_route);
		Intent route = Host.nextStarted();
		assertEquals(BusinessMapRouteActivity.class.getName(), route.getComponent().getClassName());
		assertEquals("衣尚时装", route.getStringExtra("destination"));
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// After the route link, index 1 of the app's geo points holds latitude 39123900, which is
		// 39.1239° in microdegrees.
		assertEquals(39123900, app.getGeoPoints()[1].getLatitudeE6());

		// 商场补发了优惠券
		Host.server.data.getJSONObject("couponStock").put("13", 100);
		ConfigUtils.put(app, "USER_TOKEN", PrivilegeActivityGroupTest.TOKEN);
		click(R.id.product_image_order);
		assertEquals("领取成功,可在我的收藏中查看", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		JSONObject order = Host.server.data.getJSONArray("orders").getJSONObject(0);
		assertEquals("13", order.getString("productId"));

		// 没有登录：先去登录
		ConfigUtils.put(app, "USER_TOKEN", "");
		click(R.id.product_image_order);
		assertSame(LoginActivity.class, Host.screen().getClass());
	}
}
