/*
 * Runs every share target from four other kinds of detail screen, each reached the way the app
 * reaches it: a coupon picked from the nearby list, a brand's first product, a market offer opened
 * by a push intent, and the next page of ProductDetailsActivity's pager. allTargets then shares
 * through SMS, QQ, Renren and Sina in that order, reusing ShareTest's helpers. It checks that the
 * product's share count rises by one after each target. pick finds the share button on the pager's
 * current page when a pager is present.
 */
package dordevia.huidian.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import dordevia.huidian.AppTestRunner;
import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.Flipper.DesktopActivity;
import dordevia.huidian.Host;
import dordevia.huidian.R;
import dordevia.huidian.activitys.privilege.BrandProductDetailsActivity;
import dordevia.huidian.activitys.privilege.CompanyActivity;
import dordevia.huidian.activitys.privilege.MarketProductDetailsActivity;
import dordevia.huidian.activitys.privilege.PrivilegeDetailsActivity;
import dordevia.huidian.activitys.privilege.ProductDetailsActivity;
import dordevia.huidian.adapter.NearbyListAdapter;
import dordevia.huidian.adapter.ProductDetailPagerViewAdapter;
import dordevia.huidian.auth.renren.RenrenLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The four share targets from the other kinds of detail screen (coupon, brand, market, the
 * pager's pages), each opened as the program opens it; needs issues 7 and 8 merged.
 */
@RunWith(AppTestRunner.class)
public class ShareScreensTest {

	@Before
	public void setUp() throws Exception {
		Host.start();
		Host.startApp();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	@Test
	public void fromACouponOfTheNearbyList() {
		Host.menu(6);
		// The nearby screen is a ListActivity whose adapter is wrapped in a HeaderViewListAdapter,
		// so the NearbyListAdapter is unwrapped to look up items by product name.
		ListView list = ((android.app.ListActivity) Host.screen()).getListView();
		NearbyListAdapter adapter = (NearbyListAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).getProductName().equals("海河火锅城8.8折优惠券")) {
				// Only a position whose product name matches is clicked, with a null view and id
				// 0.
				list.performItemClick(null, i, 0);
			}
		}
		Host.settle();
		assertSame(PrivilegeDetailsActivity.class, Host.screen().getClass());
		allTargets("1", true, true);
	}

	@Test
	public void fromABrandsCoupon() {
		Host.menu(4);
		// Opens the first cell of the brand grid, then the first row of CompanyActivity's list.
		tap((GridView) Host.screen().findViewById(R.id.mainGridView), 0);
		tap(((CompanyActivity) Host.screen()).getListView(), 0);
		assertSame(BrandProductDetailsActivity.class, Host.screen().getClass());
		allTargets("1", false, true);
	}

	@Test
	public void fromAMarketOfferOpenedByAPush() throws Exception {
		Intent push = new Intent(RuntimeEnvironment.getApplication(), DesktopActivity.class);
		// The push carries a message, action 2 and num 13, and the shares are then counted under
		// product 13.
		push.putExtra("message", "换季服装7折").putExtra("action", "2").putExtra("num", "13");
		Host.launch(push);
		assertSame(MarketProductDetailsActivity.class, Host.screen().getClass());
		// 人人网登录带着id和flag回来，重新打开这个优惠
		allTargets("13", true, false);
	}

	@Test
	public void fromThePagersCurrentPage() {
		// Opens the pager directly through ChangeViewUtil with product id 4 and then moves one
		// page on, so the shared product is whichever id the adapter lists for that page.
		Bundle b = new Bundle();
		b.putString("id", "4");
		b.putBoolean("isDestroy", false);
		ChangeViewUtil.change(Host.screen(), ProductDetailsActivity.class, b);
		Host.settle();
		ViewPager pager = (ViewPager) Host.screen().findViewById(R.id.vPager);
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		Host.settle();
		// The id is read from the adapter's list for the current page rather than fixed, because
		// it depends on the order of the pager's pages.
		String id = ((ProductDetailPagerViewAdapter) pager.getAdapter()).productIdList.get(pager.getCurrentItem());
		allTargets(id, true, true);
		// 新浪微博分享后重建的翻页停在分享的那一页
		pager = (ViewPager) Host.screen().findViewById(R.id.vPager);
		assertEquals(id, ((ProductDetailPagerViewAdapter) pager.getAdapter()).productIdList.get(pager.getCurrentItem()));
	}

	/**
	 * SMS (counted on return), QQ (sign-in, then the post), Renren (login, back to the screen,
	 * then the blog) and Sina (the composer, or a direct post after signing in), each counted.
	 */
	void allTargets(String productId, boolean composer, boolean keptByRenren) {
		Activity details = Host.screen();
		// Target 3 is SMS: the share counts only after RESULT_OK is delivered back to the desktop
		// activity that started the intent.
		pick(3);
		Intent sms = shadowOf(Host.desktop()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		shadowOf(Host.desktop()).receiveResult(sms, Activity.RESULT_OK, null);
		Host.settle();
		assertEquals(1, ShareTest.shares(productId));

		pick(1);
		// For QQ, the first pick starts the auth web page, the callback that echoes the request
		// token from its loaded URL signs in, and a second pick posts.
		Activity web = launch(Host.nextStarted());
		String token = Uri.parse(shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl()).getQueryParameter("oauth_token");
		ShareTest.callback(web, "dordevia://OAuth?oauth_token=" + token + "&oauth_verifier=613802");
		assertEquals("授权成功!", ShadowToast.getTextOfLatestToast());
		pick(1);
		assertEquals("分享成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(2, ShareTest.shares(productId));

		pick(2);
		assertSame(RenrenLoginActivity.class, Host.screen().getClass());
		ShareTest.renrenSignIn((WebView) Host.screen().findViewById(R.id.renren_login_web_view));
		// When keptByRenren is set, the very same details instance must be shown after Renren
		// sign-in; otherwise only the class is checked and details is refreshed to the new screen.
		if (keptByRenren) {
			assertSame(details, Host.screen());
		}
		assertSame(details.getClass(), Host.screen().getClass());
		details = Host.screen();
		pick(2);
		assertEquals("分享成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(3, ShareTest.shares(productId));

		pick(0);
		// If composer is true, Sina opens ShareActivity, and its sign-in alert is accepted before
		// Send. Otherwise the alert is accepted on the details screen and a second pick posts
		// directly.
		if (composer) {
			assertSame(ShareActivity.class, Host.screen().getClass());
			ShareTest.button(AlertDialog.BUTTON_POSITIVE);
			Host.screen().findViewById(R.id.weibosdk_btnSend).performClick();
			Host.settle();
		} else {
			ShareTest.button(AlertDialog.BUTTON_POSITIVE);
			pick(0);
		}
		assertEquals("分享成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(4, ShareTest.shares(productId));
		assertSame(details.getClass(), Host.screen().getClass());
	}

	/** Taps the share button of the screen (or of the pager's current page) and picks target i. */
	static void pick(int target) {
		// The search starts from the window's decor view so that the pager can be found. When
		// there is a pager, the current page's view is searched instead, because each page has its
		// own share button.
		View root = Host.screen().getWindow().getDecorView();
		ViewPager pager = (ViewPager) root.findViewById(R.id.vPager);
		if (pager != null) {
			root = ((ProductDetailPagerViewAdapter) pager.getAdapter()).mListViews.get(pager.getCurrentItem());
		}
		root.findViewById(R.id.product_image_share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(target);
		Host.settle();
	}

	static Activity launch(Intent intent) {
		try {
			return Host.launch(intent);
		} catch (Exception e) {
			// Turns the checked exception from Host.launch into an assertion failure, so callers
			// need no throws clause.
			throw new AssertionError(e);
		}
	}

	static void tap(android.widget.AbsListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, position);
		Host.settle();
	}
}
