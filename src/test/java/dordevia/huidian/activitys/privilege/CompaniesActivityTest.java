/*
 * Tests the chain-brand section opened from slide-menu item 4. It covers the city's brand grid,
 * its goods-type filter and refresh, a brand's coupon list, a coupon's details and order, a
 * print-only brand, and the desktop's SMS invite. The helpers read text by id from Host.screen(),
 * click grid tiles or list rows by position and settle, and send a back key-down to the top
 * screen. The order checks switch between signed out and signed in by writing USER_TOKEN through
 * ConfigUtils, reusing PrivilegeActivityGroupTest.TOKEN.
 */
package dordevia.huidian.activitys.privilege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.Flipper.DesktopActivity;
import dordevia.huidian.Flipper.Globle;
import dordevia.huidian.AppTestRunner;
import dordevia.huidian.Host;
import dordevia.huidian.R;
import dordevia.huidian.activitys.user.LoginActivity;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.widget.ComboGoodsTypeView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * 连锁品牌 (slide-menu item 4): the brand grid, a brand's coupons, a coupon's details and order.
 */
@RunWith(AppTestRunner.class)
public class CompaniesActivityTest {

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

	private static void tapTile(int position) {
		GridView grid = (GridView) Host.screen().findViewById(R.id.mainGridView);
		// Passing the position as both position and id, together with the child view, mirrors a
		// real tap on a tile on screen.
		grid.performItemClick(grid.getChildAt(position), position, position);
		Host.settle();
	}

	private static void tapRow(int position) {
		ListView list = ((CompanyActivity) Host.screen()).getListView();
		list.performItemClick(list.getChildAt(position), position, position);
		Host.settle();
	}

	private static void back() {
		// Only a key-down is dispatched, and the tests rely on that alone to go back.
		Host.screen().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.settle();
	}

	private static String companyName(int position) {
		GridView grid = (GridView) Host.screen().findViewById(R.id.mainGridView);
		return ((TextView) grid.getChildAt(position).findViewById(R.id.company_name)).getText().toString();
	}

