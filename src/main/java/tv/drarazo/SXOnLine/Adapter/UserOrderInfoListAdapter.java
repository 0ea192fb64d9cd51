/*
 * Binds order entries to rows that show product name, quantity, total amount, order number and
 * product picture. Row views are reused through a ViewHolder held in each view's tag. The class
 * also holds an HTTP callback and a method that send a DeleteUserClip request with the stored
 * session key. On success the callback binds the rows again; on failure it logs and shows a short
 * toast.
 */
package tv.drarazo.SXOnLine.Adapter;

import android.content.Context;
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

import tv.drarazo.SXOnLine.Entity.OrderInfo;
import tv.drarazo.SXOnLine.Entity.UserInfo;
import tv.drarazo.SXOnLine.Lib.ConfigInfo;
import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.SXOnLine.Lib.LoadImageOptions;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.R;

public class UserOrderInfoListAdapter extends BaseAdapter {

	/**
	 * Keeps the reference passed in, so getCount follows the caller's list size as it changes.
	 */
	private ArrayList<OrderInfo> orderList = null;
	Context mContext = null;
	/**
	 * Refers to the holder of whichever row was bound last, not a fixed row.
	 */
	private ViewHolder holder;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Success ignores the response text and only asks the list view to bind its rows again.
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
	public UserOrderInfoListAdapter(ArrayList<OrderInfo> orderInfos, Context context) {
		this.inflater = LayoutInflater.from(context); 
		this.orderList = orderInfos; 
		this.mContext = context;
	}
	
	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null; order data is read only through orderList.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row's position is used as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A new row is inflated and its views are cached in the tag only when convertView is null.
		// Otherwise the cached holder is reused.
		if (view == null) {
			view = inflater.inflate(R.layout.uc_userorderlist, parent, false);
			holder = new ViewHolder();
			assert view != null;
			holder.ProductName = (TextView) view.findViewById(R.id.uc_userOrderProductName);
			holder.ProductQuantity =  (TextView) view.findViewById(R.id.uc_userOrderProductQuantity);
			holder.OrderAmount =  (TextView) view.findViewById(R.id.uc_userOrderAmount);
			holder.OrderNomber =  (TextView) view.findViewById(R.id.uc_userOrderNo);
			holder.ProductPic = (ImageView) view.findViewById(R.id.uc_userOrderProductPic);
			holder.OrderPay = (Button) view.findViewById(R.id.uc_userOrderPay);
			holder.OrderDetails = (Button) view.findViewById(R.id.uc_userOrderDetails);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}	
		holder.ProductName.setText(orderList.get(position).getProductName());
		// Appending "" turns the number into a string for setText. This avoids the int overload,
		// which would treat the value as a resource id.
		holder.ProductQuantity.setText("数量:"+orderList.get(position).getProductQuantity()+"");
		holder.OrderAmount.setText("总价:"+orderList.get(position).getOrderAmount()+"元");
		holder.OrderNomber.setText("订单号:"+orderList.get(position).getOrderNumber());
		// Appending "" forces a String, so a null picture URL reaches the image loader as the text
		// "null".
		imageLoader.displayImage(orderList.get(position).getPicUrl()+"", holder.ProductPic, LoadImageOptions.getHttpImageOptions());
		return view;
	}
	
	static class ViewHolder {
		TextView ProductName;
		TextView ProductQuantity;
		TextView OrderAmount;
		TextView OrderNomber;
		ImageView ProductPic;
		Button OrderPay;
		Button OrderDetails;
		
	}
	
	class FocusButtonListener implements View.OnClickListener{		                
		private int position;
		
		FocusButtonListener(int pos){
			position = pos;		
		}
		public void onClick(View v) {
			v.getId();			
			
		}
	}
	/**
	 * Sends no request when no user is stored or its user id is empty. Otherwise the clip id and
	 * the URL-encoded session key go into the query string.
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
