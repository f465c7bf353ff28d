// Stand-in for the trinea QQ Weibo SDK's QqTAppAndToken (app key/secret and the user's OAuth
// token pair), which no registry serves. Only the members the app calls.
package com.trinea.sns.entity;

public class QqTAppAndToken {

	private String appKey;
	private String appSecret;
	private String accessToken;
	private String tokenSecret;

	public QqTAppAndToken() {
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public void setTokenSecret(String tokenSecret) {
		this.tokenSecret = tokenSecret;
	}
}
