/*
 * Tests the deals list ShangXunActivity1, the screen startApp lands on. It covers paging companies
 * ten at a time with load more, refresh, the type popup and district picker filters, the ad
 * banner's loop across menu switches, and opening a product from a row with a single offer. rows()
 * reads the activity's private "adapter" field by reflection to see the loaded rows. restAtBottom
 * mimics the list scrolling to its last row and coming to rest, and ShangXunActivityTest uses it
 * too to set off a second request for the same page.
 */
package dordevia.huidian.activitys.privilege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import dordevia.huidian.Host;
import dordevia.huidian.R;
import dordevia.huidian.adapter.PrivilegeAdapter;
import dordevia.huidian.domain.LastDiscount;
import dordevia.huidian.hot.ProductDetails;
import dordevia.huidian.widget.AdView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import dordevia.huidian.AppTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.Server;

/** 优惠资讯：商家列表、加载更多、类型、商圈和分类、刷新、广告、打开商品 */
@RunWith(AppTestRunner.class)
public class ShangXunActivity1Test {

	ShangXunActivity1 deals;
	ListView list;

	@Before
	public void setUp() throws Exception {
		Host.start();
		Host.startApp();
		deals = (ShangXunActivity1) Host.screen();
		list = deals.getListView();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	private List<?> rows() {
		return ReflectionHelpers.<PrivilegeAdapter>getField(deals, "adapter").getList();
	}

	@Test
	public void listsTenCompaniesThenLoadsTheNextPage() throws Exception {
		assertEquals("全部商讯 - 天津", ((TextView) deals.findViewById(R.id.title_text)).getText().toString());
		assertEquals(10, rows().size());
		// The load-more click starts the next page; restAtBottom then asks again before it
		// arrives. The result of 11 (10 plus the one company on page two) shows the page was
		// appended only once.
		deals.findViewById(R.id.load_more_button).performClick();
		// 下一页还没回来，列表又滑到底停住：不再请求同一页
		restAtBottom(list);
		Host.settle();
		assertEquals(11, rows().size());
		// 刷新：重新从第一页读取；乐活快餐 has since added a group buy to its card discount, and the
		// page's last company comes without a picture
		Host.server.data.getJSONArray("products").put(new JSONObject().put("id", "18").put("companyId", "4")
				.put("type", "tuangou").put("productName", "双人快餐团购").put("endTime", "2030-12-31"));
		Server.Endpoint companies = Host.server.endpoints.get("jsonProductV2!findCompanys.action");
		// The wrapper blanks companyImageURL on each page's last company and leaves every other
		// field as the saved endpoint returns it.
		Host.server.endpoints.put("jsonProductV2!findCompanys.action", (p, s) -> {
			JSONArray page = (JSONArray) companies.handle(p, s);
			page.getJSONObject(page.length() - 1).put("companyImageURL", "");
			return page;
		});
		deals.findViewById(R.id.refresh).performClick();
		Host.settle();
		// Refresh reloads from page one, so the count drops back from 11 to 10.
		assertEquals(10, rows().size());
		int row = 0;
		// If 乐活快餐 were not on the page, this loop would run past the end and throw.
		while (!((LastDiscount) rows().get(row)).getCompanyName().equals("乐活快餐")) {
			row++;
		}
		// A null convertView makes the adapter build a fresh row for this position.
		View shown = list.getAdapter().getView(row, null, list);
		// The group buy added above puts the [团购] prefix before the company name.
		assertEquals("[团购]乐活快餐", ((TextView) shown.findViewById(R.id.list_item_productName)).getText().toString());
		assertEquals(View.VISIBLE, shown.findViewById(R.id.list_card_item_count).getVisibility());
		assertEquals("1信用卡折扣", ((TextView) shown.findViewById(R.id.list_card_item_count)).getText().toString());
		// scrolled down, its row keeps no photo of the company whose row it reuses
		list.setSelection(5);
		Host.settle();
		list.setSelection(9);
		Host.settle();
		// The child index is the position minus the first visible position, because getChildAt
		// counts only the rows on screen.
		assertNull(((ImageView) list.getChildAt(9 - list.getFirstVisiblePosition()).findViewById(R.id.list_item_photo)).getDrawable());
	}

	/** 列表滑到最后一行（加载更多）并停住 */
	static void restAtBottom(ListView list) {
		// The last position is the load-more footer.
		list.setSelection(list.getCount() - 1);
		// Measuring and laying out at the current size updates the visible positions without
		// drawing a frame.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		// Guards the precondition: the scroll-state callback below only matters if the last row is
		// really visible.
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		// The scroll listener is read by reflection from AbsListView's mOnScrollListener and
		// handed SCROLL_STATE_IDLE, as when a fling stops.
		ReflectionHelpers.<AbsListView.OnScrollListener>getField(list, "mOnScrollListener")
				.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void theTypePopupAndThePickersFilterTheList() {
		deals.findViewById(R.id.info_type_Spinner).performClick();
		PopupWindow popup = ReflectionHelpers.getField(deals, "popup");
		popup.getContentView().findViewById(R.id.title2).performClick();
		Host.settle();
		assertEquals("优惠券", ((TextView) deals.findViewById(R.id.info_type_Spinner)).getText().toString());
		int coupons = rows().size();
		// Coupons are a strict subset of the first page, so the count lies between 1 and 9.
		assertTrue(coupons > 0 && coupons < 10);

		// 商圈：和平区 - 南京路
		View cbd = deals.findViewById(R.id.cbd_spinner);
		cbd.performClick();
		ExpandableListView groups = (ExpandableListView) ReflectionHelpers.<PopupWindow>getField(cbd, "pop").getContentView().findViewById(android.R.id.list);
		groups.expandGroup(0);
		// After group 0 is expanded, flat position 0 is its header, so position 3 is its third
		// child.
		groups.performItemClick(null, 3, 0);
		Host.settle();
		assertEquals("南京路", ((TextView) cbd).getText().toString());
		int inNanjingLu = rows().size();
		// The district narrows the coupon list further but still leaves at least one row.
		assertTrue(inNanjingLu > 0 && inNanjingLu < coupons);
	}

	@Test
	public void theBannerShowsAnAdUntilClosed() {
		AdView ad = (AdView) deals.findViewById(R.id.adView);
		// Polls up to 20 settles for the banner to appear, so a banner that never shows fails the
		// test instead of hanging it.
		for (int i = 0; i < 20 && ad.getVisibility() != View.VISIBLE; i++) {
			Host.settle();
		}
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertNotNull(((android.widget.ImageView) ad.findViewById(R.id.imgAdView)).getDrawable());
		// 离开列表：广告循环停止；回到列表：接着播放
		AsyncTask<?, ?, ?> loop = ReflectionHelpers.getField(ad, "loadAdTask");
		Host.menu(1);
		for (int i = 0; i < 20 && loop.getStatus() != AsyncTask.Status.FINISHED; i++) {
			Host.settle();
		}
		assertEquals(AsyncTask.Status.FINISHED, loop.getStatus());
		Host.menu(0);
		assertSame(deals, Host.screen());
		// The field is read again here, so a new task started on return counts as running.
		assertEquals(AsyncTask.Status.RUNNING, ReflectionHelpers.<AsyncTask<?, ?, ?>>getField(ad, "loadAdTask").getStatus());
		ad.findViewById(R.id.imgBtnClose).performClick();
		// Closing hides the banner at once, with no settle needed.
		assertEquals(View.GONE, ad.getVisibility());
	}

	@Test
	public void aCompanyWithOneOfferOpensTheProduct() {
		// If no row matches, row stays -1 and rows().get(-1) throws.
		int row = -1;
		for (int i = 0; i < rows().size(); i++) {
			LastDiscount d = (LastDiscount) rows().get(i);
			// The row must offer at most one item in all (goods plus cards) and carry a product
			// id.
			if (d.getGoodCount() + d.getCardCount() <= 1 && d.getProductId() != null) {
				row = i;
				break;
			}
		}
		String productId = ((LastDiscount) rows().get(row)).getProductId();
		list.performItemClick(null, row, 0);
		Host.settle();
		ProductDetails details = (ProductDetails) Host.screen();
		assertEquals(productId, details.getIntent().getStringExtra("productId"));
	}
}
