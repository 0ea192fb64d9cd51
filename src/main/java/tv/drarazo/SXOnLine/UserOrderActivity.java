/*
 * Lists the user's orders in pages, fetched as XML from the server and shown in a pull-to-refresh
 * list. Four tab buttons set a filter, empty the list and request page 1. Pull-down reloads page
 * 1, and pull-up requests the next page. Every request goes through GetOrderInfoList, and its
 * reply reaches one shared handler. That handler either appends to the current list or, when the
 * list is empty, replaces it and builds a new adapter. Tapping an order opens OrderInfoActivity
 * with that order's id.
 */
package tv.drarazo.SXOnLine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;

import tv.drarazo.SXOnLine.Adapter.UserOrderInfoListAdapter;
import tv.drarazo.SXOnLine.Entity.OrderInfo;
import tv.drarazo.SXOnLine.Lib.ConfigInfo;
import tv.drarazo.SXOnLine.Lib.DialogTools;
import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.Util.Xml.OrderInfoHandler;

public class UserOrderActivity extends Activity {

	private Button btnReturn = null;
	private Button btnAll =null;
	private Button btnNoPay=null;
	private Button btnNoUse=null;
	private Button btnNoComment=null;
 
	private Context mContext = null;
	
	private ListView mListView ;

	/**
	 * Filter sent as the IsPay query parameter: "" for all orders, "0" unpaid, "1" unused and "2"
	 * not yet reviewed, set by the four tabs.
	 */
	private String IsPay = "";
	
	/**
	 * pageNo is the 1-based page to request next; pageCout is the total page count, read from the
	 * first item of a freshly replaced list.
	 */
	private int pageNo = 1;
	private int pageCout = 0;
	
	/**
	 * Backs the adapter; it stays null until the first successful response, which is why every
	 * clear checks it first.
	 */
	private ArrayList<OrderInfo> orderInfos = null;
	private UserOrderInfoListAdapter userOrderInfoListAdapter = null;
	
