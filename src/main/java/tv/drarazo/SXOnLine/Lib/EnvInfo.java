/*
 * Small helpers that read the app's storage folder, network state and version code from a Context.
 */
package tv.drarazo.SXOnLine.Lib;

import java.io.File;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** 运行环境 */
public class EnvInfo {

	/** 程序的文件目录，结尾不带"/" */
	public static String getAppRootPath(Context context) {
		File dir = context.getExternalFilesDir(null);
		// getExternalFilesDir gives null when external storage is unavailable, so internal files
		// storage is used instead.
		if (dir == null)
			dir = context.getFilesDir();
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and no active network both count as unavailable.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int getVersionCode(Context context) throws NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}
}
