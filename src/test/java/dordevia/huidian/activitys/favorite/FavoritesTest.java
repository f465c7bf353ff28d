/*
 * Drives the 我的收藏 screen of MainActivity through Robolectric and checks its output against the
 * data in Host.server. It covers the favourite cards and their ViewPager pages, the long-press
 * delete popup, the expired and used lists, and FavoriteGoodsActivity. Most tests start through
 * open, which launches the app, writes the first account's sign-in values and picks menu item 9.
 * The user-like helpers (click, longPress, longClick) settle the looper through Host.settle and
 * return whatever Host.screen shows afterwards, so steps can be chained. held reads the server's
 * favourites directly, so a test can tell whether a delete reached the server and not only the
 * screen.
 */
package dordevia.huidian.activitys.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import dordevia.huidian.AppTestRunner;
import dordevia.huidian.Host;
import dordevia.huidian.R;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.common.Constant;
import dordevia.huidian.common.SerizlizationUtil;
import dordevia.huidian.domain.Product;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 我的收藏 (menu item 9): the cards, their pages, deleting, the expired and used lists, the pager of one type, reloading after orders. */
@RunWith(AppTestRunner.class)
public class FavoritesTest {

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	@Test
	public void theCardsSplitTheFavouritesByTypeIntoPagesWithTheirImages() throws Exception {
		MainActivity m = open();
		// The cache file already exists right after open, so choosing the menu item fetches and
		// serializes the favourites before any card is tapped.
		assertTrue(Constant.FAVORITE_SERIALIZATION_FILE.exists());
		click(m, R.id.layout05);
		assertEquals(View.VISIBLE, m.findViewById(R.id.layout_main).getVisibility());
		assertEquals("优惠券", text(m, R.id.layout_main_title));
		List<View> pages = pages(m);
		// There are two coupon favourites, hence two pages; layout_main_text1 and
		// layout_main_text2 below read as page 1 of 2.
		assertEquals(2, pages.size());
		View page = pages.get(0);
		assertEquals("川菜9折券", text(page, R.id.product_name));
		assertEquals("1", text(page, R.id.account));
		assertEquals("2024年01月01日 00:00 至 2030年12月31日 23:59", text(page, R.id.valid));
		assertEquals("9折", text(page, R.id.discount));
		assertEquals("北京市朝阳区三里屯路19号", text(page, R.id.adress));
		assertEquals("010-64161234", text(page, R.id.tel));
		assertEquals("1", text(page, R.id.layout_main_text1));
		assertEquals("2", text(page, R.id.layout_main_text2));
		assertEquals("海河火锅城8.8折优惠券", text(pages.get(1), R.id.product_name));

		ImageView thumbnail = (ImageView) page.findViewById(R.id.product_img);
		assertNotNull(thumbnail.getDrawable());
		// Tapping the thumbnail shows the full-size image layer toggle_lay, and tapping that layer
		// hides it again.
		click(thumbnail);
		assertEquals(View.VISIBLE, m.findViewById(R.id.toggle_lay).getVisibility());
		assertNotNull(((ImageView) m.findViewById(R.id.product_big_img)).getDrawable());
		click(m, R.id.toggle_lay);
		assertEquals(View.GONE, m.findViewById(R.id.toggle_lay).getVisibility());

		// 侧边的卡片轮换到其它类型：团购商品的页面没有商家信息
		click(m, R.id.layout_change01);
		assertEquals("特色商品", text(m, R.id.layout_main_title));
		assertEquals("中药足疗特色套餐", text(pages(m).get(0), R.id.product_name));
		click(m, R.id.layout_change01);
		assertEquals("团购商品", text(m, R.id.layout_main_title));
		assertEquals("四人海鲜大餐团购", text(pages(m).get(0), R.id.product_name));
		// Group-buy pages hide complete_detail because those products carry no shop data.
		assertEquals(View.GONE, pages(m).get(0).findViewById(R.id.complete_detail).getVisibility());

		// Tapping the open card closes it and brings back the card grid layout01.
		click(m, R.id.layout_main);
		assertEquals(View.VISIBLE, m.findViewById(R.id.layout01).getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.layout_main).getVisibility());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aLongPressOnAPageDeletesThatFavouriteAfterTheChoice() throws Exception {
		MainActivity m = open();
		click(m, R.id.layout05);
		View page = pages(m).get(0);
		// The long press goes to the page's vpager_relative_layout; it opens the popup while the
		// card stays open, and cancelling leaves product 17 on the server.
		longPress(page.findViewById(R.id.vpager_relative_layout));
		assertEquals(View.VISIBLE, m.findViewById(R.id.layout_main).getVisibility());
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		click(popup.getContentView().findViewById(R.id.popupwindows_favourite_cancle));
		assertFalse(popup.isShowing());
		assertTrue(held("17"));

		longPress(page.findViewById(R.id.vpager_relative_layout));
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		click(popup.getContentView().findViewById(R.id.popupwindows_favourite_delete));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// After a successful delete, the page stays in place with the pager_delete mark shown, and
		// product 17 is gone from both the server and the serialized cache.
		assertEquals(View.VISIBLE, page.findViewById(R.id.pager_delete).getVisibility());
		assertFalse(held("17"));
		for (Product p : (List<Product>) SerizlizationUtil.unSerializable(Constant.FAVORITE_SERIALIZATION_FILE)) {
			assertFalse(p.getId().equals("17"));
		}
		click(m, R.id.layout_main);
		// Closing and reopening the card rebuilds its pages from the updated favourites, so one
		// page is left.
		click(m, R.id.layout05);
		assertEquals(1, pages(m).size());

		// 服务端没有删除(登录已失效)：提示失败，缓存不变，收藏重新加载
		ConfigUtils.put(m, "USER_TOKEN", "x");
		longPress(pages(m).get(0).findViewById(R.id.vpager_relative_layout));
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		click(popup.getContentView().findViewById(R.id.popupwindows_favourite_delete));
		assertTrue(ShadowToast.showedToast("删除失败:请先登录"));
		assertTrue(held("1"));
		boolean cached = false;
		for (Product p : (List<Product>) SerizlizationUtil.unSerializable(Constant.FAVORITE_SERIALIZATION_FILE)) {
			cached = cached || p.getId().equals("1");
		}
		assertTrue(cached);
		// Signing in again and going to menu 0 and back to 9 reloads the favourites, so the
		// remaining coupon is still the first page.
		signIn();
		Host.menu(0);
		Host.menu(9);
		click(m, R.id.layout05);
		assertEquals("海河火锅城8.8折优惠券", text(pages(m).get(0), R.id.product_name));
	}

