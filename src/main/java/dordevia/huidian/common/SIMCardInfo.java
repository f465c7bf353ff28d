/*
 * Fetches TelephonyManager once in the constructor, then reads the line number and the SIM
 * operator name from it.
 */
package dordevia.huidian.common;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * @Description: SIM卡信息（需要READ_PHONE_STATE权限）
 */
public class SIMCardInfo {

	private TelephonyManager telephonyManager;

	public SIMCardInfo(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 本机号码，SIM卡中没有时为null或""
	 */
	public String getNativePhoneNumber() {
		return telephonyManager.getLine1Number();
	}

	/**
	 * 运营商名称
	 */
	public String getProvidersName() {
		// Reads the name the SIM reports, which can be empty when the SIM is not ready.
		return telephonyManager.getSimOperatorName();
	}
}
