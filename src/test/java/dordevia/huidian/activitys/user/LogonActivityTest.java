/*
 * Tests registration through LogonActivity, reached from the settings tab through the login
 * screen's register button. The first test reads the agreement page, returns to the same form,
 * registers, and then checks the server's new account and the saved config. The second checks that
 * a password mismatch and an unticked agreement box are refused before anything is sent. The third
 * checks that the server refuses a name already taken.
 */
package dordevia.huidian.activitys.user;

import static dordevia.huidian.activitys.user.UserSteps.alert;
import static dordevia.huidian.activitys.user.UserSteps.openSettings;
import static dordevia.huidian.activitys.user.UserSteps.tap;
import static dordevia.huidian.activitys.user.UserSteps.text;
import static dordevia.huidian.activitys.user.UserSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.CheckBox;

import dordevia.huidian.AppTestRunner;
import dordevia.huidian.Host;
import dordevia.huidian.Huidian_agree;
import dordevia.huidian.R;
import dordevia.huidian.common.ConfigUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class LogonActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.start();
		openSettings();
		tap(R.id.moreSettingItemMyAccount);
		assertTrue(tap(R.id.btnReg) instanceof LogonActivity);
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	private static void fill(String name, String pass, String rePass) {
		type(R.id.username, name);
		type(R.id.password, pass);
		type(R.id.repass, rePass);
	}

	private static JSONObject account(String name) throws Exception {
		// Scans the server data's accounts by userName and returns the first match, or null if
		// there is none, so a test can check whether an account was created.
		JSONArray accounts = Host.server.data.getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			if (accounts.getJSONObject(i).getString("userName").equals(name)) {
				return accounts.getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void registeringAfterReadingTheAgreementSignsTheNewUserIn() throws Exception {
		Activity logon = Host.screen();
		fill("xiaoming", "abc123", "abc123");
		Activity agree = tap(R.id.agree_text);
		assertTrue(agree instanceof Huidian_agree);
		assertTrue(UserSteps.shows(agree, "惠点用户协议"));
		// 菜单键：协议页的选项菜单
		agree.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		agree.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		// assertSame proves that Back returns to the very same LogonActivity instance, so the text
		// typed into the form is still there.
		assertSame(logon, tap(R.id.btnBack));
		assertEquals("xiaoming", text(logon, R.id.username));

		Activity home = tap(R.id.btnLogon);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(home instanceof UserMainActivity);
		JSONObject stored = account("xiaoming");
		assertNotNull(stored);
		assertEquals("abc123", stored.getString("password"));
		assertEquals("Android客户端", stored.getString("regFrom"));
		assertEquals("xiaoming", ConfigUtils.getString(home, "USER_ID"));
		// Token and uid are not fixed values; they are read from the account the server created
		// and compared with what config saved.
		assertEquals(stored.getString("token"), ConfigUtils.getString(home, "USER_TOKEN"));
		assertEquals(stored.getString("uid"), ConfigUtils.getString(home, "USER_UID"));
	}

	@Test
	public void theFormIsCheckedBeforeItIsSent() throws Exception {
		fill("xiaoming", "abc123", "abc124");
		tap(R.id.btnLogon);
		assertEquals("密码与重复密码不一致\r\n", alert());

		fill("xiaoming", "abc123", "abc123");
		((CheckBox) Host.screen().findViewById(R.id.agree_read)).setChecked(false);
		// With the box unticked, submitting shows the agreement alert, and no account named
		// xiaoming reaches the server.
		tap(R.id.btnLogon);
		assertEquals("请阅读并同意惠点用户协议\r\n", alert());
		assertEquals(null, account("xiaoming"));
	}

	@Test
	public void aTakenNameIsRefusedByTheServer() throws Exception {
		fill("test", "abc123", "abc123");
		assertTrue(tap(R.id.btnLogon) instanceof LogonActivity);
		assertEquals("注册失败:用户名已存在", alert());
		// The refused registration saves no token; config is read with the current screen as its
		// context.
		assertEquals("", ConfigUtils.getString(Host.screen(), "USER_TOKEN"));
	}
}
