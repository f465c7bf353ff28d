/*
 * Builds an Intent for a target Activity and, instead of starting it, hands it to the static
 * DesktopActivity.handler as a JUMP_TO_VIEW message. The change overloads funnel into the
 * four-argument form, which adds the target class name, an optional back class, the caller's
 * "backMainClassName" extra and the NEW_TASK flag. The short forms default the back class to the
 * caller's own class. The Intent form works on the caller's Intent. DesktopActivity.handler must
 * be assigned before any call, since it is read directly.
 */
package dordevia.huidian.Flipper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

//通过DesktopActivity的handler切换界面
public class ChangeViewUtil {
	
	
	/**
	 * Extras from b are copied first, so the keys set afterwards overwrite any same-named keys in
	 * b.
	 */
	public static void change(Activity currentActivity,Class<? extends Activity> cls,Class<? extends Activity> backClass,Bundle b){
		Intent intent = new Intent(currentActivity,cls);
		if(b!=null){
			intent.putExtras(b);
		}
		if(backClass!=null){
			intent.putExtra(Globle.BACK_FIRST_CLASS, backClass.getName());
		}
		intent.putExtra(Globle.TARGET_CLASS_NAME, cls.getName());
		// 标签页中沿用当前界面的首页，返回首页时用(ForwardUtil.backToMain)
		intent.putExtra("backMainClassName", currentActivity.getIntent().getStringExtra("backMainClassName"));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Message msg= new Message();
		msg.obj=intent;
		msg.what=Globle.JUMP_TO_VIEW;
		DesktopActivity.handler.sendMessage(msg);
	}
	public static void change(Activity currentActivity,Class<? extends Activity> cls,Class<? extends Activity> backClass){
		change(currentActivity,cls,backClass,null);
	}
	public static void change(Activity currentActivity,Class<? extends Activity> cls,Bundle b){
		change(currentActivity,cls,currentActivity.getClass(),b);
	}
	public static void change(Activity currentActivity,Class<? extends Activity> cls){
		change(currentActivity,cls,currentActivity.getClass(),null);
	}
	/**
	 * This uses the same message code, but adds no BACK_FIRST_CLASS and no NEW_TASK flag.
	 */
	public static void jump(Activity currentActivity,Class<? extends Activity> cls,Bundle b){
		Intent intent = new Intent(currentActivity,cls);
		if(b!=null){
			intent.putExtras(b);
		}
		intent.putExtra(Globle.TARGET_CLASS_NAME, cls.getName());
		Message msg= new Message();
		msg.obj=intent;
		msg.what=Globle.JUMP_TO_VIEW;
		DesktopActivity.handler.sendMessage(msg);
	}
	public static void jump(Activity currentActivity,Class<? extends Activity> cls){
		jump(currentActivity,cls,null);
	}
	/**
	 * Unlike the other overloads, this one changes the caller's Intent in place and sends that
	 * object. Its component is left as it is, so cls only sets the target-name extra.
	 */
	public static void change(Activity currentActivity,Class<? extends Activity> cls,Intent i){
		i.putExtra(Globle.BACK_FIRST_CLASS, currentActivity.getClass().getName());
		i.putExtra(Globle.TARGET_CLASS_NAME, cls.getName());
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Message msg= new Message();
		msg.obj=i;
		msg.what=Globle.JUMP_TO_VIEW;
		DesktopActivity.handler.sendMessage(msg);
	}
}
