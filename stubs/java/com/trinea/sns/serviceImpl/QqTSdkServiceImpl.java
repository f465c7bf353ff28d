// Stand-in for the trinea QQ Weibo SDK's QqTSdkServiceImpl, which no registry serves. A plain
// sign-in and post service that never touches the network: it issues request and access tokens
// itself, checks that an access token is traded only for a request token it issued with a
// verifier, and accepts a post when a token pair is held, keeping it in statuses.
package com.trinea.sns.serviceImpl;

import com.trinea.sns.entity.QqTAppAndToken;
import com.trinea.sns.service.QqTSdkService;
import com.trinea.sns.util.QqTConstant;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class QqTSdkServiceImpl implements QqTSdkService {

	private QqTAppAndToken qqTAppAndToken;

	/** request token -> its secret, for the tokens issued and not yet traded */
	private final Map<String, String> requestTokens = new HashMap<String, String>();
	/** The posts accepted, oldest first. */
	public final List<String> statuses = new ArrayList<String>();

	public QqTSdkServiceImpl() {
	}

	@Override
	public void setQqTAppAndToken(QqTAppAndToken qqTAppAndToken) {
		this.qqTAppAndToken = qqTAppAndToken;
	}

	@Override
	public QqTAppAndToken getQqTAppAndToken() {
		return qqTAppAndToken;
	}

	@Override
	public synchronized Map<String, String> getUnAuthorizedRequestToken(String callbackUrl) {
		String token = newToken();
		String secret = newToken();
		requestTokens.put(token, secret);
		Map<String, String> map = new HashMap<String, String>();
		map.put(QqTConstant.PARA_OAUTH_TOKEN, token);
		map.put(QqTConstant.PARA_OAUTH_TOKEN_SECRET, secret);
		return map;
	}

	@Override
	public Map<String, String> getAuthorizedRequestToken(String query) {
		Map<String, String> map = new HashMap<String, String>();
		if (query == null) {
			return map;
		}
		for (String pair : query.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				map.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
			}
		}
		return map;
	}

	@Override
	public synchronized Map<String, String> getAccessToken(String requestToken, String verifier,
			String requestTokenSecret) {
		Map<String, String> map = new HashMap<String, String>();
		if (requestToken == null || verifier == null || verifier.length() == 0
				|| requestTokenSecret == null || !requestTokenSecret.equals(requestTokens.get(requestToken))) {
			return map;
		}
		requestTokens.remove(requestToken);
		map.put(QqTConstant.PARA_OAUTH_TOKEN, newToken());
		map.put(QqTConstant.PARA_OAUTH_TOKEN_SECRET, newToken());
		return map;
	}

	@Override
	public Boolean addStatus(String content, Map<String, String> paras) {
		if (qqTAppAndToken == null || isEmpty(qqTAppAndToken.getAccessToken())
				|| isEmpty(qqTAppAndToken.getTokenSecret()) || isEmpty(content)) {
			return false;
		}
		statuses.add(content);
		return true;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
