/*
 * Runs a registration form for either a merchant or an ordinary user, picked by the "isMerchant"
 * intent extra, which defaults to merchant and hides the merchant-only section when false. The SMS
 * button checks the phone number, greys itself out, starts a 60-second countdown that restores it,
 * and asks the server through ShaoXingInfo to send a code; authCodeUpdata reports the reply. The
 * register button runs checkInput and then calls registMerchant or regist with the form values. On
 * success, registUpdata passes the phone back to the caller as "loginId" with RESULT_OK and closes
 * the screen. The type spinner lists the keys of GlobalData.mapTypeListUrl, and the chosen key is
 * mapped back to its first id for merchant registration.
 */
package tv.drarazo.SXOnLine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import tv.drarazo.SXOnLine.Entity.InfoTypeAddr;
import tv.drarazo.SXOnLine.Lib.ConfigInfo;
import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.Lib.MyTools;
import tv.drarazo.SXOnLine.Protocol.Bean.BaseBean;
import tv.drarazo.SXOnLine.Protocol.Bean.SendAuthCodeBean;
import tv.drarazo.SXOnLine.Protocol.IProtocolUIUpdate;
import tv.drarazo.SXOnLine.Protocol.ShaoXingInfo;
import tv.drarazo.SXOnLine.Util.FunCom;

