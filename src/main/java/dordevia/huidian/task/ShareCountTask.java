/*
 * Background task that calls the share action through NetworkUtil.get with the first execute
 * argument and returns the JSON text, or null on failure.
 */
package dordevia.huidian.task;

import android.content.Context;
import android.os.AsyncTask;

import dordevia.huidian.common.NetworkUtil;

public class ShareCountTask extends AsyncTask<String, String, String> {
	private Context context;

	public ShareCountTask(Context pContext) {
		context = pContext;
	}

	@Override
	protected String doInBackground(String... params) {
		String url = params[0];
		String json = null;
		try {
			// Any exception is printed and leaves json null.
			json = NetworkUtil.get("jsonProduct!share.action", url, context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}
}
