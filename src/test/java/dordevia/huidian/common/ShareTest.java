/*
 * Tests the four targets of the share dialog on hot.ProductDetails, opened through Host.deal for
 * 乐活快餐: Sina at index 0, QQ at 1, Renren at 2 and SMS at 3. Each test goes through share, which
 * taps the share button and picks an item from the 分享到: dialog. It then drives whatever sign-in
 * the target needs and counts entries in the server data's shares array through shares. The static
 * helpers are also used by ShareScreensTest.
 */
package dordevia.huidian.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import dordevia.huidian.AppTestRunner;
import dordevia.huidian.Host;
import dordevia.huidian.R;
import dordevia.huidian.activitys.common.QQAuthConstant;
import dordevia.huidian.activitys.common.QQWebViewActivity;
import dordevia.huidian.auth.renren.RenrenLoginActivity;
import dordevia.huidian.hot.ProductDetails;

import com.trinea.sns.serviceImpl.QqTSdkServiceImpl;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import zendetec.androidexamples.OAuthConstant;

/**
 * The four share targets of a detail screen (hot.ProductDetails, opened from the deals list), the
 * sign-ins behind them and the share count the stand-in keeps per product.
 */
@RunWith(AppTestRunner.class)
public class ShareTest {

	/** 乐活快餐's deal, product 5, as the share text has it. */
	static final String MESSAGE = "我在惠点发现了乐活快餐的优惠：招商银行信用卡9折，快来看看吧！http://www.coupons.example";

	/**
	 * Set in setUp; share always taps this screen's share button.
	 */
	Activity details;

