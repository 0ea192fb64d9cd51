/*
 * Builds a home screen from four independent HTTP requests: a paged product grid, a live grid, one
 * featured platform live and a list of upcoming lives. Each request is sent from onCreate and
 * again on pull-down refresh. Its handler parses the XML body, replaces the matching list field
 * and rebuilds or notifies that list's adapter. The click handlers read the same list fields, so a
 * list must be replaced together with its adapter. Pull-up loads the next product page, which the
 * product handler appends, with pageNo and pageCout tracking the position.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;

import tv.drarazo.SXOnLine.Adapter.LiveGridAdapter;
import tv.drarazo.SXOnLine.Adapter.LivePrepareListAdapter;
import tv.drarazo.SXOnLine.Adapter.ProductGridAdapter;
import tv.drarazo.SXOnLine.Entity.LiveInfo;
import tv.drarazo.SXOnLine.Entity.LivePrepareInfo;
import tv.drarazo.SXOnLine.Entity.ProductInfo;
import tv.drarazo.SXOnLine.Lib.ConfigInfo;
import tv.drarazo.SXOnLine.Lib.DialogTools;
import tv.drarazo.SXOnLine.Lib.LoadImageOptions;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.Util.Xml.LiveListHandler;
import tv.drarazo.SXOnLine.Util.Xml.LivePrepareHandler;
import tv.drarazo.SXOnLine.Util.Xml.ProductListHandler;

public class HomeActivity extends Activity {
	private final String TAG = "HomeActivity";
	private GridView productGridView;
	private GridView liveGridView;
	private ListView livePrepareListView;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Stays null until the first product response; while it is null or empty, the next product
	 * response takes the replace path instead of appending.
	 */
	private ArrayList<ProductInfo> productInfos = null ;
	private ArrayList<LiveInfo> liveInfos = null;
	private ArrayList<LiveInfo> platformLiveInfos = null;
	private ArrayList<LivePrepareInfo> livePrepareInfos = null;
	private ProductGridAdapter productGridAdapter;
	private LiveGridAdapter liveGridAdapter;
	private LivePrepareListAdapter livePrepareListAdapter;
    private PullToRefreshScrollView mPullRefreshScrollView;
    private ScrollView mScrollView;
    /**
     * The 1-based page sent to GetProducts; pull-down resets it to 1 and pull-up raises it only
     * while it is below pageCout.
     */
    private int pageNo = 1;
    /**
     * Total product pages, read from the first item of a replace-path response; 0 means not yet
     * known, and then pull-up requests the current page again instead of stopping.
     */
    private int pageCout = 0;
    Context mContext = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The progress dialog is closed by the product handler on either outcome, or by a failed
		// live request; the prepare and platform handlers never close it.
		DialogTools.showProcessDialog(mContext);
		// Android requires requestWindowFeature to run before setContentView, or it throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uc_homepage);
		productGridView = (GridView) findViewById(R.id.product_grid);
		liveGridView = (GridView) findViewById(R.id.live_grid);
		livePrepareListView = (ListView) findViewById(R.id.livePrepareListView);
		livePrepareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(HomeActivity.this, LivePrepareActivity.class);
				Bundle mBundle = new Bundle();
				// The row position indexes livePrepareInfos directly, which holds because the
				// adapter is always built from that same list.
				mBundle.putSerializable("PrepareInfo", livePrepareInfos.get(position));
				intent.putExtras(mBundle);
				startActivity(intent);
			}
		});
		
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            	// Emptying the list sends the next product response down the "first load" branch,
            	// which rebuilds the adapter and rereads pageCout. The grid is told at once, so it
            	// shows no tiles for the emptied list meanwhile.
            	if(productInfos != null){
            		productInfos.clear();
            		productGridAdapter.notifyDataSetChanged();
            	}
                pageNo = 1;
                GetProductListInfo();
                GetLiveListInfo();
                GetPlatformLive();
                GetWebLivePrepare();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Do work to refresh the list here. On the last page there is nothing more to fetch.
            	if(pageNo < pageCout){
            		pageNo += 1;
            	}else if(pageCout > 0){
            		mPullRefreshScrollView.onRefreshComplete();
            		return;
            	}
            	GetProductListInfo();
            }
        });
        mScrollView = mPullRefreshScrollView.getRefreshableView();
		
		productGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps into productInfos because the adapter wraps that same list
				// object, including the items appended by later pages.
				ProductInfo productInfo = productInfos.get(position);
				if(productInfo != null){
					// Clip type 0 opens the video page, 1 opens the photo page and any other value
					// opens the text page; each one gets the clip id as "Id".
					if(productInfo.getClipType() == 0){
						Intent intent = new Intent(mContext, VideoInfoActivity.class);
						intent.putExtra("Id", productInfo.getClipId());
						mContext.startActivity(intent);
					}else if(productInfo.getClipType() == 1){
						Intent intent = new Intent(mContext, PhotoInfoActivity.class);
						intent.putExtra("Id", productInfo.getClipId());
						mContext.startActivity(intent);
					}else{
						Intent intent = new Intent(mContext, TextInfoActivity.class);
						intent.putExtra("Id", productInfo.getClipId());
						mContext.startActivity(intent);
					}
				}
			}
		});
		
		liveGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LiveInfo liveInfo = liveInfos.get(position);
				if(liveInfo != null){
					Intent intent = new Intent(mContext, LivePlayActivityNew.class);
					intent.putExtra("Id", liveInfo.getLiveId());
	                intent.putExtra("SCREEN", "PORTRAIT");
	                // The live picture is preferred; when it is null or empty, the host's head
	                // image is passed as "Pic" instead.
	                String strPic = "";
					if(liveInfo.getLivePicUrl() != null && liveInfo.getLivePicUrl().length() > 0){
						strPic = liveInfo.getLivePicUrl();
					}else{
						strPic = liveInfo.getUserHeadUrl();
					}
	                intent.putExtra("Pic", strPic);
					mContext.startActivity(intent);
				}
			}
		});
		
		RelativeLayout livePlatform = (RelativeLayout) findViewById(R.id.home_live_Platform);
		livePlatform.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first platform live is used, and clicks do nothing until a nonempty
				// platform response has arrived.
				if(platformLiveInfos != null && platformLiveInfos.size() > 0){
					LiveInfo liveInfo = platformLiveInfos.get(0) ;
					if(liveInfo != null){
						Intent intent = new Intent(mContext, LivePlayActivityNew.class);
						intent.putExtra("Id", liveInfo.getLiveId());
		                // Unlike the grid entries, the platform live opens in landscape.
		                intent.putExtra("SCREEN", "LANDSCAPE");
		                String strPic = "";
						if(liveInfo.getLivePicUrl() != null && liveInfo.getLivePicUrl().length() > 0){
							strPic = liveInfo.getLivePicUrl();
						}else{
							strPic = liveInfo.getUserHeadUrl();
						}
		                intent.putExtra("Pic", strPic);
						mContext.startActivity(intent);
					}
				}
			}
		});
		
		// The four requests run independently, so their handlers can fire in any order.
		GetLiveListInfo();
		GetPlatformLive();
		GetProductListInfo();
		GetWebLivePrepare();
		
		productGridView.setFocusable(false);
		liveGridView.setFocusable(false);
	}
	
	private void GetProductListInfo() {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		// Each call makes a new client; pageNo is read when the URL is built, so it must be set
		// before this runs.
		asyncHttpClient.get(ConfigInfo.Link_PowerInterface + "PowerClient.aspx?action=GetProducts&PageNo=" + pageNo, GetProductCallback);
	}
	
	private void GetLiveListInfo() {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.get(ConfigInfo.Link_PowerInterface + "PowerClient.aspx?action=GetLives", GetLiveCallback);
	}
	
	private void GetWebLivePrepare() {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.get(ConfigInfo.Link_PowerInterface + "PowerClient.aspx?action=GetWebLivePrepare", GetWebLivePrepareCallback);
	}
	
	/**
	 * The adapter must be rebound whenever productInfos is replaced by a new list object, because
	 * the old adapter keeps the old list.
	 */
	private void GetProductData(){
		productGridAdapter = new ProductGridAdapter(productInfos, mContext);
		productGridView.setAdapter(productGridAdapter);
	}
	
	private void GetLiveData(){
		liveGridAdapter = new LiveGridAdapter(liveInfos, mContext);
		liveGridView.setAdapter(liveGridAdapter);
	}
	
	TextHttpResponseHandler GetProductCallback = new TextHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			Log.v(TAG , "productInfos:"+responseString);
			// A nonempty list means a later page: the parsed page is appended in place and
			// pageCout is left alone. Otherwise the parsed list replaces the field, pageCout comes
			// from its first item and a fresh adapter is bound.
			if(productInfos != null && productInfos.size() > 0){
				productInfos.addAll(ProductListHandler.GetProductListForXml(responseString)) ;
				productGridAdapter.notifyDataSetChanged();
				mPullRefreshScrollView.onRefreshComplete();
			}else{
				productInfos = ProductListHandler.GetProductListForXml(responseString) ;
				if(productInfos != null && productInfos.size() > 0){
					pageCout = productInfos.get(0).getPageCount();
				}
				GetProductData();
			}
			productGridAdapter.notifyDataSetChanged();
			mPullRefreshScrollView.onRefreshComplete();
			DialogTools.dismissProcessDialog();
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			// On failure the current product list stays on screen; only the spinner and the dialog
			// are ended.
			LogFile.v("onFailure:"+throwable+" statusCode:"+statusCode);
			mPullRefreshScrollView.onRefreshComplete();
			Toast.makeText(HomeActivity.this, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
			mPullRefreshScrollView.onRefreshComplete();
			DialogTools.dismissProcessDialog();
		}
	};
	
	TextHttpResponseHandler GetLiveCallback = new TextHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			Log.v(TAG , "myLiveInfos:"+responseString);
			// Each success replaces the whole live list and binds a new adapter to it, which keeps
			// the grid rows and liveInfos in step.
			liveInfos = LiveListHandler.GetLiveListForXml(responseString);
			GetLiveData();
			liveGridAdapter.notifyDataSetChanged();
			mPullRefreshScrollView.onRefreshComplete();
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			LogFile.v("onFailure:"+throwable+" statusCode:"+statusCode);
			mPullRefreshScrollView.onRefreshComplete();
			Toast.makeText(HomeActivity.this, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
			mPullRefreshScrollView.onRefreshComplete();
			DialogTools.dismissProcessDialog();
		}
	};
	
	TextHttpResponseHandler GetWebLivePrepareCallback = new TextHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			Log.v(TAG , "myLiveInfos:"+responseString);
			ArrayList<LivePrepareInfo> myLivePrepareInfos = LivePrepareHandler.GetLivePrepareInfoForXml(responseString);
			// Only a nonempty result replaces livePrepareInfos and rebuilds the adapter, so the
			// rows shown and the list the click handler reads stay the same.
			if(myLivePrepareInfos != null && myLivePrepareInfos.size() > 0){
				livePrepareInfos = myLivePrepareInfos;
				livePrepareListAdapter = new LivePrepareListAdapter(livePrepareInfos, mContext);
				livePrepareListView.setAdapter(livePrepareListAdapter);
				livePrepareListAdapter.notifyDataSetChanged();
				mPullRefreshScrollView.onRefreshComplete();
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			LogFile.v("onFailure:"+throwable+" statusCode:"+statusCode);
			// On failure the last upcoming-lives list stays, and the progress dialog is left open.
			Toast.makeText(HomeActivity.this, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
			mPullRefreshScrollView.onRefreshComplete();
		}
	};
	
	private void GetPlatformLive(){
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.get(ConfigInfo.Link_PowerInterface + "PowerClient.aspx?action=GetPlatformLive", GetPlatformLiveCallback);
	}
	
	TextHttpResponseHandler GetPlatformLiveCallback = new TextHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			Log.v(TAG , "myLiveInfos:"+responseString);
			// The platform response is parsed with the same live-list parser as GetLives.
			ArrayList<LiveInfo> myLiveInfos = LiveListHandler.GetLiveListForXml(responseString);
			if(myLiveInfos != null && myLiveInfos.size() > 0){
				platformLiveInfos = myLiveInfos ;
				// The banner views are looked up on each success and show the first entry's
				// picture and title.
				ImageView platformImageView = (ImageView) findViewById(R.id.home_live_image2);
				TextView platformTextView = (TextView) findViewById(R.id.home_live_title2);
				imageLoader.displayImage(myLiveInfos.get(0).getLivePicUrl() + "", platformImageView, LoadImageOptions.getHttpImageOptions());
				platformTextView.setText(myLiveInfos.get(0).getLiveTitle());
			}
			// The refresh is completed even when the response held no lives, which leaves the
			// previous banner in place.
			mPullRefreshScrollView.onRefreshComplete();
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			LogFile.v("onFailure:"+throwable+" statusCode:"+statusCode);
			Toast.makeText(HomeActivity.this, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
			mPullRefreshScrollView.onRefreshComplete();
		}
	};
	
}
