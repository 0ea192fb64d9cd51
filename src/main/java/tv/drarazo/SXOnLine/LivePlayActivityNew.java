/*
 * Plays a live stream with Vitamio's MediaPlayer. onCreate reads the channel id and an orientation
 * hint, wires the close button and surface, then requests the play URL. onSuccess stores the URL
 * and calls playVideo, which builds a new player, binds it to the surface holder and prepares it
 * asynchronously. Playback starts only after both onPrepared and onVideoSizeChanged have reported,
 * in either order, through two flags that doCleanUp resets. Caching, buffering and preparation
 * callbacks show or hide the loading overlay, while completion and onDestroy release the player.
 */
package tv.drarazo.SXOnLine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener;
import io.vov.vitamio.MediaPlayer.OnCachingUpdateListener;
import io.vov.vitamio.MediaPlayer.OnCompletionListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;
import io.vov.vitamio.MediaPlayer.OnVideoSizeChangedListener;

import org.apache.http.Header;

import tv.drarazo.SXOnLine.Entity.LivePlayInfo;
import tv.drarazo.SXOnLine.Lib.ConfigInfo;
import tv.drarazo.SXOnLine.Lib.DialogTools;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.Util.Xml.LivePlayHandler;

public class LivePlayActivityNew extends Activity implements OnBufferingUpdateListener,
		OnCompletionListener,OnPreparedListener,OnVideoSizeChangedListener, SurfaceHolder.Callback
{
	private static final String TAG = "LivePlayActivityNew";
	/**
	 * Play URL from the last accepted response; playVideo hands it to the player.
	 */
	private String path;

	private MediaPlayer mMediaPlayer;
	private SurfaceView surface;
	private SurfaceHolder surfaceHolder;
	/**
	 * The activity itself, kept so the anonymous callbacks can show Toasts.
	 */
	private Context mContext;
	LivePlayInfo livePlayInfo = null;

	TextView viewCount = null;

	int cid = 0;

	/**
	 * Set by onVideoSizeChanged and used as the fixed buffer size at start; 0 until a valid size
	 * arrives.
	 */
	private int mVideoWidth;
	private int mVideoHeight;
	/**
	 * Playback starts only when this and mIsVideoReadyToBePlayed are both true.
	 */
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;
	/** Set by onDestroy: a play URL that arrives later starts no player. */
	private boolean mIsDestroyed = false;

	LinearLayout liveplay_layoutprogress = null;

	ImageView btnClose = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Intent intent = getIntent();
		cid = intent.getIntExtra("Id", 0);
		String screen = intent.getStringExtra("SCREEN");
		// Only the exact value "LANDSCAPE" forces landscape; any other value keeps the orientation
		// declared for the activity.
		if(screen.equals("LANDSCAPE")){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_liveplay);
		
		btnClose = (ImageView) findViewById(R.id.liveplay_close);

		btnClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		viewCount = (TextView) findViewById(R.id.liveplay_viewcount);

		surface = (SurfaceView) findViewById(R.id.liveplay_surface);
		liveplay_layoutprogress = (LinearLayout) findViewById(R.id.liveplay_layoutprogress);

		surfaceHolder = surface.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setFormat(PixelFormat.RGBX_8888);

		GetLivePlayUrl();
	}

	private void GetLivePlayUrl() {
		// For cid 12 this is Link_Base followed by "GetLiveurl.aspx?cid=12".
		String url = ConfigInfo.Link_Base + "GetLiveurl.aspx?cid=" + cid;
		Log.v(TAG, url);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient
				.addHeader("User-Agent",
						"Mozilla/5.0 (Linux; U; Android 4.4.4; zh-cn; MI 3C Build/KTU84P) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Mobile Safari/537.36 XiaoMi/MiuiBrowser/2.0.1");
		asyncHttpClient.get(url, GetLiveVideUrlCallback);
	}

	TextHttpResponseHandler GetLiveVideUrlCallback = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {

			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			Toast.makeText(mContext, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT)
					.show();
			// On failure no player is created, so the screen stays empty apart from the Toast.
			DialogTools.dismissProcessDialog();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			livePlayInfo = LivePlayHandler
					.GetLivePlayInfoForXml(responseString);

			if (livePlayInfo != null && livePlayInfo.getPlayUrl() != null
					&& livePlayInfo.getPlayUrl().length() > 0 && !mIsDestroyed) {

				path = livePlayInfo.getPlayUrl();

				viewCount.setText(livePlayInfo.getViewerCount() + "人在线");

				playVideo();
			}
		}
	};

	private void playVideo() {
		// Resetting the flags first keeps a size or prepared state from an earlier run from
		// starting the new player early.
		doCleanUp();
		try {
			
			mMediaPlayer = new MediaPlayer(this);
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.setDisplay(surfaceHolder);
			// prepareAsync returns at once, and readiness is reported later through onPrepared.
			mMediaPlayer.prepareAsync();
			
			// The overlay shows while the player caches (start, update, speed) and hides when
			// caching completes.
			mMediaPlayer.setOnCachingUpdateListener(new OnCachingUpdateListener(){
				@Override
				public void onCachingUpdate(MediaPlayer mp,
						long[] segments) {
					liveplay_layoutprogress.setVisibility(View.VISIBLE);
				}

				@Override
				public void onCachingStart(MediaPlayer mp) {
					liveplay_layoutprogress.setVisibility(View.VISIBLE);
				}

				@Override
				public void onCachingSpeed(MediaPlayer mp, int speed) {
					liveplay_layoutprogress.setVisibility(View.VISIBLE);

				}

				@Override
				public void onCachingNotAvailable(MediaPlayer mp,
						int info) {

				}

				@Override
				public void onCachingComplete(MediaPlayer mp) {
					liveplay_layoutprogress.setVisibility(View.GONE);
				}
			});
			
			
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);
			// Volume keys on this screen change the music stream, the stream the video's audio
			// plays on.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);

		} catch (Exception e) {
			// Any setup exception is logged and shown; no player starts and the overlay is left
			// as it was.
			LogFile.v(TAG, "error: " + e.getMessage());
			Toast.makeText(mContext, "该直播无法播放", Toast.LENGTH_SHORT).show();
		}

	}

	private void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	private void doCleanUp() {
		mVideoWidth = 0;
		mVideoHeight = 0;
		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = false;
	}
	
	private void startVideoPlayback() {
		Log.v(TAG, "startVideoPlayback");
		// A 1280x720 video gets a 1280x720 buffer, so the surface scales the video's own frame.
		surfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
		mMediaPlayer.start();
		liveplay_layoutprogress.setVisibility(View.GONE);
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {

	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		LogFile.v(TAG, "onVideoSizeChanged called");
		// A zero dimension is logged and ignored, and the flags are left as they were, so start
		// waits for a later valid report.
		if (width == 0 || height == 0) {
			Log.e(TAG, "invalid video width(" + width + ") or height("
					+ height + ")");
			return;
		}
		mIsVideoSizeKnown = true;
		mVideoWidth = width;
		mVideoHeight = height;
		// If onPrepared came first, its flag is already true and this size report starts playback;
		// if the size comes first, onPrepared starts it instead.
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		LogFile.v(TAG, "onPrepared called");
		mIsVideoReadyToBePlayed = true;
		// The overlay stays visible from preparation until startVideoPlayback hides it.
		liveplay_layoutprogress.setVisibility(View.VISIBLE);
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		LogFile.v(TAG, "onCompletion called");
		liveplay_layoutprogress.setVisibility(View.GONE);
		Toast.makeText(mContext, "该直播已结束", Toast.LENGTH_SHORT).show();
		// The player is released before finish, so no callback from it runs against a closing
		// screen.
		releaseMediaPlayer();
		finish();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// The percentage is not used: while the player is not playing, the overlay is shown; this
		// method never hides it.
		if (!mMediaPlayer.isPlaying()) {
			liveplay_layoutprogress.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag stops a play URL that arrives after destruction from creating a new player.
		mIsDestroyed = true;
		releaseMediaPlayer();
		doCleanUp();
	}
}
