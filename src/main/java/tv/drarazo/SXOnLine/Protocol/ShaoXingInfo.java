/*
 * Builds form parameters for each user action, naming the action in an action field, and posts
 * them to one URL through AsyncHttpHelper. Every outcome goes through deliver, which parses into
 * the supplied bean and calls doOver on the main thread.
 */
package tv.drarazo.SXOnLine.Protocol;

import java.io.File;

import org.apache.http.Header;

import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.Protocol.Bean.BaseBean;
import tv.drarazo.SXOnLine.Protocol.Bean.SendAuthCodeBean;
import tv.drarazo.SXOnLine.Protocol.Bean.UploadHeadPicBean;
import tv.drarazo.SXOnLine.Util.AsyncHttpHelper;
import tv.drarazo.SXOnLine.Util.Xml.UserSpaceInfoBean;

/**
 * 用户协议：空间信息、验证码、注册、找回密码、上传头像。
 * 请求带登录用户的 SessionKey；结果在界面线程上交给 doOver，通信失败时为 null。
 */
public class ShaoXingInfo {

	String mUrl;

	public ShaoXingInfo(String url) {
		mUrl = url;
	}

	/** 当前登录用户的空间信息 */
	public void getUserSpace(IProtocolUIUpdate cb) {
		// No action field is sent here, unlike the other requests.
		post(new RequestParams(), new UserSpaceInfoBean(), cb);
	}

	/** 向手机发送注册验证码 */
	public void sendAuthCode(IProtocolUIUpdate cb, String phone) {
		RequestParams params = new RequestParams();
		params.put("action", "SendAuthCode");
		params.put("Phone", phone);
		post(params, new SendAuthCodeBean(), cb);
	}

	/** 普通用户注册 */
	public void regist(IProtocolUIUpdate cb, String nick, String password, String authCode, String phone) {
		post(registParams("Regist", nick, password, authCode, phone), new BaseBean(), cb);
	}

	/** 商家注册 */
	public void registMerchant(IProtocolUIUpdate cb, String nick, String password, String authCode, String phone,
			String compName, String compAddr, String contactPhone, String typeId, String licence) {
		RequestParams params = registParams("RegistMerchant", nick, password, authCode, phone);
		params.put("CompName", compName);
		params.put("CompAddr", compAddr);
		params.put("ContactPhone", contactPhone);
		params.put("TypeId", typeId);
		params.put("Licence", licence);
		post(params, new BaseBean(), cb);
	}

	/**
	 * Fields shared by both registrations; registMerchant adds the company fields to this same
	 * set.
	 */
	RequestParams registParams(String action, String nick, String password, String authCode, String phone) {
		RequestParams params = new RequestParams();
		params.put("action", action);
		params.put("UserName", nick);
		params.put("Password", password);
		params.put("AuthCode", authCode);
		params.put("Phone", phone);
		return params;
	}

	/** 找回密码：核对用户与手机，向手机发送验证码 */
	public void resetPasswordCheck(IProtocolUIUpdate cb, String user, String phone) {
		RequestParams params = new RequestParams();
		// Same action as sendAuthCode, told apart by the extra UserName field, and answered with a
		// plain BaseBean.
		params.put("action", "SendAuthCode");
		params.put("UserName", user);
		params.put("Phone", phone);
		post(params, new BaseBean(), cb);
	}

	/** 找回密码：凭验证码设置新密码 */
	public void resetPassword(IProtocolUIUpdate cb, String user, String phone, String authCode, String newPassword) {
		RequestParams params = new RequestParams();
		params.put("action", "ResetPassword");
		params.put("UserName", user);
		params.put("Phone", phone);
		params.put("AuthCode", authCode);
		params.put("NewPassword", newPassword);
		post(params, new BaseBean(), cb);
	}

	/** 上传头像图片 */
	public void uploadHeadPic(IProtocolUIUpdate cb, String localFilePath) {
		RequestParams params = new RequestParams();
		params.put("action", "UploadHeadPic");
		try {
			// Adding a File throws when the file does not exist; then no request is sent and
			// doOver gets null at once.
			params.put("HeadPic", new File(localFilePath));
		} catch (Exception e) {
			LogFile.v(e);
			deliver(cb, null, null);
			return;
		}
		post(params, new UploadHeadPicBean(), cb);
	}

	void post(RequestParams params, final tv.drarazo.SXOnLine.Util.Xml.BaseBean bean, final IProtocolUIUpdate cb) {
		AsyncHttpHelper.post(mUrl, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rst) {
				LogFile.v(mUrl + " " + statusCode + " " + rst);
				deliver(cb, bean, rst);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String rst, Throwable error) {
				LogFile.v(mUrl + " " + statusCode + " " + rst);
				LogFile.v(error);
				// The failure body is discarded; callers get null, not a bean with a failure code.
				deliver(cb, null, null);
			}
		});
	}

	/** 在界面线程上解析结果（解析会更新当前用户）并交给 doOver */
	static void deliver(final IProtocolUIUpdate cb, final tv.drarazo.SXOnLine.Util.Xml.BaseBean bean, final String rst) {
		Runnable over = new Runnable() {
			public void run() {
				// Parsing runs here on the main thread, so the user update made by
				// UploadHeadPicBean runs there too.
				if (bean != null)
					bean.resolveRst(rst);
				cb.doOver(bean);
			}
		};
		// When already on the main thread, as in the early return of uploadHeadPic when called
		// from the UI, doOver runs before deliver returns; otherwise it is posted to the main
		// looper.
		if (Looper.myLooper() == Looper.getMainLooper())
			over.run();
		else
			new Handler(Looper.getMainLooper()).post(over);
	}
}
