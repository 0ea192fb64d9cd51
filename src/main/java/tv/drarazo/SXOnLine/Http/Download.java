/*
 * Starts an asynchronous download of url into savePath, creating the parent folders first, and
 * reports progress and the final result to one IProtocolUIUpdate.
 */
package tv.drarazo.SXOnLine.Http;

import java.io.File;

import org.apache.http.Header;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.Protocol.IProtocolUIUpdate;

/**
 * 下载文件。进度交给 doProcess；结束时 doOver 收到一个串：
 * 成功为 "ret=0;savePath=<保存路径>"，失败为 "ret=-1;desc=<原因>"。
 */
public class Download {

	public void downLoadFile(String url, final String savePath, final IProtocolUIUpdate cb) {
		File file = new File(savePath);
		// The parent folders are created before the download writes the file.
		file.getParentFile().mkdirs();
		new AsyncHttpClient().get(url, new FileAsyncHttpResponseHandler(file) {
			@Override
			public void onProgress(long cur, long total) {
				cb.doProcess(cur, total, savePath);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File f) {
				cb.doOver("ret=0;savePath=" + f.getAbsolutePath());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, File f) {
				LogFile.v(error);
				// The partial file is deleted, so a failed download never leaves a truncated file
				// at savePath. For example, a 404 ends with "ret=-1;desc=404 " followed by the
				// error text.
				f.delete();
				cb.doOver("ret=-1;desc=" + statusCode + " " + error);
			}
		});
	}
}
