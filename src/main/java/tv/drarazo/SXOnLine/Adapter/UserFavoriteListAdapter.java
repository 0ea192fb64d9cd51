/*
 * Shows a list of favorite products as rows, each with a button that removes its item after the
 * user confirms. getView fills a recycled row through a ViewHolder stored in the view's tag. It
 * picks a video picture, a plain picture or a text placeholder, and sets the button label from the
 * item's favorite flag. On confirm, the click path sends an HTTP request through SetFavorite,
 * removes the item from the shared product list and refreshes the list view. The request's
 * callback either refreshes again on success or logs and shows a toast on failure.
 */
package tv.drarazo.SXOnLine.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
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

import tv.drarazo.SXOnLine.Entity.ProductInfo;
import tv.drarazo.SXOnLine.Entity.UserInfo;
import tv.drarazo.SXOnLine.Lib.ConfigInfo;
import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.SXOnLine.Lib.LoadImageOptions;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.R;

public class UserFavoriteListAdapter extends BaseAdapter {

	/**
	 * Holds the reference passed to the constructor, so removals made here reach the caller's
	 * list, and getCount always reports its current size.
	 */
	private ArrayList<ProductInfo> productList = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	Context mContext = null;
	/**
	 * Points at the holder of the row bound most recently, not at any particular row. The click
	 * listener reads its button id, which is the same layout id in every row.
	 */
	private ViewHolder holder;
	/**
	 * One handler is shared by every SetFavorite request. Success ignores the response body and
	 * only binds the rows again; failure logs the status and throwable and shows a short toast.
	 */
	TextHttpResponseHandler SetFavoriteCallback = new TextHttpResponseHandler() {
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
	
	public UserFavoriteListAdapter(ArrayList<ProductInfo> products, Context context) {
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
		// Always null, so row data can only be reached through productList.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row index serves as the id, so ids shift down by one for every item after a removed
		// one.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A null convertView means there is no row to recycle, so one is inflated and its child
		// views are looked up once and stored in the tag. A recycled row gets its holder back from
		// the tag instead.
		if (view == null) {
			view = inflater.inflate(R.layout.uc_userfavorite, parent, false);
			holder = new ViewHolder();
			assert view != null;
			holder.title = (TextView) view.findViewById(R.id.uc_userfavorite_title);
			holder.desc =  (TextView) view.findViewById(R.id.uc_userfavorite_desc);
			holder.image = (ImageView) view.findViewById(R.id.uc_userfavorite_image);
			holder.text = (TextView) view.findViewById(R.id.uc_userfavorite_productText);
			holder.btnFavorite = (Button)view.findViewById(R.id.uc_userfavorite_btnfavorite);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}	
		// A new listener is set on every bind so the button carries this row's current position. A
		// recycled row would otherwise keep the index of the row it last showed.
		holder.btnFavorite.setOnClickListener(new FavoriteButtonListener(position));		
		holder.title.setText(productList.get(position).getClipTitle());
		String clipTextshort=productList.get(position).getClipText();
		// Cuts the description to 20 characters plus "...". A 25-character text shows its first 20
		// characters and then "..."; a text of 20 characters or fewer is shown whole.
		if(clipTextshort.length()>20)
		{
			clipTextshort=clipTextshort.substring(0, 20)+"...";
		}
		holder.desc.setText(Html.fromHtml(clipTextshort, null, null));
		String clipVidePicUrl=productList.get(position).getClipVideoPicUrl();
		String clipPicUrl=productList.get(position).getClipPicUrl();
		// Picture order is the video picture URL first, then the clip picture URL. Only when both
		// are null or empty does the row show up to 60 characters of clip text over the local
		// background drawable.
		if(clipVidePicUrl!=null&&clipVidePicUrl.length()>0)
		{
			holder.text.setVisibility(View.GONE);
			imageLoader.displayImage(clipVidePicUrl+"", holder.image, LoadImageOptions.getHttpImageOptions());
		}else if(clipPicUrl!=null&&clipPicUrl.length()>0)
		{
			holder.text.setVisibility(View.GONE);
			imageLoader.displayImage(clipPicUrl+"", holder.image, LoadImageOptions.getHttpImageOptions());
		}else
		{
			String clipText=productList.get(position).getClipText();
			if(clipText.length()>60)clipText=clipText.substring(0, 60)+"...";
			holder.text.setVisibility(View.VISIBLE);
			holder.text.setText(Html.fromHtml(clipText, null, null));
			imageLoader.displayImage("drawable://" + R.drawable.ms_img_small_bg, holder.image, LoadImageOptions.getLocalImageOptions());
		}
		LogFile.d("UserFavoriteListAdapter", productList.get(position).getIsFavorite());
		// The match is exact and case-sensitive, so only "True" selects the cancel label and any
		// other value selects the add label.
		if(productList.get(position).getIsFavorite().equals("True"))
		{
			holder.btnFavorite.setText("取消收藏");
		}else
		{
			holder.btnFavorite.setText("收     藏");
		}
		return view;
	}
	
	static class ViewHolder {
		TextView title;
		TextView desc;
		TextView text;
		ImageView image;
		Button btnFavorite;
	}
	
	class FavoriteButtonListener implements View.OnClickListener{		                
		private int position;
		
		FavoriteButtonListener(int pos){
			position = pos;		
		}
		public void onClick(View v) {
			int vid = v.getId();			
			// Every row's button has the same layout id, so this check passes for a click on any
			// row's favorite button.
			if(vid == holder.btnFavorite.getId()){
				new AlertDialog.Builder(mContext).setTitle("提示").setMessage("确定取消收藏?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// The item is read before it is removed. The list view is told of
								// the change at once, so every row is bound again to its new position.
								SetFavorite(productList.get(position).getClipId(),productList.get(position).getSndlvlId());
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
	 * Sends nothing when no user is stored or the stored user id is empty, though the caller still
	 * removes the item locally. The session key is URL-encoded for the query string, and sndlvlId
	 * is sent as typeId.
	 */
	private void SetFavorite(int clipId, int sndlvlId)
	{
		UserInfo myInfo=GlobalData.getUserInfo();
		if(myInfo!=null&&!myInfo.getUserID().equals(""))
		{
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(ConfigInfo.Link_PowerInterface +"PowerClient.aspx?action=AddFavorite&SessionKey="+
					URLEncoder.encode(myInfo.getSessionKey())+"&clipId="+clipId+"&typeId="+sndlvlId, SetFavoriteCallback);
		}
	}
}
