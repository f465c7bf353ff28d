/*
 * Tests the launch chain from the splash screen through the update check and the intro to the
 * desktop. Each activity is started with Host.launch, and Host.nextStarted reads the explicit
 * intent it started without following it, so each hop is checked on its own. The server's data
 * records version uploads under "devices" and offers a "version" object, which a test edits to
 * bring up the update dialog. Separate tests cover each way out of the no-network dialog, and the
 * update download as seen through its notification.
 */
package dordevia.huidian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;

import dordevia.huidian.Flipper.DesktopActivity;
import dordevia.huidian.common.ConfigUtils;
import dordevia.huidian.domain.PushConfig;
import dordevia.huidian.update.UpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.Server;

/** 启动画面、版本上传与升级检查、介绍页 */
@RunWith(AppTestRunner.class)
public class LaunchTest {

	/**
	 * This is the application of the test's own sandbox, set up anew for each test by
	 * AppTestRunner.
	 */
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	private Intent intent(Class<?> cls) {
		// The intent is explicit, because Host.launch reads the class name from its component.
		return new Intent(app, cls);
	}

	@Test
	public void firstLaunchStoresTheCityAndGoesOnThroughTheIntro() throws Exception {
		// These values are set before the first launch to show that the splash screen resets them:
		// the small area becomes empty and list images are turned off.
		ConfigUtils.put(app, "CBD_SMALL_ID_SELECTED", "12");
		ConfigUtils.put(app, "LIST_IMAGE_VISIBLE", true);
		Host.launch(intent(SplashActivity.class));
		assertEquals("2", ConfigUtils.getString(app, "2"));
		assertEquals("天津", ConfigUtils.getString(app, "CITY_NAME_SELECTED"));
		assertEquals("", ConfigUtils.getString(app, "CBD_SMALL_ID_SELECTED"));
		assertFalse(ConfigUtils.getBoolean(app, "LIST_IMAGE_VISIBLE"));
		Intent next = Host.nextStarted();
		// nextStarted skips intents without a component, so this is the first activity that the
		// splash screen names.
		assertEquals(CheckUpdateActivity.class.getName(), next.getComponent().getClassName());

		Host.launch(next);
		// 每次安装只上传一次版本信息
		assertEquals(1, Host.server.data.getJSONArray("devices").length());
		next = Host.nextStarted();
		assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());

		Activity intro = Host.launch(next);
		ViewPager pager = (ViewPager) intro.findViewById(R.id.vPager);
		assertEquals(5, pager.getAdapter().getCount());
		intro.findViewById(R.id.dot3).performClick();
		// The dots count from 1 and the pages from 0, so dot3 shows page 2.
		assertEquals(2, pager.getCurrentItem());
		intro.findViewById(R.id.dot5).performClick();
		// Settling after dot5 lets the pager reach the last page before btn_enter is tapped;
		// Host.startApp follows the same order.
		Host.settle();
		intro.findViewById(R.id.btn_enter).performClick();
		assertEquals(DesktopActivity.class.getName(), Host.nextStarted().getComponent().getClassName());

		// 再次启动：不再上传，也不再显示介绍页
		Host.launch(intent(CheckUpdateActivity.class));
		assertEquals(1, Host.server.data.getJSONArray("devices").length());
		assertEquals(DesktopActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	@Test
	public void withoutANetworkBothDialogButtonsGoOn() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the splash screen shows a dialog. Each of its three ways out, the
		// neutral button, the positive button with a return from settings, and cancel, must still
		// lead to the update check.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity splash = Host.launch(intent(SplashActivity.class));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("没有可用的网络", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Host.settle();
		assertEquals(CheckUpdateActivity.class.getName(), Host.nextStarted().getComponent().getClassName());

		splash = Host.launch(intent(SplashActivity.class));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		// The settings screen is started for a result. Handing RESULT_CANCELED back to the splash
		// screen acts as a return with nothing changed.
		Intent settings = shadowOf(splash).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());
		shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
		Host.settle();
		assertEquals(CheckUpdateActivity.class.getName(), Host.nextStarted().getComponent().getClassName());

		// 返回键关掉对话框：同"取消"
		Host.launch(intent(SplashActivity.class));
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		Host.settle();
		assertEquals(CheckUpdateActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	@Test
	public void anotherVersionOffersTheUpdateAndDownloadsIt() throws Exception {
		ConfigUtils.put(app, "PUSH_CONFIG", new PushConfig("", 1, 1, 1, 0, 0).toString());
		// 同一版本：直接进入
		Host.launch(intent(CheckUpdateActivity.class));
		// getLatestAlertDialog is null because this sandbox has not shown any dialog yet.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNotNull(Host.nextStarted());

		// Setting versionName to "2.0" makes the check see another version. The dialog's message
		// is taken from description.
		Host.server.data.getJSONObject("version").put("versionName", "2.0").put("description", "新版本说明");
		Activity check = Host.launch(intent(CheckUpdateActivity.class));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("惠点程序升级", shadowOf(dialog).getTitle().toString());
		assertEquals("新版本说明", shadowOf(dialog).getMessage().toString());
		// The negative button declines the update and goes on to the desktop.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.settle();
		assertEquals(DesktopActivity.class.getName(), Host.nextStarted().getComponent().getClassName());

		// 手机有存储卡
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// With storage mounted, the positive button starts the download and finishes the check
		// screen.
		check = Host.launch(intent(CheckUpdateActivity.class));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertTrue(check.isFinishing());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		String text = null;
		// The loop polls for up to 100 settles, each of which can take up to 15 s, until the first
		// notification's text reads 下载失败.
		for (int i = 0; i < 100 && !"下载失败".equals(text); i++) {
			Host.settle();
			text = shadowOf(nm).getAllNotifications().isEmpty() ? null
					: shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString();
		}
		// 下载的文件不是已安装程序的签名包，所以被删除，下载失败
		assertEquals("下载失败", text);
		// 服务被杀后系统不再以空的启动Intent重启它
		Intent start = new Intent(app, UpdateService.class).putExtra("version", "2.0").putExtra("Url", Server.BASE + "download/huidian.apk");
		// The start is called directly with flags 0, and START_NOT_STICKY is read from that call's
		// return value.
		assertEquals(Service.START_NOT_STICKY, Robolectric.buildService(UpdateService.class, start).create().get().onStartCommand(start, 0, 2));
	}
}
