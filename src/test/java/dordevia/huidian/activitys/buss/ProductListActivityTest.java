/*
 * Drives the merchant's product screens. setUp signs the merchant in and opens 我的商务, and each test
 * taps grid item 1 to reach the product list. From there a test either reads the list or goes
 * through 添加 and the store picker into the add-product form. Helpers turn the list rows into text,
 * fill the form's price and date fields, and press send, returning the toast so each check's
 * message can be asserted. After a send, the tests check both the list on screen and what the
 * server Host runs holds in its data and uploads.
 */
package dordevia.huidian.activitys.buss;

import static dordevia.huidian.Host.click;
import static dordevia.huidian.activitys.buss.MerchantSteps.item;
import static dordevia.huidian.activitys.buss.MerchantSteps.pick;
import static dordevia.huidian.activitys.buss.MerchantSteps.row;
import static dordevia.huidian.activitys.buss.MerchantSteps.text;
import static dordevia.huidian.activitys.buss.MerchantSteps.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import dordevia.huidian.AppTestRunner;
import dordevia.huidian.Host;
import dordevia.huidian.R;
import dordevia.huidian.activitys.privilege.PrivilegeDetailsActivity;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

/** 我的产品: products under their stores, a product's details, picking the store and adding a product. */
@RunWith(AppTestRunner.class)
public class ProductListActivityTest {

	@Before
	public void setUp() throws Exception {
		// Host.start has to run before openBuss, because openBuss reads the merchant account from
		// the server's data.
		Host.start();
		MerchantSteps.openBuss();
		// The photo steps and the preview expect temp.jpg under external storage, so the directory
		// is created before any test runs.
		Environment.getExternalStorageDirectory().mkdirs();
	}

	@After
	public void tearDown() {
		// Pairs with Host.start in setUp.
		Host.stop();
	}

