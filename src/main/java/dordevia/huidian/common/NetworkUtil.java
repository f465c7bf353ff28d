/*
 * Sends HTTP requests to the server whose base address is the url string resource and returns the
 * reply body as a string, or null on any failure. GET, form POST and multipart upload each end in
 * one call to request, which escapes the address, sends an optional body and reads the whole
 * reply. GET callers can opt into the process-wide Cache, keyed by the full address, so repeated
 * lookups skip the network. No method here throws: errors are logged through L and turned into
 * null, so callers must check for null.
 */
package dordevia.huidian.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import dordevia.huidian.R;

/**
 * @Description: 网络实用工具。请求地址 = 字符串资源url + action (+ "?" + query)，
 *               返回UTF-8的响应内容，失败时返回null
 */
public class NetworkUtil {

	/**
	 * In milliseconds. Applied separately to the connect and to each blocking read; when either
	 * expires, request returns null.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * 是否有可用的网络
	 */
	public static boolean hasAvailableNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission and returns null when no
		// network is active; the null check turns that into false.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String get(String action, String query, Context context) {
		return get(action, query, context, false);
	}

	// useCache为true时，同一地址第一次成功取得的内容保存在Cache中，以后直接返回（商圈、分类、城市等基础数据）
	public static String get(String action, String query, Context context, boolean useCache) {
		// No separator is inserted between the base and the action, so one of them must carry the
		// slash.
		String url = context.getString(R.string.url) + action;
		if (!StringUtil.isNull(query)) {
			url = url + "?" + query;
		}
		if (useCache) {
			// The key is the full address including its query, so the same action with different
			// parameters is cached separately.
			String json = (String) Cache.get(url);
			if (json != null) {
				return json;
			}
		}
		String json = request(url, null, null);
		// Only successful replies are stored. A null result is never cached, so the next call
		// tries the network again.
		if (useCache && json != null) {
			Cache.put(url, json);
		}
		return json;
	}

	/**
	 * action中已带有查询参数
	 */
	public static String get(String action, Context context) {
		return get(action, null, context, false);
	}

	public static String get(String action, Context context, boolean useCache) {
		return get(action, null, context, useCache);
	}

	/**
	 * 以表单方式POST参数
	 */
	public static String post(String action, Map<String, String> params, Context context) {
		return postUrl(context.getString(R.string.url) + action, params);
	}

	/**
	 * 以表单方式POST参数到完整的地址(如人人网接口)
	 */
	static String postUrl(String url, Map<String, String> params) {
		StringBuffer sb = new StringBuffer();
		try {
			// A null map throws here and ends in the catch with null. An empty map still sends a
			// POST, because its empty byte array is not null.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append("&");
				}
				// Only values are encoded; keys go out as given, and a null value becomes the text
				// null. Example: q -> "a b" is sent as q=a+b.
				sb.append(entry.getKey()).append("=").append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
			return request(url, "application/x-www-form-urlencoded", sb.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			L.e("NetworkUtil.post", e.getMessage());
			return null;
		}
	}

	/**
	 * 以multipart/form-data方式上传文件和参数，文件的表单名为files中的key
	 */
	public static String upload(String action, Map<String, File> files, Map<String, String> args, Context context) {
		// The same boundary string must appear in the Content-Type header passed to request, and
		// in every delimiter written below.
		String boundary = "----FormBoundary" + System.currentTimeMillis();
		try {
			// The whole body, file contents included, is built in memory before sending, so a
			// large file costs its full size in heap.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bos);
			if (args != null) {
				for (Map.Entry<String, String> entry : args.entrySet()) {
					out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
					out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n").getBytes("UTF-8"));
					out.write((String.valueOf(entry.getValue()) + "\r\n").getBytes("UTF-8"));
				}
			}
			if (files != null) {
				for (Map.Entry<String, File> entry : files.entrySet()) {
					File file = entry.getValue();
					out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
					out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + file.getName() + "\"\r\n").getBytes("UTF-8"));
					out.write("Content-Type: application/octet-stream\r\n\r\n".getBytes("UTF-8"));
					// readStream closes this file stream once it has read it.
					InputStream in = new FileInputStream(file);
					out.write(StreamTool.readStream(in));
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
			// The closing delimiter adds two dashes after the boundary and marks the end of the
			// last part.
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			return request(context.getString(R.string.url) + action, "multipart/form-data; boundary=" + boundary, bos.toByteArray());
		} catch (Exception e) {
			L.e("NetworkUtil.upload", e.getMessage());
			return null;
		}
	}

	/**
	 * body为null时GET，否则POST
	 */
	private static String request(String url, String contentType, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream os = conn.getOutputStream();
				os.write(body);
				os.close();
			}
			// The reply is always decoded as UTF-8, whatever charset the server declares.
			return new String(StreamTool.readStream(conn.getInputStream()), "UTF-8");
		} catch (Exception e) {
			L.e("NetworkUtil", url + " : " + e.getMessage());
			return null;
		} finally {
			// Releases the connection on every path, including after a failure.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 地址中的空格、中文等非ASCII字符按UTF-8编码，其余字符（包括已编码的%xx）保持不变
	 */
	private static String encodeUrl(String url) throws Exception {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// Each control character, space, or character from DEL upward is encoded on its own as
			// UTF-8, and the plus sign URLEncoder uses for a space becomes %20. Example: "a b"
			// becomes a%20b and "é" becomes %C3%A9, while an existing %2F passes through
			// unchanged.
			if (c <= ' ' || c >= 0x7f) {
				sb.append(URLEncoder.encode(String.valueOf(c), "UTF-8").replace("+", "%20"));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
