/*
 * Static helpers shared across the app: toasts from any thread, avatar loading, bitmap conversion,
 * rotation and saving, unique time strings, intents for picking or capturing media and contacts,
 * session parameters for requests, screen metrics, and switches for media sound and camera flash.
 * Most take the app context from GlobalData. The intent launchers cast their context to Activity,
 * so they need one, and the result arrives in that activity's onActivityResult under the given
 * request code.
 */
package tv.drarazo.SXOnLine.Util;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import tv.drarazo.SXOnLine.R;
import tv.drarazo.SXOnLine.Entity.UserInfo;
import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.SXOnLine.Lib.LoadImageOptions;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.Lib.MyTools;

/** 公共函数 */
public class FunCom {

	/**
	 * Shared by every thread; being atomic, two calls in the same millisecond still get different
	 * numbers.
	 */
	static final AtomicInteger uniqueCounter = new AtomicInteger();

	/** 用程序的上下文显示提示，可在任何线程调用 */
	public static void showToast(final String msg) {
		Runnable show = new Runnable() {
			public void run() {
				Toast.makeText(GlobalData.getContext(), msg, Toast.LENGTH_SHORT).show();
			}
		};
		// A toast has to be shown on the main thread, so calls from worker threads, such as HTTP
		// callbacks, are posted to the main looper.
		if (Looper.myLooper() == Looper.getMainLooper())
			show.run();
		else
			new Handler(Looper.getMainLooper()).post(show);
	}

	/** 显示头像，没有地址时显示默认头像 */
	public static void setHeadIco(String url, ImageView iv) {
		if (MyTools.isEmpty(url))
			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.user_head, iv,
					LoadImageOptions.getLocalImageOptions());
		else
			ImageLoader.getInstance().displayImage(url, iv, LoadImageOptions.getHttpImageOptions());
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable)
			return ((BitmapDrawable) drawable).getBitmap();
		// A drawable without an intrinsic size reports -1, and createBitmap rejects sizes below 1,
		// so each side is kept at least 1 pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
				Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect here.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/** 可作文件名的时间串，每次调用都不同 */
	public static String getUniqueDateString() {
		// Gives 17 digits of time down to the millisecond followed by the counter, which never
		// resets while the process lives; two calls in one millisecond end in, say, 7 and 8.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date())
				+ uniqueCounter.incrementAndGet();
	}

	public static String getCurrentDatetime() {
		// SimpleDateFormat is not thread-safe, so each call makes its own.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	public static void openImageLibrary(Context context, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	public static void openVideoLibrary(Context context, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		intent.setType("video/*");
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	public static void openImageCapture(Context context, Uri output, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	public static void openContact(Context context, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	/** 通讯录中选中的电话号码，没有时为"" */
	public static String getContactPhone(Context context, Uri uri) {
		// Stays "" when the query returns no cursor or no row, the number is null, or anything
		// throws.
		String number = "";
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
			if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null)
				number = cursor.getString(0).replaceAll("[^0-9]", "");
		} catch (Exception e) {
			LogFile.v(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return number;
	}

	/** 分享文字 */
	public static void shareMessage(Context context, String title, String text, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		((Activity) context).startActivityForResult(Intent.createChooser(intent, title), requestCode);
	}

	/** 逗号分隔的号码都是手机号码 */
	public static boolean isAllMobileNo(String numbers) {
		ArrayList<String> list = new ArrayList<String>();
		MyTools.SplitListToArray(numbers, ",", list);
		for (String no : list) {
			if (!MyTools.isMobileNO(no))
				return false;
		}
		// A string that splits into nothing gives false rather than a vacuous true.
		return !list.isEmpty();
	}

	public static void closeLogFile(String tag, String msg) {
		if (!MyTools.isEmpty(msg))
			LogFile.v(tag, msg);
	}

	/** 登录用户的会话参数 */
	public static void addCommonParams(RequestParams params, AsyncHttpClient client) {
		UserInfo user = GlobalData.getUserInfo();
		// The parameter is added only for a logged-in user with a non-empty key; otherwise the
		// request goes out without it.
		if (user != null && !MyTools.isEmpty(user.getSessionKey()))
			params.put("SessionKey", user.getSessionKey());
	}

	/** 逗号分隔的串，空串为 null */
	public static String[] getSplitString(String str) {
		ArrayList<String> list = new ArrayList<String>();
		MyTools.SplitListToArray(str, ",", list);
		// Callers get null rather than an empty array.
		return list.isEmpty() ? null : list.toArray(new String[list.size()]);
	}

	/** 屏幕宽和高 */
	public static int[] getScreenSize() {
		DisplayMetrics dm = GlobalData.getContext().getResources().getDisplayMetrics();
		// Pixels in the current orientation, so width and height swap when the screen rotates.
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static int dip2px(int dp) {
		float scale = GlobalData.getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dp * scale + 0.5f);
	}

	/** 照片的拍摄角度 */
	public static int getExifOrientation(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Flipped, transposed and unknown orientations fall through to 0, as do unreadable
			// files.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (Exception e) {
			LogFile.v(e);
		}
		return 0;
	}

	public static Bitmap rotateImage(String path, int degrees) {
		// Decodes the full-size image; a file that cannot be decoded gives null, and 0 degrees
		// returns the decode unrotated.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null || degrees == 0)
			return bitmap;
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static boolean saveBitmapTo(Bitmap bitmap, String path) {
		if (bitmap == null)
			return false;
		// The stream is closed in every case; the result is false on a null bitmap, a failed
		// compress or an I/O error.
		try (FileOutputStream out = new FileOutputStream(path)) {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			LogFile.v(e);
			return false;
		}
	}

	/** 打开媒体声音 */
	public static void openMacro(Context context) {
		setMediaMute(context, false);
	}

	/** 关闭媒体声音 */
	public static void closeMacro(Context context) {
		setMediaMute(context, true);
	}

	static void setMediaMute(Context context, boolean mute) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Flag 0 changes the music stream without showing the volume panel.
		am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
				mute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
	}

	public static void setLightOn(Camera camera) {
		setFlashMode(camera, Camera.Parameters.FLASH_MODE_TORCH);
	}

	public static void setLightOff(Camera camera) {
		setFlashMode(camera, Camera.Parameters.FLASH_MODE_OFF);
	}

	static void setFlashMode(Camera camera, String mode) {
		// A null camera is ignored, so callers need not check whether the camera is open.
		if (camera == null)
			return;
		Camera.Parameters params = camera.getParameters();
		params.setFlashMode(mode);
		// Changed parameters take effect only once they are set back on the camera.
		camera.setParameters(params);
	}
}
