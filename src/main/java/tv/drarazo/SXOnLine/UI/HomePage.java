/*
 * Home screen with two grids, products and live streams, filled from XML fetched over HTTP and
 * refreshed by pulling the surrounding scroll view. The constructor inflates the layout, wires the
 * pull and tap listeners, then starts both requests. Their callbacks parse the reply and either
 * rebuild an adapter or append a page to the product list. Products are paged: pageNo picks the
 * page to request, and pageCout, read from the first item of the first page, bounds how far
 * pulling up goes. A null mPullRefreshScrollView, set by clearData, tells late callbacks the page
 * is gone.
 */
package tv.drarazo.SXOnLine.UI;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

import tv.drarazo.SXOnLine.Adapter.LiveGridAdapter;
import tv.drarazo.SXOnLine.Adapter.ProductGridAdapter;
import tv.drarazo.SXOnLine.Entity.LiveInfo;
import tv.drarazo.SXOnLine.Entity.ProductInfo;
import tv.drarazo.SXOnLine.Lib.ConfigInfo;
import tv.drarazo.SXOnLine.Lib.DialogTools;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.LivePlayActivity;
import tv.drarazo.SXOnLine.PhotoInfoActivity;
import tv.drarazo.SXOnLine.R;
import tv.drarazo.SXOnLine.TextInfoActivity;
import tv.drarazo.SXOnLine.Util.Xml.LiveListHandler;
import tv.drarazo.SXOnLine.Util.Xml.ProductListHandler;
import tv.drarazo.SXOnLine.VideoInfoActivity;

public class HomePage extends LinearLayout {
	private GridView productGridView;
	private ArrayList<ProductInfo> productInfos = null;
	private ProductGridAdapter productGridAdapter;
	
	private GridView liveGridView;
	private ArrayList<LiveInfo> liveInfos = null;
	private LiveGridAdapter liveGridAdapter;
	
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	
	/**
	 * Next product page to request, starting at 1; pageCout stays 0 until a first page reports its
	 * count.
	 */
	private int pageNo = 1;
	private int pageCout = 0;
	Context mContext = null;
	
	public HomePage(Context context)
	{
		this(context, null);
	}
	
