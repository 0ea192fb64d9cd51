/*
 * Shows the accounts the signed-in user follows, one server page at a time, in a list inside a
 * pull-to-refresh scroll view. onCreate shows a progress dialog and requests page 1.
 * GetUserFocusCallback parses the XML reply and does one of two things: it binds a new adapter
 * when the list is empty or unset, or it appends to the bound list. Pulling down clears the list
 * and reloads page 1, and pulling up moves pageNo forward while it is within pageCout. Tapping a
 * row opens BlogSpaceActivity for the followed account.
 */
package tv.drarazo.SXOnLine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;

import tv.drarazo.SXOnLine.Adapter.UserFocusListAdapter;
import tv.drarazo.SXOnLine.Entity.UserFansInfo;
import tv.drarazo.SXOnLine.Entity.UserInfo;
import tv.drarazo.SXOnLine.Lib.ConfigInfo;
import tv.drarazo.SXOnLine.Lib.DialogTools;
import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.Util.Xml.UserFansInfoHandler;

public class UserAttentionActivity extends Activity {
	ListView mListView;

	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;

	Button btnReturn = null;

	UserInfo mUserInfo = null;

	private ArrayList<UserFansInfo> userFansInfos = null;
	private UserFocusListAdapter userFocusListAdapter = null;

	/**
	 * pageNo is the page sent with the next request. pageCout is read from the first row of a
	 * reply that filled an empty list, and it stays 0 if that reply had no rows.
	 */
	private int pageNo =1;
	private int pageCout =0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		// Android rejects window features requested after content is added, so this has to come
		// before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_userattention);
		DialogTools.showProcessDialog(this);
		mListView = (ListView) findViewById(R.id.userfocus_list);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(UserAttentionActivity.this,BlogSpaceActivity.class);
				// position indexes userFansInfos directly, so the adapter must show rows in list
				// order. The followed user's id is sent as a string extra.
				intent.putExtra("Id",userFansInfos.get(position).getSubscribedUserId()+"");
				UserAttentionActivity.this.startActivity(intent);
			}
		});
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.userfocus_scrollview);
		mPullRefreshScrollView.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

				// The list is null until the first reply, and the adapter is null then too.
				// Clearing in place empties the rows at once, and the empty list sends the next
				// reply down the rebind path in onSuccess.
				if (userFansInfos != null) {
					userFansInfos.clear();
					userFocusListAdapter.notifyDataSetChanged();
				}
				pageNo = 1;
				BindUserFansInfo();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// For example, with pageCout 2, successive pulls set pageNo to 2 and then 3. After
				// that it stops growing and the same page is requested again. With pageCout 0,
				// pageNo stays 1.
				if(pageNo<=pageCout){
					pageNo++;
				}
				BindUserFansInfo();
			}
		});
		mScrollView = mPullRefreshScrollView.getRefreshableView();
		mUserInfo = GlobalData.getUserInfo();
		initCtrl();
		BindUserFansInfo();
		mListView.setEmptyView(findViewById(R.id.userfocus_empty));
		mListView.setFocusable(false);
	}
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_title_left:
				UserAttentionActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};
	private void initCtrl(){
		TextView txtTitle = (TextView)findViewById(R.id.txt_title);
		txtTitle.setText("我的关注");
		btnReturn = (Button)findViewById(R.id.btn_title_left);
		btnReturn.setOnClickListener(clickListener);
	}
	private void BindUserFansInfo(){
		// If no user is loaded or the user id is empty, no request is made and neither callback
		// runs. The one-argument URLEncoder.encode uses the platform default charset.
		if (mUserInfo != null && !mUserInfo.getUserID().equals("")) {
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(ConfigInfo.Link_PowerInterface+"PowerClient.aspx?action=GetUserFocus&SessionKey="+URLEncoder.encode(mUserInfo.getSessionKey())+"&PageNo="+pageNo,
					GetUserFocusCallback);
		}
	}
	/**
	 * The handler is created with the activity on the main thread, so loopj posts its callbacks
	 * there and they may touch views directly.
	 */
	TextHttpResponseHandler GetUserFocusCallback = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode,
				Header[] headers, String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			Toast.makeText(UserAttentionActivity.this, "网络请求失败,请检查手机网络",
					Toast.LENGTH_SHORT).show();
			DialogTools.dismissProcessDialog();
			mPullRefreshScrollView.onRefreshComplete();
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers,String responseString) {
			// A non-empty list already has an adapter bound to it, so the new page is appended.
			// Otherwise the parsed list replaces the field and gets a fresh adapter, and only that
			// path updates pageCout.
			if(userFansInfos!=null&&userFansInfos.size()>0){
				userFansInfos.addAll(UserFansInfoHandler.GetUserFansInfoForXml(responseString));
				userFocusListAdapter.notifyDataSetChanged();
				mPullRefreshScrollView.onRefreshComplete();
			}else{
				userFansInfos = UserFansInfoHandler.GetUserFansInfoForXml(responseString);
				if(userFansInfos!=null&&userFansInfos.size()>0){
					pageCout = userFansInfos.get(0).getPageCount();
				}
				BindListView();
			}
			DialogTools.dismissProcessDialog();
			// userFocusListAdapter is set on both paths: BindListView creates it in the else
			// branch, and a non-empty list means an earlier bind already did.
			userFocusListAdapter.notifyDataSetChanged();
			mPullRefreshScrollView.onRefreshComplete();
		}
	};


	private void BindListView() {
		userFocusListAdapter = new UserFocusListAdapter(userFansInfos,this);
		mListView.setAdapter(userFocusListAdapter);
	}
}
