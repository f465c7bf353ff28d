package dordevia.huidian.activitys.privilege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ExpandableListView;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import dordevia.huidian.AppTestRunner;
import org.robolectric.util.ReflectionHelpers;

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
	public void listsTenCompaniesThenLoadsTheNextPage() {
		assertEquals("全部商讯 - 天津", ((TextView) deals.findViewById(R.id.title_text)).getText().toString());
		assertEquals(10, rows().size());
		deals.findViewById(R.id.load_more_button).performClick();
		Host.settle();
		assertEquals(11, rows().size());
		// 刷新：重新从第一页读取
		deals.findViewById(R.id.refresh).performClick();
		Host.settle();
		assertEquals(10, rows().size());
	}

	@Test
	public void theTypePopupAndThePickersFilterTheList() {
		deals.findViewById(R.id.info_type_Spinner).performClick();
		PopupWindow popup = ReflectionHelpers.getField(deals, "popup");
		popup.getContentView().findViewById(R.id.title2).performClick();
		Host.settle();
		assertEquals("优惠券", ((TextView) deals.findViewById(R.id.info_type_Spinner)).getText().toString());
		int coupons = rows().size();
		assertTrue(coupons > 0 && coupons < 10);

		// 商圈：和平区 - 南京路
		View cbd = deals.findViewById(R.id.cbd_spinner);
		cbd.performClick();
		ExpandableListView groups = (ExpandableListView) ReflectionHelpers.<PopupWindow>getField(cbd, "pop").getContentView().findViewById(android.R.id.list);
		groups.expandGroup(0);
		groups.performItemClick(null, 3, 0);
		Host.settle();
		assertEquals("南京路", ((TextView) cbd).getText().toString());
		int inNanjingLu = rows().size();
		assertTrue(inNanjingLu > 0 && inNanjingLu < coupons);
	}

	@Test
	public void theBannerShowsAnAdUntilClosed() {
		AdView ad = (AdView) deals.findViewById(R.id.adView);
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
		assertEquals(AsyncTask.Status.RUNNING, ReflectionHelpers.<AsyncTask<?, ?, ?>>getField(ad, "loadAdTask").getStatus());
		ad.findViewById(R.id.imgBtnClose).performClick();
		assertEquals(View.GONE, ad.getVisibility());
	}

	@Test
	public void aCompanyWithOneOfferOpensTheProduct() {
		int row = -1;
		for (int i = 0; i < rows().size(); i++) {
			LastDiscount d = (LastDiscount) rows().get(i);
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
