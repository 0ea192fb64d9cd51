/*
 * Builds the user-centre tab: head image, nickname and signature, counters for published items,
 * fans, follows and favourites, a level badge, and rows that open other user screens. onCreate
 * wires the views through initCtrl, shows the cached profile from GlobalData's user info and
 * starts an asynchronous HTTP request for fresh space info. GetUserSpaceInfoCallback parses the
 * XML reply. It logs out and relaunches the app for a disabled account; otherwise it copies
 * profile fields into the global user info, redraws the header, counters and badge. onResume also
 * refreshes through MySpace and redraws the header, so the global user info is the shared state
 * behind every header display.
 */
package tv.drarazo.SXOnLine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;

import tv.drarazo.SXOnLine.Entity.BlogSpaceInfo;
import tv.drarazo.SXOnLine.Entity.MySpace;
import tv.drarazo.SXOnLine.Entity.UserInfo;
import tv.drarazo.SXOnLine.Entity.UserSpaceInfo;
import tv.drarazo.SXOnLine.Lib.ConfigInfo;
import tv.drarazo.SXOnLine.Lib.DialogTools;
import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.SXOnLine.Lib.LoadImageOptions;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.Util.FunCom;
import tv.drarazo.SXOnLine.Util.Xml.BlogSpaceInfoHandler;

/**
 * 用户Tab页,功能结构.
 */
public class TabUserActivity extends Activity {
	static final String TAG = "TabUserActivity";
	
	private ImageLoader imageLoader = ImageLoader.getInstance();  

	LinearLayout ll_subNum_publish,ll_subNum_fans,ll_subNum_attention,ll_subNum_favorite;//发布,粉丝,关注,收藏.
	LinearLayout ll_subList_order,ll_subList_upload,ll_subList_comment,ll_subList_setting,ll_subList_applyShop;//我的订单,上传,评论,设置,申请体验店.
	
	ImageView iv_page_banner = null;
	ImageView ivHeader = null;
	TextView tv_subTop_nick = null,tv_subTop_signature = null;
	TextView tv_subNum_publish,tv_subNum_fans,tv_subNum_attention,tv_subNum_favorite;
	Button btn_logout = null;
	ImageView iv_userLevel = null;
	
	Context mContext = null;
	
	/**
	 * Both fields are filled only by the HTTP callback; userSpaceInfo is read by the counter and
	 * level code after parsing.
	 */
	private BlogSpaceInfo blogSpaceInfo = null;
	private UserSpaceInfo userSpaceInfo = null;
	
	TextHttpResponseHandler GetUserSpaceInfoCallback = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			System.out.println("onFailure:"+throwable+" statusCode:"+statusCode);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			blogSpaceInfo = BlogSpaceInfoHandler.GetUserSpaceInfoForXml(responseString);
			// When parsing yields null, userSpaceInfo keeps whatever an earlier response set, or
			// stays null on the first call.
			if(blogSpaceInfo!=null)
				userSpaceInfo = blogSpaceInfo.getUserSpaceInfo();

			try {
				if(userSpaceInfo != null){
					// Any status other than "1", null included, logs out and restarts the app.
					if(!"1".equals(userSpaceInfo.getUserStatus())){
						FunCom.showToast("抱歉，您的账号已停用！");
						GlobalData.getUserInfo().LogOut();
						redirectHome();
						return;
					}
					
					UserInfo ui = GlobalData.getUserInfo();
					// Integer.valueOf throws on a null or non-numeric group order; the catch below
					// then skips the remaining field copies and setHead.
					ui.setGroupOrder( Integer.valueOf(userSpaceInfo.getGroupOrder()) );
					ui.setHeadUrl(userSpaceInfo.getSpaceHeadUrl());
					ui.setNickName(userSpaceInfo.getSpaceName());
					ui.setSignature(userSpaceInfo.getSpaceSignature());
					
					setHead();
				}
			} catch (Exception e) {
				LogFile.v(e);
			}		
			
