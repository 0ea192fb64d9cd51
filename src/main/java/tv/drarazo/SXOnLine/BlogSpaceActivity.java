/*
 * Shows one user's space by firing independent HTTP requests in onCreate: the profile, the user's
 * clips and, when someone is logged in, whether they already follow this user. Each answer is
 * handled by its own TextHttpResponseHandler field, which fills the matching views or the grid,
 * and every failure logs and shows the same network toast. The follow button either sends AddFocus
 * or opens the login dialog. A successful AddFocus reuses the follow-state handler to restyle the
 * button and then fetches the profile again, so the counts change. productInfos links the clip
 * grid's adapter to its click handler.
 */
package tv.drarazo.SXOnLine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;

import tv.drarazo.SXOnLine.Adapter.ProductGridAdapter;
import tv.drarazo.SXOnLine.Entity.BlogSpaceInfo;
import tv.drarazo.SXOnLine.Entity.ProductInfo;
import tv.drarazo.SXOnLine.Entity.UserInfo;
import tv.drarazo.SXOnLine.Entity.UserSpaceInfo;
import tv.drarazo.SXOnLine.Lib.ConfigInfo;
import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.Util.FunCom;
import tv.drarazo.SXOnLine.Util.Xml.BlogFocusInfoHandler;
import tv.drarazo.SXOnLine.Util.Xml.BlogSpaceInfoHandler;
import tv.drarazo.SXOnLine.Util.Xml.ProductListHandler;

/**
 * A user's space, opened with the user id as the String extra "Id": head, name, signature, level and
 * counts, the follow button, and the user's clips, each opening its detail screen.
 */
public class BlogSpaceActivity extends Activity {

