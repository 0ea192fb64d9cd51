/*
 * Keeps the signed-in user's profile and session in memory and mirrors part of it in the private
 * "UserInfo" shared preferences. The constructor gets the app context from GlobalData and calls
 * load, so each new instance starts from the stored values. save writes the persisted fields back,
 * and LogOut wipes the store and installs a fresh instance as the global user. isLogin judges
 * login state from four in-memory fields, so they must be set, and save called, for a login to
 * survive a restart.
 */
package tv.drarazo.SXOnLine.Entity;

import android.content.Context;
import android.content.SharedPreferences;

import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.Lib.MyTools;

/**
 * 登录用户信息
 */
public class UserInfo {
	private final static String TAG = "SXOnLine.Entity.UserInfo";
	
	String	headUrl = "";
	String userName =  "";
	String nickName =  "";//昵称
	String loginId =  "";//登录名
	String password =  "";
	String userID = "";
	String sessionKey = "";
	String sessionID = "";
	
	String phone = "";//手机号码
	String address = "";
	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAttentionCount() {
		return attentionCount;
	}

	public void setAttentionCount(String attentionCount) {
		this.attentionCount = attentionCount;
	}

	public String getFansCount() {
		return fansCount;
	}

	public void setFansCount(String fansCount) {
		this.fansCount = fansCount;
	}

	public String getPublishCount() {
		return publishCount;
	}

	public void setPublishCount(String publishCount) {
		this.publishCount = publishCount;
	}

	String headPicResizeUrl = "";//裁剪图片后的头像临时地址
	String uploadHeadUrl = "";//上传的头像地址
	String uploadUserDetailUrl = "";//用户详细信息地址
	/**
	 * These counts start as "0" strings and are neither loaded nor saved, so every new instance,
	 * including the one LogOut installs, shows zero until a caller sets them.
	 */
	String attentionCount = "0";//个人信息关注数量
	String fansCount = "0";//粉丝数量
	String publishCount = "0"; //节目数量
	String grade = "0"; //会员等级
	String remarkCount = "0";//评论数量
	public static final String USER_STATUS_NO = "0";//未登录
	public static final String USER_STATUS_OK = "1";//已登录
	
	/*	分组权限	 */
	public final int USER_GROUP_MARCHANT=1;
	/**
	 * The group constants are instance fields, not static, so reading them needs an object.
	 */
	public final int USER_GROUP_NORMAL = 2;
	/**
	 * load overwrites the NORMAL default and reads 0 when the groupOrder key is absent, so a fresh
	 * install yields 0, which matches neither group constant.
	 */
	int GroupOrder=USER_GROUP_NORMAL;

    /*接口*/
	String interfaceAddr="";
	
	/*签名*/
	String signature = "";
	
	String favoriteCount = "0";//我的收藏数量
	String sex = "";
	
	/**
	 * These are the preference keys; renaming one makes load miss any data that earlier saves
	 * wrote under the old name.
	 */
	final String USER_ID = "userID";
	final String USER_NAME = "userName";
	final String NICKNAME = "nickName";
	final String PASS = "password";
	final String SESSION_KEY = "sessionKey";
	final String SESSION_ID = "sessionID";
	final String PHONE = "phone";
	final String ADDRESS = "address";
	final String HEAD_URL = "picHeadUrl";
	final String INTERFACE_URL = "interface";
	final String GROUP = "groupOrder";
	
	SharedPreferences info = null;
	Context mContext = null;
	public UserInfo(){
		// GlobalData must already hold a context, or getSharedPreferences throws
		// NullPointerException here.
		mContext = GlobalData.getContext();
		info = mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		load();
	}
	
	/**
	 * 从用户配置文件中加载用户信息
	 */
	public void load(){
		if(info == null){
			info = mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		}
		// Missing keys read back as empty strings.
		userName  = info.getString(USER_NAME, "");
		userID = info.getString(USER_ID, "");
		nickName = info.getString(NICKNAME, "");
		password =  info.getString(PASS, "");
		sessionKey= info.getString(SESSION_KEY, "");		
		sessionID = info.getString(SESSION_ID, "");
		phone = info.getString(PHONE, "");
		address =  info.getString(ADDRESS, "");
		headUrl= info.getString(HEAD_URL, "");	
		interfaceAddr= info.getString(INTERFACE_URL, "");	
		// Read with getInt, so a non-int value stored under this key makes getInt throw
		// ClassCastException.
		GroupOrder= info.getInt(GROUP, 0);	
		sex = info.getString("sex", "");
		signature = info.getString("signature", "");
	}
	
