/*
 * Loading dialog with a spinner and message text, centered and without a title bar; createDialog
 * simply constructs one.
 */
package dordevia.huidian.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import dordevia.huidian.R;

/**
 * @Description: 加载中对话框（转圈和提示文字）
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context);
		// requestWindowFeature must come before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customprogressdialog);
		getWindow().getAttributes().gravity = Gravity.CENTER;
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}

	/**
	 * 设置提示文字
	 */
	public void setMessage(String msg) {
		// Relies on the constructor having set the content view that contains id_tv_loadingmsg.
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		tvMsg.setText(msg);
	}
}