	@Test
	public void brandsOfTheCityByGoodsTypeAndRefresh() throws Exception {
		Host.startApp();
		Host.menu(4);
		assertSame(CompaniesActivity.class, Host.screen().getClass());
		assertEquals("连锁品牌-天津", text(R.id.title_text));
		GridView grid = (GridView) Host.screen().findViewById(R.id.mainGridView);
		assertEquals(3, grid.getCount());
		assertEquals("麦香堡快餐", companyName(0));
		// The business-district picker is hidden for brands, while the markets view in
		// PrivilegeActivityGroupTest uses it.
		assertEquals(View.GONE, Host.screen().findViewById(R.id.cbd_spinner).getVisibility());

		// 分类：休闲娱乐 > 电影
		ComboGoodsTypeView picker = (ComboGoodsTypeView) Host.screen().findViewById(R.id.goodstype_spinner);
		picker.performClick();
		ExpandableListView types = ReflectionHelpers.getField(picker, "listView");
		types.expandGroup(1);
		// getFlatListPosition turns group 1, child 2 into the flat index the list expects,
		// whichever groups above are open.
		int position = types.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 2));
		types.performItemClick(null, position, 0);
		Host.settle();
		assertEquals("电影", picker.getText().toString());
		assertEquals(1, grid.getCount());
		assertEquals("星城影院", companyName(0));

		// A second cinema for city 2 and type 22 goes straight into the host data. Refresh must
		// re-query with the filter still set, so the grid grows from 1 to 2.
		Host.server.data.getJSONArray("chains").put(new JSONObject().put("id", "9").put("cityId", "2")
				.put("companyName", "光影影院").put("typeId", "22").put("image", "chain9"));
		Host.screen().findViewById(R.id.refresh).performClick();
		Host.settle();
		assertEquals(2, grid.getCount());

		// 没有优惠的品牌
		tapTile(0);
		assertSame(CompanyActivity.class, Host.screen().getClass());
		assertEquals("星城影院", text(R.id.title_text));
		// A brand with no coupons shows the empty-text view instead of rows.
		assertEquals("未发现相关信息", text(R.id.noneText));
		back();
		assertSame(CompaniesActivity.class, Host.screen().getClass());
	}

	@Test
	public void aBrandsCouponsTheirDetailsAndTheOrder() throws Exception {
		Host.startApp();
		Host.menu(4);
		tapTile(0);
		assertEquals("麦香堡快餐", text(R.id.title_text));
		assertEquals("优惠券展示即可使用", text(R.id.info));
		ListView list = ((CompanyActivity) Host.screen()).getListView();
		assertEquals(2, list.getCount());
		assertEquals("超值套餐立减5元", ((TextView) list.getChildAt(0).findViewById(R.id.list_item_productName)).getText().toString());
		// Rows show the product name and the end date of validity.
		assertEquals("有效期至：2030-12-31", ((TextView) list.getChildAt(0).findViewById(R.id.list_item_countDownTimeString)).getText().toString());

		tapRow(0);
		assertSame(BrandProductDetailsActivity.class, Host.screen().getClass());
		assertEquals("麦香堡快餐", text(R.id.btnBack));
		assertEquals("优惠详情", text(R.id.title));
		// A hidden loadBar means the details have finished loading.
		assertEquals(View.GONE, Host.screen().findViewById(R.id.loadBar).getVisibility());

		// 没有登录：先去登录
		Host.screen().findViewById(R.id.product_image_order).performClick();
		Host.settle();
		assertSame(LoginActivity.class, Host.screen().getClass());

		Host.menu(4);
		tapTile(0);
		tapRow(0);
		ConfigUtils.put(RuntimeEnvironment.getApplication(), "USER_TOKEN", PrivilegeActivityGroupTest.TOKEN);
		Host.screen().findViewById(R.id.product_image_order).performClick();
		Host.settle();
		assertEquals("领取成功,可在我的收藏中查看", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		JSONArray orders = Host.server.data.getJSONArray("chainOrders");
		// The first order is stored once in chainOrders with product 1, and a second tap gets the
		// already-taken message.
		assertEquals(1, orders.length());
		assertEquals("1", orders.getJSONObject(0).getString("productId"));
		Host.screen().findViewById(R.id.product_image_order).performClick();
		Host.settle();
		assertEquals("您已经领取过该优惠券", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Back from the details returns to the brand's coupon list.
		back();
		assertSame(CompanyActivity.class, Host.screen().getClass());
		assertEquals("麦香堡快餐", text(R.id.title_text));
	}

	@Test
	public void aBrandToPrintShowsTheNotice() throws Exception {
		Host.startApp();
		Host.menu(4);
		tapTile(1);
		assertEquals("红磨坊面包", text(R.id.title_text));
		// A print-only brand shows the print notice. Tapping a row only toasts and does not leave
		// the list.
		assertEquals("需要打印使用,建议从示例网打印获取", text(R.id.info));
		tapRow(0);
		assertSame(CompanyActivity.class, Host.screen().getClass());
		assertEquals("需打印使用，建议从示例网打印获取", ShadowToast.getTextOfLatestToast());

		// 详情没有带上优惠：只有提示，订购和分享什么也不做
		ChangeViewUtil.change(Host.screen(), BrandProductDetailsActivity.class, new Bundle());
		Host.settle();
		assertEquals("暂无产品信息", ShadowToast.getTextOfLatestToast());
		ConfigUtils.put(RuntimeEnvironment.getApplication(), "USER_TOKEN", PrivilegeActivityGroupTest.TOKEN);
		// The dialog shown so far is kept so the test can prove that order and share open no newer
		// one.
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		Host.screen().findViewById(R.id.product_image_order).performClick();
		Host.screen().findViewById(R.id.product_image_share).performClick();
		Host.settle();
		assertSame(BrandProductDetailsActivity.class, Host.screen().getClass());
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theDesktopsInviteOpensTheSmsComposer() throws Exception {
		Host.startApp();
		ConfigUtils.put(RuntimeEnvironment.getApplication(), "USER_UID", "8866");
		// Posting INVITE_FRIENDS to the desktop handler must start an ACTION_SENDTO intent whose
		// body ends with the stored USER_UID as the invite code.
		DesktopActivity.handler.sendEmptyMessage(Globle.INVITE_FRIENDS);
		Host.settle();
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").endsWith("注册时别忘了输入邀请码:8866"));
	}
}
