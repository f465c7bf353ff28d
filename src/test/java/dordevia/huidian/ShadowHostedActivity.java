package dordevia.huidian;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's Activity shadow answers getParent() from a field of its own, so the screens that
 * DesktopActivity and the ActivityGroups host would see no parent: this one answers what the
 * platform set when it attached the activity.
 */
@Implements(Activity.class)
public class ShadowHostedActivity extends ShadowActivity {

	@RealObject
	private Activity real;

	@Implementation
	@Override
	protected Activity getParent() {
		return ReflectionHelpers.getField(real, "mParent");
	}
}
