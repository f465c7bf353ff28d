/*
 * Parses and formats dates with a SimpleDateFormat built fresh from the pattern on each call, so
 * no formatter is shared between threads. The default locale and time zone apply.
 */
package dordevia.huidian.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @Description: 日期实用工具
 */
public class DateUtil {

	/**
	 * 按pattern把字符串转换为日期
	 */
	public static Date prase(String text, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern).parse(text);
	}

	/**
	 * 按pattern格式化日期
	 */
	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
