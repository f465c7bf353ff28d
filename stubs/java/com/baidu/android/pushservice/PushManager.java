// Stand-in for the Baidu push SDK's PushManager: there is no push service here, so it only logs.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {

	public static void startWork(Context context, int loginType, String key) {
		Log.d("PushManager", "startWork loginType=" + loginType);
	}
}
