/*
 * Runs the shop application screen. On creation it posts a GET_SHOP_INFO request and fills the
 * form, status line and review-photo thumbnails from the reply. The add-photo button offers camera
 * or gallery through startActivityForResult. onActivityResult turns the result into a File, checks
 * its size, inserts a preview and queues the file in uploadFiles. Saving validates the form and
 * posts every field plus each queued file to APPLY_SHOP, closing the screen on success. mFile and
 * mUri carry the pending pick from the launch to its result, and selFrom records which source was
 * chosen.
 */
package tv.drarazo.SXOnLine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;

import tv.drarazo.SXOnLine.Entity.UserInfo;
import tv.drarazo.SXOnLine.Entity.UserShopInfo;
import tv.drarazo.SXOnLine.Lib.ConfigInfo;
import tv.drarazo.SXOnLine.Lib.DialogTools;
import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.SXOnLine.Lib.LoadImageOptions;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.Lib.MyTools;
import tv.drarazo.SXOnLine.Util.FileHelper;
import tv.drarazo.SXOnLine.Util.FunCom;
import tv.drarazo.SXOnLine.Util.InvolvePageUtil;
import tv.drarazo.SXOnLine.Util.Xml.BaseBean;
import tv.drarazo.SXOnLine.Util.Xml.UserShopInfoBean;

public class UserApplyShopActivity extends Activity{
	protected static final String TAG = "UserApplyShopActivity";
	
	private Context mContext = null;
	ImageLoader imageLoader = ImageLoader.getInstance();
	
    /**
     * These request codes pick the branch in onActivityResult; each code must be unique within
     * this activity.
     */
    private final static int REQUEST_IMAGE_CAPTURE = 2;
	private final static int REQUEST_PHOTO_LIBRARY = 3;//相册选取      
	private final static int REQUEST_SDCARD = 6;
	
	Button btnReturn = null;
	Button btnSave = null;
	UserInfo mUserInfo = null;
	TextView tvMsg = null;
	EditText et_space_Info = null;
	EditText et_businessHours = null;
	EditText et_feature = null;
	EditText et_promotionActivity = null;
	EditText et_urbanLine = null;
	EditText et_address = null;
	LinearLayout ll_addPhoto = null;
	ImageView ibAddPic = null;
	
	/**
	 * Files queued for upload, in the order they were added; saveInfo sends entry i as "file_i".
	 * The click handler and onActivityResult keep it at five or fewer.
	 */
	private ArrayList<File> uploadFiles = new ArrayList<File>();
	/**
	 * The file of the pick in progress: the camera path sets it before launching, and
	 * onActivityResult replaces it and clears it once it is queued.
	 */
	private File mFile= null;//保存图像文件 
	private Uri mUri = null;
	
	/**
	 * 50*1024*1024 = 52,428,800 bytes; the toasts divide by 1024 twice as a double, so the message
	 * shows "50.0MB".
	 */
	int FILE_MAX_LENGTH = 50*1024*1024;
	/**
	 * Index of the source last chosen in the dialog; onActivityResult shows a real preview only
	 * when it is 0 or 1.
	 */
	int selFrom = 0;
	/**
	 * Index 0 opens the camera and 1 the gallery; any other index only records selFrom and shows
	 * the size warning.
	 */
	DialogInterface.OnClickListener selSource = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			showToastLong("请注意，上传文件最大体积为："+(double)FILE_MAX_LENGTH/1024/1024+"MB，超过将无法上传。");
			

