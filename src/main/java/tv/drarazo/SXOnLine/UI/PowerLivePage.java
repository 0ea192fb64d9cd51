/*
 * A placeholder page that starts PowerLiveActivity whenever the host forwards a resume through
 * activityEvent or any activity result through event.
 */
package tv.drarazo.SXOnLine.UI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import tv.drarazo.SXOnLine.Interface.ActivityEvent;
import tv.drarazo.SXOnLine.Interface.ActivityResultEvent;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.PowerLiveActivity;

public class PowerLivePage extends LinearLayout {
	protected static final String TAG = "PowerLivePage";

	Context mContext = null;

	public PowerLivePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LogFile.d(TAG, "实例化PowerLivePage");
	}

	public PowerLivePage(Context context) {
		this(context, null);
	}

	/**
	 * Only onResume acts; the host activity has to call these methods from its own lifecycle.
	 */
	public ActivityEvent activityEvent = new ActivityEvent() {

		@Override
		public void onStop() {
		}

		@Override
		public void onResume() {
			LogFile.d(TAG, "重新加载activityEvent.onResume()");
			loadVideoIntent();
		}

		@Override
		public void onPause() {
		}
	};
	
	/**
	 * mContext must be an Activity. With FLAG_ACTIVITY_SINGLE_TOP, an existing PowerLiveActivity
	 * at the top of the task is reused instead of stacking a new instance.
	 */
	public void loadVideoIntent(){
		Intent intentVideo = new Intent(mContext, PowerLiveActivity.class);
		intentVideo.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		((Activity) mContext).startActivity(intentVideo);
	}

	/**
	 * The codes are only logged; every result, whatever its codes, launches the video screen
	 * again.
	 */
	public ActivityResultEvent event = new ActivityResultEvent() {

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			LogFile.d(TAG, "requestCode:" + requestCode);
			LogFile.d(TAG, "resultCode:" + resultCode);
			loadVideoIntent();
		}
	};

}
