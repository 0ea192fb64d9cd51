/*
 * Runs the live-broadcast screen. It opens a camera preview sized from the screen and the
 * configured width, and lets the user enter a title, share phone numbers and a public or private
 * flag. It then asks the live server for a channel and streams on it. Starting a stream attaches a
 * CameraPreview frame callback and starts an audio thread, the shared LiveUpload upload thread, a
 * one-second statistics task and a ten-second viewer-count poller. These paths share
 * recorderStatus, liveDetailInfoFlag, the channel id in mLiveInfo (0 means none yet) and the
 * static LiveUtil.camera_width and camera_height; stopping halts the workers, releases the camera,
 * tells the server and returns to the app's launch screen.
 */
package tv.drarazo.SXOnLine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

import tv.drarazo.SXOnLine.Entity.UserInfo;
import tv.drarazo.SXOnLine.Http.HttpException;
import tv.drarazo.SXOnLine.Lib.ConfigInfo;
import tv.drarazo.SXOnLine.Lib.DialogTools;
import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.Lib.MyTools;
import tv.drarazo.SXOnLine.NewPowerLive.AudioRecordRunnable;
import tv.drarazo.SXOnLine.NewPowerLive.CameraPreview;
import tv.drarazo.SXOnLine.NewPowerLive.Data.LiveInfo;
import tv.drarazo.SXOnLine.NewPowerLive.GenericTask;
import tv.drarazo.SXOnLine.NewPowerLive.LiveUpload;
import tv.drarazo.SXOnLine.NewPowerLive.TaskAdapter;
import tv.drarazo.SXOnLine.NewPowerLive.TaskListener;
import tv.drarazo.SXOnLine.NewPowerLive.TaskParams;
import tv.drarazo.SXOnLine.NewPowerLive.TaskResult;
import tv.drarazo.SXOnLine.Protocol.Bean.LiveCreateChannelBean;
import tv.drarazo.SXOnLine.Protocol.Bean.LiveLoginBean;
import tv.drarazo.SXOnLine.Protocol.IProtocolUIUpdate;
import tv.drarazo.SXOnLine.Protocol.Live;
import tv.drarazo.SXOnLine.Util.FunCom;
import tv.drarazo.SXOnLine.Util.LiveUtil;
import tv.drarazo.SXOnLine.Util.Xml.LiveViewerHandler;

/******************************************************************************
 功能类：直播控制类，进行直播创建,开启直播,关闭直播等等的功能  
 ******************************************************************************/
