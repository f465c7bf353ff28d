/*
 * Tests 我的商铺: the merchant's stores, a store's details, reloading after the account gains a store,
 * and opening the add form. rows() renders every adapter row through getView and joins either a
 * store's name and address or the footer's text, one line per row. Tests compare that text with
 * the stores they expect. AddCompanyActivityTest reuses rows() as well.
 */
package dordevia.huidian.activitys.buss;

import static dordevia.huidian.Host.click;
import static dordevia.huidian.activitys.buss.MerchantSteps.item;
import static dordevia.huidian.activitys.buss.MerchantSteps.row;
import static dordevia.huidian.activitys.buss.MerchantSteps.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import dordevia.huidian.AppTestRunner;
import dordevia.huidian.Host;
import dordevia.huidian.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** 我的商铺: the merchant's stores, a store's details, reload, add. */
@RunWith(AppTestRunner.class)
public class CompanyListActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.start();
		MerchantSteps.openBuss();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	/** The store rows' name and address, and the footer's text. */
	static String rows(Activity list) {
		ListView view = (ListView) list.findViewById(android.R.id.list);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build each row afresh, so rows outside the
			// visible area are read too.
			View row = view.getAdapter().getView(i, null, view);
			// A row without the name view is taken to be the footer, and its load_more_button text
			// is written instead.
			if (row.findViewById(R.id.list_item_companyName) != null) {
				sb.append(((TextView) row.findViewById(R.id.list_item_companyName)).getText()).append(" / ")
						.append(((TextView) row.findViewById(R.id.list_item_companyAddress)).getText()).append("\n");
			} else {
				sb.append(((TextView) row.findViewById(R.id.load_more_button)).getText()).append("\n");
			}
		}
		return sb.toString();
	}

	@Test
	public void myStoresListsTheMerchantsStoresAndARowShowsTheStoreThenBack() {
		Activity stores = item(0);
		// Two stores followed by the 刷新数据 footer, each line ending in a newline.
		assertEquals("海河火锅城 / 天津市和平区滨江道180号\n意客西餐厅 / 天津市和平区南京路219号\n刷新数据\n", rows(stores));

		// row(stores, 1) opens the details of the second store.
		Activity details = row(stores, 1);
		assertEquals(CompanyDetailsActivity.class, details.getClass());
		assertEquals("意客西餐厅", text(details, R.id.txtCompanyNameValue));
		assertEquals("天津市和平区南京路219号", text(details, R.id.txtCompanyAddressValue));
		assertEquals("地铁3号线和平路站A口", text(details, R.id.txtCompanyRouteValue));
		assertEquals("022-23301188", text(details, R.id.txtCompanyTelValue));
		assertEquals("李女士", text(details, R.id.txtCompanyConcatValue));
		assertEquals("意式牛排与手工披萨，环境安静适合约会。", text(details, R.id.txtCompanyIntroValue));

		stores = click(details, R.id.btnBack);
		assertEquals(CompanyListActivity.class, stores.getClass());
		assertEquals(BussMainActivity.class, click(stores, R.id.btnBack).getClass());
	}

	@Test
	public void reloadShowsAStoreTheServerGaveTheMerchantMeanwhileAndAddOpensTheForm() throws Exception {
		Activity stores = item(0);
		// 另一台设备上给这个账号添加了商铺(蜀香川菜馆)
		MerchantSteps.account().getJSONArray("stores").put("3");
		stores.findViewById(R.id.load_more_button).performClick();
		Host.settle();
		assertEquals("海河火锅城 / 天津市和平区滨江道180号\n意客西餐厅 / 天津市和平区南京路219号\n蜀香川菜馆 / 天津市南开区鞍山西道65号\n刷新数据\n",
				rows(stores));

		assertEquals(AddCompanyActivity.class, click(stores, R.id.btnAdd).getClass());
	}
}
