/*
 * Shows, for each entry, the subscribed user's name, signature, head picture and a level badge,
 * plus a button that removes the entry after the user confirms. Rows are reused through a
 * ViewHolder kept in each view's tag. On confirm, the entry's subscribed user id goes to SetFocus,
 * which sends an AddFocus request carrying the stored session key. The entry is then taken out of
 * the shared list and the view is refreshed. The shared callback binds the rows again on success,
 * or logs and shows a toast on failure.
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

public class UserFocusListAdapter extends BaseAdapter {

	/**
	 * This is the caller's own list reference, so the removals done on confirm change it for the
	 * caller as well.
	 */
	private ArrayList<UserFansInfo> userFansInfoList = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	Context mContext = null;
	/**
	 * Holds the last bound row's holder. onClick compares against its button id, which is the same
	 * layout id for every row.
	 */
	private ViewHolder holder;
	/**
	 * The response text is not read. Success only triggers another rebind of rows that were
	 * already refreshed when the entry was removed.
	 */
	TextHttpResponseHandler SetFocusCallback = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString,
				Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			Toast.makeText(mContext, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			notifyDataSetChanged();			
		}
	};
	private LayoutInflater inflater;
	
	public UserFocusListAdapter(ArrayList<UserFansInfo> userFansInfos, Context context) {
		mContext = context;
		this.inflater = LayoutInflater.from(context); 
		this.userFansInfoList = userFansInfos; 
	}
	
	@Override
	public int getCount() {
		return userFansInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null, so entries are reached only through userFansInfoList.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the row index, so it changes for later rows when an earlier entry is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		View view = convertView;
		// Inflates and caches the child views only when there is nothing to recycle. Otherwise the
		// holder is taken back from the recycled view's tag.
		if (view == null) {
			view = inflater.inflate(R.layout.uc_userfocus, parent, false);
			holder = new ViewHolder();
			assert view != null;
			holder.userName = (TextView) view.findViewById(R.id.uc_userfocus_username);
			holder.userSignature = (TextView) view.findViewById(R.id.uc_userfocus_usersignature);
			holder.image = (ImageView) view.findViewById(R.id.uc_userfocus_image);
			holder.levelImage = (ImageView) view.findViewById(R.id.uc_userfocus_userlevel);
			holder.btnFocus = (Button)view.findViewById(R.id.uc_userfocus_btnfocus);
			view.setTag(holder);					
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The listener is replaced on every bind so that a recycled row's button acts on this
		// position and not on the one it showed before.
		holder.btnFocus.setOnClickListener(new FocusButtonListener(position));		
		holder.userName.setText(userFansInfoList.get(position).getSubscribedUserName());
		holder.userSignature.setText(userFansInfoList.get(position).getUserSignature());
		String userHeadUrl=userFansInfoList.get(position).getUserHeadUrl();
		// An empty or null head URL falls back to the bundled user_head drawable, which is loaded
		// through the image loader's drawable scheme.
		if(userHeadUrl!=null&&userHeadUrl.length()>0)
		{
			imageLoader.displayImage(userHeadUrl+"", holder.image, LoadImageOptions.getHttpImageOptions(70));
		}else
		{
			imageLoader.displayImage("drawable://" + R.drawable.user_head, holder.image, LoadImageOptions.getLocalImageOptions(70));
		}
		// Levels 1 to 4 map to badges v1 to v4. Any other value, such as 0 or 6, falls through to
		// v5.
		int userLeve=userFansInfoList.get(position).getUserLevel();
		if(userLeve==1)
		{
			imageLoader.displayImage("drawable://" + R.drawable.v1, holder.levelImage, LoadImageOptions.getLocalImageOptions());
		}else if(userLeve==2)
		{
			imageLoader.displayImage("drawable://" + R.drawable.v2, holder.levelImage, LoadImageOptions.getLocalImageOptions());
		}else if(userLeve==3)
		{
			imageLoader.displayImage("drawable://" + R.drawable.v3, holder.levelImage, LoadImageOptions.getLocalImageOptions());
		}else if(userLeve==4)
		{
			imageLoader.displayImage("drawable://" + R.drawable.v4, holder.levelImage, LoadImageOptions.getLocalImageOptions());
		}else
		{
			imageLoader.displayImage("drawable://" + R.drawable.v5, holder.levelImage, LoadImageOptions.getLocalImageOptions());
		}
		return view;
	}
	
	static class ViewHolder {
		TextView userName;
		TextView userSignature;
		ImageView image;
		ImageView levelImage;
		Button btnFocus;
	}
	
	class FocusButtonListener implements View.OnClickListener{		                
		private int position;
		
		FocusButtonListener(int pos){
			position = pos;		
		}
		public void onClick(View v) {
			// All rows' buttons share one id, so this is true for any row's focus button.
			if(v.getId() == holder.btnFocus.getId()){
				new AlertDialog.Builder(mContext).setTitle("提示").setMessage("确定取消关注?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// The id is read before the item is removed. The list view is
								// refreshed at once, so every row is bound again to its new position.
								SetFocus(userFansInfoList.get(position).getSubscribedUserId());
								userFansInfoList.remove(position);
								notifyDataSetChanged();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).show();					
			}
		}
	}
	/**
	 * Does nothing when no user is stored or the user id is empty. In that case the caller still
	 * drops the entry locally. The session key is URL-encoded before it goes into the query
	 * string.
	 */
	private void SetFocus(int userId)
	{
		UserInfo myInfo=GlobalData.getUserInfo();
		if(myInfo!=null&&!myInfo.getUserID().equals(""))
		{
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(ConfigInfo.Link_PowerInterface +"PowerClient.aspx?action=AddFocus&SessionKey="+
					URLEncoder.encode(myInfo.getSessionKey())+"&userId="+userId, SetFocusCallback);
		}
	}
}