			selFrom = which;
			if (which==0) {
				openImageCaptureMenu();//相机拍照
			}
			else if (which==1) {
				openPhotoLibraryMenu();//系统相册
			}

		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_userapplyshop);
		
		mContext = this;
		mUserInfo = GlobalData.getUserInfo();
		
		// initCtrl must run first because the response handling in initData writes into the views
		// it looks up.
		initCtrl();
		initData();
	}
	
	private void initCtrl(){
		String title = "申请开店";
		TextView tv = (TextView)findViewById(R.id.txt_title);		
		tv.setText(title);//@设置标题栏标题
		
		btnReturn = (Button)findViewById(R.id.btn_title_cancel);
		btnReturn.setOnClickListener(clickListener);
		btnSave = (Button)findViewById(R.id.btn_title_save);
		btnSave.setOnClickListener(clickListener);
		
		tvMsg = (TextView)findViewById(R.id.tvMsg);
		et_space_Info = (EditText)findViewById(R.id.et_space_Info);
		et_businessHours = (EditText)findViewById(R.id.et_businessHours);
		et_feature = (EditText)findViewById(R.id.et_feature);
		et_promotionActivity = (EditText)findViewById(R.id.et_promotionActivity);
		
		et_urbanLine = (EditText)findViewById(R.id.et_urbanLine); //城市路线
		et_address = (EditText) findViewById(R.id.et_address); //商户地址
		
		ll_addPhoto = (LinearLayout)findViewById(R.id.ll_addPhoto);
		ibAddPic = (ImageView)findViewById(R.id.ibAddPic);
		ibAddPic.setOnClickListener(clickListener);
	}
	
	/**
	 * The user id travels in the query string. The progress dialog is dismissed in both callbacks,
	 * so it closes whether or not the request succeeds.
	 */
	void initData(){
		String url = ConfigInfo.Link_Base + "Mobile/UpdateUserInfo.aspx?action=GET_SHOP_INFO"
				+ "&UserId="+mUserInfo.getUserID();
		
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		try {
			// A failure to add the common parameters is only printed; the request is still sent.
			FunCom.addCommonParams(params, httpClient);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		DialogTools.showProcessDialog(mContext);
		httpClient.post(url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
				LogFile.v(TAG, url+"失败："+statusCode+", "+content);
				DialogTools.dismissProcessDialog();

				FunCom.showToast("加载资料失败。");
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				LogFile.v(TAG, url+"成功："+statusCode+", "+content);
				DialogTools.dismissProcessDialog();
				
				initDataResult(statusCode, content);
			}
		});
	}
	
	/**
	 * The form is filled only when the status is 200 and the bean reports success; every other
	 * case ends in a toast.
	 */
	void initDataResult(int statusCode,String response){
		if (statusCode==200) {
			UserShopInfoBean xml = new UserShopInfoBean();
			xml.resolveRst(response);
			if (!xml.isSuc()) {
				FunCom.showToast("资料加载失败");
			}
			else{
				setCtrl(xml.ui);
			}
		}
		else{
			FunCom.showToast("资料加载失败.");
		}
	}
	
	void setCtrl(UserShopInfo ui){
		ui.getUpdateTime();
		ui.getState();
		String checkStatus = ui.getCheckStatus();
		LogFile.d(TAG, "checkStatus:"+checkStatus);
		// The status is compared as a string: "3" means approved, "2" means rejected with the
		// server's reason, "1" means pending, and any other value prompts the user to submit.
		if (checkStatus.equals("3")) {
			tvMsg.setText("店铺状态： 审核通过，已开通");
		}
		else if (checkStatus.equals("2")) {
			tvMsg.setText("店铺状态： 审核未通过:"+ui.getReturnCause());
		}
		else if (checkStatus.equals("1")) {
			tvMsg.setText("店铺状态： 未开通（资料待审核）");
		}
		else {
			tvMsg.setText("店铺状态： 未开通（请提交资料审核）");
		}
		
		et_space_Info.setText(ui.getSpaceInfo());
		et_businessHours.setText(ui.getBusinessHours());
		et_feature.setText(ui.getFeature());
		et_promotionActivity.setText(ui.getPromotionActivity());
		et_urbanLine.setText(ui.getUrbanLine());
		String checkFilePath = ui.getCheckFilePath();
		LogFile.d(TAG, "checkFilePath:"+checkFilePath);
		// Each piece of the stored path list becomes one thumbnail whose URL is Link_Base_Preview
		// plus that piece.
		final String[] pics = FunCom.getSplitString(checkFilePath);
		if(pics != null && pics.length != 0)
		{
			// Clearing the layout drops whatever views it held before the server's photos are
			// added.
			ll_addPhoto.removeAllViews();
			int len = pics.length;
			for (int i = 0; i < len; i++) {
				
				// One dialog per thumbnail is created up front and captured, so the listener that
				// shows it and the tap that dismisses it refer to the same dialog.
				final AlertDialog dialogBig = new AlertDialog.Builder(this).create();
				final String uri = ConfigInfo.Link_Base_Preview+pics[i];
				LogFile.d(TAG, "审核照片："+uri);
				// LayoutParams sizes are in pixels, so thumbnails are 60 by 60 px regardless of
				// screen density.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(60, 60);
				ImageView iv = getImageView(lp);
				try {
					imageLoader.displayImage(uri, iv, LoadImageOptions.getLocalImageOptions());
				} catch (Exception e) {
					e.printStackTrace();
				}	
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						LinearLayout.LayoutParams lpBig = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
						ImageView ivBig = getImageView(lpBig);
						try {
							imageLoader.displayImage(uri, ivBig, LoadImageOptions.getLocalImageOptions());
						} catch (Exception e) {
							e.printStackTrace();
						}
						ivBig.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogBig.dismiss();
							}
						});

						
						dialogBig.setView(ivBig);
						dialogBig.show();
					}
				});
				ll_addPhoto.addView(iv);
	
			}
		}else
		{
			LogFile.d(TAG,"暂无审核照片");
		}
	}
	
	/**
	 * Sets 5 px margins on the params it is given, changing the caller's object, and attaches them
	 * to a new view.
	 */
	private ImageView getImageView(LinearLayout.LayoutParams lp)
	{
		ImageView iv = new ImageView(mContext);
		lp.setMargins(5, 5, 5, 5);
		iv.setLayoutParams(lp);
		return iv;
	}
	
	View.OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int resId = v.getId();
			 
			switch (resId) {
			case R.id.btn_title_cancel:
				finish();
				break;
			case R.id.btn_title_save:
				saveInfo();
				break;
			case R.id.ibAddPic://上传照片
				if(uploadFiles != null && uploadFiles.size()>=5)
				{
					Toast.makeText(mContext, "最多只支持上传5个图片", Toast.LENGTH_LONG).show();
				}
				else
				{
					// The order of the items returned here must match selSource, where index 0 is
					// the camera and 1 is the gallery.
					int playType = 0;
					String[] sel = InvolvePageUtil.getDialogData_From(playType);
					new AlertDialog.Builder(mContext).setTitle("请选择").setItems(sel, selSource).show();
					
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Only a 200 reply whose bean reports success closes the screen; a non-200 status reaching
	 * onSuccess shows nothing.
	 */
	void saveInfoResult(int statusCode,String response){
		if (statusCode==200) {
			BaseBean xml = new BaseBean();
			xml.parseResultInfo(response);
			if (!xml.isSuc()) {
				FunCom.showToast("内容解析失败");
			}
			else{
				FunCom.showToast("资料上传完成，请等待审核...");
				finish();
			}
		}
	}
	
	/**
	 * Only the merchant introduction is required; every other field may be sent empty.
	 */
	boolean checkInput(){
		if (MyTools.isEmpty(et_space_Info.getText().toString())) {
			FunCom.showToast("请输入商户介绍");
			return false;
		}
		
		
		return true;
	}
	
	void saveInfo(){
		if (!checkInput()) {
			return;
		}
		
		String url = ConfigInfo.Link_Base + "/Mobile/UpdateUserInfo.aspx?action=APPLY_SHOP";
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		try {
			// Unlike initData, the user id here is sent as a form field.
			params.put("UserId", mUserInfo.getUserID());
			FunCom.addCommonParams(params, httpClient);
			
			params.put("Space_Info", et_space_Info.getText().toString());//商户介绍
			params.put("businessHours", et_businessHours.getText().toString());//营业时间
			params.put("feature", et_feature.getText().toString());//商户特色
			params.put("promotionActivity", et_promotionActivity.getText().toString());//促销活动说明
			params.put("urbanLine",et_urbanLine.getText().toString());//城市路线
			params.put("address", et_address.getText().toString());//商户地址

			
			// Files are named by queue position: three queued files go out as file_0, file_1 and
			// file_2.
			if (uploadFiles!=null && uploadFiles.size()>0) {
				int len = uploadFiles.size();
				for (int i = 0; i < len; i++) {
					File file = uploadFiles.get(i);
					params.put("file_"+i, file);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			FunCom.showToast("读取照片失败，请删除后重新添加。");
			return;
		}
		
		DialogTools.showProcessDialog(mContext);
		// A failed upload only logs and closes the dialog; the user gets no toast.
		httpClient.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
				LogFile.v(TAG, url+"上传失败："+statusCode+", "+content);
				DialogTools.dismissProcessDialog();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				LogFile.v(TAG, url+"上传成功："+statusCode+", "+content);
				DialogTools.dismissProcessDialog();
				
				saveInfoResult(statusCode, content);
			}
		});
		
	}
	void showToastLong(String msg){
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}
	
	void openPhotoLibraryMenu(){
		//系统相册
		Intent intent = new Intent(Intent.ACTION_PICK);
		//依图片库中的资料做列表 并取得用户选择的图片资料
		intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PHOTO_LIBRARY);
        
        return;
	}
	
	void openImageCaptureMenu(){
		String date = FunCom.getUniqueDateString();
		// The name joins the user id and a date string, giving checkpic_<id>_<date>.jpg.
		String picName = "checkpic_" + mUserInfo.getUserID() + "_" + date + ".jpg";
		openImageCaptureMenu(mContext, REQUEST_IMAGE_CAPTURE, picName);
	}
	
	/**
	 * mFile and mUri are set before the camera starts, so onActivityResult can fall back to this
	 * target when the camera returns no URI.
	 */
	void openImageCaptureMenu(Context context,int requestCode,String picName){
		try {
			if(picName == null) {
				String date = FunCom.getUniqueDateString();
				picName = "checkpic_" + mUserInfo.getUserID() + "_" + date + ".jpg";
			}
			mFile = new File(FileHelper.getBasePath(),picName);
			mUri = Uri.fromFile(mFile);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
			
			startActivityForResult(intent, requestCode);
		} catch (Exception ex) {
			// On any exception the error is only logged and no camera is started.
			LogFile.v(ex.getMessage());
			return;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		Log.v(TAG,"onActivityResult..."+String.format(" requestCode:%d, resultCode:%d",requestCode,resultCode));
		// When the camera writes to EXTRA_OUTPUT it can return no data, or an intent without a
		// URI, so mUri then still holds the file URI set in openImageCaptureMenu.
		if (data != null && data.getData() != null) 
		{
			mUri = data.getData();
			LogFile.d(TAG, "回调mUri: "+mUri.getPath());
		}
				
		if (requestCode == REQUEST_IMAGE_CAPTURE) 
		{
			if (resultCode == Activity.RESULT_OK) 
			{
				// mFile is rebuilt from mUri: a content URI is resolved to a path through MyTools,
				// and any other URI uses its own path.
				mFile = null;
				
				if(mUri != null)
				{
					if(mUri.getScheme().equals("content"))
						mFile = new File(MyTools.getRealPathFromURI(mUri, (Activity)mContext));
					else
						mFile = new File(mUri.getPath());
				}

				if(mFile == null){
					FunCom.showToast("获取照片失败.");
				}
			}
		}
		else if (requestCode == REQUEST_PHOTO_LIBRARY)
		{
			if (resultCode == Activity.RESULT_OK) 
			{
				mFile = null;
				
				if(mUri != null)
				{
					if(mUri.getScheme().equals("content"))
						mFile = new File(MyTools.getRealPathFromURI(mUri, (Activity)mContext));
					else
						mFile = new File(mUri.getPath());
				}

				if(mFile == null){
					FunCom.showToast("获取图片失败.");
				}
			}						
		}
		else if (requestCode == REQUEST_SDCARD)
		{
			// For this request the path is resolved from the returned URI, falling back to the
			// URI's raw path, and a toast ends the handling if both are empty.
			if(resultCode == RESULT_OK) {
				mUri = data.getData();
				String path = MyTools.getRealPathFromURI(mUri, (Activity)mContext);
				if(MyTools.isEmpty(path))
					path = mUri.getPath();
				if(MyTools.isEmpty(path)) {
					FunCom.showToast("获取文件失败.");
					return;
				}
				
				mFile = new File(path);
				if(mFile == null){
					FunCom.showToast("获取文件为空.");
				}
			}			
		}

		// The size check runs before queueing, so a file over FILE_MAX_LENGTH gets no preview and
		// is not added to uploadFiles.
		if (resultCode == Activity.RESULT_OK){
			if(mFile == null){
				return;
			}
			else{
				if (mFile!=null && mFile.length() > FILE_MAX_LENGTH) {
					showToastLong("您选择的文件体积过大，请重新选择。(最大体积为："+(double)FILE_MAX_LENGTH/1024/1024+"MB)");
					return;
				}
				
				ImageView photoView = new ImageView(mContext);
				photoView.setLayoutParams(ibAddPic.getLayoutParams());
								
				if (selFrom==0 || selFrom==1) { //本地图片才能显示
					Log.v(TAG, "mFile:"+mFile.getPath());
					imageLoader.displayImage("file://" + mFile.getPath(), photoView, LoadImageOptions.getLocalImageOptions());
				}
				else{
					photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					photoView.setImageResource(R.drawable.wp_img_add_bg);
					photoView.setBackgroundResource(R.color.black);
				}
					
				// The preview goes in before the layout's last two children: with 4 children it
				// lands at index 2.
				int index = ll_addPhoto.getChildCount()-2;
				photoView.setTag(index);
				photoView.setOnClickListener(onDelClick);
				ll_addPhoto.addView(photoView, index);
			}
		}
		
		// Only a file that got its preview above is queued; mFile is cleared once queued, so a
		// later result that finds no file does not add the same file again.
		if (resultCode == Activity.RESULT_OK && mFile != null) 
		{
			uploadFiles.add(mFile);
			mFile = null;
			
			if (uploadFiles.size()>=5) {
				ibAddPic.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Finds the tapped view's position among the layout's children and removes the same position
	 * from both uploadFiles and the layout. It then shows the add button again, since the queue
	 * now holds fewer than five files.
	 */
	View.OnClickListener onDelClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int index = -1;
			for (int i = 0; i < ll_addPhoto.getChildCount(); i++) {
				if (ll_addPhoto.getChildAt(i)==v) {
					index = i;
					break;
				}
			}
			
			if (index>=0) {
				uploadFiles.remove(index);
				ll_addPhoto.removeViewAt(index);
				ibAddPic.setVisibility(View.VISIBLE);
			}
		}
	};
	
}
