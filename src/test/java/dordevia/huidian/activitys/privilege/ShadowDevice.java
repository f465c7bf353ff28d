package dordevia.huidian.activitys.privilege;

import android.app.TabActivity;
import android.telephony.SmsManager;
import android.widget.TabHost;

import dordevia.huidian.ShadowHostedActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * What a device gives that Robolectric's shadows leave out. Robolectric's own TabHost, TabSpec and
 * TabActivity shadows keep tabs as bare records and never start a tab's activity: these let the
 * platform's code run, so MainTabsActivity runs its tabs' groups as a device does.
 * Used with @Config(shadows = { ShadowDevice.Host.class, ShadowDevice.Spec.class, ShadowDevice.Activity.class, ShadowDevice.Sms.class }).
 */
public class ShadowDevice {

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(TabActivity.class)
	public static class Activity extends ShadowHostedActivity {
	}

	/** Robolectric's device has no SMS service to name the SIM that sends: the device's only one does. */
	@Implements(SmsManager.class)
	public static class Sms extends ShadowSmsManager {
		@Implementation
		protected int getSubscriptionId() {
			return 1;
		}
	}
}