	private PullToRefreshScrollView mPullRefreshScrollView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_userorder);
		
		mContext = this;
		
		initCtrl();
		GetOrderInfoList();
	}
	
	private void initCtrl()
	{
		((TextView)findViewById(R.id.txt_title)).setText("我的订单");
		btnReturn = (Button)findViewById(R.id.btn_title_left);
		btnReturn.setOnClickListener(clickListener);
		
		btnAll=(Button) findViewById(R.id.userorder_All);
		btnNoPay=(Button) findViewById(R.id.userorder_noPay);
		btnNoUse=(Button) findViewById(R.id.userorder_noUse);
		btnNoComment=(Button) findViewById(R.id.userorder_noComment);

		mListView = (ListView) findViewById(R.id.userorder_list);

		//设置按钮状态
		SetButtonStyle(btnAll);
		
		// 刷新事件监听
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// Pull-down empties the list and sets page 1, so the reply takes the replace branch;
		// pull-up keeps the list, so its reply is appended.
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				if(orderInfos!=null) {
					orderInfos.clear();
					userOrderInfoListAdapter.notifyDataSetChanged();
				}
				pageNo = 1;
				//下拉刷新 更新数据
				GetOrderInfoList();
				
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// pageNo advances only while it is at most pageCout; otherwise the same page
				// number is requested again.
				if(pageNo<=pageCout)
				{
					pageNo++;
				}
				//上拉加载更多数据
				GetOrderInfoList();

			}
		});
		
		//全部订单按钮单击事件
		btnAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The list must be emptied before the request, because onSuccess appends whenever
				// the list is not empty and would otherwise mix orders from different filters.
				SetButtonStyle(btnAll);
				IsPay="";
				if(orderInfos!=null) {
					orderInfos.clear();
					userOrderInfoListAdapter.notifyDataSetChanged();
				}
				pageNo=1;
				GetOrderInfoList();
			}
		});
		
		//未付款按钮单击事件
		btnNoPay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SetButtonStyle(btnNoPay);
				IsPay="0";
				if(orderInfos!=null) {
					orderInfos.clear();
					userOrderInfoListAdapter.notifyDataSetChanged();
				}
				pageNo=1;
				GetOrderInfoList();
			}
		});
		
		//未使用按钮单击事件
		btnNoUse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SetButtonStyle(btnNoUse);
				IsPay="1";
				if(orderInfos!=null) {
					orderInfos.clear();
					userOrderInfoListAdapter.notifyDataSetChanged();
				}
				pageNo=1;
				GetOrderInfoList();
			}
		});
		
		//未评价按钮单击事件
		btnNoComment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SetButtonStyle(btnNoComment);
				IsPay="2";
				if(orderInfos!=null) {
					orderInfos.clear();
					userOrderInfoListAdapter.notifyDataSetChanged();
				}
				pageNo=1;
				GetOrderInfoList();
			}
		});
		
		
		/*订单列表点击事件*/
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// position indexes orderInfos directly, because the adapter is built on this same
				// list; the order id string is parsed to an int for the "Id" extra.
				OrderInfo orderInfo = orderInfos.get(position);
				if(orderInfo != null)
				{
					Intent mIntent = new Intent(mContext, OrderInfoActivity.class);
					mIntent.putExtra("Id", Integer.parseInt(orderInfo.getOrderId()));
					mContext.startActivity(mIntent);
				}
				
			}
		});
	}
	/**
	 * Resets all four tabs to the normal background, then highlights the one passed in.
	 */
	private void SetButtonStyle(Button mButton)
	{
		btnAll.setBackgroundResource(R.drawable.ordertabstyle);
		btnNoPay.setBackgroundResource(R.drawable.ordertabstyle);
		btnNoUse.setBackgroundResource(R.drawable.ordertabstyle);
		btnNoComment.setBackgroundResource(R.drawable.ordertabstyle);
		mButton.setBackgroundResource(R.drawable.ordertabstylehover);
		
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int vid=v.getId();
			 switch (vid) {
			case R.id.btn_title_left:
				finish();
				 break;
			}
			
		}
		};
		
		/**
		 * Handles the reply to every order request; both outcomes end the pull refresh and dismiss
		 * the progress dialog opened by GetOrderInfoList.
		 */
		TextHttpResponseHandler GetOrderInfoListCallback = new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
				Toast.makeText(mContext, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
				DialogTools.dismissProcessDialog();
				mPullRefreshScrollView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Log.v("订单列表返回", responseString);

				// A list that is not empty means a later page, so the parsed orders are appended
				// and pageCout stays the same. An empty or null list is replaced by the parse
				// result, pageCout is read from its first item and a new adapter is attached.
				if(orderInfos!=null&&orderInfos.size()>0)
				{
					orderInfos.addAll(OrderInfoHandler.GetOrderInfoListForXml(responseString));
					userOrderInfoListAdapter.notifyDataSetChanged();
					mPullRefreshScrollView.onRefreshComplete();
				}else{
					orderInfos = OrderInfoHandler.GetOrderInfoListForXml(responseString);
					if(orderInfos!=null&&orderInfos.size()>0){
					pageCout=Integer.parseInt(orderInfos.get(0).getPageCount());
				}
					userOrderInfoListAdapter = new UserOrderInfoListAdapter(orderInfos, mContext);
				mListView.setAdapter(userOrderInfoListAdapter);
				
				}
				userOrderInfoListAdapter.notifyDataSetChanged();
				mPullRefreshScrollView.onRefreshComplete();
				DialogTools.dismissProcessDialog();
			}
			
		};
		
		/*请求订单列表接口*/
		private void GetOrderInfoList()
		{
			// Shows a progress dialog, then sends an async GET carrying the page, the filter and
			// the URL-encoded session key; GetOrderInfoListCallback receives the reply.
			DialogTools.showProcessDialog(mContext);
			AsyncHttpClient mClient = new AsyncHttpClient();
			mClient.get(ConfigInfo.Link_PowerInterface+"PowerClient.aspx?action=GetOrderInfo&PageNo="+pageNo+"&IsPay="+IsPay+"&SessionKey="+URLEncoder.encode(GlobalData.getUserInfo().getSessionKey()), GetOrderInfoListCallback);
		}
}
