/*
 * Opens a restaurant's menu through TakeoutSteps and checks its details screen: name, address,
 * intro, delivery range, delivery times and photo. A restaurant without an intro shows the
 * placeholder text. Going back from details keeps the cart built on the menu page. The second test
 * then cuts the network through the shadowed ConnectivityManager. It checks that the menu page's
 * 餐厅详情 and 下单 buttons leave that same page on screen.
 */
package dordevia.huidian.activitys.takeout;

import static dordevia.huidian.activitys.takeout.TakeoutSteps.tap;
import static dordevia.huidian.activitys.takeout.TakeoutSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import dordevia.huidian.AppTestRunner;
import dordevia.huidian.Host;
import dordevia.huidian.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class TakeoutCompanyDetailsTest {

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	@Test
	public void showsTheRestaurantAndBackKeepsTheCart() throws Exception {
		// One 宫保鸡丁 is ordered first, so after going back the totals can be checked as ¥22.0, 共1份
		// and a visible check mark on row 0.
		TakeoutDetailsActivity menu = TakeoutSteps.openMenu("津味小馆");
		TakeoutSteps.order(menu, "招牌菜", "宫保鸡丁", 1);
		tap(menu.findViewById(R.id.companydetails));
		TakeoutCompanyDetails details = (TakeoutCompanyDetails) Host.screen();
		assertEquals("津味小馆", text(details, R.id.companyName));
		assertEquals("餐厅地址：天津市和平区南京路201号", text(details, R.id.companyAddress));
		assertEquals("地道天津家常菜，锅巴菜、煎饼果子一早就有。", text(details, R.id.companyIntro));
		assertEquals("送餐范围：相距3公里", text(details, R.id.companyRange));
		String time = text(details, R.id.companyTime);
		// The delivery windows are joined by line breaks. Only the prefixed first window and the
		// last window are pinned, so windows in between do not affect the test.
		assertTrue(time, time.startsWith("送餐时间：10:00-14:00\n") && time.endsWith("17:00-21:00"));
		assertNotNull(((ImageView) details.findViewById(R.id.companyPhotos)).getDrawable());

		tap(details.findViewById(R.id.takeoutCompanybtnBack));
		menu = (TakeoutDetailsActivity) Host.screen();
		assertEquals("¥22.0", text(menu, R.id.text_sum_price));
		assertEquals("共1份", text(menu, R.id.text_sum_fenshu));
		ListView right = (ListView) menu.findViewById(R.id.listview_right);
		assertEquals(View.VISIBLE, TakeoutSteps.row(right, 0).findViewById(R.id.checked).getVisibility());
	}

	@Test
	public void restaurantWithoutIntroShowsThePlaceholder() throws Exception {
		tap(TakeoutSteps.openMenu("五大道咖啡").findViewById(R.id.companydetails));
		assertEquals("暂无商铺介绍！", text(Host.screen(), R.id.companyIntro));

		// 断网时回到点餐页，菜单加载不了：点"餐厅详情"、"下单"都留在点餐页
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app look offline from here on. It is set while the
		// details screen is up, so the menu page that back returns to meets no network.
		shadowOf(cm).setActiveNetworkInfo(null);
		tap(Host.screen().findViewById(R.id.takeoutCompanybtnBack));
		TakeoutDetailsActivity menu = (TakeoutDetailsActivity) Host.screen();
		tap(menu.findViewById(R.id.companydetails));
		tap(menu.findViewById(R.id.xiadan));
		// Both taps leave the very same menu activity on screen.
		assertEquals(menu, Host.screen());
	}
}
