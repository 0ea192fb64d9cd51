/*
 * Lets a logged-in user publish photos, a video or text. Without a session it sends the user to
 * LoginActivity first; otherwise it builds the form, loads category and promotion choices from the
 * server and opens a mode-selection panel. Picking a mode sets mPlayType and the title, clears the
 * form and opens the camera, the gallery or nothing. Each returned item comes back through
 * onActivityResult, is resolved to a File, shown as a thumbnail in llAdd and appended to
 * uploadFiles. Saving either posts the text directly or queues a TransferListEntry on the global
 * upload manager, and both success paths relaunch the app's launch activity.
 */
package tv.drarazo.SXOnLine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

import tv.drarazo.SXOnLine.Entity.PromotionInfo;
import tv.drarazo.SXOnLine.Entity.SndType;
import tv.drarazo.SXOnLine.Entity.UserInfo;
import tv.drarazo.SXOnLine.Lib.ConfigInfo;
import tv.drarazo.SXOnLine.Lib.DialogTools;
import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.SXOnLine.Lib.LoadImageOptions;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.Lib.MyTools;
import tv.drarazo.SXOnLine.UI.GridViewRadio;
import tv.drarazo.SXOnLine.Upload.TransferListEntry;
import tv.drarazo.SXOnLine.Util.AsyncHttpHelper;
import tv.drarazo.SXOnLine.Util.FileHelper;
import tv.drarazo.SXOnLine.Util.FunCom;
import tv.drarazo.SXOnLine.Util.InvolvePageUtil;
import tv.drarazo.SXOnLine.Util.Xml.BaseBean;
import tv.drarazo.SXOnLine.Util.Xml.PromotionBean;
import tv.drarazo.SXOnLine.Util.Xml.SndTypeBean;

public class TabPlayActivity extends Activity {
	private final String TAG = "TabPlayNewActivity";
	
	/**
	 * The mode codes double as request codes for startActivityForResult, so onActivityResult can
	 * tell which picker returned. Capture uses 0 and 1, the libraries use 10 and 11, and text mode
	 * (2) never starts an activity.
	 */
	public static final int PLAY_TYPE_PHOTO_CAPTURE = 0;
	public static final int PLAY_TYPE_VIDEO_CAPTURE = 1;
	public static final int PLAY_TYPE_TEXT = 2;
	public static final int PLAY_TYPE_PHOTO_LIBRARY = 10;
	public static final int PLAY_TYPE_VIDEO_LIBRARY = 11;
	/**
	 * -1 means no mode has been picked yet. The close button uses this to choose between hiding
	 * the panel and leaving the screen.
	 */
	private int mPlayType = -1;
	//var declarations
	Context mContext;
	/**
	 * Holds one item between opening a picker and handling its result. It is set to the target
	 * file for captures, resolved again by getResultFile, then moved into uploadFiles and cleared
	 * by setLocalImage.
	 */
	private File mFile = null;
	private Uri mUri = null;

	/**
	 * Files are kept in the same order as their thumbnails in llAdd. onAttachDelClick removes
	 * entries by the thumbnail's child index, so the two must stay aligned.
	 */
	private ArrayList<File> uploadFiles = new ArrayList<File>();
	/**
	 * 15 * 1024 * 1024 evaluates to 15,728,640.
	 */
	final int FILE_MAX_LENGTH = 15 * 1024 * 1024;
	//外部调用
	final static int REQUEST_PLAY_LOGIN = 300;
			
	UserInfo mUserInfo = null;
	final boolean mIsDebug = true;
	
	TextView tvTitle = null;
	Button btnCancel = null,btnSave = null;
	TextView tvTipBox = null;
	LinearLayout llAdd = null,ll_SelectTag = null;
	EditText edtTitle = null,edtDesc = null;	
	ImageView btnAddPic = null;
	LinearLayout ll_itemType = null,ll_Promotion = null;
	GridViewRadio gvrItemType = null,gvrPromotion = null;
	/**
	 * Flipped by each tap on ll_SelectTag; true means the category and promotion panels are
	 * showing.
	 */
	boolean mIsTagVisiable = true;//标签面板是否显示
	
	/**
	 * Both are read from the radio grids just before upload and sent as SndLvl_Id and Special_Id.
	 * Either can stay null when its grid was never built.
	 */
	String WP_SPECIAL_ID = null,WP_TYPE_INDEX = null;
	
