/*
 * Shows the signed-in user's favorite products as a pageable list. onCreate wires the list and the
 * pull-to-refresh view, then BindProduct requests one page over HTTP, and GetUserProductsCallback
 * parses the XML reply. While productInfos is null or empty, a reply replaces it, rebuilds the
 * adapter and records the page count; otherwise the reply is appended to the same list. Pull-down
 * clears the list and restarts at page 1, and pull-up advances pageNo. Tapping a row opens a
 * detail screen chosen by the item's clip type.
 */
package tv.drarazo.SXOnLine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

import tv.drarazo.SXOnLine.Adapter.UserFavoriteListAdapter;
import tv.drarazo.SXOnLine.Entity.ProductInfo;
import tv.drarazo.SXOnLine.Entity.UserInfo;
import tv.drarazo.SXOnLine.Lib.ConfigInfo;
import tv.drarazo.SXOnLine.Lib.DialogTools;
import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.Util.Xml.ProductListHandler;

public class UserFavoriteActivity extends Activity {

	Button btnReturn = null;
	UserInfo mUserInfo =  null;	
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;	      
	ListView mListView;   
	private ArrayList<ProductInfo> productInfos = null;
	private UserFavoriteListAdapter userFavoriteListAdapter= null;	
	/**
	 * pageNo is the 1-based page that BindProduct requests; pageCout is the page total read from
	 * the first item of a fresh reply, and it stays 0 until such a reply arrives.
	 */
	private int pageNo = 1; 
	private int pageCout = 0; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_userfavorite);		
		DialogTools.showProcessDialog(this);	
		mListView = (ListView)findViewById(R.id.userfavorite_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			            @Override
			            public void onItemClick(AdapterView<?> parent, View view,
			                    int position, long id) {
			        	// position indexes productInfos directly, so rows line up only because
			        	// BindListView builds the adapter on this same list object.
			        	ProductInfo productInfo = productInfos.get(position);
			                if(productInfo != null)
								{
			                    // Type 0 opens the video detail, 1 the photo detail and any other
			                    // value the text detail; each gets the clip id as the "Id" extra.
			                    if(productInfo.getClipType() == 0)//视频
			                    {
			                            Intent intent = new Intent(UserFavoriteActivity.this,VideoInfoActivity.class);
			                            intent.putExtra("Id", productInfo.getClipId());
			                            startActivity(intent);
			                    }else if(productInfo.getClipType() == 1)//图文
			                    {
			                            Intent intent = new Intent(UserFavoriteActivity.this,PhotoInfoActivity.class);
			                            intent.putExtra("Id", productInfo.getClipId());
			                            startActivity(intent);
			                    }else //文字
			                    {
			                            Intent intent = new Intent(UserFavoriteActivity.this,TextInfoActivity.class);
			                            intent.putExtra("Id", productInfo.getClipId());
			                            startActivity(intent);
			                    }
								}
			                
			            }
			        });
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.userfavorite_scrollview);
		 mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			 @Override
			    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				 // productInfos is null until the first reply. Clearing it in place keeps the
				 // adapter's reference valid and sends the next reply down the fresh-load branch,
				 // which reads pageCout again.
				 if (productInfos != null) {
					 productInfos.clear();
					 userFavoriteListAdapter.notifyDataSetChanged();
				 }
				 pageNo = 1; 
				 BindProduct();
			    }

			    @Override
			    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {  
			    	// pageNo grows only while it is at most pageCout: with pageCout 3, successive
			    	// pulls request pages 2, 3, 4 and then 4 again.
			    	if(pageNo <= pageCout)
			    		pageNo++;			    	
			    	BindProduct();
			    }
		 });
		 mScrollView =  mPullRefreshScrollView.getRefreshableView();
		 // BindProduct needs mUserInfo here; with no user or an empty user id it sends no request,
		 // so no callback runs.
		 mUserInfo = GlobalData.getUserInfo();
		initCtrl();//初始化控件
		BindProduct();//刷新数据
		// The empty view is shown while no adapter is set or the adapter has no rows.
		mListView.setEmptyView(findViewById(R.id.userfavorite_empty)) ; //如果数据为空
	}
	
	/**
	 * 初始化控件
	 */
	private void initCtrl(){
		TextView txtTitle = (TextView) findViewById(R.id.txt_title);
		txtTitle.setText("我的收藏");
		btnReturn =  (Button) findViewById(R.id.btn_title_left);
		btnReturn.setOnClickListener(clickListener);
	}
	
	/**
	 * 绑定Product
	 */
		private void BindProduct(){
			// The request is asynchronous: the session key is URL-encoded into the query, pageNo
			// picks the page, and GetUserProductsCallback handles the reply later on the UI
			// thread.
			if (mUserInfo != null && !mUserInfo.getUserID().equals("")) {
				AsyncHttpClient client = new AsyncHttpClient();
				client.get(ConfigInfo.Link_PowerInterface
						+ "PowerClient.aspx?action=GetUserFavorite&SessionKey="
						+ URLEncoder.encode(mUserInfo.getSessionKey()) + "&PageNo="
						+ pageNo,
						GetUserProductsCallback);
			}
		}
		/**
		 * 绑定数据	
		 */
	private void BindListView(){	
		// The adapter wraps productInfos itself, so a later addAll plus notifyDataSetChanged shows
		// the appended rows without a new adapter.
		userFavoriteListAdapter = new UserFavoriteListAdapter(productInfos,UserFavoriteActivity.this);	
		mListView.setAdapter(userFavoriteListAdapter);
	}
	View.OnClickListener clickListener= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_title_left:
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	
	TextHttpResponseHandler GetUserProductsCallback = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responsestring, Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			Toast.makeText(UserFavoriteActivity.this, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT)
					.show();
			DialogTools.dismissProcessDialog();
			mPullRefreshScrollView.onRefreshComplete();
		}

		@Override
		public void onSuccess(final int statusCode, final Header[] headers,
				String responsestring) {				
				// A non-empty list means a later page, so the parsed items are appended; otherwise
				// the reply becomes the whole list and its first item supplies the page count.
				if(productInfos != null && productInfos.size() > 0)
				{			
					productInfos.addAll(ProductListHandler.GetProductListForXml(responsestring));
					userFavoriteListAdapter.notifyDataSetChanged();
					mPullRefreshScrollView.onRefreshComplete();
				}
				else
				{
					productInfos = ProductListHandler	.GetProductListForXml(responsestring);
					if(productInfos !=null && productInfos.size() > 0)
					{
						pageCout =	productInfos.get(0).getPageCount();
					}		
					BindListView();
				}
				DialogTools.dismissProcessDialog();
				userFavoriteListAdapter.notifyDataSetChanged();
				mPullRefreshScrollView.onRefreshComplete();
			
		}
	};
}
