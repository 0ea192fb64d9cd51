/*
 * Shows the signed-in user's comments, page by page, in a pull-to-refresh list. It follows the
 * same fetch and bind cycle as the following and fans screens, but rows are not clickable.
 * BindComment sends the session key and pageNo to the GetUserComment action.
 * GetUserCommentCallback either builds the adapter around a freshly parsed list or appends the
 * next page to the bound list.
 */
package tv.drarazo.SXOnLine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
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

import tv.drarazo.SXOnLine.Adapter.UserCommentListAdapter;
import tv.drarazo.SXOnLine.Entity.UserCommentInfo;
import tv.drarazo.SXOnLine.Entity.UserInfo;
import tv.drarazo.SXOnLine.Lib.ConfigInfo;
import tv.drarazo.SXOnLine.Lib.DialogTools;
import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.Util.Xml.UserCommentListHandler;

public class UserCommentActivity extends Activity {
	ListView mListView;

	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;

	Button btnReturn = null;

	UserInfo mUserInfo = null;

	private ArrayList<UserCommentInfo> userCommentInfos = null;
	private UserCommentListAdapter userCommentListAdapter = null;

	private int pageNo =1;
	/**
	 * This is the page total taken from the first row of a reply that arrived while the list was
	 * empty. It remains 0 when that reply is empty, which keeps pull-up from moving past page 1.
	 */
	private int pageCout =0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		// Window features must be requested before setContentView. The progress dialog shown next
		// needs only the activity and not its layout.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		DialogTools.showProcessDialog(this);
		setContentView(R.layout.activity_usercomment);
		mListView = (ListView) findViewById(R.id.usercomment_list);

		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.usercomment_scrollview);
		mPullRefreshScrollView.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Before the first reply both the list and its adapter are null, hence the guard.
				// Emptying the list rather than nulling it keeps the adapter's reference valid
				// until onSuccess replaces both.
				if (userCommentInfos != null) {
					userCommentInfos.clear();
					userCommentListAdapter.notifyDataSetChanged();
				}
				pageNo =1;
				BindComment();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// pageNo only grows while it is at most pageCout. For example, with pageCout 1 one
				// pull makes it 2, and later pulls resend page 2.
				if(pageNo<=pageCout){
					pageNo++;
				}
				BindComment();
			}
		});
		mScrollView = mPullRefreshScrollView.getRefreshableView();
		mUserInfo = GlobalData.getUserInfo();
		initCtrl();
		BindComment();
		mListView.setEmptyView(findViewById(R.id.usercomment_empty));
		mListView.setFocusable(false);
	}
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_title_left:
				UserCommentActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};
	private void initCtrl(){
		TextView txtTitle = (TextView)findViewById(R.id.txt_title);
		txtTitle.setText("我的评论");
		btnReturn = (Button)findViewById(R.id.btn_title_left);
		btnReturn.setOnClickListener(clickListener);
	}
	private void BindComment(){
		// No request is sent without a user or with an empty user id. In that case the dialog from
		// onCreate is not dismissed by any callback.
		if (mUserInfo != null && !mUserInfo.getUserID().equals("")) {
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(ConfigInfo.Link_PowerInterface+"PowerClient.aspx?action=GetUserComment&SessionKey="+URLEncoder.encode(mUserInfo.getSessionKey())+"&PageNo="+pageNo,
					GetUserCommentCallback);
		}
	}
	TextHttpResponseHandler GetUserCommentCallback = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode,
				Header[] headers, String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			Toast.makeText(UserCommentActivity.this, "网络请求失败,请检查手机网络",
					Toast.LENGTH_SHORT).show();
			DialogTools.dismissProcessDialog();
			// Completing the refresh stops the pull spinner. pageNo is not rolled back, so a
			// failed pull-up leaves it on the page that failed.
			mPullRefreshScrollView.onRefreshComplete();
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers,String responseString) {
			// A non-empty list means this reply is a further page for the bound adapter. An empty
			// or null list means a first load or a reload after pull-down.
			if(userCommentInfos!=null&&userCommentInfos.size()>0){
				userCommentInfos.addAll(UserCommentListHandler.GetUserCommentListForXml(responseString));
				userCommentListAdapter.notifyDataSetChanged();
				mPullRefreshScrollView.onRefreshComplete();
			}else{
				userCommentInfos = UserCommentListHandler.GetUserCommentListForXml(responseString);
				if(userCommentInfos!=null&&userCommentInfos.size()>0){
					pageCout = userCommentInfos.get(0).getPageCount();
				}
				BindListView();
			}
			DialogTools.dismissProcessDialog();
			// Both branches leave userCommentListAdapter non-null here. Notifying again after
			// BindListView is redundant but harmless.
			userCommentListAdapter.notifyDataSetChanged();
			mPullRefreshScrollView.onRefreshComplete();
		}
	};


	/**
	 * The adapter wraps the list object itself, so clear and addAll on userCommentInfos show up
	 * after notifyDataSetChanged.
	 */
	private void BindListView() {
		userCommentListAdapter = new UserCommentListAdapter(userCommentInfos,this);
		mListView.setAdapter(userCommentListAdapter);
	}
}
