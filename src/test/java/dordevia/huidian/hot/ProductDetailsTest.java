/*
 * Covers the product details screen reached through Host.deal: loading and a failed load, the
 * enlarged image, comments, following a shop, getting a coupon, SMS and sharing, and the member
 * card. A Server.Endpoint can be removed from Host.server.endpoints to make its request fail and
 * put back to restore it. Host.server.data is read to check what the screen stored. Following and
 * the coupon first open LoginActivity, and after Open.signIn they store once and refuse a repeat,
 * with message reading the latest dialog's text.
 */
package dordevia.huidian.hot;

import static dordevia.huidian.hot.Open.click;
import static dordevia.huidian.hot.Open.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.yh78.membercard.VipCardDetailsActivity;

import dordevia.huidian.AppTestRunner;
import dordevia.huidian.Host;
import dordevia.huidian.R;
import dordevia.huidian.activitys.privilege.AddCommentActivity;
import dordevia.huidian.activitys.privilege.CommentsListActivity;
import dordevia.huidian.activitys.privilege.ShangXunActivity1;
import dordevia.huidian.activitys.user.LoginActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Server;

@RunWith(AppTestRunner.class)
public class ProductDetailsTest {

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
	public void aDealShowsItsProductCompanyBranchesAndLatestCommentThenBackToTheList() throws Exception {
		// 读取失败(如没有网络)：页面不显示；再打开同一商品时重新读取
		Server.Endpoint product = Host.server.endpoints.remove("jsonProductV2!findProductById.action");
		Activity details = Host.deal("乐活快餐");
		assertEquals(View.INVISIBLE, details.findViewById(R.id.layout_main).getVisibility());
		click(details, R.id.btnBack);
		Host.server.endpoints.put("jsonProductV2!findProductById.action", product);

		// This second Host.deal must fetch again, because only a fresh request can reach the
		// restored endpoint.
		details = Host.deal("乐活快餐");
		assertEquals(ProductDetails.class, details.getClass());
		assertEquals(View.VISIBLE, details.findViewById(R.id.layout_main).getVisibility());
		assertEquals("招商银行信用卡9折", text(details, R.id.product_discount));
		assertEquals("信用卡折扣", text(details, R.id.product_name));
		assertEquals("9折", text(details, R.id.product_details));
		assertEquals("使用限制：不与其他优惠同享。", text(details, R.id.productRule));
		assertEquals("共有2条评论", text(details, R.id.commentCounts));
		assertEquals("午市人多，建议错峰。", text(details, R.id.commentDetails));
		assertEquals("2024-03-05 18:10", text(details, R.id.commentDay));
		assertEquals("乐活快餐(总店)", text(details, R.id.store_name));
		assertEquals("人均/25元", text(details, R.id.store_scan));
		assertEquals("可用分店(2家)", text(details, R.id.stores));
		// 只有一项优惠：没有"本店更多优惠"；绑定了会员卡：有"成为会员"
		assertEquals(View.GONE, details.findViewById(R.id.cards).getVisibility());
		assertEquals(View.VISIBLE, details.findViewById(R.id.becomeMember).getVisibility());

		// Back from details lands on the deals screen, ShangXunActivity1.
		assertEquals(ShangXunActivity1.class, click(details, R.id.btnBack).getClass());
	}

	@Test
	public void tappingAnImageEnlargesItAndCloseShrinksIt() {
		Activity details = Host.deal("乐活快餐");
		ImageView store = (ImageView) details.findViewById(R.id.store_image);
		// Checked first because the assertSame below would also pass if both drawables were null.
		assertTrue(store.getDrawable() != null);
		store.performClick();
		assertEquals(View.VISIBLE, details.findViewById(R.id.big_photo_layout).getVisibility());
		assertSame(store.getDrawable(), ((ImageView) details.findViewById(R.id.big_photo)).getDrawable());
		click(details, R.id.close);
		// Closing makes the enlarged layout INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, details.findViewById(R.id.big_photo_layout).getVisibility());
	}

