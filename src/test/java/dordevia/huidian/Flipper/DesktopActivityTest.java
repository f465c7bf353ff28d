package dordevia.huidian.Flipper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ListActivity;

import dordevia.huidian.Host;
import dordevia.huidian.activitys.more.MoreActivityGroup;
import dordevia.huidian.activitys.privilege.ShangXunActivity1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DesktopActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	@Test
	public void startsOnTheDealsListAndTheMenuSwitchesScreens() throws Exception {
		assertTrue(Host.startApp() instanceof DesktopActivity);
		ListActivity deals = (ListActivity) Host.screen();
		assertEquals(ShangXunActivity1.class, deals.getClass());
		assertTrue(deals.getListAdapter().getCount() > 0);
		Host.menu(11);
		assertTrue(Host.screen().getParent() instanceof MoreActivityGroup || Host.screen() instanceof MoreActivityGroup);
	}
}
