package dordevia.huidian.activitys.favorite;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric answers TabActivity, TabHost and TabSpec with fakes that start no tab content: these
 * shadows implement nothing, so MainTabsActivity runs on the platform's own tab classes.
 */
public class RealTabs {

	@Implements(TabActivity.class)
	public static class Activity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
