/*
 * Reads one string meta-data entry from the application element through the package manager.
 */
package dordevia.huidian;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import dordevia.huidian.common.L;

/**
 * @Description: 应用实用工具
 */
public class Utils {

	/**
	 * 读取AndroidManifest.xml中application的meta-data，没有时返回null
	 */
	public static String getMetaValue(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// An application with no meta-data has a null bundle, so this returns null instead of
			// throwing.
			if (ai.metaData == null) {
				return null;
			}
			// Also null when the key is absent.
			return ai.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			L.e("Utils", e.getMessage());
			return null;
		}
	}
}
