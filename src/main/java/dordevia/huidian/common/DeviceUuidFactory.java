/*
 * Provides a random UUID kept under the config key DEVICE_UUID. The constructor reuses the stored
 * value or, when none is stored, creates one and saves it, so later instances get the same id.
 */
package dordevia.huidian.common;

import java.util.UUID;

import android.content.Context;

/**
 * @Description: 设备的唯一标识，第一次使用时生成并保存在配置中（卸载后重新生成）
 */
public class DeviceUuidFactory {

	private UUID uuid;

	public DeviceUuidFactory(Context context) {
		String id = ConfigUtils.getString(context, "DEVICE_UUID");
		if (StringUtil.isNull(id)) {
			uuid = UUID.randomUUID();
			ConfigUtils.put(context, "DEVICE_UUID", uuid.toString());
		} else {
			uuid = UUID.fromString(id);
		}
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
