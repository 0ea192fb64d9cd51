/*
 * Small static helpers used across the app; where something can fail they log it and return a
 * plain fallback value instead of throwing.
 */
package tv.drarazo.SXOnLine.Lib;

import java.security.MessageDigest;
import java.util.ArrayList;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class MyTools {

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** 32位小写十六进制 MD5 */
	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			// Masking with 0xff and formatting with %02x gives two lowercase hex digits per byte,
			// e.g. byte -1 becomes ff; any failure logs and returns an empty string.
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			LogFile.v(e);
			return "";
		}
	}

	/** 11位手机号码 */
	public static boolean isMobileNO(String mobiles) {
		// 13812345678 passes; 12812345678 fails on the second digit, and any length other than 11
		// digits fails.
		return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
	}

	/** 内容地址对应的文件路径 */
	public static String getRealPathFromURI(Uri uri, Context context) {
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		String[] proj = { MediaStore.MediaColumns.DATA };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, proj, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(cursor.getColumnIndexOrThrow(proj[0]));
				if (path != null)
					return path;
			}
		} catch (Exception e) {
			LogFile.v(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// Reached when the query gives no row, a null path or an error; the cursor has already
		// been closed by then.
		return uri.getPath();
	}

	/** 头像地址换成小图地址 */
	public static String addSmallUrl(String url) {
		// Empty, non-http or already-queried URLs come back unchanged, so the size suffix is never
		// added twice.
		if (isEmpty(url) || !url.startsWith("http") || url.contains("?"))
			return url;
		return url + "?size=small";
	}

	/** 按分隔符拆开，非空项加入列表 */
	public static void SplitListToArray(String src, String sep, ArrayList<String> out) {
		if (isEmpty(src))
			return;
		// Pattern.quote makes the separator literal: " a, ,b " split on "," appends a and b to
		// out, which is not cleared first.
		for (String item : src.split(java.util.regex.Pattern.quote(sep))) {
			if (!isEmpty(item))
				out.add(item.trim());
		}
	}

	public static void loadImageUrl(ImageView iv, String url) {
		ImageLoader.getInstance().displayImage(url, iv, LoadImageOptions.getHttpImageOptions());
	}
}
