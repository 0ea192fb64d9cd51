/*
 * Shared helpers for live streaming: window setup for the live screen, the share flag sent for a
 * user, camera lookup by facing, and a signal icon chosen from how many delayed packets were added
 * in the last second. The encoding size lives in two static fields that any class can read and
 * change.
 */
package tv.drarazo.SXOnLine.Util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import tv.drarazo.SXOnLine.R;
import tv.drarazo.SXOnLine.Entity.UserInfo;

/** 手机直播的公共函数 */
public class LiveUtil {

	/** 编码尺寸，由直播窗口按预览尺寸算出 */
	public static int camera_width = 480;
	public static int camera_height = 640;

	/** 信号图标，从好到差 */
	static final int[] SIGNAL_ICONS = { R.drawable.stat_signal_4, R.drawable.stat_signal_3, R.drawable.stat_signal_2,
			R.drawable.stat_signal_1, R.drawable.stat_signal_0 };

	/** 直播模式：无标题、全屏、屏幕常亮；在 setContentView 之前调用 */
	public static void initActivityMode(Activity activity) {
		// requestWindowFeature throws once content has been set, which is why this must run before
		// setContentView.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/** 分享状态：普通用户(分组2)只能私有"0"，其余公开"1" */
	public static String getShareFlag(UserInfo user) {
		// A null user gets "1" (public).
		return user != null && user.getGroupOrder() == user.USER_GROUP_NORMAL ? "0" : "1";
	}

	/** 有没有这个朝向的摄像头 */
	public static boolean checkCameraFacing(int facing) {
		return findCamera(facing) >= 0;
	}

	/** 后置或前置摄像头的编号，没有时用第一个 */
	public static int getDefaultCameraId(Context context, boolean back) {
		int id = findCamera(back ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
		// With no camera of that facing, camera 0 is used even though it faces the other way; with
		// no cameras at all it is still 0.
		return id < 0 ? 0 : id;
	}

	static int findCamera(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// The lowest-numbered camera with the wanted facing wins.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing)
				return i;
		}
		return -1;
	}

	/** 按这一秒新增的延迟包数显示信号：不增为满格，增得越多格数越少 */
	public static void setSignal(int deltaDelay, ImageView iv) {
		// The buckets are 0 or fewer, 1 to 2, 3 to 5, 6 to 10, and more than 10. For example, 4
		// new delayed packets gives level 2 and shows stat_signal_2.
		int level = deltaDelay <= 0 ? 0 : deltaDelay <= 2 ? 1 : deltaDelay <= 5 ? 2 : deltaDelay <= 10 ? 3 : 4;
		iv.setImageResource(SIGNAL_ICONS[level]);
	}
}
