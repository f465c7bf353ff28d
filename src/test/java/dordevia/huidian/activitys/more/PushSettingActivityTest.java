/*
 * Checks the push settings screen: the switches and the quiet-hours dialog, saved as JSON under
 * PUSH_CONFIG when leaving with back and read again on reopen. Unparseable saved text falls back
 * to the defaults. When the push service reports a bind, the saved values are sent to the server.
 * The hours helpers set both WheelViews directly, press the positive button and settle, so a
 * dialog left open can be reused.
 */
package dordevia.huidian.activitys.more;

import static dordevia.huidian.activitys.user.UserSteps.openSettings;
import static dordevia.huidian.activitys.user.UserSteps.pressBack;
import static dordevia.huidian.activitys.user.UserSteps.tap;
import static dordevia.huidian.activitys.user.UserSteps.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import dordevia.huidian.AppTestRunner;
import dordevia.huidian.Host;
import dordevia.huidian.R;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.widget.MoreSettingItemView;

import kankan.wheel.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(AppTestRunner.class)
public class PushSettingActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	/** Opens the hours dialog, turns the two wheels and taps 确定; returns the dialog. */
	private static AlertDialog hours(int start, int end) {
		tap(R.id.moreSettingItemTime);
		// The dialog opened from the time row is the latest AlertDialog, which the second helper
		// then drives.
		return hours(ShadowAlertDialog.getLatestAlertDialog(), start, end);
	}

	/** Turns the two wheels of the hours dialog and taps 确定. */
	private static AlertDialog hours(AlertDialog dialog, int start, int end) {
		((WheelView) dialog.findViewById(R.id.hourStart)).setCurrentItem(start);
		((WheelView) dialog.findViewById(R.id.hourEnd)).setCurrentItem(end);
		// The positive button checks the two hours and, when they are accepted, updates the time
		// row's value.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		return dialog;
	}

	private static MoreSettingItemView row(int id) {
		return (MoreSettingItemView) Host.screen().findViewById(id);
	}

	@Test
	public void theSwitchesAndQuietHoursAreSavedOnBack() throws Exception {
		openSettings();
		Activity push = tap(R.id.moreSettingItemPushSetting);
		assertTrue(push instanceof PushSettingActivity);
		assertTrue(row(R.id.moreSettingItemNews).getChecked());
		assertEquals("全天", value(push, R.id.moreSettingItemTime));
		row(R.id.moreSettingItemNews).getCheckbox().performClick();

		// 22 to 6 is refused because the end is before the start; the label stays 全天 and the
		// dialog stays open for the next call.
		AlertDialog dialog = hours(22, 6);
		assertEquals("结束时间不能小于开始时间", ShadowToast.getTextOfLatestToast());
		assertEquals("全天", value(push, R.id.moreSettingItemTime));
		// 对话框还开着：改一下再确定
		hours(dialog, 8, 22);
		assertEquals("8时-22时", value(push, R.id.moreSettingItemTime));

		assertTrue(pressBack() instanceof MainActivity);
		// Switches are saved as ints 0 or 1 and hours as ints; only news was turned off, so msg
		// and update keep their default 1.
		JSONObject saved = new JSONObject(ConfigUtils.getString(push, "PUSH_CONFIG"));
		assertEquals(0, saved.getInt("news"));
		assertEquals(1, saved.getInt("msg"));
		assertEquals(1, saved.getInt("update"));
		assertEquals(8, saved.getInt("startHour"));
		assertEquals(22, saved.getInt("endHour"));

		// 再次打开：读出保存的设置；0时到0时即全天
		push = tap(R.id.moreSettingItemPushSetting);
		assertFalse(row(R.id.moreSettingItemNews).getChecked());
		assertEquals("8时-22时", value(push, R.id.moreSettingItemTime));
		// Start 0 and end 0 is shown as 全天 rather than as hours.
		hours(0, 0);
		assertEquals("全天", value(push, R.id.moreSettingItemTime));

		// 保存的配置无法读取：按默认配置显示，时间段照样能选
		pressBack();
		// This text is not valid JSON, so the screen falls back to the defaults with news on and
		// still lets the hours be set.
		ConfigUtils.put(push, "PUSH_CONFIG", "{news:");
		push = tap(R.id.moreSettingItemPushSetting);
		assertTrue(row(R.id.moreSettingItemNews).getChecked());
		hours(9, 21);
		assertEquals("9时-21时", value(push, R.id.moreSettingItemTime));
	}

	@Test
	public void theSavedSettingsAreSentWhenThePushServiceBinds() throws Exception {
		openSettings();
		tap(R.id.moreSettingItemPushSetting);
		row(R.id.moreSettingItemUpdate).getCheckbox().performClick();
		hours(9, 21);
		pressBack();

		// 推送服务绑定成功后送来的Intent
		Intent bind = new Intent("bccsclient.action.RESPONSE").putExtra("method", "method_bind").putExtra("errcode", 0)
				.putExtra("content", "{\"response_params\":{\"appid\":\"a1\",\"channel_id\":\"c1\",\"user_id\":\"u1\"}}");
		// onNewIntent is protected, so it is called by reflection with a bind reply that has
		// errcode 0 and response params in its content.
		ReflectionHelpers.callInstanceMethod(Host.desktop(), "onNewIntent", ClassParameter.from(Intent.class, bind));
		Host.settle();
		// Exactly one config is sent, with its values as strings, the changes made before back,
		// and deviceType "1".
		JSONArray sent = Host.server.data.getJSONArray("pushConfigs");
		assertEquals(1, sent.length());
		JSONObject pc = sent.getJSONObject(0);
		assertEquals("1", pc.getString("news"));
		assertEquals("0", pc.getString("update"));
		assertEquals("9", pc.getString("startHour"));
		assertEquals("21", pc.getString("endHour"));
		assertEquals("1", pc.getString("deviceType"));
	}
}
