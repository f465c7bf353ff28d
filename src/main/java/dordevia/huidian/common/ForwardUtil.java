/*
 * Switches screens either inside the parent ActivityGroup or through DesktopActivity. forward
 * builds an Intent for the target that carries the caller's Bundle, the class to return to and the
 * inherited home class. back and backToMain rebuild an Intent from class names stored in the
 * current screen's Intent. All three end in show. show either starts the target inside the group
 * and swaps the group's content view, or posts the Intent as a JUMP_TO_VIEW message to
 * DesktopActivity.handler.
 */
package dordevia.huidian.common;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import dordevia.huidian.Flipper.DesktopActivity;
import dordevia.huidian.Flipper.Globle;

/**
 * @Description: 界面切换。在所在的ActivityGroup中切换；不在ActivityGroup中时（嵌入DesktopActivity），
 *               同ChangeViewUtil交给DesktopActivity.handler。
 *               目标界面的Intent中"backClassName"为返回的界面，"backMainClassName"沿用当前界面的。
 */
public class ForwardUtil {

	public static void forward(Activity current, Class<? extends Activity> target) {
		// Without an explicit back class, the current screen becomes the one to return to.
		forward(current, target, current.getClass(), null);
	}

	public static void forward(Activity current, Class<? extends Activity> target, Bundle b) {
		forward(current, target, current.getClass(), b);
	}

	public static void forward(Activity current, Class<? extends Activity> target, Class<? extends Activity> back) {
		forward(current, target, back, null);
	}

	public static void forward(Activity current, Class<? extends Activity> target, Class<? extends Activity> back,
			Bundle b) {
		Intent intent = new Intent(current, target);
		if (b != null) {
			intent.putExtras(b);
		}
		intent.putExtra("backClassName", back.getName());
		// 重新打开目标界面，使用这次的参数（返回时则回到原有的界面）
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Passes the home class on only when the current screen received one, so a chain of
		// forwards keeps the same home screen.
		String main = current.getIntent().getStringExtra("backMainClassName");
		if (main != null) {
			intent.putExtra("backMainClassName", main);
		}
		show(current, target.getName(), intent);
	}

	/**
	 * 返回"backClassName"（没有时为ChangeViewUtil记下的上一个界面）
	 */
	public static void back(Activity current) {
		String back = current.getIntent().getStringExtra("backClassName");
		if (back == null) {
			// Falls back to the name that show stored under Globle.BACK_FIRST_CLASS when the
			// screen was opened through DesktopActivity. If neither extra is present, back stays
			// null.
			back = current.getIntent().getStringExtra(Globle.BACK_FIRST_CLASS);
		}
		Intent intent = new Intent();
		intent.setClassName(current, back);
		show(current, back, intent);
	}

	/**
	 * 返回ActivityGroup的首页"backMainClassName"
	 */
	public static void backToMain(Activity current) {
		// main is null when the current Intent has no backMainClassName.
		String main = current.getIntent().getStringExtra("backMainClassName");
		Intent intent = new Intent();
		intent.setClassName(current, main);
		intent.putExtra("backMainClassName", main);
		show(current, main, intent);
	}

	private static void show(Activity current, String className, Intent intent) {
		if (current.getParent() instanceof ActivityGroup) {
			ActivityGroup group = (ActivityGroup) current.getParent();
			// The class name is the id under which the group's LocalActivityManager tracks the
			// embedded activity. The started activity's decor view then becomes the group's whole
			// content.
			View view = group.getLocalActivityManager().startActivity(className, intent).getDecorView();
			group.setContentView(view);
		} else {
			// Records the current screen so back can return to it when no backClassName was given.
			intent.putExtra(Globle.BACK_FIRST_CLASS, current.getClass().getName());
			intent.putExtra(Globle.TARGET_CLASS_NAME, className);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Message msg = new Message();
			msg.obj = intent;
			msg.what = Globle.JUMP_TO_VIEW;
			// Relies on the static DesktopActivity.handler. The message's what field tells it to
			// jump to the Intent carried in obj.
			DesktopActivity.handler.sendMessage(msg);
		}
	}
}
