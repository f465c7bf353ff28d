/*
 * Invites friends in one of two ways: when the caller is hosted in an ActivityGroup it switches to
 * InviteActivity; otherwise it opens the SMS composer prefilled with the invitation text.
 */
package dordevia.huidian.common;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import dordevia.huidian.R;
import dordevia.huidian.activitys.privilege.InviteActivity;

/**
 * 短信工具
 */
public class SMSUtil {

	/**
	 * 短信邀请好友: 在ActivityGroup中的界面打开邀请好友界面(InviteActivity, 返回时回到该界面);
	 * 其它(DesktopActivity)打开短信编辑, 内容为邀请语, 已登录时附上邀请码
	 */
	public static void inviteFriend(Activity activity) {
		if (activity.getParent() instanceof ActivityGroup) {
			ForwardUtil.forward(activity, InviteActivity.class);
			return;
		}
		String message = activity.getString(R.string.INVITE_FRIEND);
		String USER_UID = ConfigUtils.getString(activity, "USER_UID");
		if (!StringUtil.isNull(USER_UID)) {
			message = message + "注册时别忘了输入邀请码:" + USER_UID;
		}
		// smsto: with no number lets the user choose recipients, and sms_body is the extra that
		// messaging apps read to prefill the text.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", message);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			L.e("SMSUtil", e.getMessage());
		}
	}
}
