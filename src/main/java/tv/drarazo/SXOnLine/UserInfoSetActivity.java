/*
 * Shows the signed-in user's profile, read from GlobalData, and lets each field be edited on a
 * separate screen. initCtrl binds the rows to one shared click listener and fills them through
 * loadData. A text row starts UserInfoEditActivity for a result. The head row first asks for an
 * image source and then starts UserHeadCutActivity. onActivityResult rereads GlobalData through
 * reloadData, which runs initCtrl again, so an edit is shown only once the edit screen has written
 * it back into GlobalData.
 */
package tv.drarazo.SXOnLine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.drarazo.SXOnLine.Entity.UserInfo;
import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.Util.FunCom;

public class UserInfoSetActivity extends Activity {

	/**
	 * Tag shared by the Log and LogFile calls in this activity.
	 */
	private static final String TAG = "UserInfoSetActivity";

	/**
	 * Intent extra key that setUserHead uses to pass the image source; its value is
	 * IMAGE_FROM_CAMERA or IMAGE_FROM_LIBRARY.
	 */
	public static final String IMG_FROM="ImgFrom";		//图片来源
	public static final int IMAGE_FROM_CAMERA = 100;	//拍照
	public static final int IMAGE_FROM_LIBRARY = 101;	//本地

	Button btnReturn = null;

	/**
	 * Request codes for startActivityForResult. Each text field also sends the same number as its
	 * "action" extra: nickname uses request 2 and action 2, for example. Code 1 is used only for
	 * the head picture.
	 */
	protected static final int REQUEST_ADDRESS_EDIT = 5;
	protected static final int REQUEST_HEAD_EDIT = 1;
	protected static final int REQUEST_NICK_EDIT = 2;
	protected static final int REQUEST_PASSWORD_EDIT = 6;
	protected static final int REQUEST_PHONE_EDIT = 4;
	protected static final int REQUEST_SEX_EDIT = 3;
	protected static final int REQUEST_SIGNATURE_EDIT = 7;

	ImageView iv_head = null;
	/**
	 * Row containers; each text row has a child with id tv_value, which is looked up inside its
	 * own row so the shared id resolves to the right view.
	 */
	LinearLayout userInfoItem_head,userInfoItem_nick,userInfoItem_sex,
			userInfoItem_phone,userInfoItem_address,userInfoItem_password,
			userInfoItem_signature;

