/*
 * Posts a form with a new AsyncHttpClient for each call, first adding the logged-in user's
 * SessionKey through FunCom.addCommonParams so that callers need not.
 */
package tv.drarazo.SXOnLine.Util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

/** 带公共参数的异步请求 */
public class AsyncHttpHelper {

	public static void post(String url, RequestParams params, TextHttpResponseHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		// A null params is replaced so that the session key still has somewhere to go.
		if (params == null)
			params = new RequestParams();
		FunCom.addCommonParams(params, client);
		client.post(url, params, handler);
	}
}
