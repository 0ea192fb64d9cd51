/*
 * Drives the form for publishing a photo, video or text post. Building the page opens a type
 * dialog; picking a type runs initCtrl, which wires the form, starts a capture and fetches the
 * category and activity choices from the server. Camera and library results come back through
 * onActivityResultEvent, which turns the returned Uri into a File, checks its size and adds a
 * thumbnail and the file to uploadFiles. Save validates the form, then posts text at once or
 * queues a TransferListEntry with the upload manager, and returns to the home page. The static
 * mThis lets the shared uploadHandler reach the live page until clearData detaches it.
 */
package tv.drarazo.SXOnLine.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

import tv.drarazo.SXOnLine.Entity.PromotionInfo;
import tv.drarazo.SXOnLine.Entity.SndType;
import tv.drarazo.SXOnLine.Entity.UserInfo;
import tv.drarazo.SXOnLine.Interface.ActivityResultEvent;
import tv.drarazo.SXOnLine.Lib.ConfigInfo;
import tv.drarazo.SXOnLine.Lib.DialogTools;
import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.Lib.MyTools;
import tv.drarazo.SXOnLine.MainActivity;
import tv.drarazo.SXOnLine.R;
import tv.drarazo.SXOnLine.Upload.TransferListEntry;
import tv.drarazo.SXOnLine.Util.AsyncHttpHelper;
import tv.drarazo.SXOnLine.Util.FileHelper;
import tv.drarazo.SXOnLine.Util.FunCom;
import tv.drarazo.SXOnLine.Util.InvolvePageUtil;
import tv.drarazo.SXOnLine.Util.Xml.BaseBean;
import tv.drarazo.SXOnLine.Util.Xml.PromotionBean;
import tv.drarazo.SXOnLine.Util.Xml.SndTypeBean;

//参与页面

public class InvolvementPage extends LinearLayout {
	private static final String TAG = "SXOnLine.UI.InvolvementPage";
	public static final int PLAY_TYPE_PHOTO = 0;
	public static final int PLAY_TYPE_VIDEO = 1;
	public static final int PLAY_TYPE_TEXT = 2;
	/**
	 * Stays -1 until the type dialog reports a choice, whose position becomes one of the
	 * PLAY_TYPE_* values; initCtrl, upload and the result handler all branch on it.
	 */
	private int mPlayType = -1;

	Button btnCancel = null;
	Button btnSave = null;
	TextView tvTitle = null;
	TextView tvTipBox = null;
	/**
	 * True means the category and activity rows are shown; each click on ll_SelectTag flips it and
	 * the rows' visibility together.
	 */
	boolean Flag_SelectTag = true; // 默认展开
	LinearLayout ll_SelectTag = null;
	EditText edtTitle = null;
	EditText edtDesc = null;
	ImageButton btnAdd = null;
	LinearLayout llAdd = null;
	LinearLayout ll_itemType = null;
	GridViewRadio gvrItemType = null; // 标签-分类
	GridViewRadio gvrPromotion = null;
	LinearLayout ll_Promotion = null;
	Button btnApply = null;
	TextView lv_PromotionSelected = null;
	Button bPromotionChoose = null;

	private File mFile = null;
	/**
	 * Files picked so far, in the same order as the thumbnails at the front of llAdd, so a
	 * thumbnail's child index is also its index here.
	 */
	private ArrayList<File> uploadFiles = new ArrayList<File>();
	private Uri mUri = null;
	/**
	 * 15 * 1024 * 1024 bytes, shown to the user as 15.0MB; picked files longer than this are
	 * refused in the result handler.
	 */
	int FILE_MAX_LENGTH = 15728640; // 15M
	int selFrom = 0;// 0-拍摄；1-相册选取
	UserInfo mUserInfo = null;
	String WP_SPECIAL_ID = null; // 主题活动
	String WP_TYPE_INDEX = null;// 文件项标签分类(soundlevel)；一级分类

	Context mContext;
	/**
	 * Set by the constructor and cleared by clearData; the static handler and redirectToMain reach
	 * the page only through it.
	 */
	static InvolvementPage mThis = null;

