/*
 * Lets the user take a photo with the camera or pick one from the gallery, then shows it in an
 * ImageView that can be dragged and pinch-zoomed under a circular shade. On confirm, it
 * screenshots the window, cuts a square around the circle, masks it to a circle on white, saves it
 * as a JPEG and uploads it. Control runs from onCreate, which starts the camera or picker, to
 * onActivityResult, which resolves the returned Uri to a path and shows it. From there it goes
 * saveCutPic, getBitmap, then uploadHeadPic. mImageFromType, mUri and mFullLocalPicPath carry
 * state across these steps, and matrix/savedMatrix carry the touch transform between events.
 */
package tv.drarazo.SXOnLine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import tv.drarazo.SXOnLine.Lib.ConfigInfo;
import tv.drarazo.SXOnLine.Lib.DialogTools;
import tv.drarazo.SXOnLine.Lib.LoadImageOptions;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.Lib.MyTools;
import tv.drarazo.SXOnLine.Protocol.Bean.UploadHeadPicBean;
import tv.drarazo.SXOnLine.Protocol.IProtocolUIUpdate;
import tv.drarazo.SXOnLine.Protocol.ShaoXingInfo;
import tv.drarazo.SXOnLine.UI.DrawCircleView;
import tv.drarazo.SXOnLine.Util.FileHelper;
import tv.drarazo.SXOnLine.Util.FunCom;

public class UserHeadCutActivity extends Activity implements View.OnTouchListener {


	private static final String TAG = "UserHeadCutActivity";
	
	private UserHeadCutActivity mContext;
	
	/**
	 * Read from the IMG_FROM extra and also used as the request code for startActivityForResult,
	 * so onActivityResult can match it against IMAGE_FROM_CAMERA or IMAGE_FROM_LIBRARY; after
	 * upload it decides whether the original picture is deleted.
	 */
	private int mImageFromType;

	private File mFile = null;
	/**
	 * For the camera this first holds the file Uri passed as EXTRA_OUTPUT; onActivityResult
	 * replaces it with any Uri the returned intent carries.
	 */
	private Uri mUri = null;
	
	ImageView iv_top_goback, iv_sure;
	
	/**
	 * matrix is the transform applied to srcPic; savedMatrix is a snapshot taken when a gesture
	 * starts, so each move is computed from that snapshot instead of piling up on the previous
	 * move.
	 */
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	
	// We can be in one of these 3 states
	final static int NONE = 0;
	final static int DRAG = 1;
	final static int ZOOM = 2;
	int mode = NONE;
	// Remember some things for zooming
	PointF start = new PointF();
	PointF mid = new PointF();
	/**
	 * Finger distance when the second pointer went down; the base of the zoom ratio.
	 */
	float oldDist = 1f;
	
	ImageView srcPic;
	
	ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Set by setLocalImage to the picture being cropped; after a successful upload it is deleted
	 * only when it came from the camera.
	 */
	String mFullLocalPicPath = null;
	
