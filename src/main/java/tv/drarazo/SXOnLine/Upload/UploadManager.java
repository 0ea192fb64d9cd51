/*
 * transfer turns an entry into one multipart POST: the user's id and session, the entry's fields,
 * and every file in uploadList as file0, file1 and so on. Progress goes back into the entry as a
 * percentage. Every outcome, including files that cannot be attached, ends in done, which shows a
 * toast and sends the result text to InvolvementPage.uploadHandler.
 */
package tv.drarazo.SXOnLine.Upload;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import tv.drarazo.SXOnLine.Entity.UserInfo;
import tv.drarazo.SXOnLine.Lib.ConfigInfo;
import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.UI.InvolvementPage;
import tv.drarazo.SXOnLine.Util.FunCom;
import tv.drarazo.SXOnLine.Util.Xml.BaseBean;

/**
 * 上传管理：把上传项的文件和字段在后台发给服务器（multipart），完成后把结果放在 Bundle 的
 * "uploadMsg" 中告诉发布页面（InvolvementPage.uploadHandler）。
 */
public class UploadManager {
	private static final String TAG = "SXOnLine.Upload.UploadManager";

	/** 加入上传队列，马上在后台开始上传 */
	public void transfer(final TransferListEntry entry) {
		UserInfo user = GlobalData.getUserInfo();
		RequestParams params = new RequestParams();
		params.put("UserId", user.getUserID());
		params.put("SessionKey", user.getSessionKey());
		params.put("unique", entry.getUnique());
		params.put("title", entry.getTitle());
		params.put("fileName", entry.getFileName());
		params.put("SndLvl_Id", entry.getSndId());
		params.put("Special_Id", entry.getSpecialId());
		params.put("privateFlag", entry.getPrivateFlag() + "");
		try {
			// A missing file makes put throw; the upload is then reported failed and nothing is
			// sent.
			for (int i = 0; i < entry.uploadList.size(); i++)
				params.put("file" + i, entry.uploadList.get(i));
		} catch (Exception e) {
			LogFile.v(e);
			done(entry, "上传失败：" + e.getMessage());
			return;
		}
		LogFile.d(TAG, "upload " + entry.getUnique() + ", files:" + entry.uploadList.size());
		new AsyncHttpClient().post(ConfigInfo.Link_Upload, params, new TextHttpResponseHandler() {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				// 512 of 2048 bytes written gives 25; an unknown total of 0 leaves progress
				// unchanged.
				if (totalSize > 0)
					entry.setProgress((int) (bytesWritten * 100 / totalSize));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				BaseBean bean = new BaseBean();
				bean.resolveRst(responseString);
				// HTTP success alone is not enough: the reply's result code decides, and its
				// description is shown on failure.
				done(entry, bean.isSuc() ? "上传成功" : "上传失败：" + bean.getDesc());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				done(entry, "上传失败：" + statusCode);
			}
		});
	}

	void done(TransferListEntry entry, String result) {
		LogFile.d(TAG, entry.getUnique() + " " + result);
		FunCom.showToast(result);
		// uploadHandler is a static field that must already be set, since obtainMessage is called
		// on it directly.
		Handler handler = InvolvementPage.uploadHandler;
		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("uploadMsg", result);
		msg.setData(b);
		handler.sendMessage(msg);
	}
}
