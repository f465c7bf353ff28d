/*
 * Drives the add-store form that the add button on 我的商铺 opens. Fields are filled through
 * MerchantSteps' pick and type, the location comes from a real round trip through
 * MapPointSelectActivity, and the photo comes from the gallery or the camera flow. send() taps 发布
 * and returns the latest toast, which is how each check's message is read. After a success, the
 * tests inspect the server's stored JSON, its uploads and the account's store list to prove what
 * the form sent.
 */
package dordevia.huidian.activitys.buss;

import static dordevia.huidian.Host.click;
import static dordevia.huidian.activitys.buss.MerchantSteps.item;
import static dordevia.huidian.activitys.buss.MerchantSteps.pick;
import static dordevia.huidian.activitys.buss.MerchantSteps.text;
import static dordevia.huidian.activitys.buss.MerchantSteps.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import dordevia.huidian.AppTestRunner;
import dordevia.huidian.Host;
import dordevia.huidian.R;
import dordevia.huidian.activitys.common.MapPointSelectActivity;
import dordevia.huidian.common.ConfigUtils;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 添加商铺: the form, its pickers, the map point, the photo, the checks and the upload. */
@RunWith(AppTestRunner.class)
public class AddCompanyActivityTest {

	/**
	 * The form activity returned by the add click, on which every helper acts.
	 */
	private Activity form;

