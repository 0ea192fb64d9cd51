/*
 * Lets the user reset a password by proving ownership of a phone number with an SMS verification
 * code. One click listener handles all three buttons: the SMS button checks only the phone, locks
 * itself behind a 60-second countdown and asks the server to send a code. The reset button checks
 * the phone, code and new password, then submits them. Server replies arrive in the checkSms and
 * resetPW callbacks, which show a toast. A blank user name is replaced by the phone number before
 * either request is sent.
 */
package tv.drarazo.SXOnLine;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import tv.drarazo.SXOnLine.Lib.ConfigInfo;
import tv.drarazo.SXOnLine.Lib.MyTools;
import tv.drarazo.SXOnLine.Protocol.Bean.BaseBean;
import tv.drarazo.SXOnLine.Protocol.IProtocolUIUpdate;
import tv.drarazo.SXOnLine.Protocol.ShaoXingInfo;

/**
 * 重置密码
 */
public class ResetPasswordActivity extends Activity {
	protected static final String TAG = null;
	Button btnReset,btnSms,btnReturn;
	EditText edtUser,edtPhone,edtAuthCode,edtPassword;
	TextView tvTitle;
	
	//获取验证码
	IProtocolUIUpdate checkSms = new IProtocolUIUpdate() {
		@Override
		public void doProcess(long curPos, long maxCount, Object curObj) {
		}
		@Override
		public void doOver(Object _obj) {
			// A null result is treated as a failure, and the toast then carries an empty
			// description instead of the server's message.
			BaseBean rst = (BaseBean)_obj;
			if(rst != null &&rst.isSuc()){
				//成功
				Toast.makeText(ResetPasswordActivity.this, "获取验证码成功："+rst.getDesc(), Toast.LENGTH_LONG).show();
				
			}else{
				//失败
				Toast.makeText(ResetPasswordActivity.this, "获取验证码失败："+(rst == null ? "" : rst.getDesc()), Toast.LENGTH_LONG).show();
			}
		}
	};
	//重置密码
	IProtocolUIUpdate resetPW = new IProtocolUIUpdate() {
		@Override
		public void doProcess(long curPos, long maxCount, Object curObj) {
		}
		@Override
		public void doOver(Object _obj) {
			BaseBean rst = (BaseBean)_obj;
			if(rst != null &&rst.isSuc()){
				//成功
				Toast.makeText(ResetPasswordActivity.this, "重置成功："+rst.getDesc(), Toast.LENGTH_LONG).show();	
				// The screen closes only on success, so after a failure the user can correct the
				// fields and try again.
				finish();
			}else{
				//失败
				Toast.makeText(ResetPasswordActivity.this, "重置密码失败："+(rst == null ? "" : rst.getDesc()), Toast.LENGTH_LONG).show();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
		setContentView(R.layout.activity_reset_password);
		initCtrl();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops any pending ticks, which would otherwise keep updating the SMS button
		// of a destroyed screen.
		smsCountDownTimer.cancel();
	}
	
	void initCtrl(){
		edtPhone = (EditText) findViewById(R.id.edt_regist_phone);
		edtAuthCode = (EditText) findViewById(R.id.edt_regist_authCode);
		edtUser = (EditText) findViewById(R.id.edt_regist_userName);
		edtPassword = (EditText) findViewById(R.id.edt_regist_password);
	
		btnSms = (Button) findViewById(R.id.btn_regist_sms);
		btnSms.setOnClickListener(click);
		btnReset = (Button) findViewById(R.id.btn_reset);
		btnReset.setOnClickListener(click);
		btnReturn = (Button) findViewById(R.id.btn_title_left);
		btnReturn.setOnClickListener(click);
		tvTitle = (TextView)findViewById(R.id.txt_title);
		tvTitle.setText("重置密码");
	}
	
	/**
	 * With check false only the phone number is validated; with true the code and new password
	 * must also be non-empty. Only the first failing field gets a toast, e.g. a valid phone with
	 * an empty code shows "请填写验证码。" and returns false.
	 */
	boolean checkInput(boolean check){
		boolean rt = false;
		String phoneNo = edtPhone.getText().toString();
		if(!MyTools.isMobileNO(phoneNo)){
			Toast.makeText(this, "请正确填写电话号码。", Toast.LENGTH_SHORT).show();
		}else if(!check)//只检查电话号码
			rt= true;//不要求验证验证码
		else if(MyTools.isEmpty(edtAuthCode.getText().toString())){
			Toast.makeText(this, "请填写验证码。", Toast.LENGTH_SHORT).show();
		}else if(MyTools.isEmpty(edtPassword.getText().toString())){
			Toast.makeText(this, "请填写新密码。", Toast.LENGTH_SHORT).show();
		}else 
			rt = true;
		
		return rt;
	}
	
	/**
	 * Runs for 60000 ms in 1000 ms steps; each tick shows the remaining whole seconds on the
	 * button, e.g. 42500 ms left shows "42" because of integer division.
	 */
	CountDownTimer smsCountDownTimer = new CountDownTimer(60000, 1000) {
		public void onTick(long millisUntilFinished) {
			Log.v(TAG,"smsCountDownTimer.onTick..." + millisUntilFinished/1000);
			btnSms.setText(millisUntilFinished / 1000 + "");
		}
		// Restores the button's label, enabled state and active colour, so a new code can be
		// requested.
		public void onFinish() {
			Log.v(TAG,"smsCountDownTimer.onFinish...");
			btnSms.setEnabled(true);
			btnSms.setText("获取验证码");
			btnSms.setBackgroundColor(Color.parseColor("#F4615A"));
		}
	};
	
	
	View.OnClickListener click = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			String user = edtUser.getText().toString();
			String phone = edtPhone.getText().toString();
			// The phone number doubles as the account name when no user name was typed.
			if(MyTools.isEmpty(user))user = phone;
			if(v == btnSms){
				if(checkInput(false)){//判别电话号码
					// The button is disabled and greyed before the timer starts and the request is
					// sent, so repeated taps cannot send more code requests during the countdown.
					btnSms.setEnabled(false);
					btnSms.setBackgroundColor(Color.parseColor("#D3D3D3"));
					smsCountDownTimer.start();//倒计时器
					String url = ConfigInfo.Link_Base+"mobile/UserFindPwd.aspx";
					ShaoXingInfo sxi = new ShaoXingInfo(url);
					sxi.resetPasswordCheck(checkSms,user,phone);
				}
			}else if(v == btnReset){
				if(checkInput(true)){
					String url = ConfigInfo.Link_Base+"mobile/UserFindPwd.aspx";
					ShaoXingInfo sxi = new ShaoXingInfo(url);
					sxi.resetPassword(resetPW,user,phone,edtAuthCode.getText().toString(), edtPassword.getText().toString());
				}
			}else{
				// Any other view with this listener, here only the title-bar return button, just
				// closes the screen.
				finish();
			}
		}
	};
}
