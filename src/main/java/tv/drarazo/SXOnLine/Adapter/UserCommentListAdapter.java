/*
 * Lists the current user's comments, one row per entry inflated from uc_usercomment, each row with
 * a delete button. Tapping delete opens a confirmation dialog. Confirming sends a
 * DeleteUserComment request, removes the row from the shared list at once and refreshes, without
 * waiting for the server's reply. The response handler only refreshes again on success or shows a
 * toast on failure, so after a failed request the row stays removed locally.
 */
package tv.drarazo.SXOnLine.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;

import tv.drarazo.SXOnLine.Entity.UserCommentInfo;
import tv.drarazo.SXOnLine.Entity.UserInfo;
import tv.drarazo.SXOnLine.Lib.ConfigInfo;
import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.R;

public class UserCommentListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<UserCommentInfo> userCommentInfoList = null;
	Context mContext = null;
	/**
	 * Shared by all rows: each getView points it at the holder of the row being bound, so after
	 * binding it refers to the last bound row.
	 */
	private ViewHolder holder;

	static class ViewHolder {
		TextView title;
		TextView time;
		TextView desc;
		ImageView btnDel;
	}

	public UserCommentListAdapter(ArrayList<UserCommentInfo> vector, Context c) {
		inflater = LayoutInflater.from(c);
		userCommentInfoList = vector;
		mContext = c;
	}

	@Override
	public int getCount() {
		return userCommentInfoList.size();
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
			convertView = inflater.inflate(R.layout.uc_usercomment, parent,
					false);
			holder = new ViewHolder();
			assert convertView != null;
			holder.title = (TextView) convertView
					.findViewById(R.id.uc_usercomment_title);
			holder.time = (TextView) convertView
					.findViewById(R.id.uc_usercomment_time);
			holder.desc = (TextView) convertView
					.findViewById(R.id.uc_usercomment_desc);
			holder.btnDel = (ImageView) convertView
					.findViewById(R.id.uc_usercomment_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A fresh listener is attached on every bind because a recycled row may now show another
		// position; the listener captures that position.
		holder.btnDel.setOnClickListener(new DeleteButtonListener(position));
		holder.title.setText(userCommentInfoList.get(position).getClipTitle());
		holder.time.setText(userCommentInfoList.get(position).getCommitTime());
		holder.desc.setText(userCommentInfoList.get(position).getRemarkDesc());

		return convertView;
	}

	/**
	 * One handler serves every delete request, and replies are not matched to a comment. On
	 * success it only refreshes the list, since the row was already removed when the user
	 * confirmed.
	 */
	TextHttpResponseHandler DeleteCommentCallback = new TextHttpResponseHandler() {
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
			notifyDataSetChanged();
		}
	};

	/**
	 * Nothing is sent when no user is stored or the user ID is empty. The session key is
	 * URL-encoded, while remarkId is appended as given.
	 */
	private void DeleteComment(String remarkId) {
		UserInfo info = GlobalData.getUserInfo();
		if (info != null && !info.getUserID().equals("")) {
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(ConfigInfo.Link_PowerInterface
					+ "PowerClient.aspx?action=DeleteUserComment&SessionKey="
					+ URLEncoder.encode(info.getSessionKey()) + "&remarkId="
					+ remarkId, DeleteCommentCallback);
		}
	}

	class DeleteButtonListener implements View.OnClickListener {
		private int position;

		DeleteButtonListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			// All delete buttons share one view ID, so this check matches a tap on any of them.
			if (v.getId() == holder.btnDel.getId()) {
				new AlertDialog.Builder(mContext)
						.setTitle("提示")
						.setMessage("确定删除?")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										// The ID is read before the removal below. Removing first
										// would shift the list and send the next comment's ID, or
										// go out of range on the last row.
										DeleteComment(userCommentInfoList
												.get(position)
												.getRemarkId());
										userCommentInfoList.remove(position);
										notifyDataSetChanged();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {

									}
								}).show();
			}
		}
	}
}