public class PowerLiveActivity extends Activity implements 
			SurfaceHolder.Callback {
	private static final String TAG = "SXOnLine.PowerLiveActivity";
	private Camera mCamera = null;
	private SurfaceView mSurfaceView = null;
	private SurfaceHolder mSurfaceHolder = null;
	ImageView iv_top_flashlight = null, 
			  iv_top_voice = null, 
			  iv_top_qiehuan = null, 
			  iv_top_close = null;																					
	ImageView img_signal = null;
	TextView tv_video_info=null, tv_vierwer_count = null;
	EditText etTitle = null; 	//直播间主题
	TextView tvMsg = null; 		//直播间时间
	EditText etPhone = null;	//直播分享电话号码
	ImageView ivPhoneIco = null;
	LinearLayout ll_topInput_phone = null;
	ImageView iv_topInput_lock = null;
	ImageView iv_playButton = null; 			//直播控制键
	ImageView iv_bottom_LeftIco = null;			//分享按钮
	TextView tv_bottom_LeftText = null;
	ImageView iv_bottom_RightIco = null;		//公开/私有切换按钮
	TextView tv_bottom_RightText = null;
	LinearLayout ll_surface= null;
    /**
     * Flipped by every setPlayButtonStyle call; true shows the red play button and runs the timer.
     */
    boolean mIsRecording = false;				//录制状态
    boolean mIsLight = false;
    boolean mIsVoiceForbidden=false;	//屏蔽声音
    boolean mIsBackCamera = true;		//相机是否后置
    private Context mContext;
    private UserInfo mUserInfo = null;
    /**
     * Session key for the channel calls made from startVideoRecording and doStopLive; when it is
     * empty at recording start, doLogin fetches one asynchronously.
     */
    private String sessionKey = null;
    /**
     * Sent as the channel's public flag by collectLiveInfo; the bottom-right toggle flips it by
     * reading its own label text.
     */
    private String mShareFlag = "1";			//分享状态：1-公开,0-私有
    private Chronometer mTimer = null;
    /**
     * A channel id of 0 means no channel exists yet; onPlayButtonClick, shareLiveTo and
     * startVideoRecording all branch on that.
     */
    LiveInfo mLiveInfo = new LiveInfo();		//直播相关信息
    /**
     * Only the value 1 keeps the viewer poller looping; closeLive sets 2, and setPlayButtonStyle
     * starts recording from either 0 or 2.
     */
    private int recorderStatus = 0;				//录制状态：0-未启动\1-启动录制\2-暂停
    private static long mDelta = 1;
    /**
     * Uptime in milliseconds taken each time startVideoRecording runs with an open camera.
     */
    private static long recordingStartTime = 0;
    /**
     * Static, so shared by every instance; getOptimalSize overwrites both before changeCamera
     * applies them as the preview size.
     */
    private static int preview_width = 640, preview_height = 480; 	//预览视频尺寸
    private LiveUpload mLiveUploadRunnable = null;
    private Thread mUploadThread = null;							//上传线程
    private boolean liveDetailInfoFlag = false;						//显示直播相关信息:包括速度信息
    int mCameraCurrentlyLocked;			//当前摄影机 
    int mDefaultCameraId;				//默认相机ID
    int mNumberOfCameras;				//相机数量
    private Camera.AutoFocusCallback autoFocusCallback;
    /**
     * Set by startLive; decides whether the close and back keys ask for confirmation or leave at
     * once.
     */
    boolean isLive = false;
    private String imsi;
    /**
     * Frame callback built in startLive; it is null before then, so changeCamera attaches no
     * callback and the stats task reports zero video rates.
     */
    private CameraPreview previewCallback = null;				//数据载入
    private AudioRecordRunnable mAudioRecordRunnable;			//录音
    private Thread mAudioThread;
    int mScreenWidth, mScreenHeight;
    //显示直播信息的进程
    ShowLiveDetailTask mShowLiveDetailTask = null;
    /**
     * Turns each statistics sample into the text under the preview and drives the signal icon.
     */
    private TaskListener mShowLiveDetailListener = new TaskAdapter() {
    	int count = 0;
    	// Delay-packet count from the previous sample, kept so the signal icon reflects the change
    	// between samples rather than the raw count.
    	int liveSignalDelayCount = 0;

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			TaskParams taskParams = (TaskParams) param;
			StringBuffer str = new StringBuffer();
			if (taskParams != null) {
				int flowSpeed, vfps, vkbps, akbps;
				long flow;
				// Starts at 0 so that a failed read of delayPackets still leaves a number for the
				// signal delta below.
				int delay = 0;
				try {
					//上传速度：KB/s
					str.append("上传:");
					flowSpeed = taskParams.getInt("speed");
					str.append(flowSpeed);
				} catch (HttpException e) {
					e.printStackTrace();
				}
				//流畅实时信号
				try {
					delay = taskParams.getInt("delayPackets");
					// A delay above 1 is shown after the speed; 0 or 1 shows only the unit. Speed
					// 120 with delay 3 reads 上传:120KB/s 延迟:3.
					if (delay > 1) {
						str.append("KB/s 延迟:");
						str.append(delay);
					} else {
						str.append("KB/s ");
					}
				} catch (HttpException e) {
					e.printStackTrace();
				}
				
				//如果为测试服务器，则显示更多信息
				if (!GlobalData.getConfig().isRelease()) {
					//流量
					str.append("流量:");
					try {
						flow = taskParams.getInt("flow");
						// Bytes are shown in KB, or in MB once above 1024 KB: 3,145,728 bytes
						// gives 3072 KB and is shown as 3.0MB, while 512,000 bytes shows 500.0KB.
						float k = flow / 1024.0f;
						if (k > 1024) {
							k = k / 1024.0f;
							str.append(k );
							str.append("MB ");
						}else {
							str.append(k);
							str.append("KB ");
						}
						
					} catch (HttpException e) {
						e.printStackTrace();
					}
					//帧/秒
					try {
						vfps = taskParams.getInt("vfps");
						str.append(vfps );
					} catch (HttpException e) {
						e.printStackTrace();
					}
					//音频码率：
					str.append( "帧/秒\n音频码率:");
					try {
						akbps = taskParams.getInt("akbps");
						str.append(akbps );
						str.append( "Kbps 视频码率:");
					} catch (HttpException e) {
						e.printStackTrace();
					}
					//视频码率	
					try {
						vkbps = taskParams.getInt("vkbps");
						str.append(vkbps);
					} catch (HttpException e) {
						e.printStackTrace();
					}
					str.append( "Kbps");
				}
				//显示实时信号
				int deltaDelay = delay-liveSignalDelayCount;
				liveSignalDelayCount = delay;
				LiveUtil.setSignal(deltaDelay, img_signal);
				
				count++;
				if (delay<50 && count==10) {
					if (mLiveInfo != null) {
						mLiveInfo.getChannelId();
					}
				}
			}
			//视频音频同步时显示
			if (CameraPreview.videoSynFlag || AudioRecordRunnable.audioSynFlag) {
				LogFile.d(TAG, str.toString());
				tv_video_info.setText(str.toString());
			}
		}

		@Override
		public String getName() {
			return "ShareLive";
		}
	};
	/**
	 * 创建直播相关的控件
	 */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogFile.d(TAG, "onCreate");
	    // Live-mode window settings are applied before the layout is inflated.
	    LiveUtil.initActivityMode(this);	//直播模式
	    // Any failure while binding views or reading the user is only logged, so the screen can
	    // appear with some listeners never set.
	    try {
			setContentView(R.layout.activity_power_live);
			mContext = this;
			mUserInfo = GlobalData.getUserInfo();
			sessionKey = mUserInfo.getSessionKey();
			mShareFlag = LiveUtil.getShareFlag(mUserInfo);
			initCtrl();					//初始化控件
			initMediaVolume();			//媒体音量
		} catch (Exception e) {
			LogFile.v(e);
		}
		
		// Debuggable builds get a one-button warning dialog; the screen keeps working afterwards.
		if (isApkDebugable()) {
			new AlertDialog.Builder(this)
			.setTitle("温馨提示")
			.setMessage("直播请设置debuggable: false!")
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
		}
	}
    
    //判断app是否是调试模式
    boolean isApkDebugable() {   
        try {   
            ApplicationInfo info = getApplicationInfo();   
            // FLAG_DEBUGGABLE mirrors the manifest's debuggable attribute.
            if ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                return true;
            }   
        } catch (Exception e) {
        	e.printStackTrace();
        }   
        return false;
    }
    
    //媒体音量
    void initMediaVolume() {
    	LogFile.d(TAG, "initMediaVolume...");
    	// Runs once from onCreate, putting the sound into the state that changeMediaVolume treats
    	// as not forbidden, matching mIsVoiceForbidden starting false.
    	FunCom.openMacro(mContext);
    }
    
    //更改媒体音量
    void changeMediaVolume() {
    	// The flag is flipped after acting. When sound was forbidden, openMacro runs and the flag
    	// becomes false; otherwise closeMacro runs and the flag becomes true.
    	if(mIsVoiceForbidden){
    		FunCom.openMacro(mContext);
    		iv_top_voice.setImageResource(R.drawable.live_voice_on);
    	}else{
    		FunCom.closeMacro(mContext);
    		iv_top_voice.setImageResource(R.drawable.live_voice_off);
    	}
    	mIsVoiceForbidden = !mIsVoiceForbidden;
    }
    
    @Override
	protected void onResume() {
    	Log.d(TAG, "onResume");
		super.onResume();
		// Reopens the camera every time the screen returns; changeCamera releases any open camera
		// first, so this and surfaceCreated can both run without holding two.
		initCameraOnly();
	}
    @Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		LogFile.d(TAG, "onPause.recordStatus:" + recorderStatus);
		//结束日志记录
		FunCom.closeLogFile(TAG, null);
		super.onPause();
	}
    @Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
	}
    @Override
	protected void onDestroy() {
		// Frees the camera when the screen ends without redirectTo or closeLive having released
		// it.
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release(); // release the camera for other applications
			mCamera = null;
		}
		FunCom.closeLogFile(TAG, "直播窗口关闭");
		super.onDestroy();
	}
    
    @Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		mSurfaceView.invalidate();
	}
    
	public void surfaceCreated(SurfaceHolder holder) {
		initCameraOnly();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		//停止直播不改变tcp连接状态
		if (recorderStatus == 1) {
			LogFile.d(TAG, "stopVideoRecording() 停止直播-继续tcp " + mLiveInfo.getChannelId());
		}
	}

	//显示或隐藏控件
	void displayCtrl(boolean isVisiable) {
		// Shown while streaming; showing also removes the public/private toggle listeners so the
		// share flag stays fixed for the stream, and hiding does not restore them.
		if (isVisiable) {
			img_signal.setVisibility(View.VISIBLE);
			mTimer.setVisibility(View.VISIBLE);
			tv_video_info.setVisibility(View.VISIBLE);
			iv_bottom_RightIco.setOnClickListener(null);
			tv_bottom_RightText.setOnClickListener(null);
		}else {
			img_signal.setVisibility(View.INVISIBLE);
			mTimer.setVisibility(View.INVISIBLE);
			tv_video_info.setVisibility(View.INVISIBLE);
		}
	}
    private void showToast(int resId) {
    	Toast.makeText(mContext, resId, Toast.LENGTH_LONG).show();
    }
    private void showToast(String msg) {
    	Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }
    
    // 初始化控件
	void initCtrl() {
		LogFile.d(TAG, "执行initCtrl.");
		tv_video_info = (TextView) findViewById(R.id.tv_video_info);
		tv_video_info.setText("");
		img_signal = (ImageView) findViewById(R.id.img_signal);
		tv_vierwer_count = (TextView) findViewById(R.id.tv_vierwer_count);
		// Made visible by showCtrlWhenLiving once a stream starts.
		tv_vierwer_count.setVisibility(View.GONE);
		/***************** 初始化顶部 *****************/
		etTitle = (EditText) findViewById(R.id.etTitle);
		tvMsg = (TextView) findViewById(R.id.tvMsg);
		// The time label shows when this screen was opened.
		tvMsg.setText(FunCom.getCurrentDatetime());
		etPhone = (EditText) findViewById(R.id.etPhone);
		ll_topInput_phone = (LinearLayout) findViewById(R.id.ll_topInput_phone);
		iv_topInput_lock = (ImageView) findViewById(R.id.iv_topInput_lock);
		iv_topInput_lock.setOnClickListener(clickListener);
		ivPhoneIco = (ImageView) findViewById(R.id.ivPhoneIco);
		ivPhoneIco.setOnClickListener(clickListener);
		ivPhoneIco.setEnabled(true);
		etTitle.setEnabled(true);
		etPhone.setEnabled(true);
		iv_top_flashlight = (ImageView) findViewById(R.id.iv_top_flashlight);
		iv_top_voice = (ImageView) findViewById(R.id.iv_top_voice);
		iv_top_qiehuan = (ImageView) findViewById(R.id.iv_top_qiehuan);
		iv_top_close = (ImageView) findViewById(R.id.iv_top_close);
		iv_top_flashlight.setOnClickListener(clickListener);
		iv_top_voice.setOnClickListener(clickListener);
		iv_top_qiehuan.setOnClickListener(clickListener);
		iv_top_close.setOnClickListener(clickListener);
		/***************** 初始化底部 *****************/
		iv_playButton = (ImageView) findViewById(R.id.iv_playButton);
		iv_bottom_LeftIco = (ImageView) findViewById(R.id.iv_bottom_LeftIco);
		tv_bottom_LeftText = (TextView) findViewById(R.id.tv_bottom_LeftText);
		tv_bottom_LeftText.setTextColor(Color.GRAY);
		iv_bottom_RightIco = (ImageView) findViewById(R.id.iv_bottom_RightIco);
		tv_bottom_RightText = (TextView) findViewById(R.id.tv_bottom_RightText);
		iv_playButton.setOnClickListener(clickListener);
		iv_bottom_LeftIco.setOnClickListener(clickListener);
		tv_bottom_LeftText.setOnClickListener(clickListener);
		iv_bottom_RightIco.setOnClickListener(clickListener);
		tv_bottom_RightText.setOnClickListener(clickListener);
		//在创建直播时底部图标的图片
		if (mUserInfo !=null && mUserInfo.getGroupOrder() == 2) {
			// Group order 2 shows the private label and drops both toggle listeners, so the user
			// can't switch to public; group order 1 shows public; any other value keeps the
			// layout's label.
			iv_bottom_RightIco.setImageResource(R.drawable.live_simi);
			tv_bottom_RightText.setText("私有");
			//仅允许私有
			iv_bottom_RightIco.setOnClickListener(null);
			tv_bottom_RightText.setOnClickListener(null);
		}else if (mUserInfo.getGroupOrder() == 1) {
			iv_bottom_RightIco.setImageResource(R.drawable.live_gongkai);
			tv_bottom_RightText.setText("公开");
		}
		
		ll_surface = (LinearLayout) findViewById(R.id.ll_surface);
		mSurfaceView = (SurfaceView) findViewById(R.id.surface_camera);
		initSurfaceHolder();
		mTimer = (Chronometer) findViewById(R.id.video_timer);
		//如果没有前置摄影头，则隐藏切换摄影头按钮
		if (!LiveUtil.checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT)) {
			iv_top_qiehuan.setVisibility(View.GONE);
		}
		//在开启直播之前隐藏直播信息
		displayCtrl(false);
	}

    void initSurfaceHolder() {
		LogFile.d(TAG, "initSurfaceHolder...");
		mSurfaceHolder = mSurfaceView.getHolder();
		// Registers this activity for surface events; changeCamera calls this method again on
		// every camera open.
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
    
	/**
	 * 取得默认摄影头
	 * @return
	 */
    private int getDefaultCameraId() {
    	// LiveUtil picks the id from mIsBackCamera, which the switch button flips before
    	// changeCamera calls this.
    	int cameraId = LiveUtil.getDefaultCameraId(mContext, mIsBackCamera);
    	Log.d(TAG, "getDefaultCameraId:"+cameraId);
		return cameraId;
	}
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Request codes match those passed out: 100 by openContact and 102 by shareMessage.
		switch (requestCode) {
		//从通讯录获取电话号码
		case 100:
			Log.d(TAG, "通讯录resultCode:" + resultCode);
			// A picked number is appended with a comma unless the field already contains it as a
			// substring.
			if (resultCode == RESULT_OK) {
				if (data == null) {
					LogFile.d(TAG, "通讯录data为空");
					break;
				}
				Uri uri = data.getData();
				LogFile.v(TAG + " setActivityResult");
				String number = FunCom.getContactPhone(mContext, uri);
				Log.d(TAG, "通讯录number:" + number);
				String phones = etPhone.getText().toString();
				// Field 111 and a picked 222 give 111,222; a picked 11 leaves the field unchanged,
				// because 111 already contains 11.
				if (!phones.contains(number)) {
					if (MyTools.isEmpty(phones)) {
						phones = number;
					} else {
						phones = phones + "," + number;
					}
				}
				etPhone.setText(phones);
			}else {
				Log.d(TAG, "通讯录-resultCode：" + resultCode);
			}
			break;
			// 调用系统分享
		case 102:
			Log.d(TAG, "分享resultCode:" + resultCode + ", mIsSharing = false;");
			// Clears the flag shareLiveTo set before opening the share sheet, whatever result code
			// came back.
			mIsSharing = false;
			try {
				Log.d(TAG, "调用系统分享-后...recorderStatus:" + recorderStatus);
			} catch (Exception e) {
				LogFile.d(TAG, "分享回调异常:"+e.getMessage());
			}
			break;
		default:
			Log.d(TAG, "onActivityResult返回resultCode：" + resultCode);
			break;
		}
	}

	// 登陆获取SessionKey
	private void doLogin() {
		// Runs only when no key is held; the key is stored from the LiveLoginBean when the login
		// call reports back.
		if (sessionKey == null || sessionKey.equals("")) {
			Live live = new Live(GlobalData.getConfig().getLiveUrl());
			live.login(imsi, new IProtocolUIUpdate() {
				@Override
				public void doProcess(long curSize, long allSize, Object rst) {}
				@Override
				public void doOver(Object rst) {
					LiveLoginBean lmBean = (LiveLoginBean) rst;
					sessionKey = lmBean.getSessionKey();
				}
			});
		}
	}
	// 启用秒表
	private void startTimer() {
		LogFile.d(TAG, "mTimer.start();");
		// A base of now makes the chronometer count from 00:00.
		mTimer.setBase(SystemClock.elapsedRealtime());
		mTimer.start();
	}
	// 停用秒表
	private void stopTimer() {
		LogFile.d(TAG, "mTimer.stop();");
		mTimer.stop();
		// Setting the base after stopping puts the displayed time back to zero.
		mTimer.setBase(SystemClock.elapsedRealtime());
	}
