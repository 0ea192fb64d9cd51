/*
 * Lets the user pick a new head picture, crop it and upload it. initCtrl shows the current picture
 * and opens a chooser; an album pick (request 1) or a camera capture (request 2) reaches
 * setPicToView, which records the image's URI and file path. The crop button starts a crop
 * (request 3), and the returned bitmap is saved as JPEG to saveFile, which becomes the upload
 * file. uploadHeadPic sends uploadHeadFile through ShaoXingInfo, and on success headReset returns
 * the shown picture as bytes under "picBuffer" and closes the screen.
 */
package tv.drarazo.SXOnLine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import tv.drarazo.SXOnLine.Lib.ConfigInfo;
import tv.drarazo.SXOnLine.Lib.DialogTools;
import tv.drarazo.SXOnLine.Lib.EnvInfo;
import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.SXOnLine.Lib.LoadImageOptions;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.Lib.MyTools;
import tv.drarazo.SXOnLine.Protocol.Bean.UploadHeadPicBean;
import tv.drarazo.SXOnLine.Protocol.IProtocolUIUpdate;
import tv.drarazo.SXOnLine.Protocol.ShaoXingInfo;
import tv.drarazo.SXOnLine.Util.FunCom;

public class UserHeadActivity extends Activity {
	private final String TAG = "UserHeadActivity";
	Button btnUpload = null;
	Button btnResize = null;
	Button btnReturn = null;
	
	TextView tvTitle = null;
	ImageView ivPic = null;
	/**
	 * uploadHeadFileUri is the picked image and the source for cropping; uploadHeadFile is the
	 * local path that gets uploaded, switched to saveFile after a crop.
	 */
	Uri uploadHeadFileUri = null;
	/**
	 * captureFileUri is set before the camera starts and read back for request 2, since the camera
	 * writes its picture to that file.
	 */
	Uri captureFileUri = null;
	String saveFile = "";
	String uploadHeadFile = "";
	Context mContext = null;
	
	ImageLoader imageLoader = ImageLoader.getInstance();
	
