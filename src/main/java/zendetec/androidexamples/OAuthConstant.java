/*
 * Lazily created process-wide holder of one Weibo object plus the token and token secret of the
 * current login. getInstance and getWeibo are synchronized, so concurrent callers get the same
 * objects; the token accessors are not synchronized.
 */
package zendetec.androidexamples;

import zendetec.Weibo;

/**
 * 新浪微博授权信息的单例类: 共用的Weibo对象和当前登录的令牌
 */
public class OAuthConstant {

	private static OAuthConstant instance = null;

	private Weibo weibo;
	private String token;
	private String tokenSecret;

	private OAuthConstant() {
	}

	public static synchronized OAuthConstant getInstance() {
		if (instance == null)
			instance = new OAuthConstant();
		return instance;
	}

	public synchronized Weibo getWeibo() {
		if (weibo == null)
			weibo = new Weibo();
		return weibo;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public void setTokenSecret(String tokenSecret) {
		this.tokenSecret = tokenSecret;
	}
}
