/*
 * Wraps android.util.Log; String.valueOf turns a null message into the text null, and calls
 * without a tag use the SXOnLine tag.
 */
package tv.drarazo.SXOnLine.Lib;

import android.util.Log;

/** 日志 */
public class LogFile {

	static final String TAG = "SXOnLine";

	public static void v(String msg) {
		Log.v(TAG, String.valueOf(msg));
	}

	public static void v(Throwable e) {
		Log.v(TAG, Log.getStackTraceString(e));
	}

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
