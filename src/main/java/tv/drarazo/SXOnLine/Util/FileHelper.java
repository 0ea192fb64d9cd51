/*
 * Gives the absolute path of the "upload" folder under the app root, creating it and any missing
 * parents on each call.
 */
package tv.drarazo.SXOnLine.Util;

import java.io.File;

import tv.drarazo.SXOnLine.Lib.EnvInfo;
import tv.drarazo.SXOnLine.Lib.GlobalData;

/** 拍照、录像和上传文件的目录 */
public class FileHelper {

	public static String getBasePath() {
		File dir = new File(EnvInfo.getAppRootPath(GlobalData.getContext()), "upload");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
