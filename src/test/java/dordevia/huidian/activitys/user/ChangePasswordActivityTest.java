/*
 * Tests changing a password from the user centre. setUp signs in as test, taps the second cell of
 * the function grid and checks that ChangePasswordActivity is shown. One test checks that a
 * matching form returns to UserMainActivity and that the server's first account then holds the new
 * password. The other checks the local validation messages and the server's refusal of a wrong old
 * password, which keeps the stored one.
 */
package dordevia.huidian.activitys.user;

import static dordevia.huidian.activitys.user.UserSteps.alert;
import static dordevia.huidian.activitys.user.UserSteps.login;
import static dordevia.huidian.activitys.user.UserSteps.openSettings;
import static dordevia.huidian.activitys.user.UserSteps.tap;
import static dordevia.huidian.activitys.user.UserSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import dordevia.huidian.AppTestRunner;
import dordevia.huidian.Host;
import dordevia.huidian.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ChangePasswordActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.start();
		openSettings();
		tap(R.id.moreSettingItemMyAccount);
		login("test", "123456");
		// 用户中心的第二格：修改密码
		GridView grid = (GridView) Host.screen().findViewById(R.id.funGrid);
		// Cell 1 is passed as the view's position and as its id alike.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Host.settle();
		assertTrue(Host.screen() instanceof ChangePasswordActivity);
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	private static void fill(String pass, String newPass, String rePass) {
		type(R.id.password, pass);
		type(R.id.newpassword, newPass);
		type(R.id.repass, rePass);
	}

	private static String password() throws Exception {
		// Reads the first entry of the server data's accounts array; the assertions rely on it
		// being the test account whose password starts as 123456.
		return Host.server.data.getJSONArray("accounts").getJSONObject(0).getString("password");
	}

	@Test
	public void theNewPasswordReplacesTheOldOne() throws Exception {
		fill("123456", "abcdef", "abcdef");
		assertTrue(tap(R.id.btnSubmit) instanceof UserMainActivity);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("abcdef", password());
	}

	@Test
	public void aWrongOldPasswordOrAMismatchIsRefused() throws Exception {
		fill("123456", "abcdef", "abcdeg");
		tap(R.id.btnSubmit);
		assertEquals("新密码与重复密码不一致\r\n", alert());

		fill("", "abc", "abc");
		tap(R.id.btnSubmit);
		// Each failed rule adds its own line ending in \r\n, so an empty old password and a
		// three-letter new one give three lines.
		assertEquals("密码不能为空\r\n新密码长度小于6\r\n重复密码长度小于6\r\n", alert());

		fill("654321", "abcdef", "abcdef");
		assertTrue(tap(R.id.btnSubmit) instanceof ChangePasswordActivity);
		assertEquals("修改密码失败:原密码错误", alert());
		assertEquals("123456", password());
	}
}