	/**
	 * 保存用户信息到配置文件中
	 */
	public void save(){
		if(info == null){
			info = mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		}
		// Only the fields written below are persisted; counts, upload URLs, loginId,
		// headPicResizeUrl and the password are kept in memory only (a password an older
		// version saved is removed).
		SharedPreferences.Editor edit = info.edit();
		edit.putString(USER_ID, userID);
		edit.putString(USER_NAME, userName);
		edit.putString(NICKNAME, nickName);
		edit.remove(PASS);
		edit.putString(SESSION_KEY, sessionKey);
		edit.putString(SESSION_ID, sessionID);
		edit.putString(PHONE, phone);
		edit.putString(ADDRESS, address);
		edit.putString(HEAD_URL, headUrl);	
		edit.putString(INTERFACE_URL, interfaceAddr);	
		edit.putInt(GROUP, GroupOrder);
		edit.putString("sex", sex);
		edit.putString("signature", signature);
		// commit writes to disk before returning, so a read right after save sees the new values.
		edit.commit();
	}
	
	/** 是否已经登录 */
	public boolean isLogin(){
		// User id, user name, session id and session key must all be non-empty according to
		// MyTools.isEmpty; nickName and password play no part.
		return (!MyTools.isEmpty(userID)&& !MyTools.isEmpty(userName)&&
				!MyTools.isEmpty(sessionID)&&!MyTools.isEmpty(sessionKey));
	}
	
	public void LogOut(){
		// Only these four fields are reset on this object, which is enough to make isLogin false
		// here; other fields such as nickName keep their values.
		userID    =  "";
		userName  = "" ;
		sessionID = "" ;
		sessionKey=  "";
		if(info!=null){
			SharedPreferences.Editor edit = info.edit();
			// clear removes every key in the store, not only the ones save writes.
			edit.clear();
			edit.commit();
			LogFile.d(TAG, "清空dataStored");
		}
		// Built after the preferences are cleared, so the new global user loads nothing of the
		// old one.
		UserInfo user = new UserInfo();
		user.sessionKey = "";
		// Later GlobalData readers see the new instance; this object, if still referenced
		// elsewhere, keeps its remaining fields.
		GlobalData.setUserInfo(user);
	}

	public int getGroupOrder() {
		return GroupOrder;
	}

	public void setGroupOrder(int groupOrder) {
		GroupOrder = groupOrder;
	}

	public String getInterfaceAddr() {
		return interfaceAddr;
	}

	public void setInterfaceAddr(String interfaceAddr) {
		this.interfaceAddr = interfaceAddr;
	}


	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getRemarkCount() {
		return remarkCount;
	}

	public void setRemarkCount(String remarkCount) {
		this.remarkCount = remarkCount;
	}
	
	public String getUploadUserDetailUrl() {
		return uploadUserDetailUrl;
	}

	public void setUploadUserDetailUrl(String uploadUserDetailUrl) {
		this.uploadUserDetailUrl = uploadUserDetailUrl;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
	
	public String getSessionID(){
		return this.sessionID;
	}
	
	public void setSessionID(String sessionID){
		this.sessionID = sessionID;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		
		// The stored value is whatever MyTools.addSmallUrl returns for the argument, so getHeadUrl
		// may differ from what was passed; load bypasses this and reads the saved URL as is.
		this.headUrl = MyTools.addSmallUrl(headUrl);
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}


	/**
	 * save removes the stored password, so after a save and a reload this returns the empty string
	 * unless the password is set again.
	 */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}
	
	//////裁剪图片后的头像临时地址
	public String getHeadPicResizeUrl() {
		return headPicResizeUrl;
	}

	public void setHeadPicResizeUrl(String headPicResizeUrl) {
		this.headPicResizeUrl = headPicResizeUrl;
	}

	public String getUploadHeadUrl() {
		return uploadHeadUrl;
	}

	public void setUploadHeadUrl(String uploadHeadUrl) {
		this.uploadHeadUrl = uploadHeadUrl;
	}

	public String getFavoriteCount() {
		return favoriteCount;
	}

	public void setFavoriteCount(String favoriteCount) {
		this.favoriteCount = favoriteCount;
	}
	
	
}
