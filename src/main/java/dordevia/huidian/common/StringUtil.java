package dordevia.huidian.common;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * @Description: 字符串实用工具
 */
public class StringUtil {

	/**
	 * 
	 * @Description: 判断字符串是否为空或者空白格
	 * @param str
	 * @return
	 */
	public static boolean isNull(CharSequence str) {
		// Defers to the String overload, so whitespace-only text also counts as empty.
		return str == null || isNull(str.toString());
	}

	/**
	 * 
	 * @Description: 判断字符串是否为空或者空白格
	 * @param str
	 * @return
	 */
	public static boolean isNull(String str) {
		// trim() strips every char up to a space, so "  \t" counts as empty.
		return str == null || "".equals(str) || "".equals(str.trim());
	}

	/**
	 * 
	 * @Description: 返回人民币符号并带有小数点，无法解析时按0处理
	 * @param s
	 * @return
	 */
	public static String toRMB(String s) {
		// Text that does not parse, such as "abc", and null format as 0. "12.5" gives the yuan
		// sign and 12.50.
		double f = 0D;
		try {
			f = Double.valueOf(s);
		} catch (NumberFormatException | NullPointerException e) {
			f = 0D;
		}
		NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.CHINA);
		return nf.format(f);
	}
	
	/** 
	 * @Description: 给文本框文字加下划线
	 * @param tv
	 */
	public static void underline(TextView tv){
		// Rebuilt from plain text, so spans already on the view are dropped. Empty text is left
		// untouched.
		SpannableStringBuilder spannable = new SpannableStringBuilder(tv
				.getText().toString());
		if (spannable.length() > 0) {
			CharacterStyle span = null;
			span = new UnderlineSpan();
			spannable.setSpan(span, 0, spannable.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(spannable);
		}
	}
}