	TextView dg_tvPicCapture,dg_tvPicLibrary,dg_tvVodCapture,dg_tvVodLibrary,dg_tvWriteWords;
	ImageView dg_ibtnClose = null;
	LinearLayout ll_tabplay_dialog_cover = null,ll_tabplay_dialog = null;
	ImageLoader imageLoader = ImageLoader.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because requesting a window feature after content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);     //去掉标题栏
		if(mIsDebug) Log.i(TAG, "onCreate...");

		setContentView(R.layout.activity_tab_play_new);

		// Assigned before checkLogin, because that method builds its login Intent from mContext.
		mContext = this;

		// Without a session the views are not initialised here. initActivity runs later from
		// onActivityResult once login returns LOGIN_SUC.
		if(checkLogin()){//已登录
			initActivity();
		}

	}
	/**
	 * 检查登录
	 */
	boolean checkLogin(){
		Boolean result = true;
		
		mUserInfo = GlobalData.getUserInfo();
		if(mUserInfo == null || mUserInfo.getSessionKey().equals("")){
			FunCom.showToast("请先登录");
			result = false;
			Intent intent = new Intent(mContext, LoginActivity.class);
			startActivityForResult(intent, REQUEST_PLAY_LOGIN);
		}
		return result;
	}
	//初始化活动
	void initActivity(){
		initCtrl();
		setTabTitle("");
		this.showMyAttachAddLayout(false);
		btnSave.setText("发送");
		
		initData();//内部加载列表数据
		showMyDialog(true);//显示初始对话框
	}

	@Override
	protected void onResume() {
		if(mIsDebug) Log.i(TAG, "onResume...");
		super.onResume();
	}

	@Override
	protected void onPause() {
		if(mIsDebug) Log.i(TAG, "onPause...");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if(mIsDebug) Log.i(TAG, "onDestroy...");
		super.onDestroy();
	}

	void setTabTitle(String tabType){
		tvTitle.setText(tabType);
	}
	//GET
	String getTabTitle(){
		return tvTitle.getText().toString().trim();
	}
	//清空所有数据
	void resetCtrlEmpty(){
		edtTitle.setText("");
		edtDesc.setText("");
		uploadFiles.clear();
	}
	/**
	 * 初始化控件
	 */
	void initCtrl(){
		tvTitle = (TextView) findViewById(R.id.txt_title);
		btnCancel = (Button) findViewById(R.id.btn_title_cancel);
		btnSave = (Button) findViewById(R.id.btn_title_save);
		tvTipBox = (TextView) findViewById(R.id.tvTipBox);
		llAdd = (LinearLayout) findViewById(R.id.ll_add);
		ll_SelectTag = (LinearLayout) findViewById(R.id.ll_SelectTag);

		edtTitle = (EditText) findViewById(R.id.edtTitle);
		edtDesc = (EditText) findViewById(R.id.edtDesc);
		btnAddPic = (ImageView) findViewById(R.id.ibAddPic);
		
		ll_itemType = (LinearLayout)findViewById(R.id.ll_itemType);
		ll_Promotion = (LinearLayout)findViewById(R.id.ll_Promotion);
		
		ll_tabplay_dialog_cover = (LinearLayout) findViewById(R.id.ll_tabplay_dialog_cover);
		ll_tabplay_dialog = (LinearLayout) findViewById(R.id.ll_tabplay_dialog);
		
		// One shared listener handles every button and dispatches on the view id.
		btnCancel.setOnClickListener(clickListener);
		btnSave.setOnClickListener(clickListener);
		ll_SelectTag.setOnClickListener(clickListener);
		btnAddPic.setOnClickListener(clickListener);


		// The selection-panel views belong to the same content view, so they are looked up through
		// the window after setContentView.
		initCtrlDialog(getWindow());
		//取消透明背景的点击动作，不然点击透明背景执行侦听器的动作，包括返回键
		//设置对话框在外部无法点击 
		ll_tabplay_dialog_cover.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}
	/**
	 * 加载数据
	 */
	void initData(){
		//二级标签
		bindTagType();
		//标签-活动
		bindTagPromotion();
	}
	
	void initCtrlDialog(Window win){
		dg_ibtnClose = (ImageView) win.findViewById(R.id.ibtnClose);
		dg_tvPicCapture = (TextView) win.findViewById(R.id.tvPicCapture);
		dg_tvPicLibrary = (TextView) win.findViewById(R.id.tvPicLibrary);
		dg_tvVodCapture = (TextView) win.findViewById(R.id.tvVodCapture);
		dg_tvVodLibrary = (TextView) win.findViewById(R.id.tvVodLibrary);
		dg_tvWriteWords = (TextView) win.findViewById(R.id.tvWriteWords);

		dg_ibtnClose.setOnClickListener(clickListener);
		dg_tvPicCapture.setOnClickListener(clickListener);
		dg_tvPicLibrary.setOnClickListener(clickListener);
		dg_tvVodCapture.setOnClickListener(clickListener);
		dg_tvVodLibrary.setOnClickListener(clickListener);
		dg_tvWriteWords.setOnClickListener(clickListener);
	}
	//显示与隐藏添加图片或录制视频按钮
	void showMyAttachAddLayout(boolean isVisiable){
		if(isVisiable){
			llAdd.setVisibility(View.VISIBLE);
		}
		else{
			llAdd.setVisibility(View.GONE);
		}
	}
	/**
	 * Showing the cover also installs the slide-in layout animation, which plays on the cover's
	 * children at its next layout. Hiding only removes the cover.
	 */
	void showMyDialog(boolean isVisiable){
		if(isVisiable){
			ll_tabplay_dialog_cover.setVisibility(View.VISIBLE);
			setAnimateLayout(ll_tabplay_dialog_cover);
		}
		else{
			ll_tabplay_dialog_cover.setVisibility(View.GONE);
		}
	}
	//加载服务器后绑定二级类型
	void bindTagType_Result(ArrayList<SndType> alSndType){
		HashMap<String, String> hashMap = new HashMap<String, String>();

		int len = alSndType.size();
		for(int i=0;i<len;i++){
			SndType info = alSndType.get(i);
			String key = info.getId();
			String text = info.getName();
			hashMap.put(key, text);
		}

		gvrItemType = new GridViewRadio(mContext);
		gvrItemType.initCtrl(hashMap);
		gvrItemType.setNumColumns(3);
		ll_itemType.addView(gvrItemType);

		//获取已经选择的数据
		String selectedTypeId = gvrItemType.getSelectedValue();
		String selectedTypeName = gvrItemType.getSelectedText();
		LogFile.d(TAG,"----" + selectedTypeId + ", " + selectedTypeName);
	}
	/**
	 * 二级分类
	 */
	void bindTagType(){
		String url = ConfigInfo.Link_SndType;
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = null;
		LogFile.d(TAG,"获取二级分类：" + url);
		DialogTools.showProcessDialog(mContext);
		client.post(url,params, new TextHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				DialogTools.dismissProcessDialog();
				LogFile.v(TAG,"获取二级类型失败:" + responseString);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,String responseString) {
				// A parse or binding exception is only printed. If it happens before binding,
				// ll_itemType stays empty and gvrItemType null, and upload then skips the category
				// check.
				try {
					DialogTools.dismissProcessDialog();
					
					LogFile.d(TAG,responseString);
					SndTypeBean rstBean = new SndTypeBean();
					rstBean.resolveRst(responseString);
					
					if(rstBean.isSuc()){
						ArrayList<SndType> alSndType = rstBean.getTypeList();
						for (SndType info : alSndType) {
							LogFile.d(TAG,info.getName());
						}
						
						bindTagType_Result(alSndType);
					}
					else{
						LogFile.v(TAG,"获取二级类型失败。"+rstBean.getDesc());
						FunCom.showToast("加载分类失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Works like the category binding but uses two columns. An empty list still adds an empty
	 * grid, so gvrPromotion becomes non-null. The promotion is never checked in upload; its
	 * selection is sent as reported.
	 */
	void bindTagPromotion_Result(ArrayList<PromotionInfo> alist){
		HashMap<String, String> hashMap = new HashMap<String, String>();
		int len = alist.size();
		if(len > 0 ){
			for (int i = 0; i < len; i++) {
				PromotionInfo info = alist.get(i);
				hashMap.put(info.getId() + "", info.getName());
			}
		}
		gvrPromotion = new GridViewRadio(mContext);
		gvrPromotion.initCtrl(hashMap);
		gvrPromotion.setNumColumns(2);
		ll_Promotion.addView(gvrPromotion);
		//获取已经选择的数据
		String selectedTypeId = gvrPromotion.getSelectedValue();
		String selectedTypeName = gvrPromotion.getSelectedText();
		LogFile.d(TAG,"----" + selectedTypeId + ", " + selectedTypeName);
	}

	/**
	 * Fired alongside bindTagType from initData. The two requests run independently, and each
	 * shows and dismisses the progress dialog.
	 */
	void bindTagPromotion(){
		String url = ConfigInfo.Link_Promotion;//活动/专题列表页
		LogFile.d(TAG,url);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = null;
		DialogTools.showProcessDialog(mContext);
		client.post(url,params, new TextHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				LogFile.v(TAG, statusCode + " -获取活动失败："+responseString);
				DialogTools.dismissProcessDialog();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,String responseString) {
				try {
					DialogTools.dismissProcessDialog();
					
					LogFile.d(TAG,responseString);
					PromotionBean rstBean = new PromotionBean();
					rstBean.resolveRst(responseString);

					if(rstBean.isSuc()){
						ArrayList<PromotionInfo> alist = rstBean.getPromotions();
						for (PromotionInfo pi : alist) {
							LogFile.d(TAG,pi.getName()+", id:"+pi.getId());
						}
						bindTagPromotion_Result(alist);
					}
					else{
						LogFile.v(TAG,"解析活动xml失败："+rstBean.getDesc());
						FunCom.showToast("加载活动失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 打开照相
	 */
	void openImageCapture(){
		FunCom.showToast("温馨提示：请采用横屏拍摄，以保证最佳图片效果");
		try {
			String date = FunCom.getUniqueDateString();
			// The name is upload_ plus a date-based unique string with a .jpg suffix. rotateImage
			// relies on that suffix to build the backup name.
			mFile = new File(FileHelper.getBasePath(), "upload_"+ date + ".jpg");
			mUri = Uri.fromFile(mFile);
			Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
			startActivityForResult(intent, PLAY_TYPE_PHOTO_CAPTURE);
		} catch (Exception e) {
			LogFile.v(e.getMessage());
		}
	}
	/**
	 * 打开相册
	 */
	void openImageLibrary(){
		// No file is prepared here. The chosen image's content Uri arrives with the result, and
		// getResultFile maps it to a path.
		Intent photo = new Intent(Intent.ACTION_PICK);//从相册里面读
		photo.setType("image/*");
		startActivityForResult(photo, PLAY_TYPE_PHOTO_LIBRARY);
	}
	/**
	 * 打开录视频
	 */
	void openVideoCapture(){
		FunCom.showToast("温馨提示：请采用横屏拍摄，以保证视频质量");
		try {
			String videoName = FunCom.getUniqueDateString();
			mFile = new File(FileHelper.getBasePath(), "upload"+videoName + ".mp4");
			mUri = Uri.fromFile(mFile);
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			// EXTRA_DURATION_LIMIT is in seconds, so 300 caps a clip at five minutes.
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY , 1 );//录制的质量，0为低质量，适合在彩信中发送，1为高质量
			intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT , 300);//限制时常
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
			intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE); 
			startActivityForResult(intent, PLAY_TYPE_VIDEO_CAPTURE);
		} catch (Exception e) {
			LogFile.v(e.getMessage());
		}
	}
	/**
	 * 打开视频库
	 */
	void openVideoLibrary(){
		Intent innerIntent = new Intent(Intent.ACTION_PICK);
		innerIntent.setType("video/*");
		// Wrapping the pick in a chooser lets the user pick which app supplies the video; the null
		// title keeps the system default.
		Intent wrapperIntent = Intent.createChooser(innerIntent, null);
		startActivityForResult(wrapperIntent, PLAY_TYPE_VIDEO_LIBRARY);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(mIsDebug) LogFile.v(TAG, "onActivityResult... requestCode:"+requestCode+",resultCode:"+resultCode);
		// A login result of LOGIN_SUC re-checks the session and builds the UI that onCreate skipped. Code
		// 300 matches none of the branches below and falls through to super.
		if((requestCode == REQUEST_PLAY_LOGIN) && (resultCode == LoginActivity.LOGIN_SUC)){//发送登录操作
			try {
				// If login returned without a usable session, checkLogin opens the login screen
				// again and the UI stays unbuilt.
				if(!checkLogin()){
					return;
				}
				initActivity();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		try {
			// A capture that wrote to EXTRA_OUTPUT often returns no data Uri (or no intent at all),
			// leaving mUri as the file Uri set when the camera was opened. A picker returns the
			// chosen item's Uri here, which replaces it.
			if(data != null && data.getData() != null){
				mUri = data.getData();
			}
			// Each branch returns before super. On cancel it only shows the add button again and
			// leaves mFile and mUri as they were.
			if(requestCode == PLAY_TYPE_PHOTO_CAPTURE){//拍照
				if(resultCode == RESULT_OK){
					getResultFile();
					if(mFile == null){
						FunCom.showToast("拍照失败.");
						return;
					}

					//旋转图片 
					rotateImage();
					setLocalImage(mFile.getAbsolutePath());
				}
				else{
					this.btnAddPic.setVisibility(View.VISIBLE);
				}
				return;
			}
			else if(requestCode == PLAY_TYPE_PHOTO_LIBRARY){//从相册获取照片
				if(resultCode == RESULT_OK){
					getResultFile();
					if(mFile == null){
						FunCom.showToast("加载图片失败.");
						return;
					}
					setLocalImage(mFile.getAbsolutePath());
				}
				else{
					this.btnAddPic.setVisibility(View.VISIBLE);
				}
				return;
			}
			else if(requestCode == PLAY_TYPE_VIDEO_CAPTURE){//录制视频点击事件相应
				if(resultCode == RESULT_OK){
					getResultFile();
					if(mFile == null){
						FunCom.showToast("录制视频失败.");
						return;
					}
					// For videos the thumbnail is loaded from the video file's own path, and
					// setLocalImage then caps the list at one file.
					setLocalImage(mFile.getAbsolutePath());
				}
				else{
					this.btnAddPic.setVisibility(View.VISIBLE);
				}
				return;
			}
			else if(requestCode == PLAY_TYPE_VIDEO_LIBRARY){//从视频库获取视频
				if(resultCode == RESULT_OK){
					getResultFile();
					if(mFile == null){
						FunCom.showToast("加载视频失败.");
						return;
					}
					setLocalImage(mFile.getAbsolutePath());
				}
				else{
					this.btnAddPic.setVisibility(View.VISIBLE);
				}
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	//重启当前应用
	void redirectHome(){
		// Relaunches the package's launch activity. FLAG_ACTIVITY_CLEAR_TOP finishes the
		// activities above it when it is already in the task, which closes this screen if that
		// activity is below it.
		Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName() );  
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
	//selection change
	void showPicOrVideoDialog(){
		// The source list is chosen from the title text set by the mode buttons, so these strings
		// must match those exactly. Text mode shows no dialog. Index 0 opens capture and index 1
		// the library. mPlayType is left unchanged, which is enough because the file limits only
		// tell photo from video.
		if("发布照片".equals(this.getTabTitle())){//Pic
			final String[] items = new String[] {
					"拍照",   
					"从相册选择" };  

				// 建立Builder
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("请选择").setItems(items, new DialogInterface.OnClickListener() {  
				    @Override  
				    public void onClick(DialogInterface dialog, int which) {   
				    	//分支，如果选了某个则执行某个动作，这个which是下标，从0开始  
				        if(which == 0){
				        	openImageCapture();
				        }
				        else if(which == 1){
				        	openImageLibrary();
				        }
				    }  
				});  
				builder.show(); 
		}
		else if("发布视频".equals(this.getTabTitle())){//Video
			final String[] items = new String[] {
					"拍视频",   
					"从视频库选择" };  

				// 建立Builder
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("请选择").setItems(items, new DialogInterface.OnClickListener() {  
				    @Override  
				    public void onClick(DialogInterface dialog, int which) {   
				    	//分支，如果选了某个则执行某个动作，这个which是下标，从0开始  
				        if(which == 0){
				        	openVideoCapture();
				        }
				        else if(which == 1){
				        	openVideoLibrary();
				        }
				    }  
				});  
				builder.show(); 
		}
		else if("写文字".equals(this.getTabTitle())){//Write Text
			
		}
	}
	
	/**
	 * Resolves mUri to a File. A content Uri goes through MyTools' path lookup, and any other
	 * scheme uses the Uri's path. mFile stays null, with a toast, only when mUri is null. Callers
	 * test mFile rather than the return value.
	 */
	boolean getResultFile(){
		mFile = null;
		if (mUri != null) {
			if (mUri.getScheme().equals("content"))
				mFile = new File(MyTools.getRealPathFromURI(mUri, mContext));
			else
				mFile = new File(mUri.getPath());
		}
		if (mFile == null) {
			FunCom.showToast("获取文件失败.");
		}
		return (mFile != null);
	}
	//旋转图片 
	void rotateImage(){
		if(mFile == null){
			return;
		}
		String imgPath = mFile.getPath();
		if(mIsDebug) LogFile.d(TAG, "rotateImage:"+imgPath);
		int degrees = FunCom.getExifOrientation(imgPath);
		if(mIsDebug) LogFile.d(TAG, "图片旋转角度degress:"+degrees);
		//旋转图片
		Bitmap result = FunCom.rotateImage(imgPath, degrees);
		//重命名
		String oldModify = imgPath.replace(".jpg", "_old.jpg");
		mFile.renameTo(new File(oldModify));
		mFile = null;
		//保存到临时文件中
		FunCom.saveBitmapTo(result, imgPath);

		// Recycling after the save frees the bitmap's pixel memory right away instead of waiting
		// for garbage collection.
		if (null != result && !result.isRecycled()) {
			result.recycle();
			result = null;
		}
		
		mFile = new File(imgPath);
	}
	
	//根据参数，创建一个图片view
	void setLocalImage(String localPath){
		// The thumbnail copies btnAddPic's layout params so it matches the button's size. An empty
		// path shows the default play drawable.
		final ImageView imgView = new ImageView(mContext);
		imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imgView.setLayoutParams(this.btnAddPic.getLayoutParams());//取btnAddPic的大小
		if(MyTools.isEmpty(localPath)){
			imageLoader.displayImage("drawable://" + R.drawable.play, imgView, LoadImageOptions.getLocalImageOptions());
		}
		else{
			imageLoader.displayImage("file://" + localPath, imgView, LoadImageOptions.getLocalImageOptions());
		}
		//按钮、图片、徽章、标签 位置  添加
		int cntAdd = llAdd.getChildCount();
		// After clearUploadInfo, llAdd ends with btnAddPic and then tvTipBox, so count minus two
		// is the slot just before the button. Example: with two thumbnails the count is 4, so the
		// new one goes at 2, matching its position in uploadFiles.
		int idx = cntAdd-1-1;//插在添加按钮和提示文字之前
		imgView.setTag(idx);
		imgView.setOnClickListener(onAttachDelClick);
		llAdd.addView(imgView,idx);
		//添加后，清空临时文件
		if(mFile != null){
			uploadFiles.add(mFile);
			mFile = null;
			mUri = null;
			//判断最多添加多少图片，如果TRUE则隐藏添加按钮
			if(this.mPlayType == PLAY_TYPE_PHOTO_CAPTURE || this.mPlayType == PLAY_TYPE_PHOTO_LIBRARY){
				if(this.uploadFiles.size() >= 5){
					this.btnAddPic.setVisibility(View.GONE);
				}
			}
			if(this.mPlayType == PLAY_TYPE_VIDEO_CAPTURE || this.mPlayType == PLAY_TYPE_VIDEO_LIBRARY){
				if(this.uploadFiles.size() >= 1){
					this.btnAddPic.setVisibility(View.GONE);
				}
			}
		}
		
	}
	
	//web upload
	void upload(){
		// Validates first, then takes one of two paths. Text mode posts at once and waits for
		// textUploadCallback; every other mode hands the files to the global upload manager and
		// leaves the screen immediately.
		if(this.uploadFiles.size() <= 0 && (this.mPlayType == PLAY_TYPE_PHOTO_CAPTURE || this.mPlayType == PLAY_TYPE_PHOTO_LIBRARY || this.mPlayType == PLAY_TYPE_VIDEO_CAPTURE || this.mPlayType == PLAY_TYPE_VIDEO_LIBRARY)){//无文件
			FunCom.showToast("请选择你要上传的文件");
			return;
		}
		
		if("".equals(edtDesc.getText().toString().trim())){
			FunCom.showToast("内容不能为空!");
			return;
		}
		else{//使用第一个textbox来填充标题
			// The description doubles as the title, so the title field ends up holding the same
			// trimmed text.
			edtTitle.setText(edtDesc.getText().toString().trim());
		}
		//判断是否选择标签
		WP_TYPE_INDEX = gvrItemType != null ? gvrItemType.getSelectedValue() : null;
		LogFile.d(TAG,"WP_TYPE_INDEX:"+WP_TYPE_INDEX);
		// The category is required only when its grid was built. If that load failed, the text
		// post goes out with a null SndLvl_Id.
		if(gvrItemType != null && WP_TYPE_INDEX == null){
			FunCom.showToast("请选择标签-分类!");
			return;
		}
		if(gvrPromotion != null){
			WP_SPECIAL_ID = gvrPromotion.getSelectedValue();
		}
		
		if(this.mPlayType == PLAY_TYPE_TEXT){//文字版本
			DialogTools.showProcessDialog(mContext);
			RequestParams params = new RequestParams();
			
			params.put("action", "PUBLISH_TEXT");
			params.put("UserId", this.mUserInfo.getUserID());
			params.put("SessionKey", this.mUserInfo.getSessionKey());
			params.put("title", this.edtTitle.getText().toString().trim());//标题
			params.put("SndLvl_Id", WP_TYPE_INDEX);//二级分类
			params.put("Special_Id", WP_SPECIAL_ID);//活动
			
			AsyncHttpHelper.post(ConfigInfo.Link_Publish_Text, params, textUploadCallback);
			
			FunCom.showToast("正在保存,请稍候...");
		}
		else{//文件版本
			File file = null;
			if(this.uploadFiles.size() > 0 && (this.mPlayType == PLAY_TYPE_PHOTO_CAPTURE || this.mPlayType == PLAY_TYPE_PHOTO_LIBRARY || this.mPlayType == PLAY_TYPE_VIDEO_CAPTURE || this.mPlayType == PLAY_TYPE_VIDEO_LIBRARY)){//有文件
				// Only the first file fills localPath and fileName; the full list is copied into
				// uploadList.
				file = this.uploadFiles.get(0);//要上传的第一个大文件
				LogFile.d(TAG, "upload.file.getAbsolutePath():" + file.getAbsolutePath());
			}
	
			upEntry = new TransferListEntry();
			String unique = InvolvePageUtil.getUniqueDateString();
			// nIdx keeps entries queued by this instance distinct even when the date string
			// repeats, e.g. <stamp>0 and then <stamp>1.
			upEntry.setUnique(unique + (nIdx++));
			upEntry.setTitle(this.edtTitle.getText().toString() + "\n" + this.edtDesc.getText().toString());
			upEntry.setLocalPath(file.getAbsolutePath());
			upEntry.setFileName(file.getName());
			upEntry.setSndId(this.WP_TYPE_INDEX);
			upEntry.uploadList.addAll(this.uploadFiles);//多个上传文件
			upEntry.setSpecialId(this.WP_SPECIAL_ID);
			//公开/私密
			upEntry.setPrivateFlag(1);
			//添加至上传管理器
			GlobalData.getUploadManager().transfer(upEntry);
			
			FunCom.showToast("已添加至上传队列!");

			//更新ui
			this.uploadFiles.clear();
			redirectHome();
		}
	}
	//异步上传
	TransferListEntry upEntry = null;
	private int nIdx = 0;
	
	
	//交互回调
	TextHttpResponseHandler textUploadCallback = new TextHttpResponseHandler(){
		@Override
		public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
			DialogTools.dismissProcessDialog();
			FunCom.showToast("发布文字失败");
			LogFile.d(TAG,statusCode + "文字失败："+responseString);
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers,String responseString) {
			DialogTools.dismissProcessDialog();
			
			LogFile.d(TAG,statusCode + "文字成功："+responseString);
			if(statusCode == 200){//http success
				BaseBean rstBean = new BaseBean();
				rstBean.resolveRst(responseString);
				if(rstBean.isSuc()){
					FunCom.showToast("发布文字成功");
					clearUploadInfo();//清除uploadfile信息,返回时保证不会有数据传入
					redirectHome();
					return;
				}
			}
			FunCom.showToast("发布文字失败.");
		}
	};
	
	//外部添加图片事件response,删除
	OnClickListener onAttachDelClick = new OnClickListener(){
    	@Override
	        public void onClick(View view) {
    		LogFile.d(TAG, "onDelClick.id:"+view.getId());
    		int idx = -1;
    		int cntAdd = llAdd.getChildCount();
    		for(int i=0;i<cntAdd;i++){
    			LogFile.d(TAG, i + "--"+"onDelClick.id:"+llAdd.getChildAt(i).getId());
    			if(llAdd.getChildAt(i) == view){
    				 idx = i;
    				 break;
    			}
    		}
    		
    		LogFile.d(TAG, "onDelClick.index:"+idx);
    		if(idx >= 0){
    			uploadFiles.remove(idx);
    			LogFile.d(TAG, "-"+"onDelClick.uploadFiles:" + uploadFiles.size());
    			llAdd.removeViewAt(idx);//删除组件
    			btnAddPic.setVisibility(View.VISIBLE);//可添加
    		}
	        }
	        };
	 
	 /**
	  * Removes every child of llAdd, thumbnails included, then re-adds btnAddPic and tvTipBox in
	  * that order. setLocalImage's insert index depends on those two being last.
	  */
	 void clearUploadInfo(){
		 this.edtDesc.setText("");
		 this.edtTitle.setText("");
		 this.mFile = null;
		 this.mUri = null;
		 this.uploadFiles.clear();
		 this.llAdd.removeAllViews();
		 this.btnAddPic.setVisibility(View.VISIBLE);
		 llAdd.addView(this.btnAddPic);
		 llAdd.addView(this.tvTipBox);
	 }
	 
	 //按钮侦听
	   OnClickListener clickListener = new OnClickListener() {
		   @Override
		   public void onClick(View v) {
			   switch (v.getId()) {
			  	//title bar
				case R.id.btn_title_cancel:
					// Cancel reopens the mode panel instead of leaving, so the user can switch
					// modes. The form is cleared only when a new mode is picked.
					showMyDialog(true);
					break;
				case R.id.btn_title_save:
					// Exceptions from upload are caught here, so a failed send leaves the screen
					// open.
					try {
						upload();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				
				case R.id.ibAddPic://add pic/video
					showPicOrVideoDialog();
					break;
					
				case R.id.ibtnClose:
					// Closing the panel before any mode is chosen leaves the screen, because the
					// form would have nothing to publish.
					if("".equals(getTabTitle()) || mPlayType == -1){
						redirectHome();
					}
					else{
						showMyDialog(false);
					}
					break;
				case R.id.tvPicCapture:
					setTabTitle("发布照片");
					mPlayType = PLAY_TYPE_PHOTO_CAPTURE;
					showMyDialog(false);
					showMyAttachAddLayout(true);
					//清空以前界面数据
					clearUploadInfo();
					
					openImageCapture();
					break;
				case R.id.tvPicLibrary:
					setTabTitle("发布照片");
					mPlayType = PLAY_TYPE_PHOTO_LIBRARY;
					showMyDialog(false);
					showMyAttachAddLayout(true);
					//清空以前界面数据
					clearUploadInfo();
					
					openImageLibrary();
					break;
				case R.id.tvVodCapture:
					setTabTitle("发布视频");
					mPlayType = PLAY_TYPE_VIDEO_CAPTURE;
					showMyDialog(false);
					showMyAttachAddLayout(true);
					//清空以前界面数据
					clearUploadInfo();
					
					openVideoCapture();
					break;
				case R.id.tvVodLibrary:
					setTabTitle("发布视频");
					mPlayType = PLAY_TYPE_VIDEO_LIBRARY;
					showMyDialog(false);
					showMyAttachAddLayout(true);
					//清空以前界面数据
					clearUploadInfo();
					
					openVideoLibrary();
					break;
				case R.id.tvWriteWords:
					setTabTitle("写文字");
					mPlayType = PLAY_TYPE_TEXT;
					showMyDialog(false);
					showMyAttachAddLayout(false);
					//清空以前界面数据
					clearUploadInfo();
					
					break;
					
				case R.id.ll_SelectTag://表-分类 切换效果
					final ImageView iv = (ImageView) ll_SelectTag.findViewById(R.id.iv_selectTag);
					// Both panels and the arrow icon change together, and the flag is flipped
					// afterwards, so the next tap does the opposite.
					if(mIsTagVisiable){
						//隐藏布局
						ll_itemType.setVisibility(View.GONE);
						ll_Promotion.setVisibility(View.GONE);
						iv.setImageResource(R.drawable.ico_zhankai_top);
					}
					else{
						//显示布局
						ll_itemType.setVisibility(View.VISIBLE);
						ll_Promotion.setVisibility(View.VISIBLE);
						iv.setImageResource(R.drawable.ico_zhankai_down);
					}
					//重置
					mIsTagVisiable = !mIsTagVisiable;

					break;

				default:
					break;
			   }
		   }
	   };
		/**
		 * 出现效果
		 * @param layout
		 */
		void setAnimateLayout(LinearLayout layout) {
	        // Each child slides up from 80 times its own height below its place, over 1000 ms. The
	        // controller's 0.5 delay starts each following child half a duration, 500 ms, after
	        // the one before.
	        AnimationSet set = new AnimationSet(true);
	        
	        // Y方向上的平移动画
	        TranslateAnimation  animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,
	        Animation.RELATIVE_TO_SELF,80.0f,Animation.RELATIVE_TO_SELF,0.0f);
	        animation.setDuration(1000);
	        set.addAnimation(animation); 
	        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
	        layout.setLayoutAnimation(controller);
		}

}
