// Stand-in for the Sina Weibo SDK's Weibo client (package zendetec as the app imports it), which
// no registry serves. A plain post service that never touches the network: a status is accepted
// and kept in statuses when the token pair is one that AccessToken issued and the text is not
// empty, and refused with a WeiboException otherwise.
package zendetec;

import java.util.ArrayList;
import java.util.List;

public class Weibo {

	private String token;
	private String tokenSecret;
	/** The statuses accepted, oldest first. */
	public final List<String> statuses = new ArrayList<String>();

	public Weibo() {
	}

	public void setToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public void updateStatus(String status) throws WeiboException {
		if (!AccessToken.isIssued(token, tokenSecret)) {
			throw new WeiboException("未授权");
		}
		if (isEmpty(status)) {
			throw new WeiboException("内容为空");
		}
		statuses.add(status);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