	@Before
	public void setUp() throws Exception {
		Host.start();
		Host.startApp();
		details = Host.deal("乐活快餐");
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	@Test
	public void sinaOpensTheComposerSignsInFirstThenPostsAndCounts() {
		Activity composer = share(0);
		assertEquals(ShareActivity.class, composer.getClass());
		assertEquals(MESSAGE, ((EditText) composer.findViewById(R.id.weibosdk_etEdit)).getText().toString());
		// The limit label shows 140 minus the message length, the number of characters left.
		assertEquals(String.valueOf(140 - MESSAGE.length()), text(composer, R.id.weibosdk_tv_text_limit));

		// 没有新浪微博授权：先授权；取消后发送仍要先授权，不发出
		assertEquals("新浪微博授权", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		button(AlertDialog.BUTTON_NEGATIVE);
		composer.findViewById(R.id.weibosdk_btnSend).performClick();
		Host.settle();
		assertEquals(0, shares("5"));
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals("授权成功!", ShadowToast.getTextOfLatestToast());

		composer.findViewById(R.id.weibosdk_btnSend).performClick();
		Host.settle();
		assertEquals("分享成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shares("5"));
		// The Weibo object from OAuthConstant keeps a statuses list, so the exact text posted can
		// be compared.
		assertEquals(Arrays.asList(MESSAGE), OAuthConstant.getInstance().getWeibo().statuses);
		// After posting, the app is back on ProductDetails for the same store.
		assertEquals(ProductDetails.class, Host.screen().getClass());
		assertEquals("乐活快餐(总店)", text(Host.screen(), R.id.store_name));
	}

	@Test
	public void qqSignsInThroughTheAuthPageWhoseCallbackStoresTheTokensThenPosts() throws Exception {
		share(1);
		Intent intent = Host.nextStarted();
		assertEquals(QQWebViewActivity.class.getName(), intent.getComponent().getClassName());
		Activity web = Host.launch(intent);
		assertFalse(((WebView) web.findViewById(R.id.web)).getSettings().getSavePassword());
		// authorizePage checks that the loaded URL is the authorize page and returns it; its
		// oauth_token query value is the request token the callback must send back.
		String requestToken = authorizePage(web, "http://open.t.qq.com/cgi-bin/authorize").getQueryParameter("oauth_token");

		// 腾讯微博的授权页转到回调地址
		callback(web, "dordevia://OAuth?oauth_token=" + requestToken + "&oauth_verifier=613802");
		assertEquals("授权成功!", ShadowToast.getTextOfLatestToast());
		// A good callback finishes the web page and stores the tokens but posts nothing; a second
		// pick is needed to share.
		assertTrue(web.isFinishing());
		assertTrue(QQAuthUtil.isAuth(web));
		assertEquals(0, shares("5"));

		share(1);
		assertEquals("分享成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shares("5"));
		assertEquals(Arrays.asList(MESSAGE), ((QqTSdkServiceImpl) QQAuthConstant.getInstance().getQqTSdkService()).statuses);
	}

	@Test
	public void aQqCallbackForATokenNotIssuedIsRefused() throws Exception {
		share(1);
		Activity web = Host.launch(Host.nextStarted());
		// A token other than the one issued by the authorize page is refused, and QQ stays signed
		// out.
		callback(web, "dordevia://OAuth?oauth_token=0123456789abcdef&oauth_verifier=613802");
		assertEquals("授权失败!", ShadowToast.getTextOfLatestToast());
		assertFalse(QQAuthUtil.isAuth(web));
	}

	@Test
	public void renrenLogsInThenGoesBackToTheDetailsWhichThenPostTheBlog() throws Exception {
		Activity login = share(2);
		assertEquals(RenrenLoginActivity.class, login.getClass());
		renrenSignIn((WebView) login.findViewById(R.id.renren_login_web_view));
		assertSame(details, Host.screen());
		// The first token the server recorded for Renren must equal the one saved in config.
		String token = Host.server.data.getJSONArray("renrenTokens").getJSONObject(0).getString("token");
		assertEquals(token, ConfigUtils.getString(details, RenrenUtil.CONFIG_RENREN_ACCESS_TOKEN));
		assertTrue(RenrenUtil.isTokenValid(details));
		// 人人网给的有效期是2592000秒(30天)
		long expires = Long.parseLong(ConfigUtils.getString(details, RenrenUtil.CONFIG_RENREN_EXPIRES_TIME));
		// 29 days is used as a lower bound so that the test's own run time is tolerated: 29 × 24 ×
		// 3600 × 1000 = 2,505,600,000 ms.
		assertTrue(expires > System.currentTimeMillis() + 29L * 24 * 3600 * 1000);

		share(2);
		assertEquals("分享成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shares("5"));
		JSONObject blog = Host.server.data.getJSONArray("renrenBlogs").getJSONObject(0);
		// The blog title is built from the store name and the deal, and its content is the same
		// share message.
		assertEquals("亲，我在惠点优惠发现了乐活快餐提供的优惠券   招商银行信用卡9折", blog.getString("title"));
		assertEquals(MESSAGE, blog.getString("content"));
	}

	@Test
	public void renrenBackWithoutLoggingInReturnsATokenRenrenDidNotIssueIsRefusedAndAnExpiredOneAsksAgain() {
		Activity login = share(2);
		login.findViewById(R.id.btnBack).performClick();
		Host.settle();
		assertSame(details, Host.screen());
		assertFalse(RenrenUtil.isTokenValid(details));

		Context c = RuntimeEnvironment.getApplication();
		// A token that has not expired but was never issued by the server makes the post fail, and
		// no blog is stored.
		ConfigUtils.put(c, RenrenUtil.CONFIG_RENREN_ACCESS_TOKEN, "195789|6.old");
		ConfigUtils.put(c, RenrenUtil.CONFIG_RENREN_EXPIRES_TIME, String.valueOf(System.currentTimeMillis() + 60000));
		share(2);
		assertEquals("分享失败!", ShadowToast.getTextOfLatestToast());
		assertNull(Host.server.data.optJSONArray("renrenBlogs"));

		// An expiry one second in the past sends the next Renren share back to the login page.
		ConfigUtils.put(c, RenrenUtil.CONFIG_RENREN_EXPIRES_TIME, String.valueOf(System.currentTimeMillis() - 1000));
		assertEquals(RenrenLoginActivity.class, share(2).getClass());
	}

	@Test
	public void smsComposesTheShareTextAndCountsTheShareWhenSent() {
		share(3);
		Intent sms = shadowOf(Host.desktop()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS intent targets smsto: with no number and carries the message as sms_body.
		assertEquals("smsto:", sms.getDataString());
		assertEquals(MESSAGE, sms.getStringExtra("sms_body"));

		// A canceled result counts nothing; only RESULT_OK on the second attempt counts.
		shadowOf(Host.desktop()).receiveResult(sms, Activity.RESULT_CANCELED, null);
		Host.settle();
		assertEquals(0, shares("5"));
		share(3);
		sms = shadowOf(Host.desktop()).getNextStartedActivity();
		shadowOf(Host.desktop()).receiveResult(sms, Activity.RESULT_OK, null);
		Host.settle();
		assertEquals(1, shares("5"));
	}

	/** Taps the details' share button, picks target i of 分享到: and returns the screen then shown. */
	Activity share(int target) {
		details.findViewById(R.id.product_image_share).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Checks that the latest dialog is the share chooser before picking from it, so any other
		// dialog fails the test here.
		assertEquals("分享到:", shadowOf(dialog).getTitle().toString());
		shadowOf(dialog).clickOnItem(target);
		Host.settle();
		return Host.screen();
	}

	/** Opens the Renren sign-in page that the WebView loaded, as the WebView does, and goes on to where it redirects. */
	static void renrenSignIn(WebView web) {
		String page;
		// Fetches the URL the WebView last loaded with java.net.URL and reads the whole body as
		// UTF-8.
		try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// The greedy leading .* selects the last occurrence of url= and keeps the text up to the
		// next double quote. For example, a page ending …url=next" gives next. If there is no
		// match, the whole page is kept unchanged.
		String done = page.replaceAll("(?s).*url=([^\"]*)\".*", "$1");
		web.loadUrl(done);
		// onPageFinished is called by hand so that the app's WebViewClient sees the redirect
		// finish.
		shadowOf(web).getWebViewClient().onPageFinished(web, done);
		Host.settle();
	}

	static Uri authorizePage(Activity web, String page) {
		Uri uri = Uri.parse(shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
		// Compares only scheme, host and path; the query is ignored.
		assertEquals(page, uri.getScheme() + "://" + uri.getHost() + uri.getPath());
		return uri;
	}

	static void callback(Activity web, String url) {
		WebView view = (WebView) web.findViewById(R.id.web);
		// Calls onPageStarted with the callback URL, which is how the app's WebViewClient receives
		// the redirect.
		shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
		Host.settle();
	}

	static void button(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		Host.settle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** How many shares of the product the stand-in has counted. */
	static int shares(String productId) {
		JSONArray shares = Host.server.data.optJSONArray("shares");
		int n = 0;
		// A missing shares array counts as zero; entries are matched on their productId text, for
		// example "5".
		for (int i = 0; shares != null && i < shares.length(); i++) {
			if (shares.optJSONObject(i).optString("productId").equals(productId)) {
				n++;
			}
		}
		return n;
	}
}
