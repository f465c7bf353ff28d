/*
 * Tests the pager screen, which shows the deals list's current choice one product per page. setUp
 * starts the app on the deals list and picks a category and the coupon type through the spinner
 * and the type popup, so the pager pages over that filtered list. open() launches
 * ProductDetailsActivity with a product id from the deals screen and returns it after settling.
 * page() returns the view of the ViewPager's current item from the adapter's mListViews, and tap()
 * clicks a view on a page and returns the screen it leads to. signIn and nextImplicit are shared
 * with PrivilegeDetailsActivityTest.
 */
package dordevia.huidian.activitys.privilege;

import static dordevia.huidian.activitys.privilege.PrivilegeDetailsActivityTest.nextImplicit;
import static dordevia.huidian.activitys.privilege.PrivilegeDetailsActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.yh78.membercard.VipCardDetailsActivity;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.AppTestRunner;
import dordevia.huidian.Host;
import dordevia.huidian.R;
import dordevia.huidian.activitys.common.BusinessMapAddressActivity;
import dordevia.huidian.adapter.ProductDetailPagerViewAdapter;
import standin.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The pager over the deals list's current choice, opened on one of its products. */
@RunWith(AppTestRunner.class)
public class ProductDetailsActivityTest {

	Activity deals;

	@Before
	public void setUp() throws Exception {
		Host.start();
		Host.startApp();
		// The deals screen is kept so tests can open the pager from it and check that back returns
		// to this very instance.
		deals = Host.screen();
		// on the deals list the user picks 美食 (全部) and the type 优惠券
		View goodsType = deals.findViewById(R.id.goodstype_spinner);
		goodsType.performClick();
		// The spinner's expandable list is a private field named "listView", read by reflection;
		// both clicks are by flat position, so they depend on the picker's order.
		ExpandableListView types = ReflectionHelpers.getField(goodsType, "listView");
		types.performItemClick(null, 0, 0);
		types.performItemClick(null, 1, 0);
		Host.settle();
		deals.findViewById(R.id.info_type_Spinner).performClick();
		// The latest popup is the one the type spinner just showed, and its title2 entry is the
		// type being chosen.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.title2).performClick();
		Host.settle();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	/** Opens the pager on a product, as a product of the deals list would (ChangeViewUtil with its id). */
	ProductDetailsActivity open(String id) {
		Bundle b = new Bundle();
		b.putString("id", id);
		b.putBoolean("isDestroy", false);
		ChangeViewUtil.change(deals, ProductDetailsActivity.class, b);
		Host.settle();
		return (ProductDetailsActivity) Host.screen();
	}

	static View page(ProductDetailsActivity pager) {
		ViewPager vPager = (ViewPager) pager.findViewById(R.id.vPager);
		// mListViews holds one view per page, at the same index as the pager's items.
		return ((ProductDetailPagerViewAdapter) vPager.getAdapter()).mListViews.get(vPager.getCurrentItem());
	}

	static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	static Activity tap(View page, int id) {
		page.findViewById(id).performClick();
		Host.settle();
		return Host.screen();
	}

	@Test
	public void pagesTheChosenListFromTheProductThatOpenedIt() throws Exception {
		ProductDetailsActivity pager = open("4");
		ViewPager vPager = (ViewPager) pager.findViewById(R.id.vPager);
		ProductDetailPagerViewAdapter adapter = (ProductDetailPagerViewAdapter) vPager.getAdapter();
		// 美食's coupons in 天津: 海河火锅城's and 蜀香川菜馆's
		assertEquals(2, adapter.getCount());
		assertEquals(1, vPager.getCurrentItem());
		View page = page(pager);
		assertEquals("满100减20优惠券", text(page, R.id.product_discount));
		assertEquals("满100减20", text(page, R.id.product_count));
		assertEquals("41人打分", text(page, R.id.product_starTimes));
		assertEquals("使用限制:无", text(page, R.id.product_rules));
		assertEquals("蜀香川菜馆", text(page, R.id.company_name));
		assertEquals("暂时没有评论", text(page, R.id.product_comment_count));
		// Page 0 is filled as well, so the neighbouring coupon's details are already loaded.
		assertEquals("海河火锅城8.8折优惠券", text(adapter.mListViews.get(0), R.id.product_discount));
		assertEquals("共有3条评论", text(adapter.mListViews.get(0), R.id.product_comment_count));

		pager.findViewById(R.id.btnBack).performClick();
		Host.settle();
		assertTrue(Host.screen() == deals);

		// 再打开时没有带id（如登录后返回）：仍显示上次打开的优惠
		ChangeViewUtil.change(deals, ProductDetailsActivity.class);
		Host.settle();
		pager = (ProductDetailsActivity) Host.screen();
		// The loading overlay is hidden and the last product is shown, even though this opening
		// carried no id.
		assertEquals(View.GONE, pager.findViewById(R.id.loadingDiv).getVisibility());
		assertEquals("满100减20优惠券", text(page(pager), R.id.product_discount));
		pager.findViewById(R.id.btnBack).performClick();
		Host.settle();

		// a page whose reply cannot be read stays empty instead of showing the page loaded before it
		Server.Endpoint find = Host.server.endpoints.get("jsonProduct!findProductWithId.action");
		// The wrapper returns an unreadable reply only for productId 4 and passes every other
		// request to the saved endpoint, so page 0 still loads normally.
		Host.server.endpoints.put("jsonProduct!findProductWithId.action", (p, s) -> "4".equals(p.get("productId")) ? "服务器忙" : find.handle(p, s));
		pager = open("4");
		assertEquals("海河火锅城", text(((ProductDetailPagerViewAdapter) ((ViewPager) pager.findViewById(R.id.vPager)).getAdapter()).mListViews.get(0), R.id.company_name));
		assertEquals("", text(page(pager), R.id.company_name));
		pager.findViewById(R.id.btnBack).performClick();
		Host.settle();
		// Restoring the saved endpoint lets the next step see normal replies again.
		Host.server.endpoints.put("jsonProduct!findProductWithId.action", find);

		// 海河火锅城 offers its member card 4: its page opens that card, not the one of the page loaded after it
		Host.server.data.getJSONArray("companies").getJSONObject(0).put("currentMemberCardId", 4);
		// With company 0 now offering card 4, the pager opens on product 4 and is switched to page
		// 0. The card link there must carry 4, not the card of page 1's company.
		pager = open("4");
		((ViewPager) pager.findViewById(R.id.vPager)).setCurrentItem(0);
		assertEquals("4", tap(page(pager), R.id.text_getmembercard_privilege_details).getIntent().getStringExtra("cardid"));
	}

	@Test
	public void aPageGetsTheCouponSmsesCallsAndOpensTheMemberCard() throws Exception {
		// Signed in first, so tapping order succeeds at once instead of going to login.
		signIn();
		ProductDetailsActivity pager = open("4");
		View page = page(pager);
		tap(page, R.id.product_image_order);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("领取成功,可在我的收藏中查看", shadowOf(dialog).getMessage().toString());
		// Orders start empty in each test, so index 0 is the order just placed, for product 4.
		assertEquals("4", Host.server.data.getJSONArray("orders").getJSONObject(0).getString("productId"));

		tap(page, R.id.product_image_term);
		assertEquals("约你一起去蜀香川菜馆享受满100减20优惠券！地址：天津市南开区鞍山西道65号，电话：022-27891122",
				nextImplicit().getStringExtra("sms_body"));
		// On this screen the phone text itself dials, not just an icon.
		tap(page, R.id.company_tel);
		Intent dial = nextImplicit();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:022-27891122", dial.getDataString());

		assertEquals(View.VISIBLE, page.findViewById(R.id.text_getmembercard_privilege_details).getVisibility());
		Activity card = tap(page, R.id.text_getmembercard_privilege_details);
		assertEquals(VipCardDetailsActivity.class, card.getClass());
		// Product 4's company offers card 1, and the card screen gets it as the "cardid" extra.
		assertEquals("1", card.getIntent().getStringExtra("cardid"));
	}

	@Test
	public void aCommentAddedOnAPageShowsWhenThePagerComesBack() {
		signIn();
		// On product 4's page, which has no comments, comment_more leads to the add-comment
		// screen.
		Activity add = tap(page(open("4")), R.id.comment_more);
		assertEquals(AddCommentActivity.class, add.getClass());
		((android.widget.RatingBar) add.findViewById(R.id.comment_star)).setRating(3);
		((TextView) add.findViewById(R.id.txtCommentContent)).setText("味道正宗");
		// Submitting returns to a pager that shows the same product, with a comment count of 1.
		add.findViewById(R.id.btnAddComments).performClick();
		Host.settle();
		ProductDetailsActivity pager = (ProductDetailsActivity) Host.screen();
		assertEquals("满100减20优惠券", text(page(pager), R.id.product_discount));
		assertEquals("共有1条评论", text(page(pager), R.id.product_comment_count));
	}

	@Test
	public void aPageShowsTheMapTheRouteAndTheCommentsAndComesBack() {
		// Product 1 has three comments. Here comment_more opens the comment list, and every
		// sub-screen's back must return to the same pager instance.
		ProductDetailsActivity pager = open("1");
		View page = page(pager);
		Activity map = tap(page, R.id.company_address_ico);
		assertEquals(BusinessMapAddressActivity.class, map.getClass());
		map.findViewById(R.id.btnBack).performClick();
		Host.settle();
		assertTrue(Host.screen() == pager);

		Activity route = tap(page, R.id.company_route_ico);
		assertEquals(dordevia.huidian.activitys.buss.MainActivity.class, route.getClass());
		assertEquals("海河火锅城", route.getIntent().getStringExtra("destination"));
		route.findViewById(R.id.btnBack).performClick();
		Host.settle();
		assertTrue(Host.screen() == pager);

		Activity comments = tap(page, R.id.comment_more);
		assertEquals(CommentsListActivity.class, comments.getClass());
		assertEquals(3, ((android.app.ListActivity) comments).getListAdapter().getCount());
		comments.findViewById(R.id.btnBack).performClick();
		Host.settle();
		assertTrue(Host.screen() == pager);
	}
}
