/*
 * Plays a live stream through LibVLC. onCreate reads the channel id, wires the close button and
 * the surface callbacks, then asks the server for the stream's play URL. On success, the XML reply
 * is parsed, the viewer count is shown and the shared LibVLC instance is configured. MyHandler is
 * then registered for player events, and a one-item media list is played. The surface callbacks
 * attach and detach the video output, with surfaceReady covering a surface that already exists
 * when the URL arrives. Player events reach MyHandler, which hides the overlay through
 * loadingHandler, reports errors and finishes the screen at end of stream; onDestroy sets
 * destroyed and stops the player.
 */
package tv.drarazo.SXOnLine;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.lang.ref.WeakReference;

import org.apache.http.Header;
import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaList;

import tv.drarazo.SXOnLine.Entity.LivePlayInfo;
import tv.drarazo.SXOnLine.Lib.ConfigInfo;
import tv.drarazo.SXOnLine.Lib.DialogTools;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.Util.Xml.LivePlayHandler;

public class LivePlayActivity extends Activity implements SurfaceHolder.Callback,IVideoPlayer {
	
	final private static String TAG = "LivePlayActivity";
	/**
	 * MyHandler ignores messages whose what equals this value; every other message is read for an
	 * "event" int in its data bundle.
	 */
	private final static int VideoSizeChanged = -1;

	SurfaceView surface;
	SurfaceHolder surfaceHolder;
	MediaPlayer player;
	ImageView btnPlay;
    private LibVLC libvlc;
    
    /**
     * Channel id from the "Id" extra, 0 when absent, sent to the server as the cid query
     * parameter.
     */
    int cid = 0;
    String livePicUrl = "";
    LivePlayInfo livePlayInfo =null;
    
    ImageView userImage = null;
	ImageView livePic = null;
	ImageView btnClose = null;
	TextView viewCount = null;
	TextView progressText = null;
	LinearLayout liveplay_layoutprogress = null;
	public ProgressBar layoutProgress=null;
	/** Whether the surface exists now, so a libvlc made later can be given it. */
	boolean surfaceReady = false;
	/** Set by onDestroy: a play URL that arrives later starts nothing. */
	boolean destroyed = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws, so this
		// stays above the layout call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_liveplay);
		
		Intent intent = getIntent();
		cid = intent.getIntExtra("Id",0);
		livePicUrl = intent.getStringExtra("Pic");
		
		surface = (SurfaceView) findViewById(R.id.liveplay_surface);
		btnClose = (ImageView) findViewById(R.id.liveplay_close);
		viewCount = (TextView)findViewById(R.id.liveplay_viewcount);
		layoutProgress = (ProgressBar)findViewById(R.id.liveplay_layout_progress);
		liveplay_layoutprogress = (LinearLayout)findViewById(R.id.liveplay_layoutprogress);
		progressText = (TextView)findViewById(R.id.liveplay_layout_progress_text);
		
		
		btnClose.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		surfaceHolder = surface.getHolder();
		// The buffer is fixed at 1024x768 whatever the view size, and the surface scales it to
		// fit; setSurfaceSize below leaves it unchanged.
		surfaceHolder.setFixedSize(1024, 768);
		surfaceHolder.addCallback(this);
		
