/*
 * Shows a short toast with the given text, using the activity as the context.
 */
package dordevia.huidian.common;

import android.app.Activity;
import android.widget.Toast;

/**
 * @Description: Toast实用工具
 */
public class ToastUtil {
	public static void show(Activity activity,String content){
		Toast.makeText(activity, content, Toast.LENGTH_SHORT).show();
	}
}
