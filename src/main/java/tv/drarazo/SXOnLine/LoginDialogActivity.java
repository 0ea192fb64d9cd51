/*
 * Title-less prompt with two buttons: login opens LoginActivity, and the other opens
 * MerchantRegistActivity with isMerchant false.
 */
package tv.drarazo.SXOnLine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * 游客操作需要登录时的提示框：去登录或去注册。
 */
public class LoginDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_logindialog);
		findViewById(R.id.logindialog_login).setOnClickListener(click);
		findViewById(R.id.logindialog_regist).setOnClickListener(click);
	}

	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			if (v.getId() == R.id.logindialog_login) {
				intent = new Intent(LoginDialogActivity.this, LoginActivity.class);
			} else {
				// Any click other than login, including the registration button, leads to
				// registration.
				intent = new Intent(LoginDialogActivity.this, MerchantRegistActivity.class);
				intent.putExtra("isMerchant", false);
			}
			startActivity(intent);
			// Either choice closes the prompt, so Back from the next screen does not return to it.
			finish();
		}
	};
}
