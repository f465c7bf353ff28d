/*
 * Opens 关于我们 from the settings screen and checks that the phone row starts a dial intent and the
 * website row a view intent, then that back returns to the settings MainActivity.
 */
package dordevia.huidian.activitys.more;

import static dordevia.huidian.activitys.user.UserSteps.openSettings;
import static dordevia.huidian.activitys.user.UserSteps.pressBack;
import static dordevia.huidian.activitys.user.UserSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import dordevia.huidian.AppTestRunner;
import dordevia.huidian.Host;
import dordevia.huidian.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class AboutUsActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	@Test
	public void theRowsDialTheNumberAndOpenTheSite() throws Exception {
		openSettings();
		assertTrue(tap(R.id.moreSettingItemAbout) instanceof AboutUsActivity);
		tap(R.id.moreSettingItemTel);
		// Started intents are recorded on the desktop activity's shadow; getNextStartedActivity
		// takes them in order, so each check reads the intent from the tap just before it.
		Intent dial = shadowOf(Host.desktop()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());

		tap(R.id.moreSettingItemWebsite);
		Intent site = shadowOf(Host.desktop()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.coupons.example", site.getDataString());

		assertTrue(pressBack() instanceof MainActivity);
	}
}