	@Test
	public void theExpiredAndUsedLinksListTheirFavouritesOrShowNone() throws Exception {
		MainActivity m = open();
		// layout05_guoqi opens FavouriteListActivity for the expired coupons; each row shows the
		// name, shop name, discount and type.
		Activity list = click(m, R.id.layout05_guoqi);
		assertEquals(FavouriteListActivity.class, list.getClass());
		assertEquals("已过期", text(list, R.id.title_text));
		View row = row(list, 0);
		assertEquals(1, rows(list));
		assertEquals("春节观影套票", text(row, R.id.name));
		assertEquals("天影国际影城", text(row, R.id.name2));
		assertEquals("7折", text(row, R.id.detail));
		assertEquals("电影", text(row, R.id.type));

		// btback returns to MainActivity, which click hands back as the current screen.
		m = (MainActivity) click(list, R.id.btback);
		list = click(m, R.id.layout05_shiyong);
		assertEquals("已使用优惠券", text(list, R.id.title_text));
		assertEquals(2, rows(list));
		assertEquals("换季服装7折券", text(row(list, 0), R.id.name));
		assertEquals("观影20元代金券", text(row(list, 1), R.id.name));

		m = (MainActivity) click(list, R.id.btback);
		// There are no expired favourites of the layout04 type, so the list is hidden and
		// nodetails is shown.
		list = click(m, R.id.layout04_guoqi);
		assertEquals(View.VISIBLE, list.findViewById(R.id.nodetails).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.listview).getVisibility());
	}

	@Test
	public void theUsedListDeletesTheChosenOnesAfterTheConfirm() throws Exception {
		Activity list = click(open(), R.id.layout05_shiyong);
		ListView rows = (ListView) list.findViewById(R.id.listview);
		// btnchoice shows the selection bar; a row tap toggles that row's mark, while all and
		// no_all mark or clear every row.
		click(list, R.id.btnchoice);
		assertEquals(View.VISIBLE, list.findViewById(R.id.relative_choice).getVisibility());
		rows.performItemClick(null, 0, 0);
		assertTrue(marked(list, 0));
		assertFalse(marked(list, 1));
		click(list, R.id.all);
		assertTrue(marked(list, 0) && marked(list, 1));
		click(list, R.id.no_all);
		assertFalse(marked(list, 0) || marked(list, 1));
		// Deleting with nothing marked only shows a warning dialog.
		click(list, R.id.delete);
		assertEquals("请选择要删除的记录！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// 服务端没有删除(登录已失效)：提示失败，行和选择都回来；再删时只送这次选的
		rows.performItemClick(null, 0, 0);
		ConfigUtils.put(list, "USER_TOKEN", "x");
		click(list, R.id.delete);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("删除失败:请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(2, rows(list));
		assertTrue(marked(list, 0));
		assertTrue(held("13"));
		signIn();
		// Tapping row 0 again clears its mark, so the next delete carries only row 1, which is
		// product 8.
		rows.performItemClick(null, 0, 0);

		rows.performItemClick(null, 1, 1);
		click(list, R.id.delete);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确实删除所选的信息吗？", shadowOf(confirm).getMessage().toString());
		click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows(list));
		assertEquals("换季服装7折券", text(row(list, 0), R.id.name));
		assertFalse(held("8"));
		assertTrue(held("13"));

		// 回到卡片：收藏已重新加载，删掉的不再出现
		list = click(click(list, R.id.btback), R.id.layout05_shiyong);
		assertEquals(1, rows(list));
	}

	@Test
	public void aLongPressOnACardPagesThatTypeByValidExpiredAndUsed() throws Exception {
		MainActivity m = open();
		// A long press on a card opens FavoriteGoodsActivity for that type; curPage and pageCount
		// give the pager's position and size.
		Activity goods = longClick(m, R.id.layout05);
		assertEquals(FavoriteGoodsActivity.class, goods.getClass());
		assertEquals("优惠劵", text(goods, R.id.title));
		assertEquals("1", text(goods, R.id.curPage));
		assertEquals("2", text(goods, R.id.pageCount));
		assertEquals("川菜9折券", text(pages(goods).get(0), R.id.product_name));
		// valid_good, used_good and use_enable each rebuild the pages from another subset of the
		// type; here they give 1, 2 and 2 pages.
		click(goods, R.id.valid_good);
		assertEquals("1", text(goods, R.id.pageCount));
		assertEquals("春节观影套票", text(pages(goods).get(0), R.id.product_name));
		click(goods, R.id.used_good);
		assertEquals("2", text(goods, R.id.pageCount));
		assertEquals("换季服装7折券", text(pages(goods).get(0), R.id.product_name));
		click(goods, R.id.use_enable);
		assertEquals("2", text(goods, R.id.pageCount));

		click(pages(goods).get(0).findViewById(R.id.product_img));
		assertEquals(View.VISIBLE, goods.findViewById(R.id.toggle_lay).getVisibility());
		// Back while the big image is shown only hides the image and leaves the activity open.
		goods.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, goods.findViewById(R.id.toggle_lay).getVisibility());
		m = (MainActivity) click(goods, R.id.btnBack);

		// 原价商品：关注的商家，没有已过期和已使用
		goods = longClick(m, R.id.layout03);
		assertEquals("原价商品", text(goods, R.id.title));
		assertEquals(View.GONE, goods.findViewById(R.id.h2).getVisibility());
		assertEquals(View.GONE, goods.findViewById(R.id.used_good).getVisibility());
		assertEquals("天影国际影城", text(pages(goods).get(0), R.id.product_name));
		assertEquals("天津市和平区南京路189号4层", text(pages(goods).get(0), R.id.adress));
	}

	@Test
	public void aCouponGotAndAShopFollowedOnADealShowInTheFavourites() throws Exception {
		MainActivity m = open();
		Host.menu(0);
		Activity details = Host.deal("乐活快餐");
		// product_image_order takes the deal's coupon and collect_shop follows its shop; each
		// confirms in a dialog.
		click(details, R.id.product_image_order);
		assertEquals("领取成功,可在我的收藏中查看", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		click(details, R.id.collect_shop);
		assertEquals("收藏成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Reopening menu 9 reuses the same MainActivity, and after the reload each card has two
		// pages, with the new favourite first.
		Host.menu(9);
		assertSame(m, Host.screen());
		click(m, R.id.layout04);
		assertEquals(2, pages(m).size());
		assertEquals("招商银行信用卡9折", text(pages(m).get(0), R.id.product_name));
		click(m, R.id.layout_main);
		click(m, R.id.layout03);
		assertEquals(2, pages(m).size());
		assertEquals("乐活快餐", text(pages(m).get(0), R.id.product_name));
	}

	@Test
	public void withoutSigningInTheServerAsksForItAndTheFavouritesLoadOnceSignedIn() throws Exception {
		// startApp without signIn: the server answers the favourites request with 请先登录, and no
		// cache file is written.
		Host.startApp();
		Host.menu(9);
		MainActivity m = (MainActivity) Host.screen();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertFalse(Constant.FAVORITE_SERIALIZATION_FILE.exists());

		signIn();
		Host.menu(0);
		Host.menu(9);
		assertSame(m, Host.screen());
		click(m, R.id.layout05);
		assertEquals(2, pages(m).size());
	}

	@Test
	public void aCardPagedWhenTheFavouritesCouldNotLoadShowsNoPages() throws Exception {
		Host.startApp();
		signIn();
		// 连不上服务器：收藏取不到，也没有缓存
		Host.stop();
		Host.menu(9);
		assertEquals("刷新收藏数据失败!", ShadowToast.getTextOfLatestToast());
		Activity goods = longClick(Host.screen(), R.id.layout05);
		assertEquals(FavoriteGoodsActivity.class, goods.getClass());
		assertEquals("0", text(goods, R.id.pageCount));
	}

	/** Starts the app, signs in as LoginActivity stores it, opens 我的收藏 from the menu. */
	static MainActivity open() throws Exception {
		Host.startApp();
		signIn();
		Host.menu(9);
		return (MainActivity) Host.screen();
	}

	/**
	 * Writes the first server account's id, token and userName under the config keys; tests that
	 * broke USER_TOKEN call it again to restore it.
	 */
	static void signIn() throws Exception {
		JSONObject account = Host.server.data.getJSONArray("accounts").getJSONObject(0);
		Context c = RuntimeEnvironment.getApplication();
		ConfigUtils.put(c, "USER_ID", account.getString("id"));
		ConfigUtils.put(c, "USER_TOKEN", account.getString("token"));
		ConfigUtils.put(c, "USER_NICKNAME", account.getString("userName"));
	}

	/** Whether the stand-in still holds the product among account 1's favourites. */
	static boolean held(String productId) throws Exception {
		// Only entries whose accountId is "1" count, so the favourites of other accounts never
		// make this true.
		for (int i = 0; i < Host.server.data.getJSONArray("favorites").length(); i++) {
			JSONObject f = Host.server.data.getJSONArray("favorites").getJSONObject(i);
			if (f.optString("productId").equals(productId) && f.getString("accountId").equals("1")) {
				return true;
			}
		}
		return false;
	}

	/** The pages of the screen's ViewPager, in order. */
	static List<View> pages(Activity a) {
		// Reflection on the adapter's mListViews gives every page view, including pages the pager
		// has not laid out.
		return ReflectionHelpers.getField(((ViewPager) a.findViewById(R.id.vPager)).getAdapter(), "mListViews");
	}

	static int rows(Activity list) {
		return ((ListView) list.findViewById(R.id.listview)).getAdapter().getCount();
	}

	static View row(Activity list, int i) {
		ListView rows = (ListView) list.findViewById(R.id.listview);
		// Builds a fresh row from the adapter with no recycled view, so it shows the adapter's
		// current data even before the ListView lays out.
		return rows.getAdapter().getView(i, null, rows);
	}

	static boolean marked(Activity list, int i) {
		ImageView check = (ImageView) row(list, i).findViewById(R.id.favourite_delete_imageview);
		// A row counts as marked when the shadow reports that its check drawable was created from
		// R.drawable.deletecheck.
		return shadowOf(check.getDrawable()).getCreatedFromResId() == R.drawable.deletecheck;
	}

	/** A finger held on the view past the long-press time, then lifted. */
	static void longPress(View v) {
		long down = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Idling the main looper for the long-press timeout plus 300 ms lets the view's pending
		// long-press callback run before the up event arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 300));
		v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		Host.settle();
	}

	static Activity longClick(Activity a, int id) {
		a.findViewById(id).performLongClick();
		Host.settle();
		return Host.screen();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static Activity click(Activity a, int id) {
		return click(a.findViewById(id));
	}

	static Activity click(View v) {
		// Settling lets posted work and started activities finish, so Host.screen may return a
		// newly opened activity rather than the one clicked.
		v.performClick();
		Host.settle();
		return Host.screen();
	}
}
