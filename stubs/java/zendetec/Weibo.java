// Stand-in for the Sina Weibo SDK's Weibo client (package zendetec as the app imports it), which
// no registry serves. A plain post service that never touches the network: a status is accepted
// when a token pair is set and the text is not empty, and refused with a WeiboException otherwise.
package zendetec;

public class Weibo {

	private String token;
	private String tokenSecret;

	public Weibo() {
	}

	public void setToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public void updateStatus(String status) throws WeiboException {
		if (isEmpty(token) || isEmpty(tokenSecret)) {
			throw new WeiboException("未授权");
		}
		if (isEmpty(status)) {
			throw new WeiboException("内容为空");
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
