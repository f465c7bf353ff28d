/*
 * Drains an input stream into a byte array, 1 KB at a time, and closes the stream even when a read
 * fails.
 */
package dordevia.huidian.common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * @Description: 流实用工具
 */
public class StreamTool {

	/**
	 * 读取输入流的全部内容，读完后关闭输入流
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = inStream.read(buffer)) != -1) {
				// Copies only len bytes, because a read can fill less than the whole buffer.
				outStream.write(buffer, 0, len);
			}
		} finally {
			inStream.close();
		}
		return outStream.toByteArray();
	}
}
