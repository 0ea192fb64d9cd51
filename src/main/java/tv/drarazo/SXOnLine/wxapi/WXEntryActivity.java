/*
 * Receives WeChat SDK callbacks and, on a successful login, runs a chain of three HTTP requests.
 * The chain exchanges the auth code for an access token and openid, fetches the user's profile
 * with them, then registers the user with the app server. onCreate and onNewIntent both hand the
 * intent to the application's shared api, which calls back onResp. The progress dialog shown in
 * onCreate is dismissed by the token and profile callbacks. A share result only shows a toast and
 * finishes; a cancel or denial finishes at once.
 */
package tv.drarazo.SXOnLine.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import tv.drarazo.SXOnLine.Lib.ConfigInfo;
import tv.drarazo.SXOnLine.Lib.DialogTools;
import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.Lib.SXOnLineApplication;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "WXEntryActivity";
	private static final int RETURN_MSG_TYPE_LOGIN = 1; // 登录
	private static final int RETURN_MSG_TYPE_SHARE = 2; // 微信分享
	/**
	 * Static, so the unionid from the last profile fetch is shared by all instances and outlives
	 * this one; it is sent as loginId when registering.
	 */
	private static String userUnionid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DialogTools.showProcessDialog(this);
		// When the client is missing only a toast is shown; handleIntent is not called, so onResp
		// does not run for this intent.
		if (!SXOnLineApplication.api.isWXAppInstalled()) {
			Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_LONG).show();
		} else {
			SXOnLineApplication.api.handleIntent(getIntent(), this);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent delivered to this running
		// instance before that intent is handled.
		this.setIntent(intent);
		SXOnLineApplication.api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Error codes other than success, cancel and denial match no case, so nothing happens for
		// them.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:  //用户同意
			switch (resp.getType()) {
			case RETURN_MSG_TYPE_LOGIN:// 登录
				// The cast relies on a response type of 1 meaning a SendAuth response.
				String code = ((SendAuth.Resp) resp).code;
				AsyncHttpClient client = new AsyncHttpClient();
				String getWXTokenUrl = GlobalData.getConfig().getWXOauthUrl();
				String appid = GlobalData.getConfig().getWXAppId();
				String secret = GlobalData.getConfig().getWXAppSecret();
				// Query values are joined without encoding, so they must already be URL-safe;
				// LoginCallback handles the reply.
				client.get(getWXTokenUrl + "?appid=" + appid + "&secret="
						+ secret + "&code=" + code + "&grant_type=authorization_code", LoginCallback);
				break;
			case RETURN_MSG_TYPE_SHARE:// 微信分享
				Toast.makeText(this, "微信分享成功", Toast.LENGTH_LONG).show();

				finish();
				break;
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL: //用户取消
		case BaseResp.ErrCode.ERR_AUTH_DENIED: //授权失败
			// Both branches finish, so the response type does not change the outcome here.
			if (RETURN_MSG_TYPE_SHARE == resp.getType()) {
				finish();
			}else{
				finish();
			}
			break;
		}

	}

	/**
	 * First step of the login chain; on failure it logs, hides the dialog and the chain ends
	 * there.
	 */
	TextHttpResponseHandler LoginCallback = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			Log.v(TAG, statusCode + ",失败返回:" + responseString);

			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			DialogTools.dismissProcessDialog();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			DialogTools.dismissProcessDialog();
			// the response carries the access token, so only the status is logged
			Log.v(TAG, statusCode + ",成功返回");
			JSONObject jsonObject;
			try {
				// getString throws JSONException when access_token or openid is absent, for
				// example on an error object; the chain then stops with only a stack trace.
				jsonObject = new JSONObject(responseString);

				if (jsonObject != null) {
					String access_token = jsonObject.getString("access_token");
					String openId = jsonObject.getString("openid");
					// Hands off to the profile request; the dialog was already dismissed above, so
					// the rest of the chain runs without it.
					GetUserInfo(access_token, openId);
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
			
		}

	};

	/**
	 *  获取用户个人信息（UnionID机制）
	 *
	 */
	private void GetUserInfo(String access_token, String openId) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(" https://api.weixin.qq.com/sns/userinfo?access_token="+ access_token + "&openid=" + openId,
				GetUserInfoCallback);
	}

	TextHttpResponseHandler GetUserInfoCallback = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			Log.v(TAG, statusCode + ",失败返回:" + responseString);

			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			DialogTools.dismissProcessDialog();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			DialogTools.dismissProcessDialog();
			Log.v(TAG, statusCode + ",成功返回:" + responseString);
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(responseString);
				
				if (jsonObject != null) {
					//获取用户个人用户信息
					String userName = jsonObject.getString("nickname");
					String userSex = "";
					// The sex code 1 maps to 男 and 2 to 女, and any other value such as 0 leaves
					// userSex empty.
					if(jsonObject.getString("sex").equals("1")){
						userSex="男";
					}else if(jsonObject.getString("sex").equals("2")){
						userSex="女";
					}
					String userProvince = jsonObject.getString("province");
					String userCity = jsonObject.getString("city");
					String userHeadUrl = jsonObject.getString("headimgurl");
					userUnionid = jsonObject.getString("unionid");
					
					//进行注册
					AsyncHttpClient client = new AsyncHttpClient();
					// Sends unionid as loginId and registerType 1, with province and city joined
					// without a separator, so "A" and "B" become "AB". The text values use
					// one-argument URLEncoder.encode, which applies the platform default charset.
					client.get(ConfigInfo.Link_Base
							+ "PowerClient.aspx?action=RegisterForWebChat"
							+ "&loginId=" + userUnionid + "&userSex="
							+ URLEncoder.encode(userSex) + "&userName="+ URLEncoder.encode(userName) + "&userHeadUrl="
							+ URLEncoder.encode(userHeadUrl) + "&registerType="
							+ "1" + "&userAddress="
							+ URLEncoder.encode(userProvince+userCity), RegisterCallback);
				}
			} catch (JSONException e) {
			
				e.printStackTrace();
			}
			
		
		}

	};
	
	/**
	 * Last step of the chain: failures are only logged, and success reads nothing from the
	 * response.
	 */
	TextHttpResponseHandler RegisterCallback = new TextHttpResponseHandler(){


		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			LogFile.v("注册失败onFailure:" + throwable + " statusCode:" + statusCode);

		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
		}

	
		
	};
	
	/**
	 * Its callbacks only log failures and dismiss the progress dialog; success reads nothing from
	 * the response.
	 */
	TextHttpResponseHandler NormalLoginCallback = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			Log.v(TAG, statusCode + ",失败返回:" + responseString);

			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			DialogTools.dismissProcessDialog();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			DialogTools.dismissProcessDialog();
			
		}

	};
}
