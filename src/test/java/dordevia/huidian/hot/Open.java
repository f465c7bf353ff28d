package dordevia.huidian.hot;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import dordevia.huidian.Host;
import dordevia.huidian.common.ConfigUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Steps the tests of the hot package share: a sign-in, a text. */
class Open {

	static void startApp() throws Exception {
		Host.startApp();
	}

	/** Stores the keys LoginActivity stores after signing in to the stand-in's first account. */
	static JSONObject signIn() throws Exception {
		JSONObject account = Host.server.data.getJSONArray("accounts").getJSONObject(0);
		Context c = RuntimeEnvironment.getApplication();
		ConfigUtils.put(c, "USER_ID", account.getString("id"));
		ConfigUtils.put(c, "USER_TOKEN", account.getString("token"));
		ConfigUtils.put(c, "USER_NICKNAME", account.getString("userName"));
		return account;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Activity click(Activity a, int id) {
		a.findViewById(id).performClick();
		Host.settle();
		return Host.screen();
	}
}
