/*
 * Checks the company products list that Host.deal opens for a shop with several products, and the
 * path between it and product details. A row opens its product, that product's more-products
 * button lists the same company again, and back returns to the product. The second test opens one
 * company after another to check that the list is rebuilt for the new company and leaves out an
 * expired product.
 */
package dordevia.huidian.hot;

import static dordevia.huidian.hot.Open.click;
import static dordevia.huidian.hot.Open.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import dordevia.huidian.AppTestRunner;
import dordevia.huidian.Host;
import dordevia.huidian.R;
import dordevia.huidian.activitys.privilege.ShangXunActivity1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class ProductsActivityTest {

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
	public void aCompanysProductsOpenTheProductWhoseOtherProductsListThemAgain() {
		Activity products = Host.deal("海河火锅城");
		assertEquals(ProductsActivity.class, products.getClass());
		ListView list = (ListView) products.findViewById(R.id.products_list);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getChildAt(1);
		assertEquals("工商银行信用卡刷卡8折", rowText(row, R.id.product_discount));
		assertEquals("8折", rowText(row, R.id.product_count));
		// The second row's type icon is visible, and only this row is checked for it.
		assertEquals(View.VISIBLE, row.findViewById(R.id.image_type).getVisibility());

		// A tap on the first row opens its product details.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Host.settle();
		Activity details = Host.screen();
		assertEquals("海河火锅城8.8折优惠券", text(details, R.id.product_discount));
		// The more-products button shows here because this company has two products, unlike the
		// single-product deal in ProductDetailsTest.
		assertEquals(View.VISIBLE, details.findViewById(R.id.cards).getVisibility());
		products = click(details, R.id.cards);
		assertEquals(ProductsActivity.class, products.getClass());
		assertEquals(2, ((ListView) products.findViewById(R.id.products_list)).getAdapter().getCount());
		// Back from the list reopened by that button returns to the same product details.
		details = click(products, R.id.btnBack);
		assertEquals("海河火锅城8.8折优惠券", text(details, R.id.product_discount));
	}

	@Test
	public void aCompanyOpenedAfterAnotherListsItsOwnProducts() {
		Activity products = Host.deal("海河火锅城");
		((ListView) products.findViewById(R.id.products_list)).performItemClick(null, 0, 0);
		Host.settle();
		// Back from the first company's product lands on the deals screen, so the next Host.deal
		// starts from there.
		assertEquals(ShangXunActivity1.class, click(Host.screen(), R.id.btnBack).getClass());

		// Opening a second company must not reuse the first company's two rows.
		ListView list = (ListView) Host.deal("天影国际影城").findViewById(R.id.products_list);
		// 已过期的春节观影套票不列出
		assertEquals(2, list.getAdapter().getCount());
		// The voucher comes first among the products still listed.
		assertEquals("观影20元代金券", rowText(list.getChildAt(0), R.id.product_discount));
	}

	private static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
