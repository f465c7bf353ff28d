package dordevia.huidian.activitys.user;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import dordevia.huidian.Host;
import dordevia.huidian.R;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** What a user does on the account and settings screens, for the tests of both packages. */
public class UserSteps {

	/** Starts the app and opens the settings tab (menu item 11); returns its root screen. */
	public static Activity openSettings() throws Exception {
		Host.startApp();
		Host.menu(11);
		return Host.screen();
	}

	/** Taps a view of the current screen and lets the app rest; returns the screen then shown. */
	public static Activity tap(int id) {
		Host.screen().findViewById(id).performClick();
		Host.settle();
		return Host.screen();
	}

	/** Lets the app rest until the condition holds (at most ten rests): for loads of several requests. */
	public static void settleUntil(java.util.function.BooleanSupplier condition) {
		for (int i = 0; i < 10 && !condition.getAsBoolean(); i++) {
			Host.settle();
		}
	}

	public static void type(int id, String text) {
		((EditText) Host.screen().findViewById(id)).setText(text);
	}

	/** Types the account and password into LoginActivity and taps 登录. */
	public static Activity login(String name, String pass) {
		type(R.id.username, name);
		type(R.id.password, pass);
		return tap(R.id.btnLogin);
	}

	/** Presses and releases Back on the window of what DesktopActivity's content pane shows. */
	public static Activity pressBack() {
		LocalActivityManager manager = ReflectionHelpers.getField(Host.desktop(), "manager");
		View decor = manager.getCurrentActivity().getWindow().getDecorView();
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.settle();
		return Host.screen();
	}

	/** The message of the alert dialog showing now, or null. */
	public static String alert() {
		Dialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? ((TextView) d.findViewById(android.R.id.message)).getText().toString() : null;
	}

	/** How many dialogs have been shown so far. */
	public static int dialogs() {
		return ShadowDialog.getShownDialogs().size();
	}

	/** True when, of the dialogs shown after the first since, one is a request's progress dialog. */
	public static boolean requested(int since) {
		for (Dialog d : ShadowDialog.getShownDialogs().subList(since, dialogs())) {
			if (!(d instanceof android.app.AlertDialog)) {
				return true;
			}
		}
		return false;
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** True when a TextView of the screen shows text that contains the given words. */
	public static boolean shows(Activity screen, String words) {
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		screen.getWindow().getDecorView().findViewsWithText(found, words, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	/** The value shown by a settings row (MoreSettingItemView). */
	public static String value(Activity screen, int row) {
		return ((TextView) screen.findViewById(row).findViewById(R.id.text_value)).getText().toString();
	}
}