			// Kept in its own try so the counters are still attempted when the profile block
			// failed; a null userSpaceInfo throws here and is only logged.
			try {
				tv_subNum_publish.setText(userSpaceInfo.getPublishcount());
				tv_subNum_fans.setText(userSpaceInfo.getFans());
				tv_subNum_attention.setText(userSpaceInfo.getFocus());
				tv_subNum_favorite.setText(userSpaceInfo.getFavorite());
			} catch (Exception e) {
				LogFile.d(TAG, "统计数字异常：");
				e.printStackTrace();
			}
			//userLevel 1级  2. 2级   3 3级  4 4级   5  5级
			try {
				// Levels 1 to 4 get their own badge and every other number, e.g. 0 or 7, falls to
				// v5. A null or non-numeric level throws and leaves the badge unchanged.
				int userLevel = Integer.parseInt(userSpaceInfo.getUserLevel());
				if (userLevel == 1) {
					imageLoader.displayImage("drawable://" + R.drawable.v1, iv_userLevel, LoadImageOptions.getLocalImageOptions());
				} else if (userLevel == 2) {
					imageLoader.displayImage("drawable://" + R.drawable.v2, iv_userLevel, LoadImageOptions.getLocalImageOptions());
				} else if (userLevel == 3){
					imageLoader.displayImage("drawable://" + R.drawable.v3, iv_userLevel, LoadImageOptions.getLocalImageOptions());
				} else if (userLevel == 4){
					imageLoader.displayImage("drawable://" + R.drawable.v4, iv_userLevel, LoadImageOptions.getLocalImageOptions());
				} else {
					imageLoader.displayImage("drawable://" + R.drawable.v5, iv_userLevel, LoadImageOptions.getLocalImageOptions());
				}
			} catch (Exception e) {
				LogFile.v(e);
			}
		}
		
	};

	/**
	 * onResume's refresh calls getUserSpaceInfo on this object.
	 */
	MySpace spaceData = new MySpace();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	LogFile.d(TAG, "onCreate...");
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);//去掉标题栏
    	mContext = this;
        setContentView(R.layout.page_user_center);
        try {
			initCtrl();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * The refresh runs before super.onResume; any exception from it becomes a toast instead of
     * crashing the tab.
     */
    public void onResume() {
    	LogFile.d(TAG, "onResume...");
        try {
        	updateSpaceInfo();
		} catch (Exception e) {
			FunCom.showToast("更新用户资料失败.");
			e.printStackTrace();
		}
        super.onResume();
    }

    protected void onDestroy() {
    	LogFile.d(TAG, "onDestroy...");
        super.onDestroy();
    }

    /** 注销后,返回首页 */
    void redirectHome() {
    	// Relaunches the app's own launch activity; FLAG_ACTIVITY_CLEAR_TOP removes activities
    	// above it if it is already in the task.
    	Intent i = getBaseContext().getPackageManager()
    		     .getLaunchIntentForPackage( getBaseContext().getPackageName() );
    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(i);
    }
    	
    /** 点击事件监听 */
	View.OnClickListener clickListener = new View.OnClickListener(){
		public void onClick(View v) {
			// Views are told apart by resource id, so every row and the logout button share this
			// one listener.
			int id = v.getId();
			switch(id){
			case R.id.ll_subNum_publish://我的发布
				Intent toUserPublishA = new Intent(mContext, UserPublishActivity.class);
				// The same publish screen serves two rows: "1" here for published items and "0"
				// for the upload row.
				toUserPublishA.putExtra("Id", "1");
				startActivity(toUserPublishA);
				break;
			case R.id.ll_subNum_fans://我的粉丝
				Intent toUserFans = new Intent(mContext, UserFansActivity.class);
				startActivity(toUserFans);
				break;
			case R.id.ll_subNum_attention://我的关注
				Intent toUserAttention = new Intent(mContext, UserAttentionActivity.class);
				startActivity(toUserAttention);
				break;
			case R.id.ll_subNum_favorite://我的收藏
				Intent toUserFavorite = new Intent(mContext, UserFavoriteActivity.class);
				startActivity(toUserFavorite);
				break;
			case R.id.ll_subList_order://我的订单
				Intent toUserOrder = new Intent(mContext, UserOrderActivity.class);
				startActivity(toUserOrder);
				break;
			case R.id.ll_subList_upload://我的上传
				Intent toUserPublishB = new Intent(mContext, UserPublishActivity.class);
				toUserPublishB.putExtra("Id", "0");
				startActivity(toUserPublishB);
				break;
			case R.id.ll_subList_comment://我的评论
				Intent toMyComment = new Intent(mContext, UserCommentActivity.class);
				startActivity(toMyComment);
				break;
			case R.id.ll_subList_setting://设置
				Intent toSet = new Intent(mContext, UserInfoSetActivity.class);
				startActivity(toSet);
				break;
			case R.id.ll_subList_applyShop://申请体验店
				Intent toApplyShop = new Intent(mContext, UserApplyShopActivity.class);
				startActivity(toApplyShop);
				break;
			case R.id.btn_logout://注销
				// Same relaunch as redirectHome, preceded by logging the user out; failures are
				// only printed.
				try{
					GlobalData.getUserInfo().LogOut();
					Intent i = getBaseContext().getPackageManager()
						     .getLaunchIntentForPackage( getBaseContext().getPackageName() );
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
    
	/** 初始化控件 */
	void initCtrl(){
		iv_page_banner = (ImageView)findViewById(R.id.iv_page_banner);
		imageLoader.displayImage("drawable://" + R.drawable.wo_banner_bg, iv_page_banner, LoadImageOptions.getLocalImageOptions());
		ivHeader = (ImageView)findViewById(R.id.iv_subTop_userHead);//头像
		tv_subTop_nick = (TextView) findViewById(R.id.tv_subTop_nick);//昵称
		tv_subTop_signature = (TextView) findViewById(R.id.tv_subTop_signature);//签名
		tv_subNum_publish = (TextView) findViewById(R.id.tv_subNum_publish);//我的发布
		tv_subNum_fans = (TextView) findViewById(R.id.tv_subNum_fans);//我的粉丝
		tv_subNum_attention = (TextView) findViewById(R.id.tv_subNum_attention);//我的关注
		tv_subNum_favorite = (TextView) findViewById(R.id.tv_subNum_favorite);//我的收藏
		
		ll_subNum_publish = (LinearLayout) findViewById(R.id.ll_subNum_publish);//我的发布
		ll_subNum_fans = (LinearLayout)findViewById(R.id.ll_subNum_fans);//我的粉丝
		ll_subNum_attention = (LinearLayout)findViewById(R.id.ll_subNum_attention);//我的关注
		ll_subNum_favorite = (LinearLayout)findViewById(R.id.ll_subNum_favorite);//我的收藏
		ll_subNum_publish.setOnClickListener(clickListener);//我的发布
		ll_subNum_fans.setOnClickListener(clickListener);//我的粉丝
		ll_subNum_attention.setOnClickListener(clickListener);//我的关注
		ll_subNum_favorite.setOnClickListener(clickListener);//我的收藏

		ll_subList_order = (LinearLayout)findViewById(R.id.ll_subList_order);//我的订单
		ll_subList_upload = (LinearLayout)findViewById(R.id.ll_subList_upload);//我的上传
		ll_subList_comment = (LinearLayout)findViewById(R.id.ll_subList_comment);//我的评论
		ll_subList_setting = (LinearLayout)findViewById(R.id.ll_subList_setting);//设置
		ll_subList_applyShop = (LinearLayout)findViewById(R.id.ll_subList_applyShop);//申请体验店
		ll_subList_order.setOnClickListener(clickListener);//我的订单
		ll_subList_upload.setOnClickListener(clickListener);//我的上传
		ll_subList_comment.setOnClickListener(clickListener);//我的评论
		ll_subList_setting.setOnClickListener(clickListener);//设置
		ll_subList_applyShop.setOnClickListener(clickListener);//申请体验店

		btn_logout = (Button)findViewById(R.id.btn_logout);//退出
		btn_logout.setOnClickListener(clickListener);//退出
		
		iv_userLevel = (ImageView)findViewById(R.id.uc_pageuser_userlevel);//用户级别
		// The cached profile appears at once, and the server request refreshes it later; an
		// exception is logged so the screen stays usable.
		try {
			setHead();//显示头像信息
			GetUserSpaceInfo();
		} catch (Exception e) {
			LogFile.v(e);
		}	
	}

	/** 显示头像信息 */
	void setHead(){
		UserInfo userInfo = GlobalData.getUserInfo();
		LogFile.d(TAG, "setHead().userInfo.getHeadUrl():"+userInfo.getHeadUrl());
		FunCom.setHeadIco(userInfo.getHeadUrl(), ivHeader);

		String nickName = userInfo.getNickName();
		String signature = userInfo.getSignature();
		LogFile.d(TAG, "nickName:"+nickName+", signature:"+signature);
		tv_subTop_nick.setText(nickName); //显示昵称
		tv_subTop_signature.setText(signature);//个性签名
	}
	
	private void GetUserSpaceInfo(){
		UserInfo userInfo = GlobalData.getUserInfo();
		AsyncHttpClient client = new AsyncHttpClient();
		// The user id comes from the global user info, and the reply arrives in
		// GetUserSpaceInfoCallback.
		client.get(ConfigInfo.Link_PowerInterface+
				"PowerClient.aspx?action=GetUserInfo&userId="+userInfo.getUserID(), 
				GetUserSpaceInfoCallback);
	}
	
	//清除数据
	public void clearData(){
		// After this, setHead would throw on the nulled views, and updateSpaceInfo would pass a
		// null context to the dialog helper.
		ivHeader = null;
		tv_subTop_nick = null;
		tv_subTop_signature = null;
		mContext = null;
	}
	
	void updateSpaceInfo(){
		// The progress dialog is shown just before spaceData.getUserSpaceInfo and dismissed right
		// after it returns; setHead then redraws from the global user info.
		DialogTools.showProcessDialog(mContext);
		spaceData.getUserSpaceInfo();
		DialogTools.dismissProcessDialog();
		LogFile.d(TAG, "updateSpaceInfo.setHead...");
		setHead();
	}
	

}