	/**
	 * Taken from the "Id" extra in onCreate and appended as is to every request URL. If the extra
	 * is missing it is null, and string concatenation puts the text "null" into the URLs.
	 */
	String userId = "";
	ImageView imgUserHead = null;
	ImageView levelImage = null;
	TextView txtUserName = null;
	TextView txtSignature = null;
	TextView txtPublishCount = null;
	TextView txtFans = null;
	TextView txtFocus = null;
	TextView txtFavorite = null;
	Button btnFocus = null;
	GridView productGridView = null;
	/**
	 * Null until the product answer arrives. The grid's click handler indexes it by position, and
	 * that works because the grid only has cells once its adapter has been built from this same
	 * list.
	 */
	private ArrayList<ProductInfo> productInfos = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personalspaceinfo);
		userId = getIntent().getStringExtra("Id");

		imgUserHead = (ImageView) findViewById(R.id.personalspaceinfo_userimage);
		levelImage = (ImageView) findViewById(R.id.personalspaceinfo_userlevel);
		txtUserName = (TextView) findViewById(R.id.personalspaceinfo_username);
		txtSignature = (TextView) findViewById(R.id.personalspaceinfo_signature);
		txtPublishCount = (TextView) findViewById(R.id.personalspaceinfo_publishcount);
		txtFans = (TextView) findViewById(R.id.personalspaceinfo_fans);
		txtFocus = (TextView) findViewById(R.id.personalspaceinfo_focus);
		txtFavorite = (TextView) findViewById(R.id.personalspaceinfo_favorite);
		productGridView = (GridView) findViewById(R.id.personalspaceinfo_grid);
		findViewById(R.id.personalspaceinfo_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnFocus = (Button) findViewById(R.id.personalspaceinfo_btnfocus);
		btnFocus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 加关注，未登录先登录
				if (isLogin())
					SendFocus("AddFocus", AddFocusCallback);
				else
					startActivity(new Intent(BlogSpaceActivity.this, LoginDialogActivity.class));
			}
		});

		productGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clip type 0 opens the video page, 1 the photo page, and any other value the text page.
				ProductInfo productInfo = productInfos.get(position);
				Class<?> page = productInfo.getClipType() == 0 ? VideoInfoActivity.class
						: productInfo.getClipType() == 1 ? PhotoInfoActivity.class : TextInfoActivity.class;
				Intent intent = new Intent(BlogSpaceActivity.this, page);
				intent.putExtra("Id", productInfo.getClipId());
				startActivity(intent);
			}
		});

		// The three requests run independently, so their answers may arrive in any order; each
		// handler touches only its own views.
		GetUserInfo();
		new AsyncHttpClient().get(ConfigInfo.Link_PowerInterface + "PowerClient.aspx?action=GetSpaceProducts&userId="
				+ userId, GetProductCallback);
		// The follow state needs a session key, so it is only asked for when a user is logged in.
		// Otherwise the button keeps the background the layout gave it.
		if (isLogin())
			SendFocus("GetFocus", GetFocusCallback);
	}

	/**
	 * Logged in means that a current user exists and has a non-empty user id.
	 * GlobalData.getUserInfo gives null before a context has been set.
	 */
	private boolean isLogin() {
		UserInfo userInfo = GlobalData.getUserInfo();
		return userInfo != null && !userInfo.getUserID().equals("");
	}

	private void GetUserInfo() {
		new AsyncHttpClient().get(ConfigInfo.Link_PowerInterface + "PowerClient.aspx?action=GetUserInfo&userId=" + userId,
				GetUserInfoCallback);
	}

	/** GetFocus asks whether the user follows this one, AddFocus follows or unfollows. */
	private void SendFocus(String action, TextHttpResponseHandler callback) {
		// Only reached after isLogin returns true, because the session key is read from the
		// current user here; the key is URL-encoded as a query value.
		new AsyncHttpClient().get(ConfigInfo.Link_PowerInterface + "PowerClient.aspx?action=" + action + "&SessionKey="
				+ URLEncoder.encode(GlobalData.getUserInfo().getSessionKey()) + "&userId=" + userId, callback);
	}

	/**
	 * Handler fields are created when the activity object is constructed, before onCreate runs, so
	 * onCreate can already pass them to requests.
	 */
	TextHttpResponseHandler GetUserInfoCallback = new TextHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			BlogSpaceInfo blogSpaceInfo = BlogSpaceInfoHandler.GetUserSpaceInfoForXml(responseString);
			// A null parse result leaves every profile view as the layout set it.
			if (blogSpaceInfo == null)
				return;
			UserSpaceInfo info = blogSpaceInfo.getUserSpaceInfo();
			FunCom.setHeadIco(info.getSpaceHeadUrl(), imgUserHead);
			txtUserName.setText(info.getSpaceName());
			txtSignature.setText(info.getSpaceSignature());
			txtPublishCount.setText(info.getPublishcount());
			txtFans.setText(info.getFans());
			txtFocus.setText(info.getFocus());
			txtFavorite.setText(info.getFavorite());
			// Levels 1 to 4 each have their own icon; any other level shows the last one.
			int[] levels = { R.drawable.v1, R.drawable.v2, R.drawable.v3, R.drawable.v4 };
			// The level text must parse as an integer. For example, "3" picks levels[2], which is
			// v3, while "0" or "6" falls outside 1 to 4 and shows v5.
			int level = Integer.parseInt(info.getUserLevel());
			levelImage.setImageResource(level >= 1 && level <= 4 ? levels[level - 1] : R.drawable.v5);
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			Toast.makeText(BlogSpaceActivity.this, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
		}
	};

	TextHttpResponseHandler GetProductCallback = new TextHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			// Each answer replaces the list and builds a new adapter over it, so the click handler
			// and the grid always share the same list.
			productInfos = ProductListHandler.GetProductListForXml(responseString);
			productGridView.setAdapter(new ProductGridAdapter(productInfos, BlogSpaceActivity.this));
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			Toast.makeText(BlogSpaceActivity.this, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
		}
	};

	/** The follow state as the server answers it; following shows the cancel style. */
	TextHttpResponseHandler GetFocusCallback = new TextHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			btnFocus.setBackgroundResource(BlogFocusInfoHandler.GetFocus(responseString) ? R.drawable.button_guanzhu_quxiao
					: R.drawable.button_guanzhu);
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			Toast.makeText(BlogSpaceActivity.this, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
		}
	};

	/** After a follow or unfollow the counts are fetched again. */
	TextHttpResponseHandler AddFocusCallback = new TextHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			// The AddFocus answer goes through the same GetFocus parser, so the button takes
			// whatever follow state the answer reports after the change. The profile is then
			// fetched again so the fan counts change.
			GetFocusCallback.onSuccess(statusCode, headers, responseString);
			GetUserInfo();
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			// A failed AddFocus gets the same log line and network toast as a failed GetFocus.
			GetFocusCallback.onFailure(statusCode, headers, responseString, throwable);
		}
	};
}