//--------------------------------------------- 单击事件进行回调:start --------------------------------------------------- 	
	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// One listener serves every control; the clicked view's id chooses the action.
			switch (v.getId()) {
			// 闪光灯
			case R.id.iv_top_flashlight:
				// The flag flips before use, so the first tap turns the light on.
				mIsLight = !mIsLight;
				if (mIsLight) {
					FunCom.setLightOn(mCamera);
					iv_top_flashlight.setImageResource(R.drawable.live_flash_on);
				} else {
					FunCom.setLightOff(mCamera);
					iv_top_flashlight.setImageResource(R.drawable.live_flash_off);
				}
				break;
			//直播声音开关(非录像声音)
			case R.id.iv_top_voice:
				changeMediaVolume();
				break;
			// 切换摄影机
			case R.id.iv_top_qiehuan:
				mIsBackCamera = !mIsBackCamera;
				if (mIsBackCamera) {
					// CameraPreview's static facing flag is updated before changeCamera reopens
					// the camera with the other facing.
					CameraPreview.isBackCamera = true;
					iv_top_qiehuan.setImageResource(R.drawable.live_qiehuan);
				}else {
					CameraPreview.isBackCamera = false;
					iv_top_qiehuan.setImageResource(R.drawable.live_qiehuan_hover);
				}
				changeCamera();
				break;
			// 关闭键
			case R.id.iv_top_close:
				//如果开启直播
				if (isLive) {
					// While streaming, closing goes through the confirmation dialog; otherwise the
					// screen is left at once.
					leaveLive();
				}else {
					redirectTo();
				}
				break;
			// 编辑直播信息
			case R.id.iv_topInput_lock:
				//显示或隐藏直播主题、电话输入
				if (iv_topInput_lock.getVisibility() == View.VISIBLE) {
					// The lock icon and the two inputs swap visibility: tapping the visible lock
					// shows title and phone and hides the lock.
					etTitle.setVisibility(View.VISIBLE);
					etPhone.setVisibility(View.VISIBLE);
					iv_topInput_lock.setVisibility(View.GONE);
				}else {
					etTitle.setVisibility(View.GONE);
					etPhone.setVisibility(View.GONE);
					iv_topInput_lock.setVisibility(View.VISIBLE);
				}
				break;
			// 手机联系号码
			case R.id.ivPhoneIco:
				// The pick returns as request 100 and is merged into the phone field in
				// onActivityResult.
				FunCom.openContact(mContext, 100); // 打开通讯录
				break;
			/*
			 * 底部左侧分享两个控件:分享link
			 * shareLiveTo()
			 */
			case R.id.iv_bottom_LeftIco:
			case R.id.tv_bottom_LeftText:
				LogFile.d(TAG, "调用系统分享-前...recorderStatus:" + recorderStatus);
				shareLiveTo();
				break;
			/*
			 * 底部右侧公开/私有切换
			 */
			case R.id.iv_bottom_RightIco:
			case R.id.tv_bottom_RightText:
				String txt = tv_bottom_RightText.getText().toString()
						.trim();
				//两种状态切换：公开和私有
				if (txt != null && txt.equals("公开")) {
					// State is read from the label text, so the label and mShareFlag must stay in
					// step: 公开 switches to private flag 0, any other text to public flag 1.
					mShareFlag = "0";
					tv_bottom_RightText.setText("私有");
					iv_bottom_RightIco.setImageResource(R.drawable.live_simi);
				} else {
					mShareFlag = "1";
					tv_bottom_RightText.setText("公开");
					iv_bottom_RightIco.setImageResource(R.drawable.live_gongkai);
				}
				break;
			/*
			 * 底部播放控制键：
			 * onPlayButtonClick()-直播暂停开启
			 */
			case R.id.iv_playButton:
				try {
					// Exceptions from the whole start/stop chain are logged so a failed tap does
					// not end the screen.
					onPlayButtonClick();
				} catch (Exception e) {
					LogFile.d(TAG, "直播异常：");
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/*
	 * 初始化视频：打开摄影头并重置录制状态
	 */
	void initVideo() {
		// Reopens the camera, then returns recording state and both sync flags to their start
		// values, which keeps the stats text hidden until the workers raise the flags again.
		LogFile.d(TAG, "initVideo-1");
		initCameraOnly();
        recorderStatus = 0;
        CameraPreview.videoSynFlag = false;
        AudioRecordRunnable.audioSynFlag = false;
	}
	//根据设置线程开启：直播实现
	public void startVideoRecording() {
		LogFile.d(TAG, "startVideoRecording() -1");
        // Without an open camera nothing happens and recorderStatus keeps its old value.
        if (mCamera != null) {
            LogFile.d(TAG, "startVideoRecording() -2");
            recordingStartTime = SystemClock.uptimeMillis();
            
            // The encoding size comes from LiveUtil, filled by getOptimalSize when the camera was
            // last opened.
            mLiveInfo.setWidth(LiveUtil.camera_width);
            mLiveInfo.setHeight(LiveUtil.camera_height);
            //启动录制动作
            recorderStatus = 1;
            //已启动录制
            LogFile.d(TAG, "当前频道ID:"+mLiveInfo.getChannelId());
            // A channel made by createChannel starts the stream at once; otherwise a session key
            // is needed, and doCreateChannel starts the stream when the server replies.
            if (mLiveInfo.getChannelId() != 0) {
            	LogFile.d(TAG, "进入startLive()...");
            	startLive();
			} else {
				if (sessionKey == null || sessionKey.equals("")) {
					doLogin();
				}else {
					mLiveInfo.setSessionKey(sessionKey);
					doCreateChannel();
				}
			}
        }
    }
	//开启直播时使用
	void startLive() {
		// recorderStatus is already 1 here, which the viewer poller started inside
		// showCtrlWhenLiving needs in order to loop.
		showCtrlWhenLiving();
		//开启直播标识
		isLive = true;
        try {
            Camera.Parameters p = mCamera.getParameters();      
            int w = LiveUtil.camera_width;
            int h = LiveUtil.camera_height;
            // The frame callback is built with the encoding size and this camera; closeLive later
            // stops it through Close.
            previewCallback = new CameraPreview(w, h, mCamera);	
            mCamera.setPreviewCallback(previewCallback);
            mCamera.setParameters(p);
            //启动音频
            mAudioRecordRunnable = new AudioRecordRunnable();
			// Daemon threads never keep the process alive; closeLive stops these workers through
			// LiveUpload.stop and the AudioRecordRunnable.running flag.
			mAudioThread = new Thread(mAudioRecordRunnable);
			mAudioThread.setDaemon(true);
			mAudioThread.start();
			//启用视频处理线程
			mLiveUploadRunnable=LiveUpload.getInstance();
			mLiveUploadRunnable.setLiveInfo(mLiveInfo);
			//启用传输线程
			mUploadThread = new Thread(mLiveUploadRunnable);
			mUploadThread.setDaemon(true);
			mUploadThread.start();
		} catch (Exception e) {
			FunCom.showToast("startLive错误:"+ e.getMessage());
			LogFile.v(e);
		}
        //启动时间显示
        startTimer();
        //显示直播相关信息
		doShowLiveDetail();
		LogFile.v(TAG, "mUploadThread start()");
		//发送创建信息
		showToast(R.string.live_create);
	}
	/**
	 * Tells the server the channel is over; only when it answers are closeLive's progress dialog
	 * dismissed and the screen left.
	 */
	private void doStopLive() {
		LogFile.v("SXOnLine.PowerLiveActivity.doStopLive();");
		Live live = new Live(GlobalData.getConfig().getLiveUrl());
		live.stopLive(mLiveInfo.getChannelId(), sessionKey, new IProtocolUIUpdate() {
			@Override
			public void doProcess(long curSize, long allSize, Object rst) {}
			@Override
			public void doOver(Object rst) {
				DialogTools.dismissProcessDialog();
				redirectTo();
			}
		});
	}
	// 显示直播的详细信息
	private void doShowLiveDetail() {
		LogFile.d(TAG, "doShowLiveDetail...");
		// A new stats task starts only when none is running; it loops while liveDetailInfoFlag is
		// true.
		if (mShowLiveDetailTask == null
				|| mShowLiveDetailTask.getStatus() != AsyncTask.Status.RUNNING) {
			mShowLiveDetailTask = new ShowLiveDetailTask();
			mShowLiveDetailTask.setListener(mShowLiveDetailListener);
			mShowLiveDetailTask.execute();
		}
	}
	// 创建频道号
	private void doCreateChannel() {
		// Used when recording starts with no channel: success stores the channel id, address and
		// port and starts the stream, failure leaves the screen.
		Live live = new Live(GlobalData.getConfig().getLiveUrl());
		live.createChannel(mLiveInfo, sessionKey, new IProtocolUIUpdate() {
			@Override
			public void doProcess(long curSize, long allSize, Object rst) {
			}
			@Override
			public void doOver(Object rst) {
				LiveCreateChannelBean lmBean = (LiveCreateChannelBean) rst;
				//创建频道号失败，不予启动直播程序
				if (!lmBean.isSuc()) {
					LogFile.v("创建频道号失败！");
					redirectTo();
				} else {
					int cId = lmBean.getChannelId();
					mLiveInfo.setChannelId(cId);
					mLiveInfo.setIpAddress(lmBean.getIpAddress());
					mLiveInfo.setPort(lmBean.getPort());
					LogFile.d(TAG, "申请的直播channelId:" + cId);
					//启动直播：显示被关闭控件
					startLive();
					
					LogFile.d(TAG, "-连接的直播channelId:" + cId);
				}
			}
		});
	}
	/*
	 * 启动录制按钮事件的处理：进行直播动作
	 */
	void onPlayButtonClick() {
		// The same button first creates a channel and, once one exists, ends the stream.
		if (mLiveInfo.getChannelId() == 0) {
			createChannel();
		} else {
			leaveLive();
		}
	}
	
	/*
	 * 收集直播所需要的信息：包括标题，联系电话，共享标志；
	 * 如果电话为正确信息则返回为真
	 */
	boolean collectLiveInfo() {
		// Nothing is written to mLiveInfo unless the phone field is non-empty and passes
		// FunCom.isAllMobileNo; the title may be empty.
		boolean result = false;
		String title = etTitle.getText().toString();
		String contact = etPhone.getText().toString();
		if (MyTools.isEmpty(contact)) {
			showToast("请输入分享手机号.");
		} else if (!FunCom.isAllMobileNo(contact)) {			
			showToast("请输入正确手机号.");
		} else {
			mLiveInfo.setPublicFlag(mShareFlag);
			mLiveInfo.setTitle(title);
			mLiveInfo.setContact(contact);
			result = true;
		}
		return result;
	}
	//创建直播任务频道号
	/*
	 * 首先部分数据载入，否则不予创建
	 * 可以启动直播
	 */
	void createChannel() {
		// Takes the key from GlobalData rather than the sessionKey field.
		String sessionKey = GlobalData.getUserInfo().getSessionKey();
		String liveUrl = GlobalData.getConfig().getLiveUrl();
		LogFile.d(TAG, "创建频道号liveUrl:" + liveUrl + ", 创建频道号sessionKey:"
				+ sessionKey);
		Live live = new Live(liveUrl);
		// 收集直播所需要的信息
		if (collectLiveInfo()) {
			// The progress dialog stays up until the server answers; all UI work below runs in
			// that callback.
			DialogTools.showProcessDialog(mContext);
			live.createChannel(mLiveInfo, sessionKey, new IProtocolUIUpdate() {
				@Override
				public void doProcess(long curSize, long allSize, Object rst) {
				}
				@Override
				public void doOver(Object rst) {
					DialogTools.dismissProcessDialog();
					LiveCreateChannelBean lmBean = (LiveCreateChannelBean) rst;
					//创建频道号失败，不予启动直播程序
					if (!lmBean.isSuc()) {
						LogFile.v("创建频道号失败！无法分享.");
					} else {
						int cId = lmBean.getChannelId();
						LogFile.d(TAG, etPhone.getText().toString().trim() + " 当前频道号：" + cId);
						// From here the channel id is non-zero, so the play button becomes the
						// stop button and sharing is enabled.
						mLiveInfo.setChannelId(cId);
						mLiveInfo.setIpAddress(lmBean.getIpAddress());
						mLiveInfo.setPort(lmBean.getPort());
						
						//频道号创建成功，则为分享图片回复图标前景色
						iv_bottom_LeftIco.setImageResource(R.drawable.live_fenxiang2_hover);
						tv_bottom_LeftText.setTextColor(Color.WHITE);
						// Locks the contact picker once the channel carries the numbers.
						ivPhoneIco.setEnabled(false);	//创建后不应该再改变电话号码!
						// Starts recording and flips the button to its red, timing look.
						setPlayButtonStyle();
					}
				}
			});
		}
	}
	
	/**
	 * 共享直播参数, 实现分享link
	 */
	//当前已经开始直播才显示
	void shareLiveTo() {
		// Before a channel exists the share controls are set back to their grey, inactive look.
		if (mLiveInfo.getChannelId() == 0) {
			//显示分享的正常情况
			iv_bottom_LeftIco.setImageResource(R.drawable.live_fenxiang2);
			tv_bottom_LeftText.setTextColor(Color.GRAY);
			ivPhoneIco.setEnabled(true);
			showToast("直播开启后才能分享！");
		} else {
			String shareUrl = GlobalData.getConfig().getLiveShareUrl();
			if (MyTools.isEmpty(shareUrl)) {
				showToast("未找到分享地址");
				return;
			}
			LogFile.d(TAG, "shareUrl:" + shareUrl);
			// Channel 42 gives the share address followed by ?c=42&a=no.
			String shareStr = shareUrl + "?c="+ mLiveInfo.getChannelId() + "&a=no";
			String shareMsg = "“" + GlobalData.getUserInfo().getUserName() + "”邀请您观看现场精彩直播，"
					+ shareStr;
			LogFile.d(TAG, "shareMsg:" + shareMsg);
			// Stays true until onActivityResult receives request 102.
			mIsSharing = true;
			LogFile.d(TAG, "shareLiveTo.mIsSharing:" + mIsSharing);
			ClipboardManager cManager=(ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
			cManager.setText(shareMsg);
			// The share sheet opens 2000 ms after the toast, posted to the main looper by the
			// Handler created below; its result returns as request 102.
			showToast("分享链接已复制");
			//等待2秒钟后再启动
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					FunCom.shareMessage(mContext, "我要直播", shareMsg, 102);
				}
			}, 2 * 1000);
		}
	}

	/*
	 * 设置播放按钮：处理控件图片的展示效果
	 * startVideoRecording();startTimer/stopTimer();红色,蓝色图片切换
	 */
	void setPlayButtonStyle() {
		LogFile.d(TAG, "setPlayButtonStyle.recorderStatus:" + recorderStatus);
		//未启动录制
		if (recorderStatus != 1) {
			// Recording starts only from states 0 or 2; in state 1 the call just toggles the
			// button look.
			if (recorderStatus == 2 || recorderStatus == 0) {
				//当前状态可以直播
				startVideoRecording();
			}
		}
		// mIsRecording flips on every call whether or not recording started above, so successive
		// calls alternate the red and blue looks.
		mIsRecording = !mIsRecording;
		if (mIsRecording) {
			iv_bottom_LeftIco.setImageResource(R.drawable.live_fenxiang2_hover);
			tv_bottom_LeftText.setTextColor(Color.WHITE);
			iv_playButton.setImageResource(R.drawable.live_play_red);
			startTimer(); 					// 启用秒表
		} else {
			iv_bottom_LeftIco.setImageResource(R.drawable.live_fenxiang2);
			tv_bottom_LeftText.setTextColor(Color.GRAY);
			iv_playButton.setImageResource(R.drawable.live_play_blue);
			stopTimer(); 					// 停用秒表
		}
	}

	// 当开始视频时
	void showCtrlWhenLiving() {
		// Enables the one-second stats loop before doShowLiveDetail starts it.
		liveDetailInfoFlag = true;
		displayCtrl(true);
		// 清空视讯信息描述
		tv_video_info.setText("");
		// 屏蔽输入功能
		etTitle.setEnabled(false);
		etPhone.setEnabled(false);
		// 隐藏直播编辑按钮
		etTitle.setVisibility(View.GONE);
		ll_topInput_phone.setVisibility(View.GONE);
		// 显示直播观看人数
		tv_vierwer_count.setVisibility(View.VISIBLE);
		// Starts the ten-second viewer poller, which loops only while recorderStatus is 1.
		showViewerCount();
	}

	// 当停止视频时
	void hideCtrlWhenLived() {
		// 开启输入功能
		etTitle.setEnabled(true);
		// Puts the inputs back for editing and hides the viewer count, the reverse of
		// showCtrlWhenLiving.
		etPhone.setEnabled(true);
		// 显示直播编辑按钮
		iv_topInput_lock.setVisibility(View.GONE);
		etTitle.setVisibility(View.VISIBLE);
		ll_topInput_phone.setVisibility(View.VISIBLE);
		// 隐藏直播信息
		tv_vierwer_count.setText("");
		tv_vierwer_count.setVisibility(View.GONE);
	}
	
	//是否正在分享
	private boolean mIsSharing = false;
	/*
	 * 页面跳转：回到应用启动页面并关闭当前窗口
	 */
	private void redirectTo() {
		if (mCamera != null) {
			Log.d(TAG, " --> Realease camera");
			// The frame callback is cleared before the preview stops, so no frame reaches it while
			// the camera is torn down.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release(); // release the camera for other applications
			mCamera = null;
		}
		try {
			// Relaunches the app's launch activity; CLEAR_TOP removes activities above it when it
			// is already in the stack, and finish then closes this one.
			Intent i = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} catch (Exception e) {
			LogFile.d(TAG, "跳转MainActivity异常." + e.getMessage());
			LogFile.v(e);
		}
		
		System.gc();
		finish();
	}
	
	/*
	 * 停止直播调用的接口：停止上传、录音和摄影头，结束直播并返回主页面
	 */
	private void closeLive() {
		// The dialog shown here is dismissed in doStopLive's server callback.
		DialogTools.showProcessDialog(mContext);
		// Ends the stats loop after its current one-second sleep.
		liveDetailInfoFlag = false;
		LiveUpload.getInstance().stop();
		AudioRecordRunnable.running = false;
		//停止摄影头
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release(); 	// release the camera for other applications
			mCamera = null;
			System.gc();
		}
		if (previewCallback != null) {
			previewCallback.Close();
			previewCallback = null;
			System.gc();
		}
		
		//关闭成功，可以开启录像功能
		recorderStatus = 2; 	//关闭状态显示为暂停：可以重新开启直播
		// recorderStatus became 2 just above; closeThreadViewer acts only when it is not 1, and
		// the poller loop exits on the same value, so the join below can return.
		stopTimer();
		//停止轮询观看人数
		closeThreadViewer();
		doStopLive();
	}
	// 提示是否退出录制：清空直播链接
	private void leaveLive() {
		//询问是否真的要退出!
		new AlertDialog.Builder(mContext).setTitle("提示:").setMessage("确定退出直播吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						//停止直播
						closeLive();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).show();
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: it asks before ending a stream, or leaves at once when none is
		// running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LogFile.d(TAG, "返回键");
			//如果开启直播
			if (isLive) {
				leaveLive();
			}else {
				redirectTo();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	private Thread mThreadViewer = null;
	//结束获取接口线程
	void closeThreadViewer() {
		try {
			// Acts only when not recording; join then returns once the poller wakes from its
			// interrupted sleep or finishes its current request, blocking the caller until then.
			if (recorderStatus != 1) {
				LogFile.d(TAG, "停止轮询mThreadViewer...");
				if (mThreadViewer != null && mThreadViewer.isAlive()) {
					//结束线程
					mThreadViewer.interrupt();
					mThreadViewer.join();
				}
				mThreadViewer = null;
				LogFile.d(TAG, "停止轮询mThreadViewer...成功");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// 定时获取直播观看人数
	void showViewerCount() {
		mThreadViewer = new Thread(new Runnable() {
			@Override
			public void run() {
				// Fetches the count every 10 seconds; an interrupt only cuts the sleep short,
				// after which the loop condition is checked again.
				while (recorderStatus == 1) {
					try {
						getViewerCount();
						Thread.sleep(10 * 1000);
					} catch (Exception e) {
						LogFile.d(TAG, "获取观看异常：" + e.getMessage());
						e.printStackTrace();
					}
				}
			}
		});
		// 创建后台线程
		mThreadViewer.setDaemon(true);
		mThreadViewer.start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so counts sent from the poller
	 * thread are applied to views there.
	 */
	private Handler mViewerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// what 1 shows the count, -1 shows obj as a toast, and any other value (0 after a
				// failed request) shows zero viewers.
				if (msg.what == 1) {
					String count = msg.obj.toString();
					if (count != null) {
						tv_vierwer_count.setText("观看:" + count + "人");
					}
				}else if(msg.what == -1) {
					showToast(msg.obj.toString());
				}
				else {
					tv_vierwer_count.setText("观看:" + "0" + "人");
				}
			} catch (Exception e) {
				LogFile.d(TAG, "设置观看人数异常：" + e.getMessage());
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};

	//http接口获取当前观看人数
	void getViewerCount() {
		// The timestamp serves both as the cache-busting parameter and as a tag linking the log
		// lines of one request.
		long rnd = System.currentTimeMillis();
		closeThreadViewer();
		
		String urlString = ConfigInfo.Link_LiveViewerCount;
		// 加上随机数，为防止出现缓存情况
		urlString += "?rnd=" + rnd;
		// The channel id is added only when one exists, giving for example ?rnd=<time>&cid=42.
		if (mLiveInfo != null && mLiveInfo.getChannelId() > 0) {
			urlString += "&cid=" + mLiveInfo.getChannelId();
		}
		LogFile.d(TAG, "获取观看人数" + rnd + ", " + urlString);
		// SyncHttpClient runs the request on the calling thread, here the poller, and calls the
		// handler there; results reach the UI only through mViewerHandler.
		SyncHttpClient client = new SyncHttpClient();
		RequestParams params = new RequestParams();
		client.get(urlString, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				LogFile.d(TAG, "获取观看人数成功："  + rnd
						+ ", content:" + content);
				LiveViewerHandler bean = new LiveViewerHandler();
				bean.resolveRst(content);
				// A reply that parses but is not successful sends no message, so the last count
				// stays on screen.
				if (bean.mSuc) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = bean.getViewerCount();
					mViewerHandler.sendMessage(msg);		
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String content, Throwable error) {
				LogFile.d(TAG, "获取观看人数失败："  + rnd
						+ ",content:" + content);
				Message msg = new Message();
				msg.what = 0;
				msg.obj = "";
				mViewerHandler.sendMessage(msg);	
			}
		});
	}
	
	/*
	 * 直播参数资讯:上传速度，延迟，流量，帧率，码率
	 */
	private class ShowLiveDetailTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// Samples every 1000 ms until closeLive clears liveDetailInfoFlag; an interrupt only
			// cuts one sleep short.
			while (liveDetailInfoFlag) {
				int speend = LiveUpload.getInstance().getCurrentSendSpeend();
				int delayPackets = LiveUpload.getInstance().getDelayPackets();
				long flow = LiveUpload.getInstance().getSendBytes();
				int vfps = 0 ;
				int vkbps = 0;
				int akbps = 0;
				// Before streaming, the frame callback and audio runnable are null, so those rates
				// go out as 0.
				if (previewCallback != null) {
					vfps = previewCallback.getFps();
					vkbps = previewCallback.getKbps();
				}
				if (mAudioRecordRunnable != null) {
					akbps = mAudioRecordRunnable.getKbps();
				}
				TaskParams parms = new TaskParams();
				parms.put("speed", speend);
				parms.put("delayPackets", delayPackets);
				parms.put("flow", flow);
				parms.put("vfps", vfps);
				parms.put("vkbps", vkbps);
				parms.put("akbps", akbps);
				// Each sample is published for the listener set in doShowLiveDetail.
				publishProgress(parms);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					LogFile.d(TAG, "_doInBackground,异常：" +e.getMessage());
					e.printStackTrace();
				}
			}
			return TaskResult.OK;
		}
	}
	
    /**
     * 更换摄影头
     */
	void changeCamera() {
		LogFile.d(TAG, "changeCamera...");
		if (mCamera != null) {
			// Any open camera is released first; Camera.open fails on a camera this process still
			// holds.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release(); // release the camera for other applications
			mCamera = null;
		}
		try {
			if (mCamera == null) {
				mCamera = Camera.open(getDefaultCameraId());
				mCamera.stopPreview();
			}
			//进入录像时，首先打开摄影头,设置预览尺寸
			initSurfaceHolder();
			// The preview target must be set before startPreview; the holder is fetched and
			// registered again first.
			mCamera.setPreviewDisplay(mSurfaceHolder);
			// Fills preview_width, preview_height and LiveUtil's encoding size, which the
			// parameters below and startVideoRecording use.
			getOptimalSize();
            Camera.Parameters p = mCamera.getParameters();
            p.setPreviewSize(preview_width, preview_height);
            int targetFps = GlobalData.getConfig().getVideoFps();
            p.getPreviewFormat();
            int prevFps = p.getPreviewFrameRate();
            LogFile.v(TAG, "getPreviewFrameRate：" + prevFps);
            int[] prevFpsRange = new int[2];
            p.getPreviewFpsRange(prevFpsRange);
            LogFile.v(TAG, "getPreviewFpsRange：" + prevFpsRange[0] + " - " + prevFpsRange[1]);
            String model = Build.MODEL;
            // Devices whose model string contains MT7 or P6-C00 get the single-value frame-rate
            // setter. All others get the narrowest FPS range the camera lists that holds the target.
            if (model.indexOf("MT7") >= 0 || model.indexOf("P6-C00") >= 0) {
            	//华为mate7
                p.setPreviewFrameRate(targetFps);
                LogFile.v(TAG, "华为mate7：setPreviewFrameRate" +targetFps);
			} else {
				// The FPS range API counts in thousandths of a frame per second, so a target of 15
				// takes 15000-15000 where listed, else e.g. 10000-30000. A range the camera does not
				// list makes setParameters fail; with none holding the target its own range stays.
				int fps=targetFps * 1000;
				int[] range = null;
				List<int[]> ranges = p.getSupportedPreviewFpsRange();
				for (int i = 0; ranges != null && i < ranges.size(); i++) {
					int[] r = ranges.get(i);
					// A narrower range replaces the current pick; equal widths keep the first one
					// listed.
					if (r[0] <= fps && fps <= r[1] && (range == null || r[1] - r[0] < range[1] - range[0]))
						range = r;
				}
				if (range != null)
					p.setPreviewFpsRange(range[0], range[1]);
                LogFile.v(TAG, "setPreviewFpsRange：" + (range == null ? "-" : range[0] + " - " + range[1]));
			}
            
            // Reattaches the current frame callback, which is null before streaming.
            mCamera.setPreviewCallback(previewCallback);
            mCamera.setParameters(p);
            // When the encoding size is taller than wide, the display is rotated 90 degrees.
            if (LiveUtil.camera_width < LiveUtil.camera_height) {
            	mCamera.setDisplayOrientation(90);
			}
            mCamera.startPreview();
        }catch(Exception e) {
        	LogFile.d(TAG, "设置相机异常"+e.getMessage());
        	e.printStackTrace();
        }
	}
	
    // 初始化摄影机
 	void initCameraOnly() {
		LogFile.d(TAG, "initCameraOnly...");
		// Both onResume and surfaceCreated reopen the camera through here.
		changeCamera();
	}
	
	/**
	 * Returns the size within ratioTolerance of targetRatio whose width is at or above wantedWidth
	 * by the least, or null when no size fits or that excess reaches widthTolerance.
	 */
	private Camera.Size getOptimalSize(List<Camera.Size> sizes, int wantedWidth, double targetRatio, double ratioTolerance, double widthTolerance) {
		Camera.Size optimalSize = null;
	    double minDiff = Double.MAX_VALUE;
	    for (Camera.Size size : sizes) {
	        double ratio = (double) size.width / size.height;
	        if (Math.abs(ratio - targetRatio) > ratioTolerance
	        			) 
	        	continue;
	        // Strict less-than means that among sizes with equal excess the earlier one is kept.
	        if (size.width >= wantedWidth && size.width - wantedWidth < minDiff) {
	            optimalSize = size;
	            minDiff = size.width - wantedWidth;
	            LogFile.v(TAG, "ratioTolerance=" + ratioTolerance +" widthTolerance=" + widthTolerance +" optimalSize：" + optimalSize.width + "x" + optimalSize.height+" targetWidth=" + wantedWidth + " minDiff=" + minDiff + " ratio=" + ratio + " targetRatio=" + targetRatio);
	        }
	    }
	    // With no candidate minDiff is still Double.MAX_VALUE, so this also yields null; a best
	    // width of 960 for 640 with tolerance 200 fails on its 320 excess.
	    if (minDiff >= widthTolerance) {
	    	//未找到合适尺寸
	    	optimalSize = null;
	    }
	    return optimalSize;
	}
	//根据屏幕比率选取预览尺寸，并计算编码尺寸
	private void getOptimalSize() {
		List<Camera.Size> sizes = mCamera.getParameters().getSupportedPreviewSizes();
		if (sizes != null) {
			WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			// Screen size is normalised to landscape so the target ratio is long side over short
			// side: 1080x1920 gives 1920x1080 and 1.778.
			int w = wm.getDefaultDisplay().getWidth();
			int h = wm.getDefaultDisplay().getHeight();
			
			//根据屏幕大小使用相应的比率
			if (w > h) {
				preview_width = w;
				preview_height = h;
			} else {
				preview_width = h;
				preview_height = w;
			}
			double targetRatio = (double)preview_width / (double)preview_height; //计算默认短宽比率 
			LogFile.v(TAG, "屏幕：preview_width=" + preview_width + " preview_height=" + preview_height + " targetRatio="+targetRatio);
			// Configured video width that the chosen preview width must reach.
			int wantedWidth = GlobalData.getConfig().getVideoWidth();
		    // Three passes loosen the ratio (0.03, then 0.13) and then both limits (1.0 and 1000).
		    // For 640 at 1.778 with sizes 1280x720, 960x540 and 640x480, the first two find
		    // 960x540 but its 320 excess fails 200, so the third takes 640x480.
		    Camera.Size optimalSize = getOptimalSize(sizes, wantedWidth, targetRatio, 0.03, 200);
		    if (optimalSize == null) {
		    	//逐步放宽比率及宽度的允许范围
		    	optimalSize = getOptimalSize(sizes, wantedWidth, targetRatio, 0.13, 200);
		    	if (optimalSize == null) {
		    		optimalSize = getOptimalSize(sizes, wantedWidth, targetRatio, 1.0, 1000);
				}
			}
			// With no match at all, the preview keeps the screen size.
			if (optimalSize != null) {
				preview_width = optimalSize.width;
				preview_height = optimalSize.height;
			}
			double ratio = (double)preview_width / (double)preview_height; //计算默认短宽比率 
			LogFile.v(TAG, "选取：preview_width=" + preview_width + " preview_height=" + preview_height + " previewRatio="+ratio);
			
			//如果两个比率相近，说明不需要修改，不变形
			if (Math.abs(ratio - targetRatio) <=  0.13) {
				// Ratios close enough: the encoding size equals the preview size, swapped to
				// portrait when the screen is taller than wide.
				if (w > h) {
					LiveUtil.camera_width = preview_width;
		        	LiveUtil.camera_height = preview_height;
				} else {
		        	LiveUtil.camera_width = preview_height;
		        	LiveUtil.camera_height = preview_width;
				}
			} else {
				//比率不同，获取一个相近的尺寸，然后按预览比率计算编码尺寸
				optimalSize = getOptimalSize(sizes, wantedWidth, targetRatio, 0.13, 1000);
				// Continuing the example, 640x480 is 0.445 off 1.778, so this pass picks 960x540;
				// h2 = 540*640/960 = 360, giving 640x360 in landscape or 360x640 in portrait.
				if (optimalSize != null) {
					preview_width = optimalSize.width;
					preview_height = optimalSize.height;
				}
				ratio = (double)preview_width / (double)preview_height; //计算默认短宽比率 
				LogFile.v(TAG, "重新选取：preview_width=" + preview_width + " preview_height=" + preview_height + " previewRatio="+ratio);
				
				//计算高度
				int h2 = preview_height * wantedWidth / preview_width;
				// h2 keeps the preview's aspect at the configured width, using integer division.
				if (w > h ) {
					LiveUtil.camera_width = wantedWidth;
			    	LiveUtil.camera_height = h2;
				} else {
			    	LiveUtil.camera_width = h2;
			    	LiveUtil.camera_height = wantedWidth;
				}
			}
			LogFile.v(TAG, "编码参数：LiveUtil.camera_width=" + LiveUtil.camera_width + " LiveUtil.camera_height=" + LiveUtil.camera_height);
			
		}
	}
}
