/*
 * Converts density-independent pixels to pixels by multiplying by the display density and rounding
 * half up. For example, 10 dip at density 1.5 gives 15.5, truncated to 15.
 */
package dordevia.huidian.common;

import android.content.Context;

/**
 * @Description: dip与像素的转换
 */
public class DipUtil {

	/**
	 * dip转换为像素
	 */
	public static int convertDip(int dip, Context context) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}
}