		// The request may be answered before or after surfaceCreated, and surfaceReady together
		// with the libvlc null check in surfaceChanged covers both orders.
		this.GetLivePlayUrl();
	}


	
	/**
	 * Shows the buffering overlay first. It is hidden when the request fails or the response has
	 * no URL, two seconds after LibVLC reports Playing, or when LibVLC reports an error.
	 */
	private void GetLivePlayUrl()
	{
		showLoading();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.addHeader("User-Agent","Mozilla/5.0 (Linux; U; Android 4.4.4; zh-cn; MI 3C Build/KTU84P) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Mobile Safari/537.36 XiaoMi/MiuiBrowser/2.0.1");
		// For cid 12 this is Link_Base followed by "GetLiveurl.aspx?cid=12".
		String url = ConfigInfo.Link_Base+"GetLiveurl.aspx?cid=" + cid;
		// The response handler was built on the main thread, so its callbacks run there and may
		// update views directly.
		asyncHttpClient.get(url,GetLiveVideUrlCallback);
	}
	
	TextHttpResponseHandler GetLiveVideUrlCallback = new TextHttpResponseHandler(){
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			
			LogFile.v("onFailure:"+throwable+" statusCode:"+statusCode);
			Toast.makeText(
					LivePlayActivity.this,
					"网络请求失败,请检查手机网络",
					Toast.LENGTH_SHORT).show();
			hideLoading();
			DialogTools.dismissProcessDialog();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			livePlayInfo = LivePlayHandler.GetLivePlayInfoForXml(responseString);
			
			// Playback needs a parsed result with a non-empty play URL, on a screen not yet
			// destroyed; anything else just hides the overlay.
			if(livePlayInfo != null && livePlayInfo.getPlayUrl() != null && livePlayInfo.getPlayUrl().length() > 0 && !destroyed)
			{
				// A viewer count of 35 shows as "35人在线".
				viewCount.setText(livePlayInfo.getViewerCount()+"人在线");
				
				try {
	    			// The LibVLC instance is shared, so these settings affect every user of it;
	    			// all setters run before restart so they are in place when the instance is
	    			// restarted.
	    			libvlc = LibVLC.getInstance();
	    			libvlc.setHardwareAcceleration(LibVLC.HW_ACCELERATION_FULL);
	    			libvlc.eventVideoPlayerActivityCreated(true);
	    			libvlc.setSubtitlesEncoding("");
	    			// LibVLC takes network caching in milliseconds, so half a second of stream is
	    			// buffered ahead.
	    			libvlc.setNetworkCaching(500);
	    			libvlc.setAout(LibVLC.AOUT_OPENSLES);
	    			libvlc.setTimeStretching(true);
	    			libvlc.setChroma("RV32");
	    			libvlc.setVerboseMode(true);
	    			LibVLC.restart(LivePlayActivity.this);
	    			// From here, player events reach mHandler until onDestroy removes it.
	    			EventHandler.getInstance().addHandler(mHandler);
	    			// A surface made before this answer was not attached by surfaceChanged.
	    			if (surfaceReady)
	    				libvlc.attachSurface(surfaceHolder.getSurface(), LivePlayActivity.this);
	    			surfaceHolder.setFormat(PixelFormat.RGBX_8888);
	    			surfaceHolder.setKeepScreenOn(true);
	    			MediaList list = libvlc.getMediaList();
	    			// Clearing first makes the new URL the only entry, so playIndex(0) plays it
	    			// and not an item left from an earlier request.
	    			list.clear();
	    			list.add(new Media(libvlc, LibVLC.PathToURI(livePlayInfo.getPlayUrl())), false);
	    			libvlc.playIndex(0);
    			} catch (LibVlcException e) {
    				// The exception is only printed, so the buffering overlay stays visible and
    				// nothing plays.
    				e.printStackTrace();
    			}
			}
			else
			{
				hideLoading();
			}

		}
	};
	
	private void showLoading()
	{
		liveplay_layoutprogress.setVisibility(View.VISIBLE);
		progressText.setText("正在缓冲中...");
		progressText.setVisibility(View.VISIBLE);
		layoutProgress.setVisibility(View.VISIBLE);
	}
	
	private void hideLoading()
	{
		liveplay_layoutprogress.setVisibility(View.GONE);
		progressText.setText("正在缓冲中...");
		progressText.setVisibility(View.GONE);
		layoutProgress.setVisibility(View.GONE);
	}

	
	
	/**
	 * MyHandler is static and reaches the activity only through a WeakReference, so registering it
	 * with the EventHandler singleton does not keep the activity strongly reachable.
	 */
	private Handler mHandler = new MyHandler(this);
	
	private static class MyHandler extends Handler {

		private WeakReference<LivePlayActivity> mOwner;

		public MyHandler(LivePlayActivity owner) {
			mOwner = new WeakReference<LivePlayActivity>(owner);
		}
		@Override
		public void handleMessage(Message msg) {
			LivePlayActivity player = mOwner.get();
			if(msg.what != VideoSizeChanged){
				Bundle b = msg.getData();
				// The state cases fall through on purpose; all but end-reached finish with the buffering log line
				switch (b.getInt("event")) {
				// Traced through the fall-through, a Playing event writes the Playing, Paused,
				// Stopped and Opening lines, then the buffering line after the switch.
				case EventHandler.MediaPlayerPlaying://播放开始
					LogFile.d(TAG,"MediaPlayerPlaying");
					// Message 2 to loadingHandler hides the overlay two seconds after playback starts.
					player.loadingHandler.sendEmptyMessageDelayed(2, 2000);
				case EventHandler.MediaPlayerPaused:
					LogFile.d(TAG,"MediaPlayerPaused");
				case EventHandler.MediaPlayerStopped:
					LogFile.d(TAG,"MediaPlayerStopped");
				case EventHandler.MediaPlayerOpening:
					LogFile.d(TAG,"MediaPlayerOpening");
					break;
				case EventHandler.MediaPlayerEncounteredError:
					LogFile.d(TAG,"MediaPlayerEncounteredError");
					player.hideLoading();
					Toast.makeText(player, "该直播无法播放。",
							Toast.LENGTH_SHORT).show();
					break;
				case EventHandler.MediaPlayerBuffering:
					break;
				case EventHandler.MediaPlayerEndReached:
					LogFile.d(TAG,"MediaPlayerEndReached");
					Toast.makeText(player, "该直播已经结束。",
							Toast.LENGTH_SHORT).show();
					player.finish();
					return;
				default:
					// Events not listed return without writing the buffering line.
					return;
				}
				LogFile.d(TAG,"MediaPlayerBuffering");
			}
		}
	};
	
	/**
	 * What 1 shows the overlay, 2 hides it, and any other value is ignored; in this class, only
	 * MyHandler's Playing case sends to it, always with 2.
	 */
	private Handler loadingHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showLoading();
				break;
			case 2:
				hideLoading();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Size reports from LibVLC are ignored, so the surface keeps the fixed 1024x768 buffer set in
	 * onCreate.
	 */
	@Override
	public void setSurfaceSize(int width, int height, int visible_width,int visible_height, int sar_num, int sar_den) {
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int arg1, int arg2,int arg3) {
        // Each size or format change re-attaches the surface, but only once a play URL has created
        // libvlc.
        if (libvlc != null)
            libvlc.attachSurface(surfaceholder.getSurface(), this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		surfaceReady = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		surfaceReady = false;
		try{
			// If no URL ever arrived, libvlc is still null, and the resulting exception is caught
			// here.
			libvlc.detachSurface();
		}catch(Exception e){e.printStackTrace();}
	}
	@Override
	protected void onResume(){
		super.onResume();
		// Each resume fetches the play URL again, and a successful answer rebuilds the list and
		// plays from index 0.
		GetLivePlayUrl();
	}
	@Override
	protected void onPause(){
		super.onPause();
	}
	@Override
	protected void onDestroy(){
		try{
		    	super.onDestroy();
		    	destroyed = true;
		    	// libvlc is null when no play URL was accepted, and then there is no player to
		    	// stop or handler to remove.
		    	if (libvlc != null) {
		    		libvlc.eventVideoPlayerActivityCreated(false);
		    		libvlc.clearBuffer();
		            libvlc.stop();
		            EventHandler.getInstance().removeHandler(mHandler);
		        }
	    }catch(Exception e){e.printStackTrace();}
	}
	
}
