package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the QQ open SDK's Tencent (QQ sign-in). It answers as a phone without the QQ app:
 * login reports an error to the listener; a token set by the caller makes the session valid.
 */
public class Tencent {

	public static final int ERROR_NOT_INSTALLED = -6;

	final String appId;
	String accessToken;
	String openId;

	Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public boolean isSessionValid() {
		return accessToken != null && openId != null;
	}

	/** Without the QQ app there is nobody to sign in with: the listener gets an error. */
	public int login(Activity activity, String scope, IUiListener listener) {
		listener.onError(new UiError(ERROR_NOT_INSTALLED, "QQ is not installed", scope));
		return ERROR_NOT_INSTALLED;
	}

	public void logout(Context context) {
		accessToken = null;
		openId = null;
	}

	public void setAccessToken(String token, String expiresIn) {
		accessToken = token;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}
}
