package dordevia.huidian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.GridView;

import dordevia.huidian.Flipper.DesktopActivity;
import dordevia.huidian.activitys.privilege.ShangXunActivity1;
import dordevia.huidian.adapter.PrivilegeAdapter;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.Server;

/**
 * What the device gives the app in tests and the start: the server stand-in with fresh data,
 * the manifest's permissions granted as an install does, and the main looper run until the app rests.
 */
public class Host {

	public static Server server;

	/** Starts the server stand-in with fresh data and grants the manifest's permissions. */
	public static Server start() throws Exception {
		// Robolectric's ActivityThread has no system context, which the SDK-sandbox check of
		// LocalActivityManager's embedded launches reads: that check is switched off.
		Class<?> flags = Class.forName("com.android.sdksandbox.flags.Flags");
		Class<?> featureFlags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
		Field field = flags.getDeclaredField("FEATURE_FLAGS");
		field.setAccessible(true);
		field.set(null, Proxy.newProxyInstance(featureFlags.getClassLoader(),
				new Class<?>[] { featureFlags }, (proxy, method, args) -> false));
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		if (info.requestedPermissions != null) {
			shadowOf(app).grantPermissions(info.requestedPermissions);
		}
		stop();
		server = Server.start();
		return server;
	}

	public static void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Runs the main looper, with its clock, until it and the background work have rested. */
	public static void settle() {
		long end = System.currentTimeMillis() + 15000;
		int quiet = 0;
		while (quiet < 5 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			startServices();
			try {
				Thread.sleep(60);
			} catch (InterruptedException e) {
				return;
			}
			boolean serverQuiet = server == null || System.currentTimeMillis() - server.lastServed > 300;
			quiet = shadowOf(Looper.getMainLooper()).isIdle() && serverQuiet ? quiet + 1 : 0;
		}
	}

	/** Starts the services that the app asked for, as the system would. */
	@SuppressWarnings("unchecked")
	static void startServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			android.content.pm.ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
			if (info == null) {
				continue;
			}
			try {
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
				Robolectric.buildService(cls, intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Launches the activity that an intent names, as the system would, and lets it rest. */
	@SuppressWarnings("unchecked")
	public static Activity launch(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
		// 服务在创建期间被请求，系统随即启动它们
		startServices();
		Activity activity = controller.start().postCreate(null).resume().visible().topActivityResumed(true).get();
		settle();
		return activity;
	}

	/**
	 * Runs the program from the launcher, as a user does on a first start (the intro's last page
	 * entered), until it rests; returns the activity it rests on.
	 */
	public static Activity startApp() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
		Activity activity = null;
		while (intent != null) {
			activity = launch(intent);
			intent = nextStarted();
			if (intent == null && activity instanceof IntroActivity) {
				// 第一次启动：点第五个小圆点到最后一页，再点进入
				activity.findViewById(R.id.dot5).performClick();
				settle();
				activity.findViewById(R.id.btn_enter).performClick();
				settle();
				intent = nextStarted();
			}
		}
		return activity;
	}

	/** Taps item i (0-11) of DesktopActivity's slide menu and lets the app rest. */
	public static void menu(int item) {
		GridView grid = (GridView) DesktopActivity.menu.getView().findViewById(item < 6 ? R.id.gridView1_menu : R.id.gridView2_menu);
		int position = item < 6 ? item : item - 6;
		grid.performItemClick(grid.getChildAt(position), position, 0);
		settle();
	}

	/** The screen that DesktopActivity's content pane runs now (inside an ActivityGroup, its current child). */
	public static Activity screen() {
		LocalActivityManager manager = ReflectionHelpers.getField(desktop(), "manager");
		Activity activity = manager.getCurrentActivity();
		while (activity instanceof ActivityGroup && ((ActivityGroup) activity).getLocalActivityManager().getCurrentActivity() != null) {
			activity = ((ActivityGroup) activity).getLocalActivityManager().getCurrentActivity();
		}
		return activity;
	}

	/** Taps the deals list's row of the company, as a user does, and returns the screen it opens. */
	public static Activity deal(String companyName) {
		ShangXunActivity1 deals = (ShangXunActivity1) screen();
		PrivilegeAdapter adapter = ReflectionHelpers.getField(deals, "adapter");
		for (int i = 0; i < adapter.getList().size(); i++) {
			if (adapter.getList().get(i).getCompanyName().equals(companyName)) {
				deals.getListView().performItemClick(null, i, i);
				settle();
				return screen();
			}
		}
		throw new AssertionError(companyName + " is not in the deals list");
	}

	/** Taps view id of a screen, lets the app rest and returns the screen shown then. */
	public static Activity click(Activity a, int id) {
		a.findViewById(id).performClick();
		settle();
		return screen();
	}

	/** The running DesktopActivity. */
	public static DesktopActivity desktop() {
		return (DesktopActivity) DesktopActivity.root.getContext();
	}

	/** The next activity that the app started with an explicit intent, or null. */
	public static Intent nextStarted() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null) {
				return intent;
			}
		}
		return null;
	}
}
