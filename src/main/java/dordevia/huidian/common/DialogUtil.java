/*
 * Builds the app's dialogs on AlertDialog, DatePickerDialog, TimePickerDialog and ProgressDialog,
 * using the same prompt title and button labels throughout. The message and confirm helpers show
 * their dialog themselves. The list, radio, date and time helpers return it unshown, so the caller
 * can adjust it before calling show().
 */
package dordevia.huidian.common;

import java.util.Calendar;
import java.util.Date;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * @Description: 对话框实用工具。嵌入在DesktopActivity或ActivityGroup中的界面要传入getParent()
 */
public class DialogUtil {

	/**
	 * 提示信息，只有"确定"按钮
	 */
	public static void showMsg(Context context, String msg) {
		showMsg(context, msg, null);
	}

	/**
	 * 提示信息，点击"确定"时调用listener（可以为null）
	 */
	public static void showMsg(Context context, String msg, DialogInterface.OnClickListener listener) {
		// A null listener still adds the button; tapping it just closes the dialog.
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg).setPositiveButton("确定", listener).show();
	}

	/**
	 * 确认对话框，"确定"和"取消"
	 */
	public static void showConfirm(Context context, String msg, DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg).setPositiveButton("确定", ok)
				.setNegativeButton("取消", cancel).show();
	}

	/**
	 * 列表对话框，由调用者show()
	 */
	public static AlertDialog.Builder listDialog(Context context, String title, String[] items,
			DialogInterface.OnClickListener listener) {
		return new AlertDialog.Builder(context).setTitle(title).setItems(items, listener);
	}

	/**
	 * 单选对话框，选中一项后关闭并调用listener，由调用者show()
	 */
	public static AlertDialog.Builder radioDialog(Context context, String title, String[] items, int checkedItem,
			final DialogInterface.OnClickListener listener) {
		// checkedItem is the index preselected in the list; -1 preselects none.
		return new AlertDialog.Builder(context).setTitle(title).setSingleChoiceItems(items, checkedItem,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is dismissed before the caller's listener runs, and which is
						// the index of the tapped item. listener must not be null, or the tap
						// throws.
						dialog.dismiss();
						listener.onClick(dialog, which);
					}
				});
	}

	/**
	 * 日期选择对话框，初始为今天，由调用者show()
	 */
	public static Dialog dateDialog(Context context, String title, DatePickerDialog.OnDateSetListener listener) {
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so January is
		// passed as 0.
		DatePickerDialog dialog = new DatePickerDialog(context, listener, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		dialog.setTitle(title);
		return dialog;
	}

	/**
	 * 时间选择对话框（24小时制），初始为date的时间，由调用者show()
	 */
	public static Dialog timeDialog(Context context, String title, TimePickerDialog.OnTimeSetListener listener, Date date) {
		Calendar c = Calendar.getInstance();
		// Only the hour and minute of date are used. A null date throws NullPointerException.
		c.setTime(date);
		TimePickerDialog dialog = new TimePickerDialog(context, listener, c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE), true);
		dialog.setTitle(title);
		return dialog;
	}

	/**
	 * 进度对话框，显示后返回
	 */
	public static ProgressDialog showProgressDlg(Context context, String title, String msg, boolean indeterminate,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		return ProgressDialog.show(context, title, msg, indeterminate, cancelable, cancelListener);
	}

	/**
	 * 关闭软键盘
	 */
	public static void dismissKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view in the window supplies the token. A flag of 0 hides the keyboard however it was
		// shown.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
