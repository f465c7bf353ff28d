/*
 * Parses a UTF-8 XML update description into an UpdateInfo in one pass of a pull parser.
 */
package dordevia.huidian.update;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

import android.util.Xml;

import dordevia.huidian.domain.UpdateInfo;

/**
 * 解析服务器上的版本信息：
 * &lt;info&gt;&lt;version&gt;版本名&lt;/version&gt;&lt;description&gt;更新说明&lt;/description&gt;&lt;url&gt;安装包地址&lt;/url&gt;&lt;/info&gt;
 */
public class UpdateInfoParser {

	public static UpdateInfo getUpdateInfo(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "utf-8");
		String version = null;
		String description = null;
		String url = null;
		int type = parser.getEventType();
		// Walks every event to the end of the document. nextText leaves the parser on the end tag,
		// so next() continues after it. Tags may appear in any order or depth; a repeated tag
		// overwrites the earlier value, and a missing one stays null.
		while (type != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG) {
				if ("version".equals(parser.getName())) {
					version = parser.nextText();
				} else if ("description".equals(parser.getName())) {
					description = parser.nextText();
				} else if ("url".equals(parser.getName())) {
					url = parser.nextText();
				}
			}
			type = parser.next();
		}
		return new UpdateInfo(version, description, url);
	}
}
