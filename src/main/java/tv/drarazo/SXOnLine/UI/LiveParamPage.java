/*
 * A page for starting a live broadcast: it collects a title, a comma-separated list of phone
 * numbers and a public or private choice, asks the live service for a channel and shares a link to
 * it. The share button creates the channel on first use through createChannel, which validates
 * input with collectLiveInfo, sends it with the user's session key, stores the returned channel
 * id, address and port in mLiveInfo and then calls shareLiveTo; later presses share at once. The
 * contact button opens a contact picker with request code 100, and the host must forward the
 * result to event or setActivityResult, which append the picked numbers to the contact field.
 * clearData asks the service to stop the channel once one exists.
 */
package tv.drarazo.SXOnLine.UI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import tv.drarazo.SXOnLine.Interface.ActivityResultEvent;
import tv.drarazo.SXOnLine.Lib.DialogTools;
import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.Lib.MyTools;
import tv.drarazo.SXOnLine.NewPowerLive.Data.LiveInfo;
import tv.drarazo.SXOnLine.Protocol.Bean.LiveCreateChannelBean;
import tv.drarazo.SXOnLine.Protocol.IProtocolUIUpdate;
import tv.drarazo.SXOnLine.Protocol.Live;
import tv.drarazo.SXOnLine.R;

public class LiveParamPage extends LinearLayout {
	protected static final String TAG = "LiveParamPage";
	Context mContext;
	Button btnLeft, btnContact;
	Button btnLive, btnConver, btnShare;
	ImageView ivHead, ivCover;
	TextView tvUser, tvTitle;
	EditText edtTitle, edtContact;
	RadioGroup rgPublic;
	/**
	 * Holds "1" for public and "0" otherwise, kept in step by changeListener; collectLiveInfo
	 * reads the radio group itself instead of this field.
	 */
	String publicFlag = "1";
	
	/**
	 * A channel id of 0 means no channel has been created yet; the share button, shareLiveTo and
	 * clearData all branch on that.
	 */
	LiveInfo mLiveInfo = new LiveInfo();
	