	@Test
	public void commentsOpenTheListOrTheAddScreenWhenThereAreNone() {
		Activity list = click(Host.deal("乐活快餐"), R.id.comment_more);
		assertEquals(CommentsListActivity.class, list.getClass());
		// The comments list gets product id 5 as a String extra, the same id the coupon order
		// later stores.
		assertEquals("5", list.getIntent().getStringExtra("id"));
		Activity details = click(list, R.id.btnBack);
		assertEquals(ShangXunActivity1.class, click(details, R.id.btnBack).getClass());

		// This deal has no comments, so the same button opens the add-comment screen for product 4
		// instead of the list.
		details = Host.deal("蜀香川菜馆");
		assertEquals("共有0条评论", text(details, R.id.commentCounts));
		Activity add = click(details, R.id.comment_more);
		assertEquals(AddCommentActivity.class, add.getClass());
		assertEquals("4", add.getIntent().getStringExtra("id"));
	}

	@Test
	public void followingTheShopSignsInFirstThenStoresIt() throws Exception {
		// With no stored user, the follow button opens LoginActivity instead of storing anything.
		Activity login = click(Host.deal("乐活快餐"), R.id.collect_shop);
		assertEquals(LoginActivity.class, login.getClass());
		// Back from login returns to the same details page, which still shows the shop.
		Activity details = click(login, R.id.btnBack);
		assertEquals(ProductDetails.class, details.getClass());
		assertEquals("乐活快餐(总店)", text(details, R.id.store_name));

		Open.signIn();
		// After Open.signIn the same tap stores the follow instead of opening login.
		click(details, R.id.collect_shop);
		assertEquals("收藏成功", message());
		JSONArray stored = Host.server.data.getJSONArray("favoriteCompanies");
		assertEquals(1, stored.length());
		// The stored follow pairs companyId 4 with the first account's id, 1.
		assertEquals("4", stored.getJSONObject(0).getString("companyId"));
		assertEquals("1", stored.getJSONObject(0).getString("accountId"));
		// A second tap on the same shop gets the already-followed message.
		click(details, R.id.collect_shop);
		assertEquals("您已经收藏过该商家", message());
	}

	@Test
	public void gettingTheCouponSignsInFirstThenStoresTheOrderOnce() throws Exception {
		Activity details = Host.deal("乐活快餐");
		// A coupon tap without sign-in goes to LoginActivity, and back returns to the details.
		assertEquals(LoginActivity.class, click(details, R.id.product_image_order).getClass());
		details = click(Host.screen(), R.id.btnBack);

		Open.signIn();
		click(details, R.id.product_image_order);
		assertEquals("领取成功,可在我的收藏中查看", message());
		JSONArray orders = Host.server.data.getJSONArray("orders");
		assertEquals(1, orders.length());
		assertEquals("5", orders.getJSONObject(0).getString("productId"));
		// A repeat tap is refused, and the order count stays at one.
		click(details, R.id.product_image_order);
		assertEquals("您已经领取过该优惠券", message());
		assertEquals(1, Host.server.data.getJSONArray("orders").length());
	}

	@Test
	public void smsAndShare() {
		Activity details = Host.deal("乐活快餐");
		// The SMS button starts an ACTION_SENDTO intent to an empty smsto: address, and its body
		// names the shop and the discount.
		click(details, R.id.product_image_term);
		Intent sms = shadowOf(Host.desktop()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("乐活快餐的优惠：招商银行信用卡9折"));

		click(details, R.id.product_image_share);
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(share.isShowing());
		// Sharing shows a list dialog with four choices.
		assertEquals(4, shadowOf(share).getItems().length);
		assertEquals("新浪微博", shadowOf(share).getItems()[0].toString());
	}

	@Test
	public void theMemberCardOpensTheCompanysCard() {
		Activity card = click(Host.deal("乐活快餐"), R.id.becomeMember);
		assertEquals(VipCardDetailsActivity.class, card.getClass());
		// The card screen gets the card id as a String and index_jump as an int. The default of 0
		// would show up if index_jump were missing.
		assertEquals("1", card.getIntent().getStringExtra("cardid"));
		assertEquals(5, card.getIntent().getIntExtra("index_jump", 0));
	}

	/**
	 * Message of the most recent AlertDialog, which the follow and coupon taps use both for
	 * success and for refusal.
	 */
	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
