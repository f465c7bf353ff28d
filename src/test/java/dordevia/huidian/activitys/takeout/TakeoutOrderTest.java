/*
 * Checks the order page reached through 下单 from the menu. It lists the ordered dishes with unit
 * price and count, and adds the restaurant's delivery fee into the total. After a row is selected
 * its plus and minus change the count and totals, and going back carries the new count to the menu
 * page. In the second test, tapping a phone-number row starts an ACTION_CALL intent.
 */
package dordevia.huidian.activitys.takeout;

import static dordevia.huidian.activitys.takeout.TakeoutSteps.row;
import static dordevia.huidian.activitys.takeout.TakeoutSteps.tap;
import static dordevia.huidian.activitys.takeout.TakeoutSteps.tapRow;
import static dordevia.huidian.activitys.takeout.TakeoutSteps.text;
import static dordevia.huidian.activitys.takeout.TakeoutSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import dordevia.huidian.AppTestRunner;
import dordevia.huidian.Host;
import dordevia.huidian.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class TakeoutOrderTest {

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	@Test
	public void orderShowsDishesWithTheFeeChangesCountsAndBackKeepsTheCart() throws Exception {
		TakeoutDetailsActivity menu = TakeoutSteps.openMenu("津味小馆");
		TakeoutSteps.order(menu, "招牌菜", "宫保鸡丁", 2);
		tap(menu.findViewById(R.id.xiadan));
		TakeoutOrder order = (TakeoutOrder) Host.screen();
		ListView list = (ListView) order.findViewById(R.id.order_list);
		assertEquals(Arrays.asList("宫保鸡丁"), texts(list, R.id.name));
		assertEquals("￥22.0", texts(list, R.id.price).get(0));
		assertEquals("2", texts(list, R.id.textView1).get(0));
		assertEquals("（含送餐费5.0元）", text(order, R.id.takeout_text));
		// The total is 2 × 22.0 + 5.0 delivery fee = 49.0.
		assertEquals("￥49.0", text(order, R.id.textview_sum));
		assertEquals("共2", text(order, R.id.text_fenshu));

		// 先点菜的那一行，再按加减
		tapRow(list, 0);
		tap(row(list, 0).findViewById(R.id.takeout_jia));
		assertEquals("3", texts(list, R.id.textView1).get(0));
		// One plus gives 3 × 22 + 5 = 71.0. Two minuses then give 1 × 22 + 5 = 27.0.
		assertEquals("￥71.0", text(order, R.id.textview_sum));
		assertEquals("共3", text(order, R.id.text_fenshu));
		tap(row(list, 0).findViewById(R.id.takeout_jian));
		tap(row(list, 0).findViewById(R.id.takeout_jian));
		assertEquals("￥27.0", text(order, R.id.textview_sum));
		assertEquals("共1", text(order, R.id.text_fenshu));

		tap(order.findViewById(R.id.takeoutCompanybtnBack));
		menu = (TakeoutDetailsActivity) Host.screen();
		// The menu page shows the count set on the order page: ¥22.0, 共1份 and 1 on the dish row.
		assertEquals("¥22.0", text(menu, R.id.text_sum_price));
		assertEquals("共1份", text(menu, R.id.text_sum_fenshu));
		assertEquals("1", ((TextView) row((ListView) menu.findViewById(R.id.listview_right), 0)
				.findViewById(R.id.textView1)).getText());
	}

	@Test
	public void tappingAPhoneNumberCallsIt() throws Exception {
		TakeoutDetailsActivity menu = TakeoutSteps.openMenu("津味小馆");
		TakeoutSteps.order(menu, "饮料", "酸梅汤", 1);
		tap(menu.findViewById(R.id.xiadan));
		ListView list = (ListView) Host.screen().findViewById(R.id.order_list);
		// The dish row is row 0 and the two numbers are rows 1 and 2.
		assertEquals(Arrays.asList("022-2730-1111", "138-0000-1111"), texts(list, R.id.text_tel));
		tapRow(list, 2);
		// Tapping row 2 starts an ACTION_CALL intent, read from the shadowed application. The
		// hyphens are dropped from the number in its tel: URI.
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800001111", call.getDataString());
	}
}
