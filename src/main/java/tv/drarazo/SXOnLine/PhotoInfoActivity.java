/*
 * Extends the text detail screen. After the inherited setup it asks the server for the clip's
 * photo list. When the XML reply parses, it adds one ImageView per photo to photoinfo_viewGroup,
 * each loaded asynchronously by the image loader. A failed request only logs and shows a toast.
 */
package tv.drarazo.SXOnLine;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;

import tv.drarazo.SXOnLine.Entity.PhotoInfo;
import tv.drarazo.SXOnLine.Lib.ConfigInfo;
import tv.drarazo.SXOnLine.Lib.LoadImageOptions;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.Util.Xml.PhotoListHandler;

/**
 * Detail screen for a photo clip: the text clip's screen, opened with the int extra "Id", with the clip's
 * photos below the author.
 */
public class PhotoInfoActivity extends TextInfoActivity {

	LinearLayout photoLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This class sets no layout itself, so the view is looked up in the one set by
		// super.onCreate.
		photoLayout = (LinearLayout) findViewById(R.id.photoinfo_viewGroup);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.get(ConfigInfo.Link_PowerInterface
				+ "PowerClient.aspx?action=GetClipPhotos&clipId=" + clipId, GetPhotoCallback);
	}

	/** 获取节目照片 */
	TextHttpResponseHandler GetPhotoCallback = new TextHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			ArrayList<PhotoInfo> photoInfos = PhotoListHandler.GetPhotoListForXml(responseString);
			// A reply that does not parse leaves the photo area empty, with no message.
			if (photoInfos == null)
				return;
			for (PhotoInfo photoInfo : photoInfos) {
				ImageView imageView = new ImageView(PhotoInfoActivity.this);
				// Keeps each photo's aspect ratio when the view is sized.
				imageView.setAdjustViewBounds(true);
				photoLayout.addView(imageView);
				ImageLoader.getInstance().displayImage(photoInfo.getPhotoUrl(), imageView,
						LoadImageOptions.getHttpImageOptions());
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			Toast.makeText(PhotoInfoActivity.this, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
		}
	};
}
