/*
 * Drives the coupon details screen through the running app the way a user would, and checks its
 * texts, ratings, comments, buttons and the screens or intents those buttons start. Most tests tap
 * a coupon's row in the nearby list (menu 6) to reach PrivilegeDetailsActivity, settle the host,
 * and then read views by id. One test instead opens the screen from a search row. The static
 * helpers are also used by ProductDetailsActivityTest. signIn writes the preference keys a
 * signed-in session reads, click taps a view and returns the latest alert's message, and
 * nextImplicit skips explicit screen changes to find the next action intent. setUp starts the host
 * before each test and tearDown stops it, so no screen carries over between tests.
 */
package dordevia.huidian.activitys.privilege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.AppTestRunner;
import dordevia.huidian.Host;
import dordevia.huidian.R;
import dordevia.huidian.activitys.common.BusinessMapAddressActivity;
import dordevia.huidian.activitys.user.LoginActivity;
import dordevia.huidian.adapter.NearbyListAdapter;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.domain.OldLastDiscount;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class PrivilegeDetailsActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.start();
		Host.startApp();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	/** 我的周边: taps the row of the product, as a user does, and returns the details screen. */
	public static Activity openFromNearby(String productName) {
		Host.menu(6);
		ListView list = ((android.app.ListActivity) Host.screen()).getListView();
		// The ListView hands back its wrapper adapter, so the cast to NearbyListAdapter needs
		// getWrappedAdapter to reach the rows and their product names.
		NearbyListAdapter adapter = (NearbyListAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// A linear search on the product name; the first match is tapped, so with duplicate names
		// the earliest row wins.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).getProductName().equals(productName)) {
				list.performItemClick(null, i, 0);
				Host.settle();
				return Host.screen();
			}
		}
		// Failing here turns a missing row into a clear assertion, rather than a null screen that
		// breaks a later cast or lookup.
		throw new AssertionError(productName + " is not in the nearby list");
	}

	/** Signed in as the stand-in's account "test", with the keys LoginActivity stores. */
	static void signIn() {
		// ConfigUtils.put needs a Context, and the desktop activity serves for it.
		Activity a = Host.desktop();
		ConfigUtils.put(a, "USER_UID", "");
		// USER_ID 1 is the value the order test later expects as the order's accountId.
		ConfigUtils.put(a, "USER_ID", "1");
		ConfigUtils.put(a, "USER_TOKEN", "3f6c2a9e51d84b7a");
		ConfigUtils.put(a, "USER_GENDER", "0");
		ConfigUtils.put(a, "USER_NICKNAME", "test");
		ConfigUtils.put(a, "USER_BIRTHDAY", "");
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns null only if no alert has ever been shown. Otherwise it returns the latest dialog,
	 * which may come from an earlier tap, so a caller that ignores the result uses this just to
	 * tap and settle.
	 */
	static String click(Activity a, int id) {
		a.findViewById(id).performClick();
		Host.settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	static Intent nextImplicit() {
		Intent intent;
		// Drains the started-activity queue in order. Explicit screen changes, which have no
		// action, are consumed and dropped. It returns null once the queue is empty.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (intent.getAction() != null) {
				return intent;
			}
		}
		return null;
	}

	@Test
	public void showsTheCouponOpenedFromTheNearbyListAndGoesBackThere() {
		Activity details = openFromNearby("海河火锅城8.8折优惠券");
		assertTrue(details instanceof PrivilegeDetailsActivity);
		assertEquals("海河火锅城8.8折优惠券", text(details, R.id.product_name));
		assertEquals("8.8折", text(details, R.id.product_discount));
		// A maxCount of 100 with 65 left renders as 共100张,剩65张.
		assertEquals("共100张,剩65张", text(details, R.id.product_count));
		// The day count depends on today's date, so only the pattern is checked.
		assertTrue(text(details, R.id.product_end_time).matches("活动结束还有:\\d+天"));
		// 12 ratings averaging 4 and the 3 comments' 5, 4 and 3 stars
		assertEquals(4f, ((RatingBar) details.findViewById(R.id.product_starAvg)).getRating(), 0);
		assertEquals("15人打分", text(details, R.id.product_starTimes));
		assertEquals("使用限制:每桌限用一张，节假日通用。", text(details, R.id.product_rules));
		assertEquals("海河火锅城", text(details, R.id.company_name));
		assertEquals("联系地址:天津市和平区滨江道180号", text(details, R.id.company_address));
		assertEquals("022-27301234", text(details, R.id.company_tel));
		assertEquals("共有3条评论", text(details, R.id.product_comment_count));
		// the latest two comments, each below a divider; phone numbers are masked
		LinearLayout comments = (LinearLayout) details.findViewById(R.id.commentsLayout);
		// Two comments, each below a divider, give four children, so the comments sit at indexes 1
		// and 3.
		assertEquals(4, comments.getChildCount());
		View latest = comments.getChildAt(1);
		assertEquals("138****5678", ((TextView) latest.findViewById(R.id.comment_accountId)).getText().toString());
		assertEquals(5f, ((RatingBar) latest.findViewById(R.id.comment_star)).getRating(), 0);
		assertEquals("159****1111", ((TextView) comments.getChildAt(3).findViewById(R.id.comment_accountId)).getText().toString());

		// Back leads to the screen that opened the coupon, which here is the nearby list.
		details.findViewById(R.id.btnBack).performClick();
		Host.settle();
		assertEquals(dordevia.huidian.activitys.nearby.MainActivity.class, Host.screen().getClass());
	}

	@Test
	public void backFromTheRouteShowsTheSameCouponWhoseBackLeadsToItsOpener() {
		Activity details = openFromNearby("海河火锅城8.8折优惠券");
		click(details, R.id.company_route);
		click(Host.screen(), R.id.btnBack);
		// An identity check: the same details instance must come back from the route screen, not a
		// new one.
		assertTrue(Host.screen() == details);
		assertEquals("海河火锅城8.8折优惠券", text(details, R.id.product_name));
		click(details, R.id.btnBack);
		assertEquals(dordevia.huidian.activitys.nearby.MainActivity.class, Host.screen().getClass());
	}

	@Test
	public void aCouponOpenedByIdIsNotTheOneLastOpenedFromTheSearch() {
		// the search results open the details with the row they show
		OldLastDiscount ld = new OldLastDiscount();
		// The search path passes the row object itself under "ld", together with index_jump 1 and
		// the keyword.
		ld.setId("8");
		ld.setProductName("观影20元代金券");
		ld.setDiscount("立减20元");
		ld.setMaxCount(500);
		ld.setOwnersCount(210);
		Bundle b = new Bundle();
		b.putSerializable("ld", ld);
		b.putInt("index_jump", 1);
		b.putString("keyword", "观影");
		ChangeViewUtil.change(Host.screen(), PrivilegeDetailsActivity.class, b);
		Host.settle();
		assertEquals("观影20元代金券", text(Host.screen(), R.id.product_name));
		// With index_jump 1, the back button is labelled 优惠-天津 rather than 返回.
		assertEquals("优惠-天津", text(Host.screen(), R.id.btnBack));

		// Opening the coupon from the nearby list afterwards must show that coupon and the plain
		// 返回 label, not anything kept from the search opening.
		Activity details = openFromNearby("海河火锅城8.8折优惠券");
		assertEquals("海河火锅城8.8折优惠券", text(details, R.id.product_name));
		assertEquals("返回", text(details, R.id.btnBack));
	}

	@Test
	public void getsTheCouponOnceAfterSigningIn() throws Exception {
		Activity details = openFromNearby("海河火锅城8.8折优惠券");
		// Tapping order while signed out leads to LoginActivity with index_jump 2.
		details.findViewById(R.id.product_image_order).performClick();
		Host.settle();
		Activity login = Host.screen();
		assertEquals(LoginActivity.class, login.getClass());
		assertEquals(2, login.getIntent().getIntExtra("index_jump", -1));

		// The session keys are written while the login screen is up, so going back finds the user
		// signed in.
		signIn();
		login.findViewById(R.id.btnBack).performClick();
		Host.settle();
		assertTrue(Host.screen() == details);
		// The first order succeeds and stores exactly one order: productId 1, accountId 1 (the
		// USER_ID written by signIn).
		assertEquals("领取成功,可在我的收藏中查看", click(details, R.id.product_image_order));
		JSONArray orders = Host.server.data.getJSONArray("orders");
		assertEquals(1, orders.length());
		assertEquals("1", orders.getJSONObject(0).getString("productId"));
		assertEquals("1", orders.getJSONObject(0).getString("accountId"));
		assertEquals("您已经领取过该优惠券", click(details, R.id.product_image_order));
	}

	@Test
	public void aCouponWithNoneLeftCannotBeHad() {
		// Signing in first makes the refusal come from the coupon's stock, not from login.
		signIn();
		Activity details = openFromNearby("换季服装7折券");
		// All 52 coupons are taken, so the count text switches to 全部领完.
		assertEquals("共52张,全部领完", text(details, R.id.product_count));
		assertEquals("优惠券已全部领完", click(details, R.id.product_image_order));
	}

	@Test
	public void smsesCallsAndShowsTheCompanysAddressAndRoute() {
		Activity details = openFromNearby("海河火锅城8.8折优惠券");
		// The term button builds an SMS: its action is SENDTO, its smsto: URI has no recipient,
		// and its body joins the company name, product name, address and phone.
		details.findViewById(R.id.product_image_term).performClick();
		Host.settle();
		Intent sms = nextImplicit();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals("约你一起去海河火锅城享受海河火锅城8.8折优惠券！地址：天津市和平区滨江道180号，电话：022-27301234",
				sms.getStringExtra("sms_body"));

		// The phone icon dials the company's number without placing the call.
		details.findViewById(R.id.company_tel_ico).performClick();
		Host.settle();
		Intent dial = nextImplicit();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:022-27301234", dial.getDataString());

		// The address opens the map screen with the Company object as an extra, and back returns
		// to the same details instance.
		details.findViewById(R.id.company_address).performClick();
		Host.settle();
		assertEquals(BusinessMapAddressActivity.class, Host.screen().getClass());
		assertEquals("海河火锅城", ((dordevia.huidian.domain.Company) Host.screen().getIntent().getSerializableExtra("company")).getCompanyName());
		Host.screen().findViewById(R.id.btnBack).performClick();
		Host.settle();
		assertTrue(Host.screen() == details);

		// The route opens the bus screen with the company name as destination.
		details.findViewById(R.id.company_route).performClick();
		Host.settle();
		assertEquals(dordevia.huidian.activitys.buss.MainActivity.class, Host.screen().getClass());
		assertEquals("海河火锅城", Host.screen().getIntent().getStringExtra("destination"));
	}
}
