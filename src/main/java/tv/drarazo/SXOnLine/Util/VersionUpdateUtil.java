/*
 * Checks for a newer client and installs it. getVersion fetches Link_ClientUpdate, parses it with
 * NewVerBean and, when the server's version number is above the local versionCode, shows an
 * OK/Cancel dialog. Choosing OK downloads the APK with Download into the app root, and
 * downLoadCallback reads the download result, deletes any package whose name or signatures differ
 * from this app, and hands the rest to the system installer. mDownApkUrl carries the URL from the
 * response to the dialog click, so a click only does something after a successful check.
 */
package tv.drarazo.SXOnLine.Util;

import java.io.File;
import java.util.Arrays;

import org.apache.http.Header;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import tv.drarazo.SXOnLine.Http.Download;
import tv.drarazo.SXOnLine.Lib.ConfigInfo;
import tv.drarazo.SXOnLine.Lib.DialogTools;
import tv.drarazo.SXOnLine.Lib.EnvInfo;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.Protocol.IProtocolUIUpdate;
import tv.drarazo.SXOnLine.Util.Xml.NewVerBean;

/**
 * 检查版本更新：服务器版本比本机新时询问是否下载，下载后校验签名再交给系统安装。
 */
public class VersionUpdateUtil {

	private static final String TAG = "VersionUpdateUtil";
	/**
	 * Used for dialogs, toasts, package lookups and starting the installer.
	 */
	Context mContext;
	/**
	 * Stays empty until a version answer has been parsed; the click handler does nothing while it
	 * is empty.
	 */
	String mDownApkUrl = "";

	public VersionUpdateUtil(Context context) {
		mContext = context;
	}

	public void getVersion() {
		final String url = ConfigInfo.Link_ClientUpdate;
		new AsyncHttpClient().get(url, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				LogFile.d(TAG, url + " 检测新版本返回成功：" + content);
				NewVerBean bean = new NewVerBean();
				// A failed or unreadable answer ends the check quietly, without a dialog.
				if (!bean.resolveRst(content))
					return;
				try {
					// "1.2.3" 去掉点后为 123，与本机 versionCode 比较
					int newVer = Integer.parseInt(bean.getVer().replace(".", ""));
					mDownApkUrl = bean.getDownUrl();
					// Only a strictly higher number prompts; an equal version does nothing.
					if (EnvInfo.getVersionCode(mContext) < newVer)
						DialogTools.showDialog(mContext, DialogTools.DIALOG_OK_CANCEL, "有新的版本需要更新。" + "\n" + bean.getDesc() + "\n" + bean.getVer(),
								newVersionDialogClick);
				} catch (Exception e) {
					LogFile.v(e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable throwable) {
				LogFile.d(TAG, url + "检测新版本返回失败：" + content);
			}
		});
	}

	DialogInterface.OnClickListener newVersionDialogClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Cancel, or a missing download URL, simply closes the dialog.
			if (which == DialogInterface.BUTTON_POSITIVE && !mDownApkUrl.isEmpty()) {
				DialogTools.showProcessDialog(mContext);
				// The package is always saved as SXOnLine.apk in the app root, replacing any
				// earlier download of that name.
				new Download().downLoadFile(mDownApkUrl, EnvInfo.getAppRootPath(mContext) + "/SXOnLine.apk", downLoadCallback);
				Toast.makeText(mContext, "正在下载...", Toast.LENGTH_SHORT).show();
			}
		}
	};

	IProtocolUIUpdate downLoadCallback = new IProtocolUIUpdate() {
		// Progress is not shown, apart from the spinner started before the download.
		public void doProcess(long cur, long total, Object obj) {
		}

		public void doOver(Object rst) {
			String strRst = (String) rst;
			DialogTools.dismissProcessDialog();
			// The result is a string that must start with "ret=0" and carry the file path after
			// "savePath="; anything else counts as a failed download.
			if (!strRst.startsWith("ret=0")) {
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// 9 is the length of "savePath=", so everything after it, up to the end, is taken as
			// the path.
			String savePath = strRst.substring(strRst.indexOf("savePath=") + 9);
			File file = new File(savePath);
			// 签名与本程序不一致的安装包删除，不安装
			if (!isSignedLikeThisApp(savePath)) {
				file.delete();
				Toast.makeText(mContext, "安装包校验失败", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The installer opens the file through a file URI with the APK MIME type.
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			mContext.startActivity(intent);
		}
	};

	/**
	 * Returns false when the archive cannot be read, has no signatures or declares another package
	 * name; otherwise it compares the installed and the downloaded signature arrays element by
	 * element and in order.
	 */
	boolean isSignedLikeThisApp(String archivePath) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !mContext.getPackageName().equals(archive.packageName))
			return false;
		try {
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
