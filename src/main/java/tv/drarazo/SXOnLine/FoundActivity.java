/*
 * Lists the products of one second-level category in a grid inside a pull-to-refresh scroll view,
 * fetching them page by page from the server as XML. The category comes from the "Id" extra and
 * the keyword from the text field. GetProductListInfo builds the request, and GetProductCallback
 * parses the reply. The fields productInfos, pageNo and pageCout carry the paging state from one
 * call to the next. The search button and pull-down empty the list, pull-up advances the page, and
 * onSuccess either appends items or replaces the list and builds a new adapter.
 */
package tv.drarazo.SXOnLine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;

import tv.drarazo.SXOnLine.Adapter.ProductGridAdapter;
import tv.drarazo.SXOnLine.Entity.ProductInfo;
import tv.drarazo.SXOnLine.Lib.ConfigInfo;
import tv.drarazo.SXOnLine.Lib.DialogTools;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.Util.Xml.ProductListHandler;

public class FoundActivity extends Activity {

	/**
	 * 商品数据源
	 */
	private ArrayList<ProductInfo> productInfos = null;
	private Button btnQuery = null;
	private EditText txtKeyWord = null;
	private GridView productGridView;
	private ImageView backImage = null;
	private ProductGridAdapter productGridAdapter;
	private int pageNo = 1;
	/**
	 * Set from the first item of a replacement result. It stays 0 until such a result contains
	 * items, and while it is 0 a pull-up requests the current page again.
	 */
	private int pageCout = 0;
	private int sndlvlId = 4;
	private String keyWord = "";// 关键字
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DialogTools.showProcessDialog(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_found);
		String sndlvlIdString = getIntent().getStringExtra("Id");
		// Integer.parseInt throws NumberFormatException if the extra is missing or is not decimal
		// digits, so every caller must supply the category as a numeric string.
		sndlvlId = Integer.parseInt(sndlvlIdString);
		btnQuery = (Button) findViewById(R.id.found_btn_query);
		productGridView = (GridView) findViewById(R.id.found_grid);

		backImage = (ImageView) findViewById(R.id.found_img_back);
		txtKeyWord = (EditText) findViewById(R.id.found_txt_keyword);
		// setCompoundDrawables draws a drawable within its bounds, so the search icon is given a
		// 30 by 30 pixel box first.
		Drawable drawable = getResources().getDrawable(R.drawable.top_quest);
		drawable.setBounds(0, 0, 30, 30);
		txtKeyWord.setCompoundDrawables(drawable, null, null, null);
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.found_pull_refresh_scrollview);
		

		btnQuery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogTools.showProcessDialog(FoundActivity.this);
				// Clearing the list, instead of nulling it, still sends onSuccess into its replace
				// branch, because that branch checks for size() > 0. The branch then reads the
				// page count again and builds a new adapter. The grid is told of the emptied list
				// at once.
				if (productInfos != null) {
					productInfos.clear();
					productGridAdapter.notifyDataSetChanged();
				}
				pageNo = 1;
				GetProductListInfo();
			}
		});

		backImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FoundActivity.this.finish();
			}
		});

		mPullRefreshScrollView
				.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						if (productInfos != null) {
							productInfos.clear();
							productGridAdapter.notifyDataSetChanged();
						}
						pageNo = 1;
						GetProductListInfo();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						//刷新多页商品
						// On the last page there is nothing more to fetch.
						if (pageNo < pageCout)
							pageNo = pageNo + 1;
						else if (pageCout > 0) {
							// No request is sent on this path, so no callback will end the pull
							// animation, and it has to be ended here.
							mPullRefreshScrollView.onRefreshComplete();
							return;
						}
						// Reached after advancing, for example from page 2 of 3 to page 3. It is
						// also reached when pageCout is still 0, in which case the same page is
						// requested again.
						GetProductListInfo();
					}

				});

		mScrollView = mPullRefreshScrollView.getRefreshableView();

		productGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position indexes productInfos directly, and this matches the grid because
				// the adapter is built on this same list object.
				ProductInfo productInfo = productInfos.get(position);
				if (productInfo != null) {
					// Clip type 0 opens the video screen, 1 opens the photo screen, and any other
					// value opens the text screen; each is given the clip id under "Id".
					if (productInfo.getClipType() == 0) {
						Intent intent = new Intent(FoundActivity.this,
								VideoInfoActivity.class);
						intent.putExtra("Id", productInfo.getClipId());
						startActivity(intent);
					} else if (productInfo.getClipType() == 1) {
						Intent intent = new Intent(FoundActivity.this,
								PhotoInfoActivity.class);
						intent.putExtra("Id", productInfo.getClipId());
						startActivity(intent);
					} else {
						Intent intent = new Intent(FoundActivity.this,
								TextInfoActivity.class);
						intent.putExtra("Id", productInfo.getClipId());
						startActivity(intent);
					}
				}

			}
		});

		btnQuery.setFocusable(true);
		btnQuery.setFocusableInTouchMode(true);
		btnQuery.requestFocus();
		btnQuery.requestFocusFromTouch();
		GetProductListInfo();
	}

	private void GetProductListInfo() {
		// The keyword is read again on every request, so paging keeps whatever text is currently
		// typed. It goes into the URL encoded.
		keyWord = txtKeyWord.getText().toString();
		// A new client is made for each request, and every reply goes to the shared
		// GetProductCallback.
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.get(ConfigInfo.Link_PowerInterface
				+ "PowerClient.aspx?action=GetSndProducts&PageNo=" + pageNo
				+ "&SndlvlId=" + sndlvlId + "&KeyWord=" + URLEncoder.encode(keyWord),
				GetProductCallback);
	}

	TextHttpResponseHandler GetProductCallback = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			// On failure the list and paging state are left as they were, so a failed pull-up
			// keeps pageNo at the advanced value.
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			Toast.makeText(FoundActivity.this, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT)
					.show();
			mPullRefreshScrollView.onRefreshComplete();
			DialogTools.dismissProcessDialog();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			// Append branch: a non-empty list means this is a follow-up page, so the parsed items
			// are added to it and pageCout is left unchanged.
			if (productInfos != null && productInfos.size() > 0) {
				productInfos.addAll(ProductListHandler
						.GetProductListForXml(responseString));
				productGridAdapter.notifyDataSetChanged();
				mPullRefreshScrollView.onRefreshComplete();
			} else {
				// Replace branch: taken when the list is null or was emptied. The parsed list
				// becomes the data source and the page count is read from its first item; for
				// example, a first item that reports 5 sets pageCout to 5.
				productInfos = ProductListHandler
						.GetProductListForXml(responseString);
				if (productInfos != null && productInfos.size() > 0) 
					//获取总页数
					pageCout = productInfos.get(0).getPageCount();
				GetProductData();
			}
			productGridAdapter.notifyDataSetChanged();
			mPullRefreshScrollView.onRefreshComplete();
			DialogTools.dismissProcessDialog();
		}
	};

	private void GetProductData() {
		// Called after productInfos is replaced, so that the grid is bound to the new list object.
		productGridAdapter = new ProductGridAdapter(productInfos, this);
		productGridView.setAdapter(productGridAdapter);
	}

}
