/*
 * Posts each action as form fields to LiveService.aspx under the given base URL, with a fresh
 * result bean for each call. Success and failure both parse the reply into that bean and call
 * doOver once, so callers handle only doOver.
 */
package tv.drarazo.SXOnLine.Protocol;

import org.apache.http.Header;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.NewPowerLive.Data.LiveInfo;
import tv.drarazo.SXOnLine.Protocol.Bean.LiveCreateChannelBean;
import tv.drarazo.SXOnLine.Protocol.Bean.LiveLoginBean;
import tv.drarazo.SXOnLine.Util.Xml.BaseBean;

/**
 * 手机直播接口：登录、创建频道、结束直播。请求是异步的，结果 bean 在界面线程上交给 doOver，
 * 请求失败时 bean 的 isSuc() 为 false。
 */
public class Live {
	private static final String TAG = "SXOnLine.Protocol.Live";
	String mLiveUrl;

	public Live(String liveUrl) {
		mLiveUrl = liveUrl;
	}

	/** 用手机的 IMSI 登录，doOver 得到 LiveLoginBean */
	public void login(String imsi, IProtocolUIUpdate ui) {
		RequestParams params = new RequestParams();
		params.put("IMSI", imsi);
		post("Login", params, new LiveLoginBean(), ui);
	}

	/** 创建频道，doOver 得到 LiveCreateChannelBean；频道记下创建它的会话 */
	public void createChannel(LiveInfo liveInfo, String sessionKey, IProtocolUIUpdate ui) {
		// The session is stored on liveInfo before the request, so it stays set even if channel
		// creation fails.
		liveInfo.setSessionKey(sessionKey);
		RequestParams params = new RequestParams();
		params.put("SessionKey", sessionKey);
		params.put("Title", liveInfo.getTitle());
		params.put("Contact", liveInfo.getContact());
		params.put("PublicFlag", liveInfo.getPublicFlag());
		post("CreateChannel", params, new LiveCreateChannelBean(), ui);
	}

	/** 结束直播，doOver 得到 BaseBean */
	public void stopLive(int channelId, String sessionKey, IProtocolUIUpdate ui) {
		RequestParams params = new RequestParams();
		// The channel id goes out as text; 0 means liveInfo never got a channel.
		params.put("ChannelId", String.valueOf(channelId));
		params.put("SessionKey", sessionKey);
		post("StopLive", params, new BaseBean(), ui);
	}

	void post(String action, RequestParams params, final BaseBean bean, final IProtocolUIUpdate ui) {
		String url = mLiveUrl + "LiveService.aspx?action=" + action;
		LogFile.d(TAG, url);
		new AsyncHttpClient().post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				bean.resolveRst(content);
				ui.doOver(bean);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
				LogFile.d(TAG, "请求失败：" + statusCode + " " + error);
				// A failed request may carry no body, so null becomes an empty string before
				// parsing.
				bean.resolveRst(content == null ? "" : content);
				ui.doOver(bean);
			}
		});
	}
}
