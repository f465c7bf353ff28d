/*
 * Tests signing in through LoginActivity from two entry points, and its refusals. From the
 * settings tab, a successful login saves the user fields in config and opens UserMainActivity; its
 * back button returns to the settings screen, which then shows the user id and uid. From side-menu
 * entry 7, the login returns to MemberCardListActivity. The third test covers local validation, a
 * wrong password answered by the server, an unreachable server, and Back leaving the screen.
 */
package dordevia.huidian.activitys.user;

import static dordevia.huidian.activitys.user.UserSteps.alert;
import static dordevia.huidian.activitys.user.UserSteps.login;
import static dordevia.huidian.activitys.user.UserSteps.openSettings;
import static dordevia.huidian.activitys.user.UserSteps.pressBack;
import static dordevia.huidian.activitys.user.UserSteps.tap;
import static dordevia.huidian.activitys.user.UserSteps.text;
import static dordevia.huidian.activitys.user.UserSteps.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.yh78.membercard.MemberCardListActivity;

import dordevia.huidian.AppTestRunner;
import dordevia.huidian.Host;
import dordevia.huidian.R;
import dordevia.huidian.activitys.more.MainActivity;
import dordevia.huidian.common.ConfigUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	private static String config(String key) {
		return ConfigUtils.getString(Host.desktop(), key);
	}

	@Test
	public void signingInFromTheSettingsTabStoresTheUserAndOpensTheAccountHome() throws Exception {
		Activity more = openSettings();
		assertEquals("未登录", value(more, R.id.moreSettingItemMyAccount));
		assertTrue(tap(R.id.moreSettingItemMyAccount) instanceof LoginActivity);

		Activity home = login("test", "123456");
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("test", config("USER_ID"));
		assertEquals("3f6c2a9e51d84b7a", config("USER_TOKEN"));
		assertEquals("测试用户", config("USER_NICKNAME"));
		assertEquals("1", config("USER_GENDER"));
		assertEquals("1990-05-01", config("USER_BIRTHDAY"));
		assertEquals("HD1001", config("USER_UID"));
		assertTrue(home instanceof UserMainActivity);
		assertEquals("欢迎您，测试用户", text(home, R.id.txtWelcome));

		// Back from the account home reuses the more variable for the settings screen, whose rows
		// are then read again with the signed-in values.
		more = tap(R.id.btnBack);
		assertTrue(more instanceof MainActivity);
		assertEquals("test", value(more, R.id.moreSettingItemMyAccount));
		assertEquals("HD1001", value(more, R.id.moreSettingMyUuid));
	}

	@Test
	public void signingInFromTheCardWalletGoesBackToTheCards() throws Exception {
		Host.startApp();
		Host.menu(7);
		assertTrue(Host.screen() instanceof LoginActivity);
		assertTrue(login("test", "123456") instanceof MemberCardListActivity);
		assertEquals("3f6c2a9e51d84b7a", config("USER_TOKEN"));
	}

	@Test
	public void emptyOrShortFieldsAreRefusedAWrongPasswordShowsTheReplyAndBackLeaves() throws Exception {
		openSettings();
		tap(R.id.moreSettingItemMyAccount);
		// Records how many dialogs were shown before the invalid attempts, so that requested later
		// inspects only the dialogs those attempts produced.
		int dialogs = UserSteps.dialogs();
		login("", "123456");
		assertEquals("用户名不能为空\r\n", alert());
		// The first alert is dismissed so that the next check reads a newly raised alert rather
		// than the one still showing.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		login("test", "");
		assertEquals("密码不能为空\r\n", alert());
		login("te", "12345");
		assertEquals("用户名长度小于3\r\n密码长度小于6\r\n", alert());
		// None of the new dialogs is a progress dialog, so none of the three invalid forms was
		// sent to the server.
		assertFalse(UserSteps.requested(dialogs));

		Activity login = login("test", "654321");
		assertTrue(login instanceof LoginActivity);
		assertEquals("登录失败:用户名或密码错误", alert());
		// A login the server refuses empties the password field and leaves no token in config.
		assertEquals("", text(login, R.id.password));
		assertEquals("", config("USER_TOKEN"));

		// 连不上服务器：留在登录界面，说明登录失败
		Host.stop();
		assertTrue(login("test", "123456") instanceof LoginActivity);
		assertEquals("登录失败", alert());

		assertTrue(pressBack() instanceof MainActivity);
	}
}
