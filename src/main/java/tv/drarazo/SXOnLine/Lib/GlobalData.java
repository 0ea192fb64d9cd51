/*
 * Holds process-wide state in static fields that every screen reads directly. setContext must run
 * before getUserInfo can return a user.
 */
package tv.drarazo.SXOnLine.Lib;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import android.content.Context;
import tv.drarazo.SXOnLine.Entity.InfoTypeAddr;
import tv.drarazo.SXOnLine.Entity.InterfaceAddr;
import tv.drarazo.SXOnLine.Entity.UserInfo;
import tv.drarazo.SXOnLine.Upload.UploadManager;

/** 全局数据：上下文、当前用户、配置、接口与类型地址表 */
public class GlobalData {

	private static Context mContext = null;
	private static UserInfo mUserInfo = null;
	private static final ConfigInfo mConfig = new ConfigInfo();
	private static UploadManager mUploadManager = null;

	/** 商户类型，键为显示名称，按加入顺序显示 */
	public static Map<String, InfoTypeAddr> mapTypeListUrl = new LinkedHashMap<String, InfoTypeAddr>();
	/** 接口地址，键为接口名称 */
	public static Map<String, InterfaceAddr> mapInterfaceUrl = new HashMap<String, InterfaceAddr>();

	public static Context getContext() {
		return mContext;
	}

	public static void setContext(Context context) {
		mContext = context;
	}

	/** 当前用户，第一次取时从配置文件加载 */
	public static UserInfo getUserInfo() {
		// Before setContext is called this returns null, which callers treat as logged out. Once a
		// context exists, the first call creates the user and later calls return that same object.
		if (mUserInfo == null && mContext != null) {
			mUserInfo = new UserInfo();
		}
		return mUserInfo;
	}

	public static void setUserInfo(UserInfo userInfo) {
		mUserInfo = userInfo;
	}

	public static boolean isLogin() {
		UserInfo user = getUserInfo();
		// Unlike the check in BlogSpaceActivity, this one relies on UserInfo.isLogin.
		return user != null && user.isLogin();
	}

	/** 上传管理，第一次取时创建 */
	public static UploadManager getUploadManager() {
		// Created on the first request, and the same instance is returned afterwards.
		if (mUploadManager == null)
			mUploadManager = new UploadManager();
		return mUploadManager;
	}

	public static ConfigInfo getConfig() {
		return mConfig;
	}
}
