/*
 * Builds image display options. Local images are cached only in memory, while web images are also
 * cached on disk and get a placeholder.
 */
package tv.drarazo.SXOnLine.Lib;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import tv.drarazo.SXOnLine.R;

/** 图片显示选项；带参数的版本按该半径画圆角 */
public class LoadImageOptions {

	public static DisplayImageOptions getLocalImageOptions() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).build();
	}

	public static DisplayImageOptions getLocalImageOptions(int radius) {
		return new DisplayImageOptions.Builder().cacheInMemory(true)
				.displayer(new RoundedBitmapDisplayer(radius)).build();
	}

	public static DisplayImageOptions getHttpImageOptions() {
		return httpBuilder().build();
	}

	public static DisplayImageOptions getHttpImageOptions(int radius) {
		return httpBuilder().displayer(new RoundedBitmapDisplayer(radius)).build();
	}

	/**
	 * Returns a fresh builder on each call, so adding a displayer for one variant never affects
	 * the plain one. A null or empty address and a failed load both show ms_img_small_bg.
	 */
	static DisplayImageOptions.Builder httpBuilder() {
		return new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ms_img_small_bg)
				.showImageOnFail(R.drawable.ms_img_small_bg).cacheInMemory(true).cacheOnDisk(true);
	}
}
