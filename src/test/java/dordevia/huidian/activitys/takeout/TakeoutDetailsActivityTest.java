/*
 * Checks the two-list menu page. The left list holds sub-types and the right list holds the dishes
 * of the chosen sub-type with their prices. The plus and minus buttons change a dish's count, row
 * subtotal and check mark, and the page's total price and serving count follow. Server data is
 * edited before openMenu so that a price with two decimals reaches the page.
 */
package dordevia.huidian.activitys.takeout;

import static dordevia.huidian.activitys.takeout.TakeoutSteps.row;
import static dordevia.huidian.activitys.takeout.TakeoutSteps.tap;
import static dordevia.huidian.activitys.takeout.TakeoutSteps.tapRow;
import static dordevia.huidian.activitys.takeout.TakeoutSteps.text;
import static dordevia.huidian.activitys.takeout.TakeoutSteps.texts;
import static org.junit.Assert.assertEquals;

import android.view.View;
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

@RunWith(AppTestRunner.class)
public class TakeoutDetailsActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	@Test
	public void listRowOpensTheMenuBySubType() throws Exception {
		TakeoutDetailsActivity menu = TakeoutSteps.openMenu("津味小馆");
		ListView left = (ListView) menu.findViewById(R.id.listview_left);
		ListView right = (ListView) menu.findViewById(R.id.listview_right);
		// The right list starts on the first sub-type, 招牌菜. Tapping left row 1 switches it to 面食's
		// dishes.
		assertEquals(Arrays.asList("招牌菜", "面食", "饮料"), texts(left, R.id.activity_takeout_company_detail_left));
		assertEquals(Arrays.asList("宫保鸡丁", "鱼香肉丝", "红烧带鱼"), texts(right, R.id.textview_right_item));
		assertEquals(Arrays.asList("¥22.00", "¥18.00", "¥32.50"), texts(right, R.id.text_right_price));
		tapRow(left, 1);
		assertEquals(Arrays.asList("炸酱面", "打卤面"), texts(right, R.id.textview_right_item));
	}

	@Test
	public void plusAndMinusChangeTheCountSubtotalAndTotals() throws Exception {
		// The second dish of the first restaurant's first menu is set to 12.55 before the page
		// loads, so 3 × 12.55 = 37.65 checks two-decimal subtotals.
		Host.server.data.getJSONArray("takeoutCompanies").getJSONObject(0).getJSONArray("menus").getJSONObject(0)
				.getJSONArray("dishes").getJSONObject(1).put("price", 12.55);
		TakeoutDetailsActivity menu = TakeoutSteps.openMenu("津味小馆");
		ListView right = (ListView) menu.findViewById(R.id.listview_right);
		TakeoutSteps.order(menu, "招牌菜", "宫保鸡丁", 2);
		View dish = row(right, 0);
		assertEquals("2", ((TextView) dish.findViewById(R.id.textView1)).getText());
		// The row subtotal uses two decimals (2 × 22 = ¥44.00), while the page total below shows
		// ¥44.0.
		assertEquals("¥44.00", ((TextView) dish.findViewById(R.id.text_sum)).getText());
		assertEquals(View.VISIBLE, dish.findViewById(R.id.checked).getVisibility());
		assertEquals("¥44.0", text(menu, R.id.text_sum_price));
		assertEquals("共2份", text(menu, R.id.text_sum_fenshu));

		TakeoutSteps.order(menu, "面食", "打卤面", 1);
		// The 打卤面 adds 12.5: 44 + 12.5 = 56.5 for three servings.
		assertEquals("¥56.5", text(menu, R.id.text_sum_price));
		assertEquals("共3份", text(menu, R.id.text_sum_fenshu));
		dish = row(right, 1);
		// The right list now shows 面食, so row 1 is 打卤面. One minus brings its count to 0, hides its
		// check mark and returns the total to 44 for two servings.
		tap(dish.findViewById(R.id.takeout_jian));
		assertEquals("0", ((TextView) dish.findViewById(R.id.textView1)).getText());
		assertEquals(View.INVISIBLE, dish.findViewById(R.id.checked).getVisibility());
		assertEquals("¥44.00", text(menu, R.id.text_sum_price));
		assertEquals("共2份", text(menu, R.id.text_sum_fenshu));
		// 减到0后再减不变
		tap(dish.findViewById(R.id.takeout_jian));
		assertEquals("共2份", text(menu, R.id.text_sum_fenshu));
		// 鱼香肉丝 at 12.55: the rebuilt row shows three as ￥37.65
		TakeoutSteps.order(menu, "招牌菜", "鱼香肉丝", 3);
		// Rows 0 and 1 of the right list are tapped in turn before row 1's subtotal is read.
		tapRow(right, 0);
		tapRow(right, 1);
		assertEquals("￥37.65", ((TextView) row(right, 1).findViewById(R.id.text_sum)).getText().toString());
	}
}