	@Before
	public void setUp() throws Exception {
		Host.start();
		MerchantSteps.openBuss();
		// item(0) opens 我的商铺, and clicking its btnAdd returns the newly shown form.
		form = click(item(0), R.id.btnAdd);
		// The photo tests expect temp.jpg inside this directory, so it is created before any test
		// runs.
		Environment.getExternalStorageDirectory().mkdirs();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	/** Taps 发布 and returns the toast it shows. */
	private String send() {
		form.findViewById(R.id.btnSend).performClick();
		Host.settle();
		// This returns the latest toast shown so far, so a tap that shows no new toast yields the
		// previous toast's text.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps the location field, lets the map settle on the device's position and goes back with it. */
	private void pickLocation() throws Exception {
		form.findViewById(R.id.gps).performClick();
		// The field's click must start the map picker. Its intent is launched here by hand, and
		// the picker's Back button returns the chosen point to the form.
		Intent map = Host.nextStarted();
		assertEquals(MapPointSelectActivity.class.getName(), map.getComponent().getClassName());
		Host.launch(map).findViewById(R.id.btnBack).performClick();
		Host.settle();
		// Back from the map must land on the same form instance, so that the typed fields are
		// kept.
		assertEquals(form, Host.screen());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aStoreWithItsCityCbdLocationAndGalleryPhotoIsStoredAndListed() throws Exception {
		assertEquals("天津", text(form, R.id.comboCityView));
		// The city is picked first, changing it from 天津 to 北京. The cbd pick at (0, 1) then yields
		// 三里屯, which matches cbdId 61 in the stored branch.
		pick(form, R.id.comboCityView, 0, 0);
		assertEquals("北京", text(form, R.id.comboCityView));
		pick(form, R.id.comboCbdView, 0, 1);
		assertEquals("三里屯", text(form, R.id.comboCbdView));
		type(form, R.id.companyName, "京味小馆");
		type(form, R.id.intro, "老北京炸酱面和卤煮。");
		type(form, R.id.address, "北京市朝阳区三里屯路8号");
		type(form, R.id.manager, "马师傅");
		type(form, R.id.tel, "010-64168888");
		type(form, R.id.route, "地铁10号线团结湖站");
		pickLocation();
		form.findViewById(R.id.btnPicture).performClick();
		Intent crop = MerchantSteps.galleryPhoto(Host.desktop());
		// The gallery result goes to a crop step whose data is the picked media URI. The test then
		// expects the image in temp.jpg.
		assertEquals(Uri.parse("content://media/external/images/media/7"), crop.getData());
		File photo = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
		assertTrue(photo.isFile());

		MerchantSteps.preview(form);

		assertEquals("商铺添加成功", send());
		Activity stores = Host.screen();
		assertEquals(CompanyListActivity.class, stores.getClass());
		// The new store is appended after the account's two existing stores and before the 刷新数据
		// footer.
		assertEquals("海河火锅城 / 天津市和平区滨江道180号\n意客西餐厅 / 天津市和平区南京路219号\n京味小馆 / 北京市朝阳区三里屯路8号\n刷新数据\n",
				CompanyListActivityTest.rows(stores));

		JSONArray companies = Host.server.data.getJSONArray("companies");
		JSONObject store = companies.getJSONObject(companies.length() - 1);
		// The server gives the new 北京 store id 13 and cityId 1. The contract field holds what was
		// typed as the manager.
		assertEquals("13", store.getString("id"));
		assertEquals("1", store.getString("cityId"));
		assertEquals("京味小馆", store.getString("companyName"));
		assertEquals("马师傅", store.getString("contract"));
		assertEquals("老北京炸酱面和卤煮。", store.getString("intro"));
		JSONObject branch = store.getJSONArray("branches").getJSONObject(0);
		assertEquals("61", branch.getString("cbdId"));
		assertEquals("北京市朝阳区三里屯路8号", branch.getString("address"));
		assertEquals("010-64168888", branch.getString("tel"));
		assertEquals("地铁10号线团结湖站", branch.getString("route"));
		// The stored coordinates are the position that pickLocation accepted, not values derived
		// from the typed address.
		assertEquals(39.1256, branch.getDouble("gpsLat"), 1e-6);
		assertEquals(117.1903, branch.getDouble("gpsLong"), 1e-6);
		// The upload stored under the store's image name must match temp.jpg byte for byte.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Host.server.uploads.get(store.getString("image")));
		// The account's stores list gains the new id at index 2, after its two earlier stores.
		assertEquals("13", MerchantSteps.account().getJSONArray("stores").getString(2));
	}

	@Test
	public void theChecksRunInOrderUntilTheCameraPhotoCompletesTheForm() throws Exception {
		// Each send reports the first missing field in form order. Filling one field at a time
		// therefore walks through the messages: cbd, name, intro, address, location, contact,
		// phone, route, photo.
		assertEquals("商圈不能为空", send());
		pick(form, R.id.comboCbdView, 0, 1);
		assertEquals("商铺名称不能为空", send());
		type(form, R.id.companyName, "滨江茶社");
		assertEquals("商铺简介不能为空", send());
		type(form, R.id.intro, "功夫茶与点心。");
		assertEquals("商铺地址不能为空", send());
		type(form, R.id.address, "天津市和平区滨江道66号");
		assertEquals("没有选择地理位置", send());
		pickLocation();
		assertEquals("联系人不能为空", send());
		type(form, R.id.manager, "钱老板");
		assertEquals("客服电话不能为空", send());
		type(form, R.id.tel, "022-27305566");
		assertEquals("乘车路线不能为空", send());
		type(form, R.id.route, "地铁1号线营口道站");
		assertEquals("没有选择商铺照片", send());
		// Preview without a photo shows the same missing-photo toast.
		form.findViewById(R.id.btnPrievew).performClick();
		assertEquals("没有选择商铺照片", ShadowToast.getTextOfLatestToast());
		// The camera path crops the file URI of temp.jpg rather than a media URI.
		Intent crop = MerchantSteps.cameraPhoto(form, Host.desktop());
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")), crop.getData());

		// 服务器不认这个账号：对话框显示它的回答，表单留着
		ConfigUtils.put(form, "USER_ID", "nobody");
		// A plain click is used here because the server's reply is read from an alert dialog, not
		// from a toast.
		form.findViewById(R.id.btnSend).performClick();
		Host.settle();
		assertEquals("登录信息有误,请重新登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(form, Host.screen());
		// Restoring the account id lets the next send succeed.
		ConfigUtils.put(form, "USER_ID", "haihe");

		assertEquals("商铺添加成功", send());
		JSONArray companies = Host.server.data.getJSONArray("companies");
		JSONObject store = companies.getJSONObject(companies.length() - 1);
		assertEquals("滨江茶社", store.getString("companyName"));
		// Without a city pick the form keeps its default 天津. It is stored as cityId 2, and the (0,
		// 1) cbd pick gives cbdId 11.
		assertEquals("2", store.getString("cityId"));
		assertEquals("11", store.getJSONArray("branches").getJSONObject(0).getString("cbdId"));
	}
}