public class MerchantRegistActivity extends Activity {
	protected static final String TAG = "MerchantRegistActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_regist_merchant);
		initCtrl();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops pending ticks so they no longer write to btnSms after the screen is destroyed; the
		// timer exists from construction, so this runs even if no code was ever requested.
		smsCountDownTimer.cancel();
	}

	/**
	 * Starts as true and is overwritten in initCtrl; both onClick and checkInput branch on it.
	 */
	boolean isMerchantRegist = true;
	EditText edtUsername, edtPhone, edtPassword, edtPassword2, edtAuthCode,
			edtContact, edtContactPhone, edtCompName, edtCompAddr;
	TextView tvTitle, tv_toLogin;
	ImageView ivCompLisence;
	Spinner spnType;
	Button btnLoad, btnCapture, btnRegist, btnReturn, btnSms;

	void initCtrl() {
		// A missing extra means merchant registration, so callers must pass false explicitly for
		// the ordinary form.
		isMerchantRegist = getIntent().getBooleanExtra("isMerchant", true);
		if (!isMerchantRegist) {
			((LinearLayout) findViewById(R.id.ll_merchant))
					.setVisibility(View.GONE);
		}
		edtUsername = (EditText) findViewById(R.id.edt_username);
		edtPhone = (EditText) findViewById(R.id.edt_regist_phone);
		edtAuthCode = (EditText) findViewById(R.id.edt_regist_authCode);
		edtPassword = (EditText) findViewById(R.id.edt_regist_password);
		edtPassword2 = (EditText) findViewById(R.id.edt_regist_password2);
		edtCompName = (EditText) findViewById(R.id.edt_regist_comName);
		edtCompName.setHint("必填项");
		edtContact = (EditText) findViewById(R.id.edt_regist_contact);
		edtContactPhone = (EditText) findViewById(R.id.edt_regist_contactPhone);
		edtCompAddr = (EditText) findViewById(R.id.edt_regist_addr);

		spnType = (Spinner) findViewById(R.id.spn_regist_type);
		initSpnType();
		ivCompLisence = (ImageView) findViewById(R.id.iv_regist_lisence);

		btnSms = (Button) findViewById(R.id.btn_regist_sms);
		btnSms.setOnClickListener(click);
		btnCapture = (Button) findViewById(R.id.btn_regist_capture);
		btnCapture.setOnClickListener(click);
		btnLoad = (Button) findViewById(R.id.btn_regist_load);
		btnLoad.setOnClickListener(click);
		btnRegist = (Button) findViewById(R.id.btn_regist);
		btnRegist.setOnClickListener(click);
		btnReturn = (Button) findViewById(R.id.btn_title_left);
		btnReturn.setOnClickListener(click);
		tvTitle = (TextView) findViewById(R.id.txt_title);
		tvTitle.setText("注册");
		tv_toLogin = (TextView) findViewById(R.id.tv_toLogin);
		tv_toLogin.setOnClickListener(click);
	}

	/**
	 * Spinner entries are the map keys in the map's own iteration order, so their display order
	 * depends on the map type behind GlobalData.mapTypeListUrl.
	 */
	void initSpnType() {
		ArrayList<String> listName = new ArrayList<String>();
		Iterator<Map.Entry<String, InfoTypeAddr>> it = GlobalData.mapTypeListUrl
				.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, InfoTypeAddr> type = it.next();
			listName.add(type.getKey());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, listName);
		spnType.setAdapter(adapter);
		spnType.setSelection(0);
	}

	/**
	 * Runs for 60 000 ms with a tick every 1000 ms; integer division gives whole seconds, so 42
	 * 700 ms left shows 42.
	 */
	CountDownTimer smsCountDownTimer = new CountDownTimer(60 * 1000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			Log.v(TAG, "smsCountDownTimer.onTick..." + (millisUntilFinished / 1000));
			btnSms.setText("" + (millisUntilFinished / 1000));
		}

		@Override
		public void onFinish() {
			Log.v(TAG, "smsCountDownTimer.onFinish...");
			btnSms.setEnabled(true);
			btnSms.setText("获取验证码");
			btnSms.setBackgroundColor(Color.parseColor("#F4615A"));// 更换颜色
		}
	};

	OnClickListener click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == btnSms) {
				// 发送短信。
				String phone = edtPhone.getText().toString();
				if (!MyTools.isMobileNO(phone)) {
					Toast.makeText(MerchantRegistActivity.this, "请正确填写手机号码",
							Toast.LENGTH_LONG).show();
					return;
				}
				// Disabling before the request keeps repeated taps from sending more codes during
				// the countdown; only onFinish enables the button again.
				btnSms.setEnabled(false);
				btnSms.setBackgroundColor(Color.parseColor("#D3D3D3"));// 更换颜色
				smsCountDownTimer.start();
				// 通信部分，
				ShaoXingInfo info = new ShaoXingInfo(ConfigInfo.Link_Regist);
				// The reply arrives later in authCodeUpdata, and the countdown keeps running
				// whether or not sending succeeds.
				info.sendAuthCode(authCodeUpdata, phone);
			} else if (v == btnRegist) {
				ShaoXingInfo info = new ShaoXingInfo(ConfigInfo.Link_Regist);

				if (isMerchantRegist) {// 商家
					LogFile.v(TAG, "isMerchantRegist:true");

					if (!checkInput()) {
						return;
					}
					// The selected item is a map key, so looking it up again yields the
					// InfoTypeAddr whose first id is sent as the type.
					String sType = (String) spnType.getSelectedItem();// 注册用类型名称
					InfoTypeAddr addrType = GlobalData.mapTypeListUrl
							.get(sType);
					String typeId = addrType.getFstId();// 注册用id字符串
					// Arguments in order are username, password, auth code, trimmed phone, company
					// name, company address, contact phone, type id and an empty final string.
					info.registMerchant(registUpdata, edtUsername.getText()
							.toString(),
							edtPassword
									.getText().toString(), edtAuthCode
									.getText().toString(), edtPhone.getText()
									.toString().trim(),
							edtCompName
									.getText().toString(), edtCompAddr
									.getText().toString(), edtContactPhone
									.getText().toString(),
							typeId, "");
				} else {// 普通注册
					LogFile.v(TAG, "isMerchantRegist:false");
					if (!checkInput()) {
						return;
					}
					// Ordinary registration sends only username, password, auth code and the
					// trimmed phone.
					info.regist(
							registUpdata,
							edtUsername.getText().toString(),
							edtPassword
									.getText().toString(), edtAuthCode
									.getText().toString(), edtPhone.getText()
									.toString().trim());
				}
			} else if (v == btnReturn) {
				MerchantRegistActivity.this.finish();
			} else if (v == tv_toLogin) {
				Intent i = new Intent(MerchantRegistActivity.this,
						LoginActivity.class);
				// Opens login on top without finishing this screen, so going back returns to the
				// form.
				startActivity(i);
			}
		}
	};

	/**
	 * Checks fields in a fixed order and stops at the first failure with a toast, so the user sees
	 * one problem at a time. It returns true only when every check passes. For merchants it also
	 * writes default text into an empty company name or address, so the request sent afterwards
	 * never carries those fields empty.
	 */
	boolean checkInput() {
		String username, phone, contactPhone;
		username = edtUsername.getText().toString();
		phone = edtPhone.getText().toString();
		contactPhone = edtContactPhone.getText().toString();

		if (MyTools.isEmpty(username)) {
			FunCom.showToast("请输入昵称");
			return false;
		}
		if (!MyTools.isMobileNO(phone)) {
			FunCom.showToast("请正确填写手机号码");
			return false;
		}
		// The contact phone is optional: an empty value passes, while a non-empty one must still
		// be a valid mobile number.
		if (!MyTools.isEmpty(contactPhone) && !MyTools.isMobileNO(contactPhone)) {
			FunCom.showToast("请正确填写联系人手机号码");
			return false;
		}
		if (MyTools.isEmpty(edtAuthCode.getText().toString())) {
			FunCom.showToast("请正确填写验证码");
			return false;
		}
		if (MyTools.isEmpty(edtPassword.getText().toString())) {
			FunCom.showToast("请正确填写密码");
			return false;
		}

		// 商家注册时，企业名称或地址为空则填入默认值
		if (isMerchantRegist
				&& (MyTools.isEmpty(edtCompAddr.getText().toString()) || MyTools
						.isEmpty(edtCompName.getText().toString()))) {
			// Only the empty one gets its default; a field the user filled is kept.
			if (MyTools.isEmpty(edtCompAddr.getText().toString()))
				edtCompAddr.setText("待补充");
			if (MyTools.isEmpty(edtCompName.getText().toString()))
				edtCompName.setText("未命名");
		}

		return true;
	}

	IProtocolUIUpdate registUpdata = new IProtocolUIUpdate() {

		@Override
		public void doProcess(long curSize, long totalSize, Object obj) {
		}

		@Override
		public void doOver(Object result) {
			// A null result is treated as a failure with an empty reason instead of being
			// dereferenced.
			BaseBean bean = (BaseBean) result;
			if (bean != null && bean.isSuc()) {
				String phoneString = edtPhone.getText().toString().trim();
				Toast.makeText(MerchantRegistActivity.this,
						phoneString + " 注册成功", Toast.LENGTH_SHORT).show();

				Intent intent = new Intent();
				// The caller can read the registered phone from the "loginId" extra of the result
				// intent.
				intent.putExtra("loginId", phoneString);
				setResult(Activity.RESULT_OK, intent);
				MerchantRegistActivity.this.finish();
			} else {
				Toast.makeText(MerchantRegistActivity.this,
						"注册失败：" + (bean == null ? "" : bean.getDesc()),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	IProtocolUIUpdate authCodeUpdata = new IProtocolUIUpdate() {

		@Override
		public void doProcess(long curSize, long totalSize, Object obj) {
		}

		@Override
		public void doOver(Object result) {
			// Three outcomes each get a long toast: no bean at all, a bean marked unsuccessful,
			// and success, the last two showing the server's description.
			SendAuthCodeBean bean = (SendAuthCodeBean) result;

			if (bean == null) {
				Toast.makeText(MerchantRegistActivity.this, "获取验证码失败!",
						Toast.LENGTH_LONG).show();
			} else {
				if (!bean.isSuc())
					Toast.makeText(MerchantRegistActivity.this,
							"获取验证码失败：" + bean.getDesc(), Toast.LENGTH_LONG).show();
				else
					Toast.makeText(MerchantRegistActivity.this,
							"获取验证码成功：" + bean.getDesc(), Toast.LENGTH_LONG).show();
			}
		}
	};
}
