/*
 * Lists a user's clips as rows showing title, update time and status, each with a delete image
 * that removes its row after confirmation. getView reuses rows through a ViewHolder kept in the
 * view's tag and attaches a fresh DeleteButtonListener for the current position. On confirm, the
 * clip id goes to DeleteClip, which sends a DeleteUserClip request with the stored session key.
 * The item is then removed from the shared list and the view is refreshed. The callback binds the
 * rows again on success, or logs and shows a toast on failure.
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

import tv.drarazo.SXOnLine.Entity.ProductInfo;
import tv.drarazo.SXOnLine.Entity.UserInfo;
import tv.drarazo.SXOnLine.Lib.ConfigInfo;
import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.R;

public class UserProductListAdapter extends BaseAdapter {

	/**
	 * The caller's list reference, so removals made on confirm also change the caller's list, and
	 * getCount reads its live size.
	 */
	private ArrayList<ProductInfo> productList = null;
	Context mContext = null;
	/**
	 * Holds the last bound row's holder. The click check uses its delete image id, which is the
	 * same layout id in every row.
	 */
	private ViewHolder holder;
	/**
	 * The response body is unused; success only binds the rows again after the earlier local
	 * refresh.
	 */
	TextHttpResponseHandler DeleteClipCallback = new TextHttpResponseHandler() {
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
	public UserProductListAdapter(ArrayList<ProductInfo> products, Context context) {
		this.inflater = LayoutInflater.from(context); 
		this.productList = products; 
		this.mContext = context;
	}
	
	@Override
	public int getCount() {
		return productList.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null, so rows are reached only through productList.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids of later rows shift after a removal.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Child views are looked up once per inflated row and cached in its tag. A recycled row
		// takes its holder from the tag.
		if (view == null) {
			view = inflater.inflate(R.layout.uc_userpublish, parent, false);
			holder = new ViewHolder();
			assert view != null;
			holder.title = (TextView) view.findViewById(R.id.uc_userpublish_title);
			holder.time =  (TextView) view.findViewById(R.id.uc_userpublish_time);
			holder.status =  (TextView) view.findViewById(R.id.uc_userpublish_status);
			holder.btnDel = (ImageView) view.findViewById(R.id.uc_userpublish_delete);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}	
		// Replaced on each bind so that a recycled row's delete image targets this position rather
		// than the one it showed before.
		holder.btnDel.setOnClickListener(new DeleteButtonListener(position));		
		// The clip title, update time and status are set as text directly, with no trimming.
		holder.title.setText(productList.get(position).getClipTitle());
		holder.time.setText(productList.get(position).getClipUpdateTime());
		holder.status.setText(productList.get(position).getClipStatus());
		return view;
	}
	
	static class ViewHolder {
		TextView title;
		TextView time;
		TextView status;
		ImageView btnDel;
	}
	
	class DeleteButtonListener implements View.OnClickListener{		                
		private int position;
		
		DeleteButtonListener(int pos){
			position = pos;		
		}
		public void onClick(View v) {
			int vid = v.getId();			
			// Every row's delete image has the same id, so any row's click passes this check.
			if(vid == holder.btnDel.getId()){
				new AlertDialog.Builder(mContext).setTitle("提示").setMessage("确定删除?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// The clip id is read before removal. The list view is refreshed
								// at once, so every row is bound again to its new position.
								DeleteClip(productList.get(position).getClipId());
								productList.remove(position);								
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
	 * Sends nothing when no user is stored or its user id is empty, yet the caller still removes
	 * the row locally. The session key is URL-encoded for the query string.
	 */
	private void DeleteClip(int clipId)
	{
		UserInfo myInfo=GlobalData.getUserInfo();
		if(myInfo!=null&&!myInfo.getUserID().equals(""))
		{
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(ConfigInfo.Link_PowerInterface +"PowerClient.aspx?action=DeleteUserClip&SessionKey="+
					URLEncoder.encode(myInfo.getSessionKey())+"&clipId="+clipId, DeleteClipCallback);
		}
	}
}
