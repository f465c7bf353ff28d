// Stand-in for the Sina Weibo Android SDK's AccessTokenKeeper (the Sina token kept on the
// device), which no registry serves. Only the member the app calls: forgetting the kept token.
package com.weibo.sdk.android.keep;

import android.content.Context;
import android.content.SharedPreferences;

public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "sina_weibo_access_token";

	public static void clear(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		pref.edit().clear().commit();
	}
}
