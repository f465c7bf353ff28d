/*
 * Tests account activation. Signing in as shop01 from the settings tab lands on ActiveActivity,
 * and a wrong code shows an error alert. With the server stopped, the failure alert is shown. The
 * right code shows the success alert, whose positive button leads to UserMainActivity with the
 * user id and token saved in config.
 */
package dordevia.huidian.activitys.user;

import static dordevia.huidian.activitys.user.UserSteps.alert;
import static dordevia.huidian.activitys.user.UserSteps.login;
import static dordevia.huidian.activitys.user.UserSteps.openSettings;
import static dordevia.huidian.activitys.user.UserSteps.tap;
import static dordevia.huidian.activitys.user.UserSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import dordevia.huidian.AppTestRunner;
import dordevia.huidian.Host;
import dordevia.huidian.R;
import dordevia.huidian.common.ConfigUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class ActiveActivityTest {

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
	public void aShopAccountIsActivatedWithItsCodeAndThenSignedIn() throws Exception {
		openSettings();
		tap(R.id.moreSettingItemMyAccount);
		Activity active = login("shop01", "654321");
		assertTrue(active instanceof ActiveActivity);
		assertEquals("shop01", text(active, R.id.accountNameEditText));
		UserSteps.type(R.id.activeCodeEditText, "A7K2Q8");
		tap(R.id.activeBtn);
		assertEquals("激活码错误", alert());

		// 连不上服务器：说明激活失败
		Host.stop();
		tap(R.id.activeBtn);
		assertEquals("激活失败", alert());
		// The server is started again so that the last activation with the right code can reach
		// it.
		Host.start();

		UserSteps.type(R.id.activeCodeEditText, "A7K2Q9");
		tap(R.id.activeBtn);
		assertEquals("恭喜，您的账号已激活成功", alert());
		// The screen changes only once the success alert's positive button is clicked, so the
		// click must come before the screen check.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertTrue(Host.screen() instanceof UserMainActivity);
		assertEquals("shop01", config("USER_ID"));
		assertEquals("9b1e07c4d2a35f68", config("USER_TOKEN"));
	}
}
