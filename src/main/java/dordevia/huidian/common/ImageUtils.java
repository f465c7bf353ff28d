/*
 * Decodes bitmaps either from Base64 bytes or from an HTTP URL. The URL variant blocks for up to
 * 15 seconds to connect and 15 seconds per read. It closes the stream and disconnects whether or
 * not decoding succeeds, and turns any exception into a logged null.
 */
package dordevia.huidian.common;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * @Description: 图片实用工具
 */
public class ImageUtils {

	/**
	 * 由Base64文本的字节解码图片
	 */
	public static Bitmap getBitmap(byte[] base64) {
		// Base64.decode throws IllegalArgumentException on malformed input. decodeByteArray
		// returns null when the bytes are not an image.
		byte[] data = Base64.decode(base64, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * 下载图片（阻塞，不要在UI线程中调用），失败时返回null
	 */
	public static Bitmap getBitmap(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			InputStream is = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			L.e("ImageUtils", url + " : " + e.getMessage());
			return null;
		}
	}
}