	public HomePage(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		
		mContext = context;
		
		DialogTools.showProcessDialog(context);
		LayoutInflater.from(context).inflate(R.layout.uc_homepage,this,true);

		productGridView = (GridView)findViewById(R.id.product_grid);
		liveGridView = (GridView)findViewById(R.id.live_grid);
		
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// productInfos is null until the first product response arrives. Clearing
						// it sends the next response down the first-page branch, which rebuilds
						// the adapter; the grid is told of the emptied list at once.
						if (productInfos != null) {
							productInfos.clear();
							productGridAdapter.notifyDataSetChanged();
						}
						pageNo = 1;
						GetProductListInfo();
						GetLiveListInfo();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// pageNo advances only while it is below pageCout. On the last page
						// there is nothing more to fetch.
						if (pageNo < pageCout) {
							pageNo++;
						} else if (pageCout > 0) {
							mPullRefreshScrollView.onRefreshComplete();
							return;
						}
						// With pageCout still 0 no count is known, so the current page is
						// requested again.
						GetProductListInfo();
					}
				});
		mScrollView = mPullRefreshScrollView.getRefreshableView();
		
		productGridView.setOnItemClickListener( new android.widget.AdapterView.OnItemClickListener()
		{
	    	@Override
	    	public void onItemClick(AdapterView<?> parent, View view, int position,long id)
	    	{
				// The position indexes productInfos, the list the grid's adapter was built from.
				// Clip type 0 opens the video screen, 1 the photo screen, and any other value the
				// text screen.
				ProductInfo productInfo = productInfos.get(position);
				if (productInfo != null) {
					if (productInfo.getClipType() == 0) {
						Intent intent = new Intent(mContext, VideoInfoActivity.class);
						intent.putExtra("Id", productInfo.getClipId());
						mContext.startActivity(intent);
					} else if (productInfo.getClipType() == 1) {
						Intent intent = new Intent(mContext, PhotoInfoActivity.class);
						intent.putExtra("Id", productInfo.getClipId());
						mContext.startActivity(intent);
					} else {
						Intent intent = new Intent(mContext, TextInfoActivity.class);
						intent.putExtra("Id", productInfo.getClipId());
						mContext.startActivity(intent);
					}
				}
	    	}
    	});
		
		liveGridView.setOnItemClickListener( new android.widget.AdapterView.OnItemClickListener()
		{
	    	@Override
	    	public void onItemClick(AdapterView<?> parent, View view, int position,long id)
	    	{
				LiveInfo liveInfo = liveInfos.get(position);
				if (liveInfo != null) {
					Intent intent = new Intent(mContext, LivePlayActivity.class);
					intent.putExtra("Id", liveInfo.getLiveId());
					
					// The live picture is used when it is present and non-empty; otherwise
					// getUserHeadUrl is passed on as it is.
					String picUrl = "";
					if (liveInfo.getLivePicUrl() != null && liveInfo.getLivePicUrl().length() > 0) {
						picUrl = liveInfo.getLivePicUrl();
					} else {
						picUrl = liveInfo.getUserHeadUrl();
					}
					intent.putExtra("Pic", picUrl);
					mContext.startActivity(intent);
				}
	    	}
    	});
		
		// Both requests run asynchronously, so their answers can arrive in either order. The
		// progress dialog shown above is closed by the product callbacks and by a failed live
		// request.
		GetLiveListInfo();
		GetProductListInfo();
		productGridView.setFocusable(false);
		liveGridView.setFocusable(false);
	}
	
	private void GetProductListInfo() {
		// A new client is made for each request. pageNo is read when the URL is built, so changing
		// it afterwards does not affect a request already sent.
		AsyncHttpClient client = new AsyncHttpClient();
		
		client.get(ConfigInfo.Link_PowerInterface + "PowerClient.aspx?action=GetProducts&PageNo=" + pageNo, GetProductCallback);
	}
	
	private void GetLiveListInfo() {
		AsyncHttpClient client = new AsyncHttpClient();
		
		client.get(ConfigInfo.Link_PowerInterface + "PowerClient.aspx?action=GetLives", GetLiveCallback);
	}
	
	/**
	 * Field initialisers run before the constructor body, so this handler already exists when the
	 * constructor starts the first request.
	 */
	TextHttpResponseHandler GetProductCallback = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			if (mPullRefreshScrollView == null) { DialogTools.dismissProcessDialog(); return; } // page discarded
			mPullRefreshScrollView.onRefreshComplete();
			DialogTools.dismissProcessDialog();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
			if (mPullRefreshScrollView == null) { DialogTools.dismissProcessDialog(); return; } // page discarded
			// 分页加载，追加数据
			if (productInfos != null && productInfos.size() > 0) {
				productInfos.addAll(ProductListHandler.GetProductListForXml(responseString));
				productGridAdapter.notifyDataSetChanged();
				
				mPullRefreshScrollView.onRefreshComplete();
			} else {
				productInfos = ProductListHandler.GetProductListForXml(responseString);
				// Example: if the first item reports a page count of 3, pulling up then fetches
				// pages 2 and 3 and stops.
				if (productInfos.size() > 0)
					pageCout = productInfos.get(0).getPageCount();
				
				GetProductData();
			}
			productGridAdapter.notifyDataSetChanged();
			mPullRefreshScrollView.onRefreshComplete();
			
			DialogTools.dismissProcessDialog();
		}
	};
	
	TextHttpResponseHandler GetLiveCallback = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			if (mPullRefreshScrollView == null) { DialogTools.dismissProcessDialog(); return; } // page discarded
			mPullRefreshScrollView.onRefreshComplete();
			DialogTools.dismissProcessDialog();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
			// Each success replaces liveInfos and builds a fresh adapter, so tap positions match
			// the latest list; unlike the product callback, it leaves the progress dialog alone.
			if (mPullRefreshScrollView == null) return; // page discarded
			liveInfos = LiveListHandler.GetLiveListForXml(responseString);
			GetLiveData();
			liveGridAdapter.notifyDataSetChanged();
			mPullRefreshScrollView.onRefreshComplete();
		}
	};
	
	private void GetProductData() {
		productGridAdapter = new ProductGridAdapter(productInfos, getContext());
		productGridView.setAdapter(productGridAdapter);
	}
	
	private void GetLiveData() {
		liveGridAdapter = new LiveGridAdapter(liveInfos, getContext());
		liveGridView.setAdapter(liveGridAdapter);
	}
	
	/**
	 * Call this only once the page is discarded. Answers arriving later are dropped; taps still
	 * use these fields.
	 */
	public void clearData()
	{
		productGridView = null;
		productInfos = null;
		productGridAdapter = null;
		liveGridView = null;
		liveInfos = null;
		liveGridAdapter = null;
		// Only this field is checked by the callbacks, so nulling it is what makes later answers
		// be dropped.
		mPullRefreshScrollView = null;
		mScrollView = null;
	}
}
