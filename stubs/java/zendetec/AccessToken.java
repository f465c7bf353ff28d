// Stand-in for the Sina Weibo sign-in (the SDK's OAuth authorisation and its access token, package
// zendetec as the app imports the SDK), which no registry serves and whose server cannot be reached.
// A plain sign-in that never touches the network: once the user allows the app, authorize() issues
// a new token pair; Weibo accepts a status only with a pair issued here.
package zendetec;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AccessToken {

	/** token -> its secret, for every pair issued */
	private static final Map<String, String> issued = new HashMap<String, String>();

	private final String token;
	private final String tokenSecret;

	private AccessToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public static synchronized AccessToken authorize() {
		AccessToken t = new AccessToken(newToken(), newToken());
		issued.put(t.token, t.tokenSecret);
		return t;
	}

	static synchronized boolean isIssued(String token, String tokenSecret) {
		return token != null && tokenSecret != null && tokenSecret.equals(issued.get(token));
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