	public LiveParamPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.page_live_param, this);
		initCtrl();

	}
	public LiveParamPage(Context context) {
		this(context,null);
	}

	/**
	 * Must run after the layout is inflated, and reads GlobalData's user info, so that info has to
	 * be set before the page is built.
	 */
	void initCtrl() {
		btnLeft = (Button) findViewById(R.id.btn_title_left);
		// The left button is hidden but still wired to the shared click listener.
		btnLeft.setVisibility(View.INVISIBLE);
		btnLeft.setOnClickListener(click);
		((TextView) findViewById(R.id.txt_title)).setText("直播");

		btnContact = (Button) findViewById(R.id.btn_title_right);
		btnContact.setText("联系人");
		btnContact.setOnClickListener(click);

		((TextView) findViewById(R.id.txt_title)).setText("我要直播");

		edtTitle = (EditText) findViewById(R.id.edt_live_param_title);

		edtContact = (EditText) findViewById(R.id.edt_live_param_contact);

		btnLive = (Button) findViewById(R.id.btn_live_start);
		btnLive.setOnClickListener(click);
		
		ivHead = (ImageView) findViewById(R.id.iv_live_head);
		MyTools.loadImageUrl(ivHead, GlobalData.getUserInfo().getHeadUrl());
		
		tvUser = (TextView) findViewById(R.id.tv_live_user);
		
		tvUser.setText(GlobalData.getUserInfo().getNickName());
		btnConver = (Button) findViewById(R.id.btn_live_cover_capture);
		btnConver.setOnClickListener(click);
		btnShare= (Button) findViewById(R.id.btn_live_share);
		btnShare.setOnClickListener(click);
		rgPublic = (RadioGroup) findViewById(R.id.radioGroup);
		// Public is preselected, matching the initial publicFlag of "1".
		rgPublic.check(R.id.rdo_public);
		rgPublic.setOnCheckedChangeListener(changeListener);
	}

	public void clearData(){
		// Nothing is sent when no channel was created, so calling this on a fresh page is
		// harmless.
		if(mLiveInfo.getChannelId()!=0){
			Live live = new Live(GlobalData.getConfig().getLiveUrl());
			live.stopLive(mLiveInfo.getChannelId(), mLiveInfo.getSessionKey(), new IProtocolUIUpdate() {
				
				@Override
				public void doProcess(long cur, long total, Object obj) {
					
				}
				
				@Override
				public void doOver(Object rst) {
					DialogTools.dismissProcessDialog();
				}
		
			});
			// The progress dialog is shown after stopLive is issued and is dismissed in doOver.
			DialogTools.showProcessDialog(mContext);
		}
	}
	
	RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(group.getCheckedRadioButtonId()==R.id.rdo_public){
				publicFlag = "1";
			}else{
				publicFlag = "0";
			}
		}
	};
	/**
	 * Ignores requestCode and acts only on RESULT_OK with data; reads a column named "number" from
	 * the returned row, where getColumnIndexOrThrow throws if it is absent. The number is appended
	 * only if the field text does not already contain it: field "111" plus picked "222" gives
	 * "111,222", while picking "11" leaves "111" unchanged because the check is a substring match.
	 */
	public void setActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (data != null) {
				Uri uri = data.getData();
				
				LogFile.v("LiveParamPage setActivityResult");
				Cursor cursor =  mContext.getContentResolver().query(uri, null, null, null, null); 
				// The finally block closes the cursor even when reading the column throws.
				try {
				if(cursor != null && cursor.moveToFirst())
				{
		            String number = cursor.getString(cursor.getColumnIndexOrThrow("number"));
		            String phones = edtContact.getText().toString();
		            if(!phones.contains(number)){
		            	if(MyTools.isEmpty(phones)){
		            		phones = number;
		            	}else{
		            		phones = phones +","+number;
		            	}
		            }
		            edtContact.setText(phones);
		        }
				} finally {
					if (cursor != null)
						cursor.close();
				}
			}
			break;
		}
	}
	
	OnClickListener click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The cast holds because every view registered with this listener is a Button.
			Button btnClick = (Button) v;
			// Validates the input and, when it passes, only logs the session key.
			if (btnClick == btnLive) {// 开始直播
				if(collectLiveInfo()){
					LogFile.d(TAG, "调试直播 , sessionKey:"+GlobalData.getUserInfo().getSessionKey());
				}
			}else if(btnClick==btnContact){// 联系人
				addContact();
			}else if(btnClick==btnShare){//分享
				// The first share creates the channel and shares from its callback; once an id is
				// stored, shares go straight out.
				if(mLiveInfo.getChannelId()==0){//第一次分享时创建频道
					createChannel();
				}else{//已创建频道后进行分享
					shareLiveTo();
				}
				
			}
		}
	};
	/**
	 * Request code 100 must match the check in event; the context must be an Activity for the cast
	 * below.
	 */
	void addContact() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
		((Activity) mContext).startActivityForResult(intent, 100);

	}
	
	/**
	 * For request code 100 with RESULT_OK it finds the picked contact's id, queries every phone
	 * row for that contact and appends each number not yet in the field. Any other request code
	 * replaces mLiveInfo with a new LiveInfo, so the channel id returns to 0 and the next share
	 * creates a new channel.
	 */
	public ActivityResultEvent event = new ActivityResultEvent() {
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			if(requestCode==100){
				if(resultCode==Activity.RESULT_OK){
					LogFile.v("LiveParamPage onActivityResult");
					Uri contactData = data.getData();
				        Cursor cursor = ((Activity) mContext).getContentResolver().query(contactData,null, null, null, null);
				        if (cursor == null) 
				            return;
				        if(cursor.moveToFirst()){
				            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				            // The selection is built by concatenating the contact id read from the
				            // picked row.
				            Cursor phones = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				                    null,
				                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, 
				                    null, 
				                    null);
				            while(phones.moveToNext()){
				                 String phoneNumber = phones.getString(phones.getColumnIndex(
				                         ContactsContract.CommonDataKinds.Phone.NUMBER));
				                 // The field is reread for each number, so two equal numbers of
				                 // one contact are added only once.
				                 String phones2 = edtContact.getText().toString();
				 	            	if(!phones2.contains(phoneNumber)){
				 	            		if(MyTools.isEmpty(phones2)){
				 	            			phones2 = phoneNumber;
				 	            		}else{
				 	            			phones2 = phones2+","+phoneNumber;
				 	            		}
				 	            	}
				 	            edtContact.setText(phones2);
				            }
				            phones.close();
				        }
				        cursor.close();
				}
			}else{
				mLiveInfo = new LiveInfo();
			}
		}
	};
	

	/**
	 * Returns false with a toast when the contact list is empty or any comma-separated entry fails
	 * MyTools.isMobileNO; otherwise copies the public flag, title and contact into mLiveInfo and
	 * returns true. An empty title is accepted.
	 */
	boolean collectLiveInfo(){
	     String title = edtTitle.getText().toString();
	     String contact = edtContact.getText().toString();
	     if(MyTools.isEmpty(contact)){
	    	 Toast.makeText(mContext, "请输入分享手机号。", Toast.LENGTH_SHORT).show();
	    	 return false;
	     }
		 ArrayList<String> salList = new ArrayList<String>();
		 MyTools.SplitListToArray(contact, ",", salList);
		 for (int n = 0; n < salList.size(); n++)
		 {
			 if(!MyTools.isMobileNO(salList.get(n))){
		    	 Toast.makeText(mContext, "请输入正确手机号。", Toast.LENGTH_SHORT).show();
		    	 return false;
		     }
		 }

	     if(rgPublic.getCheckedRadioButtonId()==R.id.rdo_public){
	    	 mLiveInfo.setPublicFlag("1");
	     }else{
	    	 mLiveInfo.setPublicFlag("0");
	     }
	     mLiveInfo.setTitle(title);
	     mLiveInfo.setContact(contact);
	     return true;
	}
	
	/**
	 * The progress dialog appears only when validation passes; on a failed result only a log line
	 * is written, the channel id stays 0 and the next press tries again.
	 */
	void createChannel(){
	    Live live = new Live(GlobalData.getConfig().getLiveUrl());        
        if(collectLiveInfo()){
			DialogTools.showProcessDialog(mContext);
	        live.createChannel(mLiveInfo, GlobalData.getUserInfo().getSessionKey(), new IProtocolUIUpdate() {
				
				@Override
				public void doProcess(long cur, long total, Object obj) {
					
				}
				
				@Override
				public void doOver(Object rst) {
					DialogTools.dismissProcessDialog();
					// The cast assumes the protocol layer always hands a LiveCreateChannelBean to
					// this callback.
					LiveCreateChannelBean bean = (LiveCreateChannelBean)rst;
					if(!bean.isSuc()){
						LogFile.v("创建频道号失败！无法分享。");
					}else{
						mLiveInfo.setChannelId(bean.getChannelId());
						mLiveInfo.setIpAddress(bean.getIpAddress());
						mLiveInfo.setPort(bean.getPort());
						shareLiveTo();
					}
				}
			});
        }
	}

	/**
	 * Returns without sharing while no channel exists or no share address is configured. The link
	 * is the configured address plus "?ChannelId=" and the id, so address U with channel 42 gives
	 * U?ChannelId=42.
	 */
	void shareLiveTo() {
		LogFile.d(TAG, "shareLiveTo()");
		if(mLiveInfo.getChannelId()==0){
			return;
		}
		String shareUrl = GlobalData.getConfig().getLiveShareUrl();
		if (MyTools.isEmpty(shareUrl)) {
			Toast.makeText(mContext, "未找到分享地址", Toast.LENGTH_SHORT).show();
			return;
		}
		shareUrl = shareUrl+"?ChannelId="+mLiveInfo.getChannelId();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TEXT, GlobalData.getUserInfo().getUserName()+"通过“玩转绍兴”给你分享一个链接:" + shareUrl);
		// FLAG_ACTIVITY_NEW_TASK lets the chooser start even when mContext is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(Intent.createChooser(intent, "我要直播"));
	}
	
	
}