	/**
	 * Local snapshot of GlobalData's user info; it is refreshed only in onCreate and reloadData.
	 */
	UserInfo mUserInfo = null;

	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_userinfoset);
		mContext = this;
		// Must come before initCtrl, because loadData reads this field.
		mUserInfo = GlobalData.getUserInfo();
		initCtrl();
	}

	/**
	 * Looks up the views, attaches clickListener and fills in the values; reloadData calls it
	 * again, so all lookups and listener assignments repeat on every reload.
	 */
	void initCtrl()
	{
		((TextView)findViewById(R.id.txt_title)).setText("我的设置");
		btnReturn = (Button)findViewById(R.id.btn_title_left);
		btnReturn.setOnClickListener(clickListener);

		userInfoItem_head = (LinearLayout)findViewById(R.id.userInfoItem_head);
		iv_head = (ImageView)userInfoItem_head.findViewById(R.id.iv_headico);
		userInfoItem_nick = (LinearLayout)findViewById(R.id.userInfoItem_nick);
		userInfoItem_sex = (LinearLayout)findViewById(R.id.userInfoItem_sex);
		userInfoItem_phone = (LinearLayout)findViewById(R.id.userInfoItem_phone);
		userInfoItem_address = (LinearLayout)findViewById(R.id.userInfoItem_address);
		userInfoItem_password = (LinearLayout)findViewById(R.id.userInfoItem_password);
		userInfoItem_signature = (LinearLayout)findViewById(R.id.userInfoItem_signature);

		userInfoItem_head.setOnClickListener(clickListener);
		userInfoItem_nick.setOnClickListener(clickListener);
		userInfoItem_sex.setOnClickListener(clickListener);
		userInfoItem_phone.setOnClickListener(clickListener);
		userInfoItem_address.setOnClickListener(clickListener);
		userInfoItem_password.setOnClickListener(clickListener);
		userInfoItem_signature.setOnClickListener(clickListener);

		loadData();
	}

	void initHeadIco()
	{
		// Stays null when there is no user info, and that null is what FunCom.setHeadIco receives.
		String uri = null;
		if(mUserInfo != null)
			uri = mUserInfo.getHeadUrl();

		LogFile.d(TAG, "headUrl:" + uri);

		FunCom.setHeadIco(uri, iv_head);

	}



	void loadData()
	{
		initHeadIco();

		// With no user info only the head icon is set, and the text rows keep whatever the layout
		// holds.
		if(mUserInfo != null)
		{
			TextView tvPhone = (TextView) userInfoItem_phone.findViewById(R.id.tv_value);
			tvPhone.setText(mUserInfo.getPhone());

			TextView tvNick = (TextView) userInfoItem_nick.findViewById(R.id.tv_value);
			tvNick.setText(mUserInfo.getNickName());

			TextView tvSex = (TextView) userInfoItem_sex.findViewById(R.id.tv_value);
			tvSex.setText(mUserInfo.getSex());

			TextView tvAddress = (TextView) userInfoItem_address.findViewById(R.id.tv_value);
			tvAddress.setText(mUserInfo.getAddress());

			TextView tvPassword = (TextView) userInfoItem_password.findViewById(R.id.tv_value);
			tvPassword.setText(mUserInfo.getPassword());

			TextView tvSignature = (TextView) userInfoItem_signature.findViewById(R.id.tv_value);
			tvSignature.setText(mUserInfo.getSignature());

		}
	}

	void reloadData()
	{
		// Rereads the global object rather than editing fields in place, so the values shown are
		// whatever the edit screens stored.
		mUserInfo = GlobalData.getUserInfo();
		initCtrl();
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int vid=v.getId();

			Intent intentEdit = null;
			// The head row opens the source chooser, the title's left button finishes the
			// activity, and every other row opens UserInfoEditActivity.
			switch (vid) {
				case R.id.userInfoItem_head:
					showImgPickDialog();
					break;
				case R.id.userInfoItem_nick:
					intentEdit = new Intent(UserInfoSetActivity.this, UserInfoEditActivity.class);
					intentEdit.putExtra("action", 2);
					startActivityForResult(intentEdit, REQUEST_NICK_EDIT);
					break;
				case R.id.userInfoItem_sex:
					intentEdit = new Intent(UserInfoSetActivity.this, UserInfoEditActivity.class);
					intentEdit.putExtra("action", 3);
					startActivityForResult(intentEdit, REQUEST_SEX_EDIT);
					break;
				case R.id.userInfoItem_phone:
					intentEdit = new Intent(UserInfoSetActivity.this, UserInfoEditActivity.class);
					intentEdit.putExtra("action", 4);
					startActivityForResult(intentEdit, REQUEST_PHONE_EDIT);
					break;
				case R.id.userInfoItem_address:
					intentEdit = new Intent(UserInfoSetActivity.this, UserInfoEditActivity.class);
					intentEdit.putExtra("action", 5);
					startActivityForResult(intentEdit, REQUEST_ADDRESS_EDIT);
					break;
				case R.id.userInfoItem_password:
					intentEdit = new Intent(UserInfoSetActivity.this, UserInfoEditActivity.class);
					intentEdit.putExtra("action", 6);
					startActivityForResult(intentEdit, REQUEST_PASSWORD_EDIT);
					break;
				case R.id.userInfoItem_signature:
					intentEdit = new Intent(UserInfoSetActivity.this, UserInfoEditActivity.class);
					intentEdit.putExtra("action", 7);
					startActivityForResult(intentEdit, REQUEST_SIGNATURE_EDIT);
					break;
				case R.id.btn_title_left:
					finish();
					break;
			}
		}
	};

	void showImgPickDialog()
	{
		// The negative button (album) maps to IMAGE_FROM_LIBRARY and the positive button (camera)
		// to IMAGE_FROM_CAMERA; each dismisses the dialog before starting the crop screen.
		new AlertDialog.Builder(UserInfoSetActivity.this)
				.setTitle("头像来源")
				.setNegativeButton("相册", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						setUserHead(IMAGE_FROM_LIBRARY);
					}
				}).setPositiveButton("拍照", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
				setUserHead(IMAGE_FROM_CAMERA);
			}
		})
				.show();
	}

	void setUserHead(int imgFrom)
	{
		Intent intentHead = new Intent(this, UserHeadCutActivity.class);
		intentHead.putExtra(IMG_FROM, imgFrom);
		startActivityForResult(intentHead, REQUEST_HEAD_EDIT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.v(TAG, "onActivityResult-" + String.format("requestCode:%d, resultCode:%d", requestCode, resultCode));

		// An OK result whose extras carry UserHeadCut = 1 reloads and returns at once, skipping
		// the switch. Any other result, a cancel included, falls through to the switch, and so
		// does an exception while reading the extras.
		if(resultCode == RESULT_OK && data != null)
		{
			Bundle bundle = null;
			try{
				bundle = data.getExtras();

				if(bundle != null)
				{
					int fromUserHeadCut = bundle.getInt("UserHeadCut", -1);
					Log.v(TAG, "fromUserHeadCut:" + fromUserHeadCut);
					if(fromUserHeadCut == 1)
					{
						reloadData();
						return;
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}

        }

		// Text edit requests reload whatever resultCode is, so a cancelled edit still rereads
		// GlobalData; a head request that reaches here only logs.
		switch (requestCode) {
		case REQUEST_HEAD_EDIT:
			try {
				LogFile.d(TAG, "USER_HEAD_EDIT");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case REQUEST_NICK_EDIT:
			reloadData();
			break;
		case REQUEST_SEX_EDIT:
			reloadData();
			break;
		case REQUEST_PHONE_EDIT:
			reloadData();
			break;
		case REQUEST_ADDRESS_EDIT:
			reloadData();
			break;
		case REQUEST_PASSWORD_EDIT:
			reloadData();
			break;
		case REQUEST_SIGNATURE_EDIT:
			reloadData();
			break;
		}

	}
	
}
