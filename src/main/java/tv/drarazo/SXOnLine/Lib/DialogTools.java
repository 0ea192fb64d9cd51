/*
 * Tracks the wait dialog in one static field, so show and dismiss calls from any screen act on the
 * same dialog. Alerts are built fresh on each call.
 */
package tv.drarazo.SXOnLine.Lib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/** 对话框：一个共用的等待框，和提示框 */
public class DialogTools {

	/** 只有确定按钮的提示框 */
	public static final int DIALOG_OK = 110;
	/** 有确定和取消按钮的询问框 */
	public static final int DIALOG_OK_CANCEL = 130;

	private static ProgressDialog mProcessDialog = null;

	public static void showProcessDialog(Context context) {
		showProcessDialog(context, false);
	}

	public static void showProcessDialog(Context context, boolean cancelable) {
		// Any earlier wait dialog is closed first, so at most one is tracked and none is left
		// showing without a reference.
		dismissProcessDialog();
		mProcessDialog = ProgressDialog.show(context, null, "请稍候...", true, cancelable);
	}

	/** 没有等待框时什么也不做 */
	public static void dismissProcessDialog() {
		if (mProcessDialog == null)
			return;
		try {
			if (mProcessDialog.isShowing())
				mProcessDialog.dismiss();
		} catch (Exception e) {
			// If dismissing throws, the error is only logged; the reference is cleared either way.
			LogFile.v(e);
		}
		mProcessDialog = null;
	}

	public static void showDialog(Context context, int type, String msg, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", listener);
		// The same listener serves both buttons, so it must tell them apart by its which argument.
		// Any type other than DIALOG_OK_CANCEL shows only the OK button.
		if (type == DIALOG_OK_CANCEL)
			builder.setNegativeButton("取消", listener);
		builder.show();
	}
}