	IProtocolUIUpdate headReset = new IProtocolUIUpdate() {
		@Override
		public void doProcess(long cur, long total, Object obj) {
		}

		@Override
		public void doOver(Object rst) {
			// A null bean or one that is not successful takes the failure branch, which adds the
			// bean's description when there is one.
			UploadHeadPicBean bean = (UploadHeadPicBean)rst;
			if( bean!=null && bean.isSuc()){
				// 设置用户头像
				setPicByUri(uploadHeadFileUri);
				Toast.makeText(mContext, "上传头像成功", Toast.LENGTH_SHORT).show();
				DialogTools.dismissProcessDialog();
				
				String localHeadUri = uploadHeadFileUri.getPath();
				LogFile.d(TAG,"设置本地头像localHeadUri:" + localHeadUri);
				Intent data = new Intent();
				try {
					// The bytes come from the ImageView's current drawable, so they match what is
					// shown. If the conversion throws, the result is still RESULT_OK but has no
					// "picBuffer" extra.
					Drawable drawable = ivPic.getDrawable();
					Bitmap bitmap = FunCom.drawableToBitmap(drawable);
					byte[] picBuffer = FunCom.Bitmap2Bytes(bitmap);
					LogFile.d(TAG,"picBuffer设置：" + picBuffer);
					data.putExtra("picBuffer", picBuffer);
				} catch (Exception e) {
					e.printStackTrace();
				}
				setResult(RESULT_OK, data);
				UserHeadActivity.this.finish();
			}else{
				Toast.makeText(mContext, "上传头像失败" + (bean==null?"!":":"+bean.getDesc()), Toast.LENGTH_SHORT).show();
				DialogTools.dismissProcessDialog();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_userhead);

		mContext = this;
		initCtrl();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		clearData();
		super.onDestroy();
	}
	
	void clearData(){
		ivPic = null;
		System.gc();
		
	}
	
	void initCtrl(){
		btnResize = (Button) findViewById(R.id.btn_resize_resize);  //裁剪图像
		btnUpload = (Button) findViewById(R.id.btn_resize_ok);  	//上传图像
		btnReturn = (Button) findViewById(R.id.btn_title_left);  	//返回
		ivPic = (ImageView) findViewById(R.id.iv_resize_show);
		tvTitle = (TextView) findViewById(R.id.txt_title);  
		tvTitle .setText("设置头像");
		btnResize.setOnClickListener(clickListener);
		btnUpload.setOnClickListener(clickListener);
		btnReturn.setOnClickListener(clickListener);
		
		String time = FunCom.getUniqueDateString();
		// The unique date string gives each screen instance its own crop file under the app root
		// path.
		saveFile = EnvInfo.getAppRootPath(mContext) + "/" + time + "HeadPic.jpg";
	
		ivPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowPickDialog();
			}
		});
		
		// Needs a signed-in user; showHeadPic treats the stored value as a local file path.
		String headUrl = GlobalData.getUserInfo().getHeadUrl();
		LogFile.d(TAG,"GlobalData.getUserInfo().getHeadUrl():" + headUrl);
		showHeadPic(headUrl);	

		// The chooser opens at once on entry, and tapping the picture opens it again.
		ShowPickDialog();
	}
	
	void showHeadPic(String picPath){
		if(MyTools.isEmpty(picPath)){
			imageLoader.displayImage("drawable://" + R.drawable.ms_img_small_bg, ivPic, LoadImageOptions.getLocalImageOptions());
		}else{
			imageLoader.displayImage("file://" + picPath, ivPic, LoadImageOptions.getLocalImageOptions());
		}
	}
	
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every view with this listener is a Button, so any button other than resize and
			// upload is taken as the return button.
			Button btn = (Button) v;
			if(btn==btnResize ){
				// uploadHeadFileUri stays null until a picture has been picked, so the crop then
				// gets no source image.
				startPhotoZoom(uploadHeadFileUri);
			}else if(btn==btnUpload){
				uploadHeadPic();
			}else{	//返回
				UserHeadActivity.this.finish();
			}
			
		}
	};

	private void ShowPickDialog() {
		new AlertDialog.Builder(this)
				.setTitle("设置头像...")
				.setNegativeButton(	"相册", 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Request code 1 marks an album pick and 2 a camera capture;
								// onActivityResult dispatches on them.
								FunCom.openImageLibrary(mContext, 1);
							}
						})
				.setPositiveButton("拍照",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) {
								dialog.dismiss();
								String date = FunCom.getUniqueDateString();
								File mFile = new File(EnvInfo.getAppRootPath(UserHeadActivity.this),"upload" + date + ".jpg");
								captureFileUri = Uri.fromFile(mFile);
								FunCom.openImageCapture(mContext, captureFileUri, 2);
							}
						}).show();
		
	}
	
	private void setPicByUri(Uri uri) {
		try {
			String picPath = MyTools.getRealPathFromURI(uri, mContext);
			showHeadPic(picPath);
		}catch(Exception e){
			LogFile.v(e);
		}
	}
	
	void uploadHeadPic(){
		DialogTools.showProcessDialog(this,true);
		String url = ConfigInfo.Link_BlogUserInfoSubmit;
		LogFile.d(TAG,"getUploadHeadUrl:" + url);
		// Upload needs both a configured URL and a file, which is set by a pick or a crop;
		// otherwise it stops with a failure toast.
		if(MyTools.isEmpty(url) || MyTools.isEmpty(uploadHeadFile) ) {
			DialogTools.dismissProcessDialog();
			Toast.makeText(this, "上传头像失败", Toast.LENGTH_SHORT).show();
			return;
		}
		ShaoXingInfo sxInfo = new ShaoXingInfo(url);
		sxInfo.uploadHeadPic(headReset, uploadHeadFile);
	}
	
	void resizeAndShow(Intent data){
		if (data != null) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				// Because the crop was started with return-data true, the cropped bitmap arrives
				// under "data". It is shown, compressed to JPEG at quality 60 and written to
				// saveFile.
				Bitmap photo = extras.getParcelable("data");
				Drawable drawable = new BitmapDrawable(photo);
				ivPic.setImageDrawable(drawable);
				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.JPEG, 60, baos);
					File file = new File(saveFile);
					FileOutputStream fos = new FileOutputStream(file);
					fos.write(baos.toByteArray());
					fos.close();
					// uploadHeadFile points at saveFile only after the write completes, so the
					// upload then sends the cropped image instead of the original.
					uploadHeadFile = saveFile;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 裁剪图片
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// The crop asks for a 1:1 area scaled to 150 by 150 pixels, with the bitmap returned in
		// the result extras under request code 3.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}
	
	void setPicToView(Uri uri){
		if (uri!=null) {
			uploadHeadFileUri = uri;
			// MyTools resolves the URI to a file path, and that path is what gets uploaded until a
			// crop replaces it.
			uploadHeadFile = MyTools.getRealPathFromURI(uri, this);
			setPicByUri(uploadHeadFileUri);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes match those used in ShowPickDialog (1 and 2) and startPhotoZoom (3).
		switch (requestCode) {
		case 1:// 选择相册
			try {
				if(data==null){
					this.finish();
				}
				Uri albumUri = data.getData();
				LogFile.d(TAG,"从相册取：" + albumUri.getPath());
				setPicToView(albumUri);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:// 选择拍照
			try {
				LogFile.d(TAG,"从拍照取captureFileUri："  + captureFileUri );
				// The camera result is taken from captureFileUri, set when capture started, not
				// from data. A cancelled capture keeps the picture chosen before.
				if (resultCode == RESULT_OK)
					setPicToView(captureFileUri);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 3:// 裁剪结果
			try {
				// A cancelled crop gives no data, which keeps the previous picture and upload
				// file.
				if (data != null) {
					resizeAndShow(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
