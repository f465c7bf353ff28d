/*
 * Stores a Renren access token and its expiry in ConfigUtils, and uses them to post blog entries
 * through the Renren API. saveData turns a lifetime in seconds into an absolute expiry in
 * milliseconds, and isTokenValid compares that expiry with the clock. publishBlog checks the
 * token, builds the API form and passes it to callApi, which posts it through NetworkUtil.postUrl
 * and inspects the JSON reply. Posting blocks the calling thread.
 */
package dordevia.huidian.common;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import dordevia.huidian.R;

/**
 * 人人网: 保存 RenrenLoginActivity 取得的令牌, 发布日志
 */
public class RenrenUtil {

	private static final String TAG = "RenrenUtil";
	public static final String CONFIG_RENREN_ACCESS_TOKEN = "CONFIG_RENREN_ACCESS_TOKEN";
	/** 令牌失效的时刻(毫秒) */
	public static final String CONFIG_RENREN_EXPIRES_TIME = "CONFIG_RENREN_EXPIRES_TIME";

	private Context context;

	public RenrenUtil(Context context) {
		this.context = context;
	}

	/**
	 * 令牌存在且未过期
	 */
	public static boolean isTokenValid(Context context) {
		String token = ConfigUtils.getString(context, CONFIG_RENREN_ACCESS_TOKEN);
		String expiresTime = ConfigUtils.getString(context, CONFIG_RENREN_EXPIRES_TIME);
		if (StringUtil.isNull(token) || StringUtil.isNull(expiresTime)) {
			return false;
		}
		// The stored value is the epoch time in milliseconds written by saveData. Once the clock
		// reaches it, the token counts as expired.
		return System.currentTimeMillis() < Long.parseLong(expiresTime);
	}

	/**
	 * 保存令牌; expiresIn 为有效秒数, 取其开头的数字(调用方截取固定长度, 后面可能带有其他参数)
	 */
	public void saveData(String accessToken, String expiresIn) {
		int i = 0;
		// Example: "3600&x=1" stops at the ampersand with i = 4, which gives 3600 seconds, so the
		// expiry is now plus 3,600,000 ms. A value with no leading digit gives 0 seconds, so the
		// token is already expired.
		while (i < expiresIn.length() && Character.isDigit(expiresIn.charAt(i))) {
			i++;
		}
		long seconds = i == 0 ? 0 : Long.parseLong(expiresIn.substring(0, i));
		ConfigUtils.put(context, CONFIG_RENREN_ACCESS_TOKEN, accessToken);
		ConfigUtils.put(context, CONFIG_RENREN_EXPIRES_TIME, String.valueOf(System.currentTimeMillis() + seconds * 1000));
	}

	/**
	 * 发布日志(在后台线程调用), 成功返回true
	 */
	public boolean publishBlog(String title, String content) {
		// Returns false without any network call when the token is missing or expired.
		if (!isTokenValid(context)) {
			return false;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "blog.addBlog");
		params.put("v", "1.0");
		params.put("format", "JSON");
		params.put("access_token", ConfigUtils.getString(context, CONFIG_RENREN_ACCESS_TOKEN));
		params.put("title", title);
		params.put("content", content);
		return callApi(params);
	}

	/**
	 * 以表单方式把参数POST到人人网接口(字符串资源renren_api_url), 返回的JSON带有日志id即为发布成功
	 */
	private boolean callApi(Map<String, String> params) {
		L.d(TAG, params.get("method") + ": " + params.get("title"));
		String json = NetworkUtil.postUrl(context.getString(R.string.renren_api_url), params);
		try {
			// A null reply, a reply that is not a JSON object, or an object without an id all
			// count as failure.
			return json != null && new JSONObject(json).has("id");
		} catch (JSONException e) {
			L.e(TAG, e.getMessage());
			return false;
		}
	}
}
