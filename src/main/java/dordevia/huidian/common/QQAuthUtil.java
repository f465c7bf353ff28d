/*
 * Checks whether QQ Weibo credentials are stored in ConfigUtils, and opens QQWebViewActivity to
 * obtain them. isAuth needs both the token and its secret; if StringUtil.isNull rejects either
 * one, the user counts as not authorised.
 */
package dordevia.huidian.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import dordevia.huidian.activitys.common.QQWebViewActivity;

/**
 * 腾讯微博授权: QQWebViewActivity 授权成功后把令牌保存在配置中
 */
public class QQAuthUtil {

	public static final String CONFIG_QQ_WEIBO_ACCESS_TOKEN = "CONFIG_QQ_WEIBO_ACCESS_TOKEN";
	public static final String CONFIG_QQ_WEIBO_ACCESS_TOKEN_SECRET = "CONFIG_QQ_WEIBO_ACCESS_TOKEN_SECRET";

	/**
	 * 是否已授权: 配置中有令牌和令牌密钥
	 */
	public static boolean isAuth(Context context) {
		return !StringUtil.isNull(ConfigUtils.getString(context, CONFIG_QQ_WEIBO_ACCESS_TOKEN))
				&& !StringUtil.isNull(ConfigUtils.getString(context, CONFIG_QQ_WEIBO_ACCESS_TOKEN_SECRET));
	}

	/**
	 * 打开腾讯微博授权页面
	 */
	public static void auth(Activity activity) {
		Intent intent = new Intent(activity, QQWebViewActivity.class);
		// Starts the page without waiting for a result; later isAuth calls see whatever token that
		// page stores.
		activity.startActivity(intent);
	}
}