	DrawCircleView dcv_shade = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_head_cut);
		
		mContext = this;
		

		initCtrl();
	
		// 取图片来源（100：拍照，101：图库）
		Bundle extras = this.getIntent().getExtras();
		
		try{
			// If the intent has no extras this throws and the catch shows the parameter toast; a
			// value matching neither constant opens nothing.
			mImageFromType = extras.getInt(UserInfoSetActivity.IMG_FROM);
		
			if( mImageFromType == UserInfoSetActivity.IMAGE_FROM_CAMERA){
				openImageCapture();
				
			}else if(mImageFromType == UserInfoSetActivity.IMAGE_FROM_LIBRARY){
				openImageLibrary();	
			}
			
		}catch(Exception e){
			e.printStackTrace();
			FunCom.showToast("参数错误:IMG_FROM");
		}
		
	}
	
	protected void openImageCapture(){
		
		try{
			String strFileName = FunCom.getUniqueDateString();
			// The date string makes each capture a new file under the app's base path.
			mFile = new File(FileHelper.getBasePath(), "userhead_" + strFileName + ".jpg");
			mUri = Uri.fromFile(mFile);
			
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
						
			startActivityForResult(intent, mImageFromType);

		} catch (Exception e) {
			LogFile.v(e.getMessage());
		}
		
	}
	
	protected void openImageLibrary(){
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent,  mImageFromType);
	}
	
	void initCtrl(){
		iv_top_goback = (ImageView) findViewById(R.id.iv_top_goback);
		iv_sure = (ImageView) findViewById(R.id.iv_sure);
		srcPic = (ImageView) findViewById(R.id.src_pic);
		srcPic.setOnTouchListener(this);
		
		iv_top_goback.setOnClickListener(clickListener);
		iv_sure.setOnClickListener(clickListener);
	}
	
	void initData(){
		showImage(mFullLocalPicPath);
	}

	void showImage(String picPath){
		if( MyTools.isEmpty(picPath)){
			FunCom.showToast("图片路径为空");
			return;
		}
		imageLoader.displayImage("file://" + picPath, srcPic, LoadImageOptions.getLocalImageOptions());
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		// Masking drops the pointer index bits, so POINTER_DOWN/POINTER_UP match for any finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			Log.d(TAG, "mode=DRAG");
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			Log.d(TAG, "oldDist=" + oldDist);
			// Below 10 pixels the fingers are too close for a stable ratio, so no zoom starts and
			// the mode stays DRAG.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
				Log.d(TAG, "mode=ZOOM");
			}
			break;
			case MotionEvent.ACTION_UP:
			// Lifting any finger ends the gesture; the remaining finger does nothing until a new
			// ACTION_DOWN.
			case MotionEvent.ACTION_POINTER_UP:
				mode = NONE;
				Log.d(TAG, "mode=NONE");
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					matrix.set(savedMatrix);
					// Offset is from the down point, e.g. down at (100,200) and now at (130,180)
					// gives postTranslate(30,-20) on the saved matrix.
					matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
				} else if (mode == ZOOM) {
					float newDist = spacing(event);
					Log.d(TAG, "newDist=" + newDist);
					if (newDist > 10f) {
						matrix.set(savedMatrix);
						// E.g. oldDist 100 and newDist 150 give scale 1.5 about the midpoint fixed
						// at pointer-down.
						float scale = newDist / oldDist;
						matrix.postScale(scale, scale, mid.x, mid.y);
					}
				}
				break;
		}

		// Applied after every event, including UP, so the view always shows the latest matrix.
		view.setImageMatrix(matrix);
		return true;
	}

	// Determine the space between the first two fingers
	private float spacing(MotionEvent event) {
		// Only pointers 0 and 1 are used; a third finger is ignored.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	// Calculate the mid point of the first two fingers
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	private Bitmap takeScreenShot() {
        // 获取windows中最顶层的view
        View view = getWindow().getDecorView();

        // The decor view's drawing cache covers the whole window, status bar area included.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        
        return view.getDrawingCache();
	
	}
	
	private Bitmap getBitmap(){
		
        //测量状态栏高度
        Rect visiableOutRect = new Rect(); 
        getWindow().getDecorView().getWindowVisibleDisplayFrame(visiableOutRect);
        // The top of the visible frame is the status bar height; it is added to y because the
        // screenshot starts at the window's top edge while the crop is placed from the shade's own
        // size.
        int m_statusBarHeight = visiableOutRect.top;
        Log.v(TAG, TAG + ", m_statusBarHeight:" + m_statusBarHeight);
        
        Bitmap srcBt = takeScreenShot();// 截取屏幕
		
		// 按画图位置计算
		dcv_shade = (DrawCircleView) findViewById(R.id.dcv_shade);
		int w = dcv_shade.getWidth();
		int h = dcv_shade.getHeight();

		int right = w+0;	
		int bottom = (int)(right/5.0*3.0);	// 黄金比例
		
		// E.g. a 720x1080 shade gives r=240, a 480x480 square, x=(720-480)/2=120 and
		// y=(1080-480)/2=300 plus the status bar height.
		final float r = Math.min(w, h)/3.0f;	// 圆半径 
		int destW, destH;
		destW = destH = (int) (r*2);
		// 裁剪区域在遮罩中居中，纵向加上状态栏高度
		int x = (int) ((right-destW)/2f);
		int y = (int) ((h-destH)/2f) + m_statusBarHeight;
		Log.v(TAG, "裁剪尺寸：" + String.format("%d, %d, %d, (%d, %d), (%d, %d)", 
						m_statusBarHeight, x, y, right, h, destW, destH));
		
		// This call is outside the try below; a region past the screenshot's edge throws up to
		// saveCutPic, which shows a failure toast.
		Bitmap cut = Bitmap.createBitmap(srcBt, x, y, destW, destH);
		Bitmap goal = cut;
        try {  
        BitmapShader bitmapShader = new BitmapShader(cut, Shader.TileMode.REPEAT,  
                Shader.TileMode.REPEAT);  
	        Bitmap output = Bitmap.createBitmap(cut.getWidth(),cut.getHeight(),  
	                Bitmap.Config.ARGB_8888);  
	        Canvas canvas = new Canvas(output);  
	        // The corners outside the circle stay white, since the JPEG written later has no
	        // alpha.
	        canvas.drawColor(Color.WHITE);  
	        Paint paint = new Paint();  
	        paint.setAntiAlias(true);  
	        paint.setShader(bitmapShader);  
	        // The circle of radius r centred at (r,r) fills the square, with the shader mapping
	        // cut pixels one to one.
	        canvas.drawCircle(r, r, r, paint);  
	               
	        // user the circle image.
	        goal = output;
        
	        // The cut is no longer needed once drawn into output.
	        if (cut != null && !cut.isRecycled()) {
				cut.recycle();
				System.gc();
			}
        } catch(Exception ex) {
            LogFile.v(ex);
            FunCom.closeLogFile(TAG, "");
            // If masking fails, the unmasked square is returned instead.
            goal = cut;
        }

		return goal;
	}
	
	void saveCutPic(){

		try {
			// 截图
			Bitmap goal = getBitmap();

	        // 存储裁剪后的图片
	        String fName = "userhead_" + FunCom.getUniqueDateString()+ ".jpg";
	        File f = new File(FileHelper.getBasePath(), fName);
	        // An existing file with the same name is removed before writing.
	        if(f.exists()) {
	        	LogFile.v(TAG, "file已存在同名，删除" + f.getAbsolutePath());
	        	f.delete();
	        }
	
	        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
	        // Quality 100; the JPEG keeps the white corners drawn in getBitmap.
	        goal.compress(Bitmap.CompressFormat.JPEG, 100, bos);
	        bos.flush();
	        bos.close();
	        
	        // 回收内存
	        goal.recycle();     
	    
	        // 上传裁剪后的位图
			String localPicPath = f.getAbsolutePath();
			LogFile.v(TAG, "[localPicPath]" + localPicPath);
			
			uploadHeadPic(localPicPath);	
			
		} catch (Exception e) {
			FunCom.showToast("截图保存失败：" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	void setLocalImage(String picPath){
		mFullLocalPicPath = picPath;
		
		initData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		Log.v(TAG, "onActivityResult-" +
				String.format("requestCode:%d, resultCode:%d", 
						requestCode, resultCode));
			
		try{
			// When the intent returns no data, or no uri in it, mUri keeps the EXTRA_OUTPUT uri set
			// in openImageCapture.
			if(data != null && data.getData() != null){
				mUri = data.getData();
			}

			if(requestCode == UserInfoSetActivity.IMAGE_FROM_CAMERA){			
				if( resultCode != RESULT_OK ){
					return;
				}
				
				// Reset so a file from an earlier result is never reused.
				mFile = null;
				if(mUri!=null){
					// Content Uris are resolved to a filesystem path via MyTools; other schemes
					// use the Uri path directly. A null scheme throws and lands in the catch
					// below.
					if(mUri.getScheme().equals("content")){
						mFile = new File(MyTools.getRealPathFromURI(mUri, this));
					}else{
						mFile = new File(mUri.getPath());
					}	
				}
				
				if(mFile != null){					
					// 切换到裁截模式					
					setLocalImage(mFile.getAbsolutePath());					
					return;
				}else{
					FunCom.showToast("拍照失败.");
				}
			}	
			
			else if(requestCode == UserInfoSetActivity.IMAGE_FROM_LIBRARY){
				if( resultCode != RESULT_OK ){
					return;
				}
				mFile = null;
				if(mUri!=null){
					if(mUri.getScheme().equals("content")){
						mFile = new File(MyTools.getRealPathFromURI(mUri, this));
					}else{
						mFile = new File(mUri.getPath());
					}	
				}
				if(mFile != null){					
					// 切换到裁截模式					
					setLocalImage(mFile.getAbsolutePath());			
					return;
				}else{	
					FunCom.showToast("加载图片失败.");
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
			FunCom.showToast("操作异常：" + e.getMessage());
		}
	    // Reached only on the failure paths; the early returns skip it.
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	void uploadHeadPic(String saveFile){
		
		// Shown first, so every exit path below dismisses it.
		DialogTools.showProcessDialog(this, true);
		
		String url = ConfigInfo.Link_BlogUserInfoSubmit;
		if( MyTools.isEmpty(url) || MyTools.isEmpty(saveFile)){
			DialogTools.dismissProcessDialog();
			FunCom.showToast("上传头像失败,路径为空");
			return;
		}
		
		LogFile.v("getUploadHeadUrl:" + url + ", " + saveFile);
		FunCom.closeLogFile(TAG, "");
		
		// Final copy so the callback can delete the uploaded cut file.
		final String mPicRemovePath = saveFile;
	
		ShaoXingInfo sxInfo = new ShaoXingInfo(url);
		sxInfo.uploadHeadPic(new IProtocolUIUpdate() {
			
			@Override
			public void doProcess(long cur, long total, Object tag) {
			}
			
			@Override
			public void doOver(Object result) {

				Log.v(TAG, String.valueOf(result));
				
				// A null result or isSuc() false shows the server description, when there is one,
				// and keeps the activity open.
				UploadHeadPicBean bean = (UploadHeadPicBean) result;
				if(bean == null || !bean.isSuc() ){
					FunCom.showToast("上传头像失败" + (bean == null?"!" : ":"+bean.getDesc()));
					DialogTools.dismissProcessDialog();
					return;
				}
				
				FunCom.showToast("上传头像成功");
								
				// 删除原图
				try {
					File picRemoveFile = new File(mPicRemovePath);
					if( picRemoveFile != null && picRemoveFile.exists()){
						picRemoveFile.delete();
						LogFile.v("删除头像源图:" + mPicRemovePath);
						FunCom.closeLogFile(TAG, "");
					}
				
					// Gallery originals are left in place; only a camera photo is deleted.
					File picBigFile = new File(mFullLocalPicPath);
					if( picBigFile != null && picBigFile.exists()){
						if( mImageFromType == UserInfoSetActivity.IMAGE_FROM_CAMERA){	// 拍照删除
							picBigFile.delete();
							LogFile.v("删除头像大图:" + mFullLocalPicPath);
							FunCom.closeLogFile(TAG, "");
						}
					}
				
				} catch (Exception e) {
					LogFile.v(TAG, "删除头像源图异常:" + e.getMessage());
					LogFile.v(e);
					FunCom.closeLogFile(TAG, "");
				}
				
				// Waits three seconds before closing the dialog and finishing.
				SystemClock.sleep(3000);
				
				DialogTools.dismissProcessDialog();
				
				// 退出
				Intent data = new Intent();
				// The caller receives RESULT_OK with UserHeadCut set to 1.
				data.putExtra("UserHeadCut", 1);
				setResult(RESULT_OK, data);
				
				finish();
			}	
		}, 
		saveFile); 
	}
	
	
	
	
	View.OnClickListener clickListener = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			
			switch(id){
			
			case R.id.iv_top_goback:
				// Back leaves without saving, with RESULT_CANCELED.
				setResult(RESULT_CANCELED);
				finish();
				
				break;
				
			case R.id.iv_sure:
				// Confirm crops, saves and uploads whatever the shade currently frames.
				saveCutPic();			
				break;
				
			default:
				break;
			}
		}
	};
	
}
