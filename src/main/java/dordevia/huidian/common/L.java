/*
 * Writes to Android's log, passing each message through String.valueOf so a null msg logs as the
 * text null instead of throwing. The one-argument d uses the fixed tag L.
 */
package dordevia.huidian.common;

import android.util.Log;

/**
 * @Description: 日志实用工具，msg可以为null
 */
public class L {

	private static final String TAG = "L";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
