/*
 * Helpers for the publishing screens, keyed by playType (0 photo, 1 video, anything else text) for
 * titles and source choices, and by request code for the square thumbnail shown on a picker
 * button.
 */
package tv.drarazo.SXOnLine.Util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageButton;
import android.widget.ImageView;

/** 发布页面的公共函数 */
public class InvolvePageUtil {

	/** 页面标题：0 照片，1 视频，2 文字 */
	public static String getPlayTypeDesc(int playType) {
		switch (playType) {
		case 0:
			return "发布照片";
		case 1:
			return "发布视频";
		default:
			return "写文字";
		}
	}

	public static String getUniqueDateString() {
		// Delegates so that publish file names share FunCom's format and counter.
		return FunCom.getUniqueDateString();
	}

	/** 选择来源：第0项拍摄，第1项从库中选择 */
	public static String[] getDialogData_From(int playType) {
		if (playType == 1)
			return new String[] { "拍视频", "从视频库选择" };
		return new String[] { "拍照", "从相册选择" };
	}

	/** 按钮上显示所选文件的缩略图；请求码 2、3 为图片，4、5 为视频 */
	public static void setImageButtonSelect(ImageButton btn, int requestCode, String path, int width) {
		// A width of 0 or less falls back to 96 pixels.
		int size = width > 0 ? width : 96;
		Bitmap thumb;
		if (requestCode == 4 || requestCode == 5) {
			thumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
		} else {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the size, so the full image is never loaded just to shrink
			// it.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			// A 4000x3000 photo with size 96 asks for a sample size of 3000 / 96 = 31; an
			// undecodable file reports -1, which gives 0 and is raised to 1.
			opts.inSampleSize = Math.max(1, Math.min(opts.outWidth, opts.outHeight) / size);
			opts.inJustDecodeBounds = false;
			thumb = BitmapFactory.decodeFile(path, opts);
		}
		// When no thumbnail can be made, the button keeps its old image but still gets the crop
		// scale type.
		if (thumb != null)
			btn.setImageBitmap(ThumbnailUtils.extractThumbnail(thumb, size, size));
		btn.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}
}
