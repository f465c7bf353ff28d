/*
 * Opens the hot grid through the back button shown on the deals screen and checks its four items
 * and that the first image came from the server. It then taps the third item and walks back
 * through product details, the branch list, details again, the hot grid and the deals screen.
 */
package dordevia.huidian.hot;

import static dordevia.huidian.hot.Open.click;
import static dordevia.huidian.hot.Open.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import dordevia.huidian.AppTestRunner;
import dordevia.huidian.Host;
import dordevia.huidian.R;
import dordevia.huidian.activitys.privilege.ShangXunActivity1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class HotActivityTest {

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
	public void theHotGridShowsTheStandInsImagesAndATapOpensTheProduct() {
		Activity deals = Host.screen();
		// The hot grid is reached only through btnBack2, so the deals screen must show it.
		assertEquals(View.VISIBLE, deals.findViewById(R.id.btnBack2).getVisibility());
		Activity hot = click(deals, R.id.btnBack2);
		assertEquals(HotActivity.class, hot.getClass());
		GridView grid = (GridView) hot.findViewById(R.id.hotGrid);
		assertEquals(4, grid.getAdapter().getCount());
		// 图片来自替身服务器(60x60)，不是占位图 hotbg(48x48)
		ImageView first = (ImageView) grid.getChildAt(0).findViewById(R.id.imageview);
		assertEquals(60, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());

		// Position 2 is the third item, and the detail screen then shows that item's discount.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		Host.settle();
		Activity details = Host.screen();
		assertEquals(ProductDetails.class, details.getClass());
		assertEquals("海河火锅城8.8折优惠券", text(details, R.id.product_discount));

		// 看过分店再返回，产品详情仍回到热门
		details = click(click(details, R.id.stores), R.id.btnBack);
		assertEquals(HotActivity.class, click(details, R.id.btnBack).getClass());
		// One more back leaves the hot grid for the deals screen.
		assertEquals(ShangXunActivity1.class, click(Host.screen(), R.id.btnBack).getClass());
	}
}
