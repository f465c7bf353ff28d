package dordevia.huidian.common;

import android.content.Context;
import android.os.AsyncTask;

import dordevia.huidian.Flipper.DesktopActivity;
import dordevia.huidian.domain.PushConfig;

/**
 * 初始化消息推送配置: 没有保存过配置时, 以推送服务的用户id为设备标示保存默认配置(全部开启, 全天接收);
 * 已有的配置(推送设置页面修改的)保持不变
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
			PushConfig pc = new PushConfig(DesktopActivity.UserId, 1, 1, 1, 0, 0);
			json = pc.toString();
			ConfigUtils.put(context, "PUSH_CONFIG", json);
			L.d("保存默认消息推送配置", json);
		}
		return json;
	}
}
