// Stand-in for the trinea Java common library's HttpUtils (the QQ Weibo SDK's helper), which no
// registry serves. Only the member the app calls: building a URL with its query parameters.
package com.trinea.java.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {

	/**
	 * Appends the parameters to url as an encoded query ("?" or, when url has a query, "&").
	 */
	public static String getUrlWithParas(String url, Map<String, String> parasMap) {
		StringBuilder sb = new StringBuilder(url);
		if (parasMap == null || parasMap.isEmpty()) {
			return sb.toString();
		}
		char sep = url.indexOf('?') < 0 ? '?' : '&';
		for (Map.Entry<String, String> e : parasMap.entrySet()) {
			sb.append(sep).append(encode(e.getKey())).append('=').append(encode(e.getValue()));
			sep = '&';
		}
		return sb.toString();
	}

	private static String encode(String s) {
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
