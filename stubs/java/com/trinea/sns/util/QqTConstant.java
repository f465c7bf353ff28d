// Stand-in for the trinea QQ Weibo SDK's QqTConstant, which no registry serves. Only the OAuth
// parameter names the app uses.
package com.trinea.sns.util;

public class QqTConstant {

	public static final String PARA_OAUTH_TOKEN = "oauth_token";
	public static final String PARA_OAUTH_VERIFIER = "oauth_verifier";
	public static final String PARA_OAUTH_TOKEN_SECRET = "oauth_token_secret";
}
