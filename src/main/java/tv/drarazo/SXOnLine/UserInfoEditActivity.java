/*
 * Edits one profile field of the logged-in user, chosen by the "action" extra, which becomes index
 * 0 to 5 into four parallel tables of title, request field, layout section and input box. onCreate
 * shows only that section and fills it from getValue. The save button runs submit, which checks
 * the value and posts just that one field through AsyncHttpHelper. Only when the server's
 * ResultCode is 0 does setValue write the value into the shared GlobalData user and save it; the
 * activity then finishes with RESULT_OK.
 */
package tv.drarazo.SXOnLine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import tv.drarazo.SXOnLine.Entity.UserInfo;
import tv.drarazo.SXOnLine.Lib.ConfigInfo;
import tv.drarazo.SXOnLine.Lib.DialogTools;
import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.SXOnLine.Lib.MyTools;
import tv.drarazo.SXOnLine.Util.AsyncHttpHelper;
import tv.drarazo.SXOnLine.Util.FunCom;
import tv.drarazo.SXOnLine.Util.Xml.BaseBean;

/**
 * 修改一项用户资料。extra "action"：2 昵称，3 性别，4 手机号码，5 地址，6 密码，7 签名。
 * 提交到 Link_BlogUserInfoSubmit，成功后写入当前用户并返回 RESULT_OK。
 */
public class UserInfoEditActivity extends Activity {

	/**
	 * The four tables are read by the same index, so they must keep the same length and order,
	 * matching the cases in getValue and setValue.
	 */
	static final String[] TITLES = { "修改昵称", "修改性别", "修改手机号码", "修改地址", "修改密码", "修改签名" };
	static final String[] FIELDS = { "nickName", "sex", "phone", "address", "password", "signature" };
	static final int[] SECTIONS = { R.id.ll_nick, R.id.ll_sex, R.id.ll_phone, R.id.ll_address, R.id.ll_password, R.id.ll_signature };
	/**
	 * A 0 marks the sex entry, which uses the radio pair instead of a text box.
	 */
	static final int[] INPUTS = { R.id.edt_nick, 0, R.id.edt_phone, R.id.edt_address, R.id.edt_password, R.id.edt_signature };

	int index;
	EditText edtValue = null;
	RadioButton rbtnMan, rbtnWoman;
	UserInfo mUserInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_userinfoedit);
		// Maps action 2..7 to 0..5. A missing extra counts as 2 (nickname), and values outside the
		// range are clamped: 9 gives min(5, 7) = 5 (signature), 0 gives max(0, -2) = 0.
		index = Math.max(0, Math.min(5, getIntent().getIntExtra("action", 2) - 2));
		// getValue dereferences mUserInfo right away, so this screen needs a user in GlobalData.
		mUserInfo = GlobalData.getUserInfo();

		((TextView) findViewById(R.id.txt_title)).setText(TITLES[index]);
		findViewById(SECTIONS[index]).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_title_cancel).setOnClickListener(clickListener);
		findViewById(R.id.btn_title_save).setOnClickListener(clickListener);
		rbtnMan = (RadioButton) findViewById(R.id.rbtnSex_Man);
		rbtnWoman = (RadioButton) findViewById(R.id.rbtnSex_Woman);
		// For sex, edtValue stays null, and submit relies on that to read the radio buttons
		// instead.
		if (INPUTS[index] != 0) {
			edtValue = (EditText) findViewById(INPUTS[index]);
			edtValue.setText(getValue());
		} else {
			// Any stored value other than "女", including null, checks the man button.
			rbtnWoman.setChecked("女".equals(getValue()));
			rbtnMan.setChecked(!rbtnWoman.isChecked());
		}
	}

	String getValue() {
		switch (index) {
		case 0: return mUserInfo.getNickName();
		case 1: return mUserInfo.getSex();
		case 2: return mUserInfo.getPhone();
		case 3: return mUserInfo.getAddress();
		case 4: return mUserInfo.getPassword();
		default: return mUserInfo.getSignature();
		}
	}

	/**
	 * Runs only after the server has accepted the value, so the local copy never gets ahead of the
	 * server.
	 */
	void setValue(String value) {
		switch (index) {
		// login fills both names from the nickname, and the old shell shows getUserName()
		case 0: mUserInfo.setNickName(value); mUserInfo.setUserName(value); break;
		case 1: mUserInfo.setSex(value); break;
		case 2: mUserInfo.setPhone(value); break;
		case 3: mUserInfo.setAddress(value); break;
		case 4: mUserInfo.setPassword(value); break;
		default: mUserInfo.setSignature(value); break;
		}
		mUserInfo.save();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any other click, that is cancel, finishes without setResult, so the caller gets
			// RESULT_CANCELED.
			if (v.getId() == R.id.btn_title_save)
				submit();
			else
				finish();
		}
	};

	void submit() {
		// The text is trimmed before it is checked and sent, so "  Tom " is stored as "Tom".
		final String value = edtValue == null ? (rbtnWoman.isChecked() ? "女" : "男") : edtValue.getText().toString().trim();
		// Only nickname and password must be non-empty; address and signature may be sent blank.
		if ((index == 0 || index == 4) && MyTools.isEmpty(value)) {
			FunCom.showToast("内容不能为空!");
			return;
		}
		if (index == 2 && !MyTools.isMobileNO(value)) {
			FunCom.showToast("请输入正确的手机号码");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("action", "UpdateUserInfo");
		params.put(FIELDS[index], value);
		// Both callbacks dismiss this dialog before doing anything else.
		DialogTools.showProcessDialog(this);
		AsyncHttpHelper.post(ConfigInfo.Link_BlogUserInfoSubmit, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				DialogTools.dismissProcessDialog();
				FunCom.showToast("网络请求失败,请检查手机网络");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				DialogTools.dismissProcessDialog();
				BaseBean bean = new BaseBean();
				// A bad ResultCode shows the server's ResultDesc, or the parse error text that
				// BaseBean puts in desc.
				if (!bean.resolveRst(responseString)) {
					FunCom.showToast("修改失败:" + bean.getDesc());
					return;
				}
				// value was captured before the request, so later edits to the box are not what
				// gets stored.
				setValue(value);
				FunCom.showToast("修改成功");
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
