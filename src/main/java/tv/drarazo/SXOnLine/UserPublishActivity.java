/*
 * Shows the signed-in user's published products, filtered by a clip status that arrives as the Id
 * intent extra, in a list inside a pull-to-refresh scroll view. BindProduct sends each request to
 * the PowerClient GetUserProducts action with the session key, page number and status, and
 * GetUserProductsCallback parses the XML reply with ProductListHandler. A reply arriving while the
 * list is empty creates the adapter and records the page count, and later replies are appended to
 * the same list. Pulling down clears the list and restarts at page 1, pulling up asks for the next
 * page, and tapping an approved item opens its detail screen.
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

import tv.drarazo.SXOnLine.Adapter.UserProductListAdapter;
import tv.drarazo.SXOnLine.Entity.ProductInfo;
import tv.drarazo.SXOnLine.Entity.UserInfo;
import tv.drarazo.SXOnLine.Lib.ConfigInfo;
import tv.drarazo.SXOnLine.Lib.DialogTools;
import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.Util.Xml.ProductListHandler;

public class UserPublishActivity extends Activity {
	Button btnReturn = null;

	UserInfo mUserInfo = null;
	private ArrayList<ProductInfo> productInfos = null;
	private UserProductListAdapter userProductListAdapter = null;
	/**
	 * Page to request, starting at 1; pageCout holds the total page count read from the first item
	 * of a fresh result.
	 */
	private int pageNo = 1;
	private int pageCout = 0;
	/**
	 * Status filter sent as clipStatus; it is parsed from the Id extra, so a missing or
	 * non-numeric extra makes Integer.parseInt throw in onCreate.
	 */
	private int clipStatus = 0;
	ListView mListView;
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Only the request callback, in onFailure or onSuccess, dismisses the progress dialog
		// shown here.
		DialogTools.showProcessDialog(UserPublishActivity.this);
		setContentView(R.layout.activity_userpublish);
		Intent intent = getIntent();
		String id = intent.getStringExtra("Id");
		clipStatus = Integer.parseInt(id);
		mListView = (ListView) findViewById(R.id.userpublish_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				ProductInfo productInfo = productInfos.get(position);
				// Only items whose clip status is 审核通过 open a detail screen: clip type 0 opens the
				// video screen, 1 the photo screen and any other value the text screen, each
				// receiving the clip id as Id.
				if (productInfo != null && productInfo.getClipStatus().equals("审核通过")) {
					
					if(productInfo.getClipType()==0){
						Intent intent = new Intent(UserPublishActivity.this, VideoInfoActivity.class);
						intent.putExtra("Id", productInfo.getClipId());
						startActivity(intent);
					}else if(productInfo.getClipType()==1){
						Intent intent = new Intent(UserPublishActivity.this, PhotoInfoActivity.class);
						intent.putExtra("Id", productInfo.getClipId());
						startActivity(intent);
					}else{
						Intent intent = new Intent(UserPublishActivity.this, TextInfoActivity.class);
						intent.putExtra("Id", productInfo.getClipId());
						startActivity(intent);
					}
					
					
				}
			}
			
		});
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.userpublish_scrollview);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// productInfos is non-null only after a successful reply, and that same
						// reply created the adapter, so the notify call runs only when an adapter
						// exists; emptying the list sends the next reply down the replace path in
						// onSuccess.
						if (productInfos != null) {
							productInfos.clear();
							userProductListAdapter.notifyDataSetChanged();
						}
						pageNo = 1;
						BindProduct();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// The page advances while pageNo is at most pageCout, so it can go one
						// past the count: with 3 pages, pulling up on page 3 requests page 4, and
						// after that page 4 is requested again.
						if (pageNo <= pageCout) {
							pageNo++;
						}
						BindProduct();
					}
				});
		mScrollView = mPullRefreshScrollView.getRefreshableView();
		mUserInfo = GlobalData.getUserInfo();
		this.initCtrl();
		BindProduct();
		mListView.setEmptyView(findViewById(R.id.userpublish_empty));
		mListView.setFocusable(false);
		
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_title_left:
				finish();
				break;
			default:
				break;
			}
		}
	};

	private void initCtrl() {
		((TextView) findViewById(R.id.txt_title)).setText("我的发布");
		btnReturn = (Button) findViewById(R.id.btn_title_left);
		btnReturn.setOnClickListener(clickListener);
	}

	
	TextHttpResponseHandler GetUserProductsCallback = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			Toast.makeText(UserPublishActivity.this, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT)
					.show();
			DialogTools.dismissProcessDialog();
			mPullRefreshScrollView.onRefreshComplete();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			// A list that already holds items gets the new page appended; an absent or empty list
			// is replaced by the parsed page, whose first item supplies the page count, and a new
			// adapter is bound to it.
			if (productInfos != null && productInfos.size() > 0) {
				ArrayList<ProductInfo> newProductInfos = ProductListHandler
						.GetProductListForXml(responseString);
				productInfos.addAll(newProductInfos);
				userProductListAdapter.notifyDataSetChanged();
				mPullRefreshScrollView.onRefreshComplete();

			} else {
				productInfos = ProductListHandler
						.GetProductListForXml(responseString);
				if (productInfos != null && productInfos.size() > 0) {
					pageCout = productInfos.get(0).getPageCount();
				}
				BindListView();
			}
			// Each successful reply, on either path, dismisses the dialog and stops the refresh
			// indicator.
			DialogTools.dismissProcessDialog();
			userProductListAdapter.notifyDataSetChanged();
			mPullRefreshScrollView.onRefreshComplete();
		}
	};

	private void BindProduct() {
		// No request is sent without a user object or with an empty user id.
		if (mUserInfo == null || mUserInfo.getUserID().equals(""))
			return;
		AsyncHttpClient client = new AsyncHttpClient();
		// The session key is encoded with the single-argument URLEncoder.encode, which uses the
		// platform default charset; page number and status are appended as plain integers.
		client.get(ConfigInfo.Link_PowerInterface
				+ "PowerClient.aspx?action=GetUserProducts&SessionKey="
				+ URLEncoder.encode(mUserInfo.getSessionKey()) + "&PageNo="
				+ pageNo + "&clipStatus=" + clipStatus,
				GetUserProductsCallback);
	}

	private void BindListView() {
		// The new adapter wraps the current list object, so later addAll calls on productInfos
		// show up after notifyDataSetChanged.
		userProductListAdapter = new UserProductListAdapter(productInfos, this);
		mListView.setAdapter(userProductListAdapter);
	}
}
