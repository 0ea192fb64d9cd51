/*
 * Guards the mobile live broadcast screen. On start it checks the stored session and the user's
 * group, then opens PowerLiveActivity, sends the user to login, or returns to the app's launch
 * screen. A login result reruns the same check before the broadcast screen opens.
 */
package tv.drarazo.SXOnLine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.drarazo.SXOnLine.Entity.UserInfo;
import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.Util.FunCom;

public class LiveEntranceActivity extends Activity {
	private static final String TAG = "LiveEntranceActivity";
	Context mContext;
	
	static final int REQUEST_LIVE_LOGIN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    	if(checkLogin())
    	{
    		initCtrl();
    	}
    }
    
    void redirectHome()
    {
    	// Restarts the app's launch activity with CLEAR_TOP; this activity is not finished here.
    	Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(intent);
    }
    void redirectLive()
    {
    	Intent intent = new Intent(mContext, PowerLiveActivity.class);
    	startActivity(intent);
    	// Finishing keeps Back from returning to this entrance.
    	finish();
    }
    
	/**
	 * Returns true only for a logged-in user, meaning non-null with a non-empty session key, whose
	 * group is not USER_GROUP_NORMAL; every other case starts a redirect or the login screen and
	 * returns false.
	 */
	boolean checkLogin() {
		boolean blnHasLogin = true;
		UserInfo userInfo = GlobalData.getUserInfo();
		if (userInfo != null && !userInfo.getSessionKey().equals("")) {
			// Users of group order 2 may not start a mobile live broadcast
			if(userInfo.getGroupOrder() != userInfo.USER_GROUP_NORMAL){
				return blnHasLogin;
			}
			else{
				FunCom.showToast("温馨提示：您需要申请成商户才能发起手机直播。");
				redirectHome();
			}

		}
		else {
			Intent i = new Intent(mContext, LoginActivity.class);
    		startActivityForResult(i, REQUEST_LIVE_LOGIN);
		}

		return false;
	}
	
    void initCtrl()
	{
		TextView txtLoading = new TextView(this);
		txtLoading.setText("正在加载中...");
		txtLoading.setTextSize(13);
		txtLoading.setGravity(Gravity.CENTER);
		ViewGroup.LayoutParams lpLLLoadingText = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addContentView(txtLoading, lpLLLoadingText);
		redirectLive();
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogFile.d(TAG, "onActivityResult..."+ String.format("requestCode:%d, resultCode:%d", requestCode, resultCode));
		switch(requestCode) {
		case REQUEST_LIVE_LOGIN:
			// LOGIN_SUC counts as a completed login. The check is rerun, and it may still send
			// a group-2 user home.
			if(resultCode == LoginActivity.LOGIN_SUC) {
				if(checkLogin())
				{
					redirectLive();
				}
				else
				{
					// This return skips the super.onActivityResult call below.
					return;
				}
			}
			else{
				// Any result other than LOGIN_SUC, a cancelled login included, sends the user
				// home.
				redirectHome();
			}
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

}
