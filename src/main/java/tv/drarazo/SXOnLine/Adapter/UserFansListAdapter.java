/*
 * Lists a user's fans, one row per entry inflated from uc_userfans, showing name, signature,
 * avatar, a level badge and a follow button. The button's label follows the entry's isFocus
 * string. Tapping the button sends an AddFocus request for that user and flips isFocus locally at
 * once. A single response handler logs the reply, parses it with BlogFocusInfoHandler.GetFocus and
 * calls notifyDataSetChanged, which rebinds the visible rows from the list's isFocus values.
 */
package tv.drarazo.SXOnLine.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;

import tv.drarazo.SXOnLine.Entity.UserFansInfo;
import tv.drarazo.SXOnLine.Entity.UserInfo;
import tv.drarazo.SXOnLine.Lib.ConfigInfo;
import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.SXOnLine.Lib.LoadImageOptions;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.R;
import tv.drarazo.SXOnLine.Util.Xml.BlogFocusInfoHandler;

public class UserFansListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<UserFansInfo> userFansInfoList = null;
	Context mContext = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Reassigned on every getView call to the row being bound, so outside getView it refers to the
	 * most recently bound row, not to the row whose button was tapped.
	 */
	private ViewHolder holder;

	static class ViewHolder {
		TextView userName;
		TextView userSignature;
		ImageView image;
		ImageView levelImage;
		Button btnFocus;
	}

	public UserFansListAdapter(ArrayList<UserFansInfo> vector, Context c) {
		inflater = LayoutInflater.from(c);
		userFansInfoList = vector;
		mContext = c;
	}

	@Override
	public int getCount() {
		return userFansInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.uc_userfans, parent, false);
			holder = new ViewHolder();
			assert convertView != null;
			holder.userName = (TextView) convertView
					.findViewById(R.id.uc_userfans_username);
			holder.userSignature = (TextView) convertView
					.findViewById(R.id.uc_userfans_usersignature);
			holder.image = (ImageView) convertView
					.findViewById(R.id.uc_userfans_image);
			holder.levelImage = (ImageView) convertView
					.findViewById(R.id.uc_userfans_userlevel);
			holder.btnFocus = (Button) convertView
					.findViewById(R.id.uc_userfans_btnfocus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Re-attached on each bind so the listener carries the position now shown by this possibly
		// recycled row.
		holder.btnFocus.setOnClickListener(new FocusButtonListener(position));

		holder.userName.setText(userFansInfoList.get(position).getUserName());
		holder.userSignature.setText(userFansInfoList.get(position)
				.getUserSignature());
		String headerUrl = userFansInfoList.get(position).getUserHeadUrl();
		// A non-empty avatar URL loads over HTTP; otherwise a bundled default head loads with
		// local options. Both paths pass 70 to the options helpers.
		if (headerUrl != null && headerUrl.length() > 0) {
			imageLoader.displayImage(headerUrl + "", holder.image,
					LoadImageOptions.getHttpImageOptions(70));
		} else {
			imageLoader.displayImage("drawable://" + R.drawable.user_head, holder.image,
					LoadImageOptions.getLocalImageOptions(70));
		}
		// Levels 1 to 4 pick badges v1 to v4. Any other value, such as 0, a negative number or one
		// above 4, falls through to v5; for example, level 7 shows v5.
		int userLevel = userFansInfoList.get(position).getUserLevel();
		if (userLevel == 1) {
			imageLoader.displayImage("drawable://" + R.drawable.v1,
					holder.levelImage, LoadImageOptions.getLocalImageOptions());
		} else if (userLevel == 2) {
			imageLoader.displayImage("drawable://" + R.drawable.v2,
					holder.levelImage, LoadImageOptions.getLocalImageOptions());
		} else if (userLevel == 3) {
			imageLoader.displayImage("drawable://" + R.drawable.v3,
					holder.levelImage, LoadImageOptions.getLocalImageOptions());
		} else if (userLevel == 4) {
			imageLoader.displayImage("drawable://" + R.drawable.v4,
					holder.levelImage, LoadImageOptions.getLocalImageOptions());
		} else {
			imageLoader.displayImage("drawable://" + R.drawable.v5,
					holder.levelImage, LoadImageOptions.getLocalImageOptions());
		}
		LogFile.d("UserFansListAdapter", userFansInfoList.get(position)
				.getIsFocus());
		// Only the exact string "True" counts as followed; "true", "False" or anything else shows
		// the follow label. A null isFocus would throw here.
		if (userFansInfoList.get(position).getIsFocus().equals("True")) {
			holder.btnFocus.setText("取消关注");
		} else {
			holder.btnFocus.setText("关   注");
		}
		return convertView;
	}

	/**
	 * Shared by all follow requests. From the parsed reply it sets the label on the button of the
	 * most recently bound row. notifyDataSetChanged then rebinds every visible row, whose labels
	 * come from isFocus rather than from this reply.
	 */
	TextHttpResponseHandler SetFocusCallback = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			Toast.makeText(mContext, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			LogFile.d("UserFansListAdapter", responseString);

			if (BlogFocusInfoHandler.GetFocus(responseString)) {
				holder.btnFocus.setText("取消关注");
			} else {
				holder.btnFocus.setText("关   注");
			}
			notifyDataSetChanged();
		}
	};

	/**
	 * Nothing is sent unless a user with a non-empty ID is stored. The session key is URL-encoded
	 * and the int userId is appended directly. The same AddFocus action is sent for both following
	 * and unfollowing.
	 */
	private void SetFocus(int userId) {
		UserInfo info = GlobalData.getUserInfo();
		if (info != null && !info.getUserID().equals("")) {
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(ConfigInfo.Link_PowerInterface
					+ "PowerClient.aspx?action=AddFocus&SessionKey="
					+ URLEncoder.encode(info.getSessionKey()) + "&userId="
					+ userId, SetFocusCallback);
		}
	}

	class FocusButtonListener implements View.OnClickListener {
		private int position;

		FocusButtonListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			// Every follow button has the same ID, so this check matches a tap on any of them.
			if (v.getId() == holder.btnFocus.getId()) {
				// Unfollowing asks for confirmation; following happens at once
				if (userFansInfoList.get(position).getIsFocus()
						.equals("True")) {
					new AlertDialog.Builder(mContext)
							.setTitle("提示")
							.setMessage("确定取消关注?")
							.setPositiveButton(
									"确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// The request goes out first, then isFocus is flipped
											// without waiting for the reply: "True" becomes
											// "False" and anything else becomes "True". No refresh
											// is called here, so the label changes only when the
											// response handler calls notifyDataSetChanged or the
											// row is rebound.
											SetFocus(userFansInfoList
													.get(position)
													.getUserId());
											if (userFansInfoList.get(
													position).getIsFocus()
													.equals("True")) {
												userFansInfoList.get(
														position)
														.setIsFocus(
																"False");
											} else {
												userFansInfoList.get(
														position)
														.setIsFocus("True");
											}
										}
									})
							.setNegativeButton(
									"取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

										}
									}).show();
				} else {
					// This is the same send-then-flip as in the dialog. This branch runs only when
					// isFocus is not "True", so the flip always sets it to "True".
					SetFocus(userFansInfoList.get(position).getUserId());
					if (userFansInfoList.get(position).getIsFocus()
							.equals("True")) {
						userFansInfoList.get(position).setIsFocus("False");
					} else {
						userFansInfoList.get(position).setIsFocus("True");
					}

				}
			}
		}
	}
}
