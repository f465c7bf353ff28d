/*
 * Robolectric tests for the membership card screens, driven through Host, which starts the server
 * and the app before each test and stops them after. Each test navigates through the menu and
 * clicks real views, then calls Host.settle before reading Host.screen(). It then checks view
 * text, the server's recorded data and saved config. The helpers at the end open a card from the
 * card list, press the become-member button, seed signed-in config and seed server-side orders.
 */
package com.yh78.membercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dordevia.huidian.Flipper.ChangeViewUtil;
import dordevia.huidian.Flipper.DesktopActivity;
import dordevia.huidian.AppTestRunner;
import dordevia.huidian.Host;
import dordevia.huidian.R;
import dordevia.huidian.activitys.privilege.ShangXunActivity;
import dordevia.huidian.activitys.user.LoginActivity;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.list_pojo.VipCard;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import standin.Server;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 会员卡详情、领卡确认、我的卡包 */
@RunWith(AppTestRunner.class)
public class MemberCardsTest {

	/**
	 * Saved by signIn as USER_TOKEN.
	 */
	private static final String TOKEN = "3f6c2a9e51d84b7a";

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test starts with a fresh server and app.
		Host.start();
		Host.startApp();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	@Test
	public void theCardShowsOnItsTemplateAndBackReturnsToTheList() {
		// Position 0 of the card list; the expected texts come from the server's data for that
		// card.
		Activity card = openCard(0);
		assertEquals("海河火锅城会员卡", text(card, R.id.text_vipcard_name));
		assertEquals("订座电话 022-27301234", text(card, R.id.text_vipcard_tel));
		assertEquals("持卡就餐享9折，生日当月赠送羊肉一份。", text(card, R.id.text_vipcard_description));
		assertEquals("每桌限用一张，不与其他优惠同享。", text(card, R.id.text_vipcard_rules));
		// Template 0 must select its own background drawable, checked through the shadow's source
		// resource id.
		assertEquals(R.drawable.mc_card_bg_0, shadowOf(card.findViewById(R.id.layout_image_background).getBackground()).getCreatedFromResId());
		assertNotNull(((ImageView) card.findViewById(R.id.image_card_detail)).getDrawable());

		card.findViewById(R.id.btnBack).performClick();
		Host.settle();
		assertTrue(Host.screen() instanceof ShangXunActivity);

		// 取卡失败后再打开同一张卡：重新去取
		Server.Endpoint byId = Host.server.endpoints.remove("jsonMemberCard!findMemberCardById.action");
		// With the endpoint removed, this fetch fails; the endpoint is then restored and the same
		// card opened again, which must show its name, so a failed load is not kept.
		openCard(1);
		Host.server.endpoints.put("jsonMemberCard!findMemberCardById.action", byId);
		assertEquals("意客西餐厅会员卡", text(openCard(1), R.id.text_vipcard_name));
	}

	@Test
	public void becomingAMemberSignsInFirstAndComesBackToTheCard() {
		Activity card = openCard(2);
		// Not signed in, so the button leads to LoginActivity first.
		card.findViewById(R.id.button_vipcard_detail).performClick();
		Host.settle();
		Activity login = Host.screen();
		assertTrue(login instanceof LoginActivity);

		// Backing out of login returns to the same card, not to the list.
		login.findViewById(R.id.btnBack).performClick();
		Host.settle();
		card = Host.screen();
		assertEquals("蜀香川菜馆会员卡", text(card, R.id.text_vipcard_name));
		// 返回仍回到打开它的会员卡列表
		card.findViewById(R.id.btnBack).performClick();
		Host.settle();
		assertTrue(Host.screen() instanceof ShangXunActivity);
	}

