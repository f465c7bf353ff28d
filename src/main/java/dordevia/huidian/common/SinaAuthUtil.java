/*
 * Keeps Sina Weibo authorisation in the process-wide OAuthConstant singleton. isAuth checks that
 * both the token and the secret are present and ignores its activity argument. auth shows a
 * confirmation dialog whose positive button obtains an AccessToken and stores both of its parts.
 */
package dordevia.huidian.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import zendetec.AccessToken;
import zendetec.androidexamples.OAuthConstant;

/**
 * 新浪微博授权: 令牌保存在 OAuthConstant 中, 退出程序即失效
 */
public class SinaAuthUtil {

	/**
	 * 是否已授权: OAuthConstant 中有令牌和令牌密钥
	 */
	public static boolean isAuth(Activity activity) {
		return !StringUtil.isNull(OAuthConstant.getInstance().getToken())
				&& !StringUtil.isNull(OAuthConstant.getInstance().getTokenSecret());
	}

	/**
	 * 请用户授权新浪微博账号, 保存新浪微博登录服务发给的令牌
	 */
	public static void auth(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("新浪微博授权");
		builder.setMessage("允许惠点使用您的新浪微博账号分享优惠信息吗？");
		builder.setPositiveButton("授权", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AccessToken accessToken = AccessToken.authorize();
				OAuthConstant.getInstance().setToken(accessToken.getToken());
				OAuthConstant.getInstance().setTokenSecret(accessToken.getTokenSecret());
				ToastUtil.show(activity, "授权成功!");
			}
		});
		// A null listener makes cancel only close the dialog, so no token is stored.
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}
}