	/**
	 * Static handler shared by every instance. It works through mThis, so messages arriving after
	 * clearData(), or while the page still offers its types and has no form yet, fall through to
	 * the default dispatch and touch no page.
	 */
	public static Handler uploadHandler = new Handler() {

		// Any non-null message resets the form, even one without data; only a message with a
		// Bundle also logs its uploadMsg and switches to the home page.
		public void dispatchMessage(Message msg) {
			LogFile.d(TAG, "uploadHandler...");
			if (mThis == null || mThis.edtDesc == null) {
				super.dispatchMessage(msg);
				return;
			}
			// Runs before the Bundle check, so the form is reset whether or not the message
			// carries anything.
			mThis.clearUploadInfo();
			if (msg == null || msg.getData() == null)
				return;
			Bundle b = msg.getData();
			String que = b.getString("uploadMsg");

			LogFile.d(TAG, "uploadHandler.uploadMsg:" + que);
			redirectToMain();
		};
	};

	// 选择发布类(照片(图集)--拍摄(摄影 视频 文字)
	WanPaiAlertDialog wp_dialog;
	AdapterView.OnItemClickListener clickPlayTypeListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
			LogFile.d(TAG, "clickPlayTypeListener当前选中值：" + which);
			// The position in the type dialog is used as the play type, so the dialog items must
			// follow the order PHOTO, VIDEO, TEXT.
			mPlayType = which;
			initCtrl();
			wp_dialog.dialog.dismiss();
		}
	};

	public InvolvementPage(Context context) {
		this(context, null);
	}

	public InvolvementPage(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		// Inflates the layout into this view, so later findViewById calls search the page's own
		// children.
		LayoutInflater.from(context).inflate(R.layout.page_involvement, this);
		mUserInfo = GlobalData.getUserInfo();

		tvTitle = (TextView) findViewById(R.id.txt_title);
		tvTitle.setText("");
		// Only shows the type dialog; the form's controls are looked up and wired later, in
		// initCtrl, once a type is chosen.
		selectPlayType();

		mThis = this;
	}

	void selectPlayType() {
		wp_dialog = new WanPaiAlertDialog(mContext);
		// The second listener handles leaving the dialog without a type: it closes the dialog and
		// sends the user back to the home page, so initCtrl never runs.
		wp_dialog.setDialog(clickPlayTypeListener, new OnClickListener() {

			public void onClick(View v) {
				wp_dialog.dialog.dismiss();
				MainActivity.mThis.changePage(MainActivity.INDEX_HOME);
			}
		});
	}

	private void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}

	void setPageTitle() {
		if (tvTitle == null) {
			tvTitle = (TextView) findViewById(R.id.txt_title);
		}
		// The title text comes from InvolvePageUtil for the current mPlayType, so it has to be
		// called after mPlayType is set.
		String titleStr = InvolvePageUtil.getPlayTypeDesc(mPlayType);
		LogFile.d(TAG, "titleStr:" + titleStr);
		tvTitle.setText(titleStr);
	}

	// 根据不同的参与类型设置页面相关控件
	void initCtrl() {
		// 标题
		setPageTitle();
		// 取消 and 保存按钮
		btnCancel = (Button) findViewById(R.id.btn_title_cancel);
		btnCancel.setVisibility(View.VISIBLE);
		btnCancel.setOnClickListener(onClick);
		btnSave = (Button) findViewById(R.id.btn_title_save);
		btnSave.setVisibility(View.VISIBLE);
		btnSave.setOnClickListener(onClick);

		// 多张图片
		tvTipBox = (TextView) findViewById(R.id.tvTipBox);
		llAdd = (LinearLayout) findViewById(R.id.ll_add);
		// Photo and video start the camera right away so the first item is captured without going
		// through the add button; text hides the picture strip entirely.
		if (mPlayType == PLAY_TYPE_PHOTO) { // 照片
			tvTipBox.setHint("←添加图片");
			toastMaxLength();
			selFrom = 0; // 拍摄
			openImageCaptureMenu();

		} else if (mPlayType == PLAY_TYPE_VIDEO) { // 视频
			tvTipBox.setHint("←添加视频");
			toastMaxLength();
			// Photo uses 0 here, video uses 2; the source dialog later overwrites selFrom with the
			// chosen item position.
			selFrom = 2;// 默认拍摄模式
			openVideoCaptureMenu();

		} else if (mPlayType == PLAY_TYPE_TEXT) { // 图文
			tvTipBox.setHint("");
			llAdd.setVisibility(View.GONE);
		}

		// 相册-分类标签
		ll_SelectTag = (LinearLayout) findViewById(R.id.ll_SelectTag);
		ll_SelectTag.setOnClickListener(onClick);
		edtTitle = (EditText) findViewById(R.id.edtTitle);
		edtDesc = (EditText) findViewById(R.id.edtDesc);
		// 图片
		btnAdd = (ImageButton) findViewById(R.id.ibAddPic);
		btnAdd.setOnClickListener(onClick);
		// 标签-分类
		ll_itemType = (LinearLayout) findViewById(R.id.ll_itemType);
		// 活动
		ll_Promotion = (LinearLayout) findViewById(R.id.ll_Promotion);

		// Both loaders fire their requests at the same time and each shows and dismisses the
		// progress dialog on its own; the grids are added whenever each reply arrives.
		bindTagTypeData(); // 一级级标签(标签-分类)
		bindPromotionData();// 二级标签-活动
	}

	void bindTagTypeData() {
		bindTagData_Type();
	}

	void bindPromotionData() {
		bindTagData_Promotion();
	}

	void toastMaxLength() {
		// With the 15728640-byte limit this divides to 15.0, so the toast reads 15.0MB.
		showToast("请注意，上传文件最大体积为：" + FILE_MAX_LENGTH / 1024.0 / 1024.0 + "MB，超过将无法上传。");
	}

	protected void openVideoCaptureMenu() {
		LogFile.d(TAG, "openVideoCaptureMenu");

		try {
			LogFile.d(TAG, "录像BasePath：" + FileHelper.getBasePath());
			// Every recording reuses the same upload.3gp path, unlike photos, which get a unique
			// name.
			mFile = new File(FileHelper.getBasePath(), "upload.3gp");
			mUri = Uri.fromFile(mFile);
			Intent it = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			// 300 * 1024 * 1024 = 314572800 bytes, cast to long as the extra expects; this is far
			// above FILE_MAX_LENGTH, so a long recording can still be refused when it comes back.
			it.putExtra(MediaStore.EXTRA_SIZE_LIMIT, (long) (300 * 1024 * 1024)); // 最大体积
			// 45 * 1000 = 45000, given to the extra as 45 seconds.
			it.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 45 * 1000); // 最大时长(毫秒)
			((Activity) mContext).startActivityForResult(it, 5);
		} catch (Exception e) {
			LogFile.v(e.getMessage());
		}
	}

	protected void openImageCaptureMenu() {
		LogFile.d(TAG, "openImageCaptureMenu");

		try {

			// A unique date string in the name keeps each new capture from overwriting an earlier
			// photo still waiting in uploadFiles.
			String date = InvolvePageUtil.getUniqueDateString();
			mFile = new File(FileHelper.getBasePath(), "upload" + date + ".jpg");
			mUri = Uri.fromFile(mFile);
			Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full image to mUri; the result handler falls back to this mUri
			// when the returned Intent has no data Uri.
			it.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
			((Activity) mContext).startActivityForResult(it, 2);
		} catch (Exception e) {
			LogFile.v(TAG + e.getMessage());
		}
	}

	// 发布文字
	TextHttpResponseHandler textResponseHandler = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
			DialogTools.dismissProcessDialog();
			showToast("发布文字失败");
			LogFile.d(TAG, statusCode + "文字失败：" + content);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			DialogTools.dismissProcessDialog();

			LogFile.d(TAG, statusCode + "文字成功：" + content);
			// A 200 status alone is not success: the body is parsed and isSuc must also hold,
			// otherwise the failure toast below is shown.
			if (statusCode == 200) {
				BaseBean bean = new BaseBean();
				bean.resolveRst(content);

				if (bean.isSuc()) {
					showToast("发布文字成功");
					clearUploadInfo();
					redirectToMain();
					return;
				} else {
					LogFile.d(TAG, "文字bean.isSuc(): false");
				}
			}
			showToast("发布文字失败.");
		}
	};

	void upload() {
		// Text posts may have no files; photo and video need at least one.
		if (uploadFiles.size() <= 0 && (mPlayType == PLAY_TYPE_PHOTO || mPlayType == PLAY_TYPE_VIDEO)) {
			showToast("请选择你要上传的文件");
			return;
		}

		// The description is required for every type and, trimmed, becomes the title as well.
		if ("".equals(edtDesc.getText().toString().trim())) {
			showToast("内容不能为空!");
			return;
		}

		edtTitle.setText(edtDesc.getText().toString().trim());
		// 标签
		WP_TYPE_INDEX = gvrItemType != null ? gvrItemType.getSelectedValue() : null;
		LogFile.d(TAG, "WP_TYPE_INDEX:" + WP_TYPE_INDEX);
		if (gvrItemType != null && WP_TYPE_INDEX == null) {
			showToast("请选择标签-分类!");
			return;
		}
		// The activity is optional; if its grid never loaded, WP_SPECIAL_ID keeps whatever it held
		// from an earlier save.
		if (gvrPromotion != null)
			WP_SPECIAL_ID = gvrPromotion.getSelectedValue();

		// 提交文字
		if (mPlayType == PLAY_TYPE_TEXT) {
			DialogTools.showProcessDialog(mContext);
			RequestParams params = new RequestParams();
			// Text is sent straight to the server here; the progress dialog is closed by
			// textResponseHandler on success or failure.
			params.put("action", "PUBLISH_TEXT");
			params.put("UserId", mUserInfo.getUserID());
			params.put("SessionKey", mUserInfo.getSessionKey());
			params.put("title", edtTitle.getText().toString().trim());
			params.put("SndLvl_Id", WP_TYPE_INDEX);
			params.put("Special_Id", WP_SPECIAL_ID);
			AsyncHttpHelper.post(ConfigInfo.Link_Publish_Text, params, textResponseHandler);

			showToast("正在保存,请稍候...");
		}
		// 提交图片或视频
		else {
			File file = null;
			if (uploadFiles.size() > 0 && (mPlayType == PLAY_TYPE_PHOTO || mPlayType == PLAY_TYPE_VIDEO))
				file = uploadFiles.get(0);

			LogFile.d(TAG, "upload.file.getAbsolutePath():" + file.getAbsolutePath());
			upEntry = new TransferListEntry();
			String unique = InvolvePageUtil.getUniqueDateString();
			// nIdx is appended to the date string, so two saves that get the same date string
			// still produce different unique ids, for example the same string with 0 and then 1
			// after it.
			upEntry.setUnique(unique + nIdx++);
			upEntry.setTitle(edtTitle.getText().toString() + "\n" + edtDesc.getText().toString());
			// Path and file name come from the first picked file only; the full set goes in
			// uploadList below.
			upEntry.setLocalPath(file.getAbsolutePath());
			upEntry.setFileName(file.getName());

			upEntry.setSndId(WP_TYPE_INDEX);
			upEntry.uploadList.addAll(uploadFiles);

			upEntry.setSpecialId(WP_SPECIAL_ID);
			upEntry.setPrivateFlag(1);// 上传的资料设定为私有

			// The upload runs from the manager's queue, so this method returns without waiting for
			// the transfer.
			GlobalData.getUploadManager().transfer(upEntry);
			Toast.makeText(mContext, "已添加至上传队列!", Toast.LENGTH_SHORT).show();

			// 释放所有上传指向文件
			uploadFiles.clear();
			// uploadFiles was cleared above, but the thumbnails stay in llAdd until
			// clearUploadInfo runs.
			redirectToMain();

		}
	}

	/**
	 * Resets the text fields and the picked files together so the thumbnails and uploadFiles stay
	 * in step.
	 */
	void clearUploadInfo() {
		edtDesc.setText("");
		edtTitle.setText("");

		mFile = null;
		uploadFiles.clear();
		// Removing all views and re-adding btnAdd and tvTipBox leaves the strip as the layout has
		// it, so new thumbnails go in before these two.
		llAdd.removeAllViews();
		llAdd.addView(btnAdd);
		llAdd.addView(tvTipBox);
	}

	TransferListEntry upEntry = null;
	/**
	 * Counter appended to each entry's unique id; it is per page instance and only grows.
	 */
	private int nIdx = 0;

	/**
	 * Turns mUri into mFile: a content Uri is resolved to a real path through MyTools, any other
	 * scheme uses the Uri's own path, such as the file Uri set before a capture.
	 */
	void getFile() {
		mFile = null;

		if (mUri != null) {
			if (mUri.getScheme().equals("content")) {
				mFile = new File(MyTools.getRealPathFromURI(mUri, (Activity) mContext));
			} else {
				mFile = new File(mUri.getPath());
			}
		}
		// Reached only when mUri is null, since both branches above always build a File.
		if (mFile == null) {
			showToast("获取文件失败...");
		}
	}

	/**
	 * Rewrites the photo upright in place: the rotated bitmap is saved under the original path and
	 * the unrotated file is kept beside it with an _old suffix, so mFile ends up pointing at the
	 * corrected image.
	 */
	void rotateImage() {
		if (mFile != null) {

			String imgPath = mFile.getPath();
			LogFile.d(TAG, "rotateImage:" + imgPath);
			int degree = FunCom.getExifOrientation(imgPath); // 获取图片拍摄角度
			LogFile.d(TAG, "图片旋转角度degress:" + degree);

			Bitmap destBitmap = FunCom.rotateImage(imgPath, degree);

			// rename旧图片，并从file中去除
			String newImgPath = imgPath.replace(".jpg", "_old.jpg");
			// The rename has to come before the save, or saveBitmapTo would write over the
			// original it was read from.
			mFile.renameTo(new File(newImgPath));
			mFile = null;
			FunCom.saveBitmapTo(destBitmap, imgPath);
			mFile = new File(imgPath);
		}
	}

	/**
	 * Handles the source dialog from the add button: item 0 opens the camera, item 1 the library;
	 * request codes 2, 5, 3 and 4 tell the result handler which one returned.
	 */
	DialogInterface.OnClickListener selSource = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {

			toastMaxLength();

			selFrom = which; // 0-拍摄；1-相册
			if (mPlayType == PLAY_TYPE_PHOTO) { // 照片
				if (which == 0)
					openImageCaptureMenu();
				else if (which == 1)
					FunCom.openImageLibrary(mContext, 3);

			} else if (mPlayType == PLAY_TYPE_VIDEO) { // 视频
				if (which == 0)
					openVideoCaptureMenu();
				else if (which == 1)
					FunCom.openVideoLibrary(mContext, 4);
			}
		}
	};

	OnClickListener onClick = new OnClickListener() {
		public void onClick(View view) {
			// 选择图片
			if (view == btnAdd) {
				String[] sel = InvolvePageUtil.getDialogData_From(mPlayType);
				// The dialog items come from InvolvePageUtil for the current play type, and their
				// positions must match the 0 and 1 that selSource checks.
				AlertDialog aDialog = new AlertDialog.Builder(mContext).setTitle("请选择").setItems(sel, selSource).show();
			}
			// 保存
			else if (view == btnSave) {
				LogFile.d(TAG, " 开始upload..." + mPlayType);
				try {
					// Any exception from validation or sending is caught and only logged, so a
					// failed save leaves the page open with no toast.
					upload();

				} catch (Exception ex) {
					LogFile.d(TAG, " 开始upload..." + mPlayType + "异常:" + ex.getMessage());
				}

			}
			// 取消
			else if (view == btnCancel) {
				MainActivity.mThis.changePage(MainActivity.INDEX_HOME);
			} 
			// 标签-分类
			else if (view == ll_SelectTag) {

				ImageView iv = (ImageView) ll_SelectTag.findViewById(R.id.iv_selectTag);
				// With the rows shown, a click hides both and swaps in the collapsed icon; the
				// next click shows them again.
				if (Flag_SelectTag) { // 收缩
					ll_itemType.setVisibility(View.GONE);
					ll_Promotion.setVisibility(View.GONE);
					iv.setImageResource(R.drawable.ico_zhankai_top);
				} else { // 展开
					ll_itemType.setVisibility(View.VISIBLE);
					ll_Promotion.setVisibility(View.VISIBLE);
					iv.setImageResource(R.drawable.ico_zhankai_down);
				}
				Flag_SelectTag = !Flag_SelectTag; // 切换状态
			}
		}
	};

	/**
	 * Must be called by the hosting activity with its results; cancelled or failed results are
	 * only logged.
	 */
	public ActivityResultEvent onActivityResultEvent = new ActivityResultEvent() {
		public void onActivityResult(int requestCode, int resultCode, Intent data) {

			LogFile.d(TAG, "onActivityResultEvent-- requestCode:" + requestCode + ",resultCode:" + resultCode);

			try {
				if (resultCode == Activity.RESULT_OK) {

					if (data != null && data.getData() != null) {
						// When the result has no data Uri, mUri keeps the value set before the
						// camera was opened.
						mUri = data.getData();

					}
					LogFile.d(TAG, "mUri:" + mUri.getScheme() + ", " + mUri.toString());

					// 拍摄图片返回
					if (requestCode == 2) {
						// Camera photos are rotated before the size check and thumbnail, so both
						// use the corrected file.
						getFile();
						rotateImage(); // 纠正图片方向
					}

					// 拍摄视频返回
					else if (requestCode == 5) {
						getFile();
					}

					// 图片库或视频库获取文件
					else if (requestCode == 3 || requestCode == 4) {
						getFile();
					}

					// 从返回的Uri获取文件路径
					else if (requestCode == 6) {

						// Request 6 resolves the path itself instead of calling getFile, falling
						// back from the real path to the Uri's own path and stopping if both are
						// empty.
						String path = MyTools.getRealPathFromURI(mUri, (Activity) mContext);
						if (MyTools.isEmpty(path)) {
							path = mUri.getPath();
						}
						if (MyTools.isEmpty(path)) {
							showToast("获取文件失败...");
							return;
						}
						mFile = new File(path);
						if (mFile == null) {
							showToast("-获取文件失败...");
							return;
						}

					}

					// Files over FILE_MAX_LENGTH are refused here, so they never reach uploadFiles
					// or the strip.
					if (resultCode == Activity.RESULT_OK) {
						// 确保文件大小没有超出上限
						if (mFile != null && mFile.length() > FILE_MAX_LENGTH) {
							showToast("您选择的文件体积过大，请重新选择。(最大体积为：" + (FILE_MAX_LENGTH / 1024.0 / 1024) + "MB)");
							return;
						}

						// 加入图片文件,添加缩略图按钮
						ImageButton btnPic = new ImageButton(mContext);
						btnPic.setLayoutParams(btnAdd.getLayoutParams());

						// 设置图片缩略图
						InvolvePageUtil.setImageButtonSelect(btnPic, requestCode, mFile.getPath(), btnAdd.getWidth());
						// The strip always ends with btnAdd and tvTipBox, so childCount - 2 places
						// the new thumbnail after the existing ones: with two thumbnails there are
						// four children and the new one goes in at index 2.
						int index = llAdd.getChildCount() - 2;
						btnPic.setTag(index);
						btnPic.setOnClickListener(onDelClick);

						llAdd.addView(btnPic, index);

						// 加入上传文件队列
						if (mFile != null) {
							// mFile is cleared after it is queued, so the next result cannot add
							// the same file twice.
							uploadFiles.add(mFile);
							mFile = null;

							// Five files is the cap: the add button is hidden, and onDelClick
							// shows it again after any removal.
							if (uploadFiles.size() >= 5) {
								btnAdd.setVisibility(View.GONE);
							}
						}

					}
				} else {
					LogFile.d(TAG, "onActivityResultEvent--- ,resultCode:" + resultCode);
				}
			} catch (Exception ex) {
				LogFile.d(TAG, "onActivityResultEvent异常：");
				ex.printStackTrace();
			}
		}
	};

	// 移出一张图片-----------
	View.OnClickListener onDelClick = new View.OnClickListener() {
		public void onClick(View v) {
			LogFile.d(TAG, "onDelClick.id:" + v.getId());
			int idx = -1;
			// Finds the clicked thumbnail by identity among llAdd's children; its position is used
			// as the index into uploadFiles, which relies on the two lists keeping the same order.
			for (int n = 0; n < llAdd.getChildCount(); n++) {
				LogFile.d(TAG, n + "--onDelClick.id:" + llAdd.getChildAt(n).getId());
				if (llAdd.getChildAt(n) == v) {
					idx = n;
					break;
				}
			}
			LogFile.d(TAG, "onDelClick.index:" + idx);
			if (idx >= 0) {
				LogFile.d(TAG, "onDelClick.uploadFiles:" + uploadFiles.size());
				uploadFiles.remove(idx);
				LogFile.d(TAG, "-onDelClick.uploadFiles:" + uploadFiles.size());
				llAdd.removeViewAt(idx);
				// Removing any file leaves room below the five-file cap, so the add button is
				// always shown again.
				btnAdd.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Once mThis is null, uploadHandler passes messages to the default dispatch and no longer
	 * touches this page.
	 */
	public void clearData() {
		mThis = null;
	}

	/**
	 * Static so uploadHandler can call it; it goes through MainActivity.mThis rather than this
	 * page.
	 */
	static void redirectToMain() {
		MainActivity.mThis.changePage(MainActivity.INDEX_HOME);
	}

	/* ####################获取一级标签-分类 */
	void bindTagData_Type() {
		String url = ConfigInfo.Link_SndType;
		LogFile.d(TAG, "获取二级分类：" + url);
		AsyncHttpClient client = new AsyncHttpClient();
		// The request is posted with null params, so the server gets no form fields for either
		// list.
		RequestParams params = null;
		DialogTools.showProcessDialog(mContext);
		client.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
				DialogTools.dismissProcessDialog();
				LogFile.v(TAG, "获取二级类型失败:" + content);

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				DialogTools.dismissProcessDialog();
				LogFile.d(TAG, content);

				SndTypeBean bean = new SndTypeBean();
				bean.resolveRst(content);
				// On a parse failure no grid is added, and upload then skips the category check.
				if (bean.isSuc()) {
					ArrayList<SndType> alSndType = bean.getTypeList();
					for (SndType t : alSndType) {
						LogFile.d(TAG, t.getName());
					}
					setTagRadios_Type(alSndType);
				} else {
					LogFile.v(TAG, "获取二级类型失败。" + bean.getDesc());
					FunCom.showToast("加载分类失败");
				}
			}
		});
	}

	void setTagRadios_Type(ArrayList<SndType> alSndType) {

		// Keyed by type id with the name as text; a repeated id keeps only the last name, and the
		// HashMap carries no order from the server list.
		HashMap<String, String> data = new HashMap<String, String>();
		int len = alSndType.size();
		for (int i = 0; i < len; i++) {
			SndType info = alSndType.get(i);
			String key = info.getId();
			String text = info.getName();

			data.put(key, text);
		}

		// A new grid is added on each call, so calling initCtrl again would stack a second grid in
		// ll_itemType.
		gvrItemType = new GridViewRadio(mContext);
		gvrItemType.initCtrl(data);
		gvrItemType.setNumColumns(3);
		ll_itemType.addView(gvrItemType);

		// Reads the initial selection only for the log; upload reads it again at save time.
		String selectedTypeId = gvrItemType.getSelectedValue();
		String selectedTypeName = gvrItemType.getSelectedText();
		LogFile.d(TAG, "----" + selectedTypeId + ", " + selectedTypeName);
	}

	/*####################活动 */
	void bindTagData_Promotion() {
		String url = ConfigInfo.Link_Promotion;
		LogFile.d(TAG, url);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = null;
		DialogTools.showProcessDialog(mContext);
		client.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
				LogFile.v(TAG, statusCode + " -获取活动失败：" + content);
				DialogTools.dismissProcessDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				DialogTools.dismissProcessDialog();

				LogFile.d(TAG, content);
				// Parsed the same way as the category list; on failure no activity grid is added
				// and upload leaves WP_SPECIAL_ID as it was.
				PromotionBean bean = new PromotionBean();
				bean.resolveRst(content);
				if (bean.isSuc()) {
					ArrayList<PromotionInfo> alist = bean.getPromotions();
					for (PromotionInfo pi : alist) {
						LogFile.d(TAG, pi.getName() + ", id:" + pi.getId());
					}
					setPromotionRadios(alist);
				} else {
					LogFile.v(TAG, "解析活动xml失败：" + bean.getDesc());
					FunCom.showToast("加载活动失败");
				}
			}
		});
	}

	void setPromotionRadios(ArrayList<PromotionInfo> alist) {
		HashMap<String, String> data = new HashMap<String, String>();
		int len = alist.size();
		for (int i = 0; i < len; i++) {
			PromotionInfo info = alist.get(i);
			// Concatenating with an empty string turns the id into a String key, since
			// GridViewRadio takes a String-to-String map.
			String key = info.getId() + "";
			String text = info.getName();

			data.put(key, text);
		}

		gvrPromotion = new GridViewRadio(getContext());
		gvrPromotion.initCtrl(data);
		// Activities get two columns where categories get three.
		gvrPromotion.setNumColumns(2);
		ll_Promotion.addView(gvrPromotion);

		String selectedTypeId = gvrPromotion.getSelectedValue();
		String selectedTypeName = gvrPromotion.getSelectedText();
		LogFile.d(TAG, "----" + selectedTypeId + ", " + selectedTypeName);
	}
}
