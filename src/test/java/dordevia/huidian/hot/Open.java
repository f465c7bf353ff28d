package dordevia.huidian.hot;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import dordevia.huidian.Host;
import dordevia.huidian.activitys.privilege.ShangXunActivity1;
import dordevia.huidian.adapter.PrivilegeAdapter;
import dordevia.huidian.common.ConfigUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Steps the tests of the hot package share: a row of the deals list tapped, a sign-in, a text. */
class Open {

	static void startApp() throws Exception {
		Host.startApp();
	}

	/** Taps the deals list's row of the company, as a user does, and returns the screen it opens. */
	static Activity deal(String companyName) {
		ShangXunActivity1 deals = (ShangXunActivity1) Host.screen();
		PrivilegeAdapter adapter = ReflectionHelpers.getField(deals, "adapter");
		for (int i = 0; i < adapter.getList().size(); i++) {
			if (adapter.getList().get(i).getCompanyName().equals(companyName)) {
				deals.getListView().performItemClick(null, i, i);
				Host.settle();
				return Host.screen();
			}
		}
		throw new AssertionError(companyName + " is not in the deals list");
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
