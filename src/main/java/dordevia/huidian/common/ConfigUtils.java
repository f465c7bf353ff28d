/*
 * Reads and writes single values in the app's private SharedPreferences file named config. Every
 * write opens an editor, changes one key and commits synchronously, and every read supplies a
 * default when the key is absent.
 */
package dordevia.huidian.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @Description: 配置实用工具，保存在SharedPreferences文件"config"中
 */
public class ConfigUtils {

	private static final String CONFIG_NAME = "config";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 保存字符串，value为null时删除该项
	 */
	public static void put(Context context, String key, String value) {
		// commit writes to disk before returning, so a value is persisted by the time put returns.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static void put(Context context, String key, Boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static void put(Context context, String key, Long value) {
		// The boxed value is unboxed here, so a null Long throws NullPointerException; the Boolean
		// overload behaves the same way.
		getPreferences(context).edit().putLong(key, value).commit();
	}

	/**
	 * 没有该项时返回""
	 */
	public static String getString(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	/**
	 * 没有该项时返回false
	 */
	public static boolean getBoolean(Context context, String key) {
		return getPreferences(context).getBoolean(key, false);
	}

	/**
	 * 没有该项时返回0
	 */
	public static Long getLong(Context context, String key) {
		// The stored long is boxed on return, so the result is never null.
		return getPreferences(context).getLong(key, 0L);
	}

	public static void remove(Context context, String key) {
		getPreferences(context).edit().remove(key).commit();
	}
}