	@Test
	public void claimingACardStoresItAndShowsItInMyCards() throws Exception {
		// Storage is reported as mounted so the last check shows the card store stays off it even
		// when it is available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		signIn();
		Activity confirm = becomeMember(1);
		assertEquals("测试用户", text(confirm, R.id.name));
		assertEquals("先生", text(confirm, R.id.gender));
		((TextView) confirm.findViewById(R.id.name)).setText("王小惠");
		// One click flips the saved gender 0 to 1, as the order and config checks below show.
		confirm.findViewById(R.id.gender).performClick();
		confirm.findViewById(R.id.birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 4 is May and the field shows 1990-5-12 without
		// zero padding.
		picker.updateDate(1990, 4, 12);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertEquals("1990-5-12", text(confirm, R.id.birthday));

		confirm.findViewById(R.id.confim).performClick();
		Host.settle();
		// Index 0, because the server held no orders before this claim.
		JSONObject order = Host.server.data.getJSONArray("memberCardOrders").getJSONObject(0);
		// List position 1 corresponds to card id 2 in the server data.
		assertEquals("2", order.getString("cardId"));
		assertEquals("王小惠", order.getString("realname"));
		assertEquals("1990-5-12", order.getString("birthday"));
		assertEquals("1", order.getString("gender"));
		// The confirmed name, gender and birthday also overwrite the signed-in user's config.
		assertEquals("王小惠", ConfigUtils.getString(confirm, "USER_NICKNAME"));
		assertEquals("1", ConfigUtils.getString(confirm, "USER_GENDER"));
		assertEquals("1990-5-12", ConfigUtils.getString(confirm, "USER_BIRTHDAY"));

		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("恭喜您，领取成功！", shadowOf(done).getMessage().toString());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		ListView cards = (ListView) Host.screen().findViewById(R.id.memberCardListView);
		// After confirming, My Cards holds only the claimed card.
		assertEquals(1, cards.getAdapter().getCount());
		assertEquals("意客西餐厅会员卡", text(cards.getChildAt(0), R.id.text_vipcard_name));
		// 卡包存在本应用的目录里，不在共享的 sd 卡上
		assertFalse(new File(Environment.getExternalStorageDirectory(), "huidiancache").exists());
	}

	@Test
	public void afterClaimingACardAnotherCardShowsAndIsClaimed() throws Exception {
		signIn();
		becomeMember(1).findViewById(R.id.confim).performClick();
		Host.settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		Activity card = openCard(2);
		assertEquals("蜀香川菜馆会员卡", text(card, R.id.text_vipcard_name));
		card.findViewById(R.id.button_vipcard_detail).performClick();
		Host.settle();
		Host.screen().findViewById(R.id.confim).performClick();
		Host.settle();
		JSONArray orders = Host.server.data.getJSONArray("memberCardOrders");
		// The newest order is last; list position 2 corresponds to card id 3.
		assertEquals("3", orders.getJSONObject(orders.length() - 1).getString("cardId"));

		// 带着卡(vipcard)打开的详情，领的也是这张卡
		VipCard v = new VipCard();
		// Only id and template are set on this card; the claim made from its details screen must
		// use id 5.
		v.setId("5");
		v.setTemplate("4");
		Bundle b = new Bundle();
		b.putSerializable("vipcard", v);
		Host.menu(1);
		ChangeViewUtil.change(Host.screen(), VipCardDetailsActivity.class, b);
		Host.settle();
		Host.screen().findViewById(R.id.button_vipcard_detail).performClick();
		Host.settle();
		Host.screen().findViewById(R.id.confim).performClick();
		Host.settle();
		assertEquals("5", orders.getJSONObject(orders.length() - 1).getString("cardId"));
	}

	@Test
	public void aRefusedClaimShowsTheServersMessageAndStoresNothing() throws Exception {
		signIn();
		// The seeded order for card id 4 matches list position 0, so the server refuses the claim
		// below.
		claimed("4", "40000001");
		Activity confirm = becomeMember(0);
		confirm.findViewById(R.id.confim).performClick();
		Host.settle();
		assertEquals("您已经领取过该会员卡", ShadowToast.getTextOfLatestToast());
		// Still only the seeded order, and the nickname keeps its signed-in value.
		assertEquals(1, Host.server.data.getJSONArray("memberCardOrders").length());
		assertEquals("测试用户", ConfigUtils.getString(confirm, "USER_NICKNAME"));
	}

	@Test
	public void myCardsSyncFromTheServerExpandOnATapAndBackOpensTheMenu() throws Exception {
		signIn();
		claimed("4", "40000001");
		claimed("5", "50000001");
		claimed("9", "90000001");
		// 星光KTV会员卡没有模板
		JSONArray all = Host.server.data.getJSONArray("memberCards");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("id").equals("5")) {
				all.getJSONObject(i).remove("template");
			}
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Host.menu(7);
		Activity mine = Host.screen();
		ListView cards = (ListView) mine.findViewById(R.id.memberCardListView);
		// Nothing is stored locally yet, so the list stays empty until btnEqual syncs from the
		// server.
		assertEquals(0, cards.getAdapter().getCount());

		mine.findViewById(R.id.btnEqual).performClick();
		Host.settle();
		assertEquals(3, cards.getAdapter().getCount());
		assertEquals("海河火锅城会员卡", text(cards.getChildAt(0), R.id.text_vipcard_name));
		assertEquals("40000001", text(cards.getChildAt(0), R.id.text_vipcard_cardNumber));
		assertEquals("test", text(cards.getChildAt(0), R.id.text_vipcard_holder));
		// 最后一张展开，点它收起；点第一张展开
		assertEquals(700, cards.getChildAt(2).getLayoutParams().height);
		cards.getChildAt(2).performClick();
		Host.settle();
		assertEquals(160, cards.getChildAt(2).getLayoutParams().height);
		cards.getChildAt(0).performClick();
		Host.settle();
		assertEquals(700, cards.getChildAt(0).getLayoutParams().height);

		// 同步的卡已存到本机：再进我的卡包仍在
		Host.menu(1);
		// Leaving and reopening My Cards rebuilds the list from what the sync stored on the
		// device.
		Host.menu(7);
		assertEquals(3, ((ListView) Host.screen().findViewById(R.id.memberCardListView)).getAdapter().getCount());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "huidiancache").exists());
		// 画一帧，切换界面的滑动动画走完
		View decor = Host.desktop().getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		Host.screen().findViewById(R.id.btnBack).performClick();
		// Back from My Cards leaves the desktop root in screen state 1.
		assertEquals(1, DesktopActivity.root.getScreenState());
	}

	/** 菜单“会员卡”，点第 position 行 */
	private static Activity openCard(int position) {
		Host.menu(1);
		ListView list = ((ShangXunActivity) Host.screen()).getListView();
		// Clicks by position, with the row id also set to the position.
		list.performItemClick(list.getChildAt(position), position, position);
		Host.settle();
		return Host.screen();
	}

	/** 打开第 position 张卡，点“成为会员” */
	private static Activity becomeMember(int position) {
		openCard(position).findViewById(R.id.button_vipcard_detail).performClick();
		Host.settle();
		return Host.screen();
	}

	/** LoginActivity 登录 test 账号后存下的内容 */
	private static void signIn() {
		Activity a = Host.desktop();
		// Writes the same keys a login stores, so screens see a signed-in test account.
		ConfigUtils.put(a, "USER_UID", "");
		ConfigUtils.put(a, "USER_ID", "test");
		ConfigUtils.put(a, "USER_TOKEN", TOKEN);
		ConfigUtils.put(a, "USER_GENDER", "0");
		ConfigUtils.put(a, "USER_NICKNAME", "测试用户");
		ConfigUtils.put(a, "USER_BIRTHDAY", "");
	}

	/** 服务端记下 test 账号已领取的卡 */
	private static void claimed(String cardId, String cardNum) throws Exception {
		JSONArray orders = Host.server.data.getJSONArray("memberCardOrders");
		// Order ids continue from the array length, so the first seeded order gets id 1 and the
		// next id 2; accountId 1 ties each order to the test account.
		orders.put(new JSONObject().put("id", String.valueOf(orders.length() + 1)).put("cardId", cardId).put("accountId", "1")
				.put("cardNum", cardNum).put("realname", "测试用户").put("birthday", "").put("gender", "0"));
	}

	/**
	 * Reads the text of a TextView found on a whole screen.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Same, but searches within one list row.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
