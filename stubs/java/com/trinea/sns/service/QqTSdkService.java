// Stand-in for the trinea QQ Weibo SDK's service interface (OAuth sign-in and posting), which no
// registry serves. Only the members the app calls.
package com.trinea.sns.service;

import com.trinea.sns.entity.QqTAppAndToken;

import java.util.Map;

public interface QqTSdkService {

	void setQqTAppAndToken(QqTAppAndToken qqTAppAndToken);

	QqTAppAndToken getQqTAppAndToken();

	/** A new request token: oauth_token and oauth_token_secret. */
	Map<String, String> getUnAuthorizedRequestToken(String callbackUrl);

	/** The parameters of the callback query (oauth_token, oauth_verifier). */
	Map<String, String> getAuthorizedRequestToken(String query);

	/** Trades an authorised request token for an access token pair; empty when refused. */
	Map<String, String> getAccessToken(String requestToken, String verifier, String requestTokenSecret);

	/** Posts content with the access token pair held; true when posted. */
	Boolean addStatus(String content, Map<String, String> paras);
}