	/** Store headers in brackets; product rows with name, discount, price and original price. */
	static String rows(Activity list) {
		ListView view = (ListView) list.findViewById(android.R.id.list);
		StringBuilder sb = new StringBuilder();
		// Views are built from the adapter rather than taken from the ListView's children, so
		// every row the adapter holds is read, not only rows that have been laid out.
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			View row = view.getAdapter().getView(i, null, view);
			// A row with list_item_group is a store header. Otherwise it is a product row if it
			// has list_item_productName. Any other row adds nothing to the text.
			if (row.findViewById(R.id.list_item_group) != null) {
				sb.append("[").append(((TextView) row.findViewById(R.id.list_item_group)).getText()).append("]\n");
			} else if (row.findViewById(R.id.list_item_productName) != null) {
				for (int id : new int[] { R.id.list_item_productName, R.id.list_item_discount, R.id.list_item_price, R.id.list_item_priceOrigin }) {
					// The four texts are joined by spaces and the line ends after the original
					// price, giving for example "海河火锅城8.8折优惠券 8.8折 ¥88.00 ¥100.00\n".
					sb.append(((TextView) row.findViewById(id)).getText()).append(id == R.id.list_item_priceOrigin ? "\n" : " ");
				}
			}
		}
		return sb.toString();
	}

	/** Taps a date field and sets the date, then the time, in the two pickers it opens. */
	private static void date(Activity form, int id, int year, int month, int day, int hour, int minute) {
		form.findViewById(id).performClick();
		DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog counts months from zero, so the calendar month passed in is lowered by
		// one: March (3) becomes 2.
		datePicker.updateDate(year, month - 1, day);
		datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		// Confirming the date is what opens the time picker, and after settle it is the latest
		// dialog.
		TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		timePicker.updateTime(hour, minute);
		timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
	}

	/** Enters both prices and leaves the discounted price, which works out the discount. */
	private static void prices(Activity form, String original, String discounted) {
		type(form, R.id.yj, original);
		// Focus moves from the original price into the discounted price and then on to rules.
		// Typing alone leaves the discount empty, as the second test's 158 shows.
		form.findViewById(R.id.yhjg).requestFocus();
		type(form, R.id.yhjg, discounted);
		form.findViewById(R.id.rules).requestFocus();
	}

	private static String send(Activity form) {
		form.findViewById(R.id.btnSend).performClick();
		Host.settle();
		// Returns either the message of the first check that failed or 发布成功.
		return ShadowToast.getTextOfLatestToast();
	}

	/** From 我的产品, 添加 and the store at row i: the product form, which is an activity of its own. */
	private static Activity openForm(int i) throws Exception {
		// 添加 opens CompanySelectedActivity with the merchant's stores, and the row tapped decides
		// the product's store. Row 1 gives companyId "2".
		Activity select = click(Host.screen(), R.id.btnAdd);
		assertEquals(CompanySelectedActivity.class, select.getClass());
		row(select, i);
		// The form comes as a started intent that is not run on its own, so it is launched here
		// and the running form is returned.
		Intent intent = Host.nextStarted();
		assertEquals(AddProductActivity.class.getName(), intent.getComponent().getClassName());
		return Host.launch(intent);
	}

	@Test
	public void myProductsAreGroupedUnderMyStoresAndARowOpensTheProduct() {
		// Grid item 1 of 我的商务 is 我的产品.
		Activity products = item(1);
		assertEquals("[海河火锅城]\n海河火锅城8.8折优惠券 8.8折 ¥88.00 ¥100.00\n工商银行信用卡刷卡8折 8折 ¥80.00 ¥100.00\n"
				+ "[意客西餐厅]\n双人牛排套餐团购 6.6折 ¥198.00 ¥298.00\n", rows(products));

		// Row indices count the headers too. Rows 0 and 3 are headers, so row 4 is the steak set
		// under 意客西餐厅, whose id is "3".
		Activity details = row(products, 4);
		assertEquals(PrivilegeDetailsActivity.class, details.getClass());
		assertEquals("3", details.getIntent().getSerializableExtra("id"));
		assertEquals(2, details.getIntent().getIntExtra("index_jump", -1));
	}

	/**
	 * Native graphics mode makes Robolectric draw and compress bitmaps for real, which the photo,
	 * the preview and the upload bytes all pass through.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aProductForAStoreIsStoredAndTheListShowsItUnderTheStore() throws Exception {
		item(1);
		Activity form = openForm(1);
		assertEquals("2", form.getIntent().getStringExtra("companyId"));
		// Group 0, child 2 is 西餐, which is stored as goodsTypeId "12".
		pick(form, R.id.comboGoodstypeView, 0, 2);
		assertEquals("西餐", text(form, R.id.comboGoodstypeView));
		type(form, R.id.productName, "午市意面套餐");
		type(form, R.id.intro, "意面、沙拉和饮品。");
		// 129 / 150 = 0.86, shown as 8.6折.
		prices(form, "150", "129");
		assertEquals("8.6折", text(form, R.id.discount));
		type(form, R.id.rules, "仅限午市");
		date(form, R.id.txtStartDate, 2031, 3, 1, 9, 30);
		// The field shows only month, day and time. The stored product keeps the date as
		// 2031-03-01.
		assertEquals("03-01 09:30", text(form, R.id.txtStartDate));
		date(form, R.id.txtEndDate, 2031, 6, 30, 21, 0);
		assertEquals("06-30 21:00", text(form, R.id.txtEndDate));
		// btnPicture starts the gallery pick. galleryPhoto answers it, then answers the crop that
		// follows with a 320x320 bitmap.
		form.findViewById(R.id.btnPicture).performClick();
		MerchantSteps.galleryPhoto(form);
		MerchantSteps.preview(form);

		assertEquals("发布成功", send(form));
		assertTrue(form.isFinishing());
		// 发布界面关闭，DesktopActivity的窗口重新获得焦点：选择商铺界面回到我的产品
		ShadowViewRootImpl desktop = Shadow.extract(Host.desktop().getWindow().getDecorView().getViewRootImpl());
		desktop.callWindowFocusChanged(false);
		desktop.callWindowFocusChanged(true);
		Host.settle();
		Activity products = Host.screen();
		assertEquals(ProductListActivity.class, products.getClass());
		// The message argument prints the whole list if the check fails. The new product must come
		// last under its own store.
		assertTrue(rows(products), rows(products).endsWith("[意客西餐厅]\n双人牛排套餐团购 6.6折 ¥198.00 ¥298.00\n午市意面套餐 8.6折 ¥129.00 ¥150.00\n"));

		JSONArray all = Host.server.data.getJSONArray("products");
		// The new product is the last entry in the server's products array.
		JSONObject product = all.getJSONObject(all.length() - 1);
		assertEquals("18", product.getString("id"));
		assertEquals("2", product.getString("companyId"));
		assertEquals("12", product.getString("goodsTypeId"));
		assertEquals("意面、沙拉和饮品。", product.getString("intro"));
		assertEquals("129", product.getString("price"));
		assertEquals("150", product.getString("priceOrigin"));
		assertEquals("8.6折", product.getString("discount"));
		assertEquals("仅限午市", product.getString("rules"));
		assertEquals("2031-03-01", product.getString("startTime"));
		assertEquals("2031-06-30", product.getString("endTime"));
		File photo = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
		// The image field names an upload on the server, and its bytes must equal temp.jpg, the
		// cropped photo the form wrote.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Host.server.uploads.get(product.getString("image")));
	}

	@Test
	public void theChecksRunInOrderUntilTheCameraPhotoCompletesTheForm() throws Exception {
		item(1);
		Activity form = openForm(0);
		// Each send reports only the first unmet check, so filling fields one at a time walks the
		// checks in form order.
		assertEquals("产品分类不能为空", send(form));
		pick(form, R.id.comboGoodstypeView, 0, 1);
		assertEquals("产品名称不能为空", send(form));
		type(form, R.id.productName, "双人火锅套餐");
		assertEquals("产品简介不能为空", send(form));
		type(form, R.id.intro, "锅底、羊肉和蔬菜拼盘。");
		assertEquals("产品原价不能为空", send(form));
		type(form, R.id.yj, "200");
		assertEquals("优惠价格不能为空", send(form));
		type(form, R.id.yhjg, "158");
		// 158 was typed without the focus moves, so no discount was worked out.
		assertEquals("产品折扣不能为空", send(form));
		// 优惠价格只有小数点：算不出折扣，不崩溃
		prices(form, "200", ".");
		assertEquals("产品折扣不能为空", send(form));
		prices(form, "200", "158");
		assertEquals("7.9折", text(form, R.id.discount));
		assertEquals("开始日期不能为空", send(form));
		date(form, R.id.txtStartDate, 2031, 5, 1, 11, 0);
		assertEquals("结束日期不能为空", send(form));
		// The end is on the same day as the start but at 10:00, before 11:00, so the order check
		// compares times and not only dates.
		date(form, R.id.txtEndDate, 2031, 5, 1, 10, 0);
		assertEquals("结束日期不能小于开始日期", send(form));
		date(form, R.id.txtEndDate, 2031, 5, 31, 22, 0);
		assertEquals("没有选择产品照片", send(form));
		// The form was launched as its own activity, so it is also the starter that receives the
		// camera and crop results.
		MerchantSteps.cameraPhoto(form, form);

		assertEquals("发布成功", send(form));
		JSONArray all = Host.server.data.getJSONArray("products");
		assertEquals("双人火锅套餐", all.getJSONObject(all.length() - 1).getString("productName"));
		// openForm(0) picked the first store in the picker, companyId "1".
		assertEquals("1", all.getJSONObject(all.length() - 1).getString("companyId"));
	}
}
