/*
 * Callback that receives an activity result's request code, result code and Intent.
 */
package dordevia.huidian.interfaces;

import android.content.Intent;

public interface OnTabActivityResultListener {
	public void onTabActivityResult(int reqCode, int resultCode, Intent data);
}
