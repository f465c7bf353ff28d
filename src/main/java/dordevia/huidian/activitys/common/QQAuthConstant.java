/*
 * Process-wide holder for the QQ microblog SDK service and its app key, app secret and access
 * token pair. All state is static, so every caller of getInstance works on the same token object.
 * The service is created and given that token object on its first request.
 */
package dordevia.huidian.activitys.common;

import com.trinea.sns.entity.QqTAppAndToken;
import com.trinea.sns.service.QqTSdkService;
import com.trinea.sns.serviceImpl.QqTSdkServiceImpl;

/**
 * QQ 数据接口的单例类
 * 
 */
public class QQAuthConstant {

	private static QqTSdkService qqTSdkService;

	private static QqTAppAndToken qqTAppAndToken = new QqTAppAndToken();

	private static QQAuthConstant instance = null;

	private QQAuthConstant() {
	}

	public static synchronized QQAuthConstant getInstance() {
		if (instance == null)
			instance = new QQAuthConstant();
		return instance;
	}

	public QqTSdkService getQqTSdkService() {
		// Creates the service lazily once and attaches the shared app/token object to it; later
		// calls return the same instance.
		if (qqTSdkService == null) {
			qqTSdkService = new QqTSdkServiceImpl();
			setTAppAndToken();
		}
		return qqTSdkService;


	}

	private void setTAppAndToken() {
		 qqTAppAndToken.setAppKey("YOUR_QQ_APP_KEY");
		 qqTAppAndToken.setAppSecret("YOUR_QQ_APP_SECRET");
		qqTSdkService.setQqTAppAndToken(qqTAppAndToken);
	}

	public String getAccessToken() {
		return qqTAppAndToken.getAccessToken();
	}

	/**
	 * Writes to the shared token object that setTAppAndToken handed to the service.
	 */
	public void setAccessToken(String accessToken) {
		qqTAppAndToken.setAccessToken(accessToken);
	}

	public String getTokenSecret() {
		return qqTAppAndToken.getTokenSecret();
	}

	public void setTokenSecret(String tokenSecret) {
		qqTAppAndToken.setTokenSecret(tokenSecret);
	}
}
