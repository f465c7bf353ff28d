/*
 * Runs off the main thread to make sure a push configuration is stored under PUSH_CONFIG, then
 * sends it to the server's save action as a URL-encoded query. doInBackground returns the JSON it
 * sent. The server's reply is only logged, including the null that NetworkUtil gives on a failed
 * request.
 */
package dordevia.huidian.common;

import android.content.Context;
import android.os.AsyncTask;

import dordevia.huidian.Flipper.DesktopActivity;
import dordevia.huidian.domain.PushConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 初始化消息推送配置: 没有保存过配置时, 以推送服务的用户id为设备标示保存默认配置(全部开启, 全天接收);
 * 已有的配置(推送设置页面修改的)保持不变。然后把配置发送到服务端, 服务端按它推送消息
 */
public class PushConfigTask extends AsyncTask<String, String, String> {
	private Context context;

	public PushConfigTask(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(String... params) {
		String json = ConfigUtils.getString(context, "PUSH_CONFIG");
		if (StringUtil.isNull(json)) {
			// The default is saved once and reused on later runs, so the DesktopActivity.UserId
			// held at this first run stays in the stored configuration.
			PushConfig pc = new PushConfig(DesktopActivity.UserId, 1, 1, 1, 0, 0);
			json = pc.toString();
			ConfigUtils.put(context, "PUSH_CONFIG", json);
			L.d("保存默认消息推送配置", json);
		}
		try {
			String result = NetworkUtil.get("jsonPushConfig!save.action", "pushConfig=" + URLEncoder.encode(json, "UTF-8"), context);
			L.d("发送消息推送配置", result);
		} catch (UnsupportedEncodingException e) {
			L.e("发送消息推送配置失败", e.getMessage());
		}
		return json;
	}
}
