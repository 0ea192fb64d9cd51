/*
 * Builds the user center page: a header with head image, nickname, signature and level badge, four
 * count buttons for published, fans, following and favorites, and a menu of links that each open
 * their own screen. Construction inflates the layout, wires every clickable area to the shared
 * clickListener, and calls setHead. setHead fills the header from GlobalData's user info and
 * starts an asynchronous request; that request's callback fills the counts and picks the level
 * image. When the host activity resumes, activityEvent calls updateSpaceInfo, which asks MySpace
 * for fresh space data and runs setHead again. clearData drops the view and context references and
 * unhooks the MySpace callback.
 */
package tv.drarazo.SXOnLine.UI;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;

import tv.drarazo.SXOnLine.Entity.BlogSpaceInfo;
import tv.drarazo.SXOnLine.Entity.MySpace;
import tv.drarazo.SXOnLine.Entity.UserInfo;
import tv.drarazo.SXOnLine.Entity.UserSpaceInfo;
import tv.drarazo.SXOnLine.Interface.ActivityEvent;
import tv.drarazo.SXOnLine.Lib.ConfigInfo;
import tv.drarazo.SXOnLine.Lib.DialogTools;
import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.SXOnLine.Lib.LoadImageOptions;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.MainActivity;
import tv.drarazo.SXOnLine.R;
import tv.drarazo.SXOnLine.UserApplyShopActivity;
import tv.drarazo.SXOnLine.UserAttentionActivity;
import tv.drarazo.SXOnLine.UserCommentActivity;
import tv.drarazo.SXOnLine.UserFansActivity;
import tv.drarazo.SXOnLine.UserFavoriteActivity;
import tv.drarazo.SXOnLine.UserInfoSetActivity;
import tv.drarazo.SXOnLine.UserOrderActivity;
import tv.drarazo.SXOnLine.UserPublishActivity;
import tv.drarazo.SXOnLine.Util.FunCom;
import tv.drarazo.SXOnLine.Util.Xml.BlogSpaceInfoHandler;
import tv.drarazo.SXOnLine.Util.Xml.UserSpaceInfoBean;

public class UserPage extends LinearLayout {
	private static final String TAG = "UserPage";
	LinearLayout ll_subNum_publish,ll_subNum_fans,ll_subNum_attention,ll_subNum_favorite;
	LinearLayout ll_subList_order,ll_subList_upload,ll_subList_comment,ll_subList_setting,ll_subList_applyShop;
	TextView tv_subNum_publish,tv_subNum_fans,tv_subNum_attention,tv_subNum_favorite;
	/**
	 * Filled from each GetUserInfo response that parses. If a response does not parse, this keeps
	 * the value from the previous one, which is null before the first.
	 */
	private UserSpaceInfo userSpaceInfo;
	private BlogSpaceInfo blogSpaceInfo;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	
	ImageView ivHeader = null;
	TextView tv_subTop_nick = null;
	TextView tv_subTop_signature = null;
	Button btn_logout = null;
	Context mContext = null;
	ImageView userLevel = null;
	
	public UserPage(Context context) {
		this(context,null);
	}
	
	public UserPage(Context context,AttributeSet attrs) {
		super(context,attrs);
		mContext = context;
		
		// All instance field initializers, including clickListener and GetUserSpaceInfoCallback,
		// have already run when this body starts, so initCtrl can register them. An exception
		// during inflation or setup is printed and the page stays partly built.
		try {
			LayoutInflater inflater = LayoutInflater.from(context);
			inflater.inflate(R.layout.page_user_center, this, true);
			// -------------------------------------------------
	        // 实例控件
	        // -------------------------------------------------
			initCtrl();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// -------------------------------------------------
    // 实例控件
    // -------------------------------------------------
	void initCtrl() {
		// 左侧头像,昵称,个性签名
		this.ivHeader = (ImageView)findViewById(R.id.iv_subTop_userHead);
		this.tv_subTop_nick = (TextView)findViewById(R.id.tv_subTop_nick);
		this.tv_subTop_signature = (TextView)findViewById(R.id.tv_subTop_signature);
		
		// 右侧发表数,粉丝,关注,收藏数量
		this.tv_subNum_publish = (TextView)findViewById(R.id.tv_subNum_publish);
		this.tv_subNum_fans = (TextView)findViewById(R.id.tv_subNum_fans);
		this.tv_subNum_attention = (TextView)findViewById(R.id.tv_subNum_attention);
		this.tv_subNum_favorite = (TextView)findViewById(R.id.tv_subNum_favorite);
		
		// 数量区域的四个功能按钮
		this.ll_subNum_publish = (LinearLayout)findViewById(R.id.ll_subNum_publish);
		this.ll_subNum_fans = (LinearLayout)findViewById(R.id.ll_subNum_fans);
		this.ll_subNum_attention = (LinearLayout)findViewById(R.id.ll_subNum_attention);
		this.ll_subNum_favorite = (LinearLayout)findViewById(R.id.ll_subNum_favorite);
		
		// 中间功能菜单(订单,上传,评论,会员设置,我要开商店)
		this.ll_subList_order = (LinearLayout)findViewById(R.id.ll_subList_order);
		this.ll_subList_upload = (LinearLayout)findViewById(R.id.ll_subList_upload);
		this.ll_subList_comment = (LinearLayout)findViewById(R.id.ll_subList_comment);
		this.ll_subList_setting = (LinearLayout)findViewById(R.id.ll_subList_setting);
		this.ll_subList_applyShop = (LinearLayout)findViewById(R.id.ll_subList_applyShop);
		
		// 数量按钮事件注册
		this.ll_subNum_publish.setOnClickListener(clickListener);
		this.ll_subNum_fans.setOnClickListener(clickListener);
		this.ll_subNum_attention.setOnClickListener(clickListener);
		this.ll_subNum_favorite.setOnClickListener(clickListener);
		// 列表按钮事件注册
		this.ll_subList_order.setOnClickListener(clickListener);
		this.ll_subList_upload.setOnClickListener(clickListener);
		this.ll_subList_comment.setOnClickListener(clickListener);
		this.ll_subList_setting.setOnClickListener(clickListener);
		this.ll_subList_applyShop.setOnClickListener(clickListener);
		
		//退出登录按钮
		this.btn_logout = (Button)findViewById(R.id.btn_logout);
		this.btn_logout.setOnClickListener(clickListener);
		
		this.userLevel = (ImageView)findViewById(R.id.uc_pageuser_userlevel);
		
		//加载头像
		try {
			// setHead also starts the network request for the counts, so each page sends one
			// GetUserInfo request as soon as it is constructed.
			setHead();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override  
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
	    ViewGroup.LayoutParams lp = getLayoutParams();
	    //如果小于外部容器的宽度,设置为外部容器的宽度
	    int w = MainActivity.mThis.llDetail.getWidth();
	    // lp.width holds the layout parameter, not the measured size, so MATCH_PARENT (-1) or
	    // WRAP_CONTENT (-2) always compare below the container width. For example, with lp.width
	    // -1 and a 720 pixel container the page is given 720 by the container height. On later
	    // passes 720 < 720 is false, so setLayoutParams is not called again unless the container
	    // grows.
	    if(lp.width < w) {
	    	lp.height = MainActivity.mThis.llDetail.getHeight();
		    lp.width = MainActivity.mThis.llDetail.getWidth();
	    	this.setLayoutParams(lp); 
	    }
	}
	
	void setHead() {
		// Reads the user from GlobalData on every call, so each call shows whatever GlobalData
		// holds at that moment. It ends by requesting the counts again.
		UserInfo userInfo = GlobalData.getUserInfo();
    	LogFile.d(TAG,"setHead().userInfo.getHeadUrl():"+userInfo.getHeadUrl());
    	FunCom.setHeadIco(userInfo.getHeadUrl(),this.ivHeader);
    	//昵称,个性签名
    	String nickName = userInfo.getUserName();
    	String signature = userInfo.getSignature();
    	
    	LogFile.d(TAG, "nickName:"+nickName);
    	LogFile.d(TAG, "signature:"+signature);
		this.tv_subTop_nick.setText(nickName);
		this.tv_subTop_signature.setText(signature);
		GetUserSpaceInfo();
	}
	
	/**
	 * 获取用户中心信息
	 */
	private void GetUserSpaceInfo() {
		UserInfo userInfo = GlobalData.getUserInfo();
		
		AsyncHttpClient client = new AsyncHttpClient();
		// A plain GET to the configured interface with the user id as a query parameter. The
		// response arrives later on GetUserSpaceInfoCallback, so the counts stay as they were
		// until then.
		String url = ConfigInfo.Link_PowerInterface+"PowerClient.aspx?action=GetUserInfo&userId="+userInfo.getUserID();
		
		client.get(url, GetUserSpaceInfoCallback);
	}
	
	/**
	 * 获取个人中心的节目等统计，并设置到控件上
	 */
	TextHttpResponseHandler GetUserSpaceInfoCallback = new TextHttpResponseHandler() {
		
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {			
			// Besides the toast, it dismisses any progress dialog still showing, so a failed
			// request does not leave it on screen.
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			Toast.makeText(getContext(), "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
			DialogTools.dismissProcessDialog();
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			
			blogSpaceInfo = BlogSpaceInfoHandler
					.GetUserSpaceInfoForXml(responseString);
			if (blogSpaceInfo != null)
				userSpaceInfo = blogSpaceInfo.getUserSpaceInfo();
			
			// The counters are caught on their own, so a bad counter is only logged and the level
			// image below is still tried.
			try {
				//统计数量的按钮
				tv_subNum_publish.setText(userSpaceInfo.getPublishcount());//节目
				tv_subNum_fans.setText(userSpaceInfo.getFans());
				tv_subNum_attention.setText(userSpaceInfo.getFocus());
				tv_subNum_favorite.setText(userSpaceInfo.getFavorite());
			} catch (Exception e) {
				LogFile.d(TAG,"统计数字异常：");
				e.printStackTrace();
			}
			
			//等级图片设置
			try {
				// The level arrives as a string. A non-numeric value throws NumberFormatException,
				// which is logged and leaves the badge as it was. Levels 1 to 4 pick v1 to v4, and
				// any other number, such as 0, 5 or -1, picks v5. For example, "3" shows v3 and
				// "7" shows v5.
				int level = Integer.parseInt(userSpaceInfo.getUserLevel());
				if(level == 1)
					imageLoader.displayImage("drawable://" + R.drawable.v1, userLevel,
							LoadImageOptions.getLocalImageOptions());
				else if(level == 2)
					imageLoader.displayImage("drawable://" + R.drawable.v2, userLevel,
							LoadImageOptions.getLocalImageOptions());
				else if(level == 3)
					imageLoader.displayImage("drawable://" + R.drawable.v3, userLevel,
							LoadImageOptions.getLocalImageOptions());
				else if(level == 4)
					imageLoader.displayImage("drawable://" + R.drawable.v4, userLevel,
							LoadImageOptions.getLocalImageOptions());
				else
					imageLoader.displayImage("drawable://" + R.drawable.v5, userLevel,
							LoadImageOptions.getLocalImageOptions());
			} catch (Exception e) {
				LogFile.v(e);
			}
		}
	};
	
	//分享空间数据
	MySpace spaceData = new MySpace();
	
    /**
     * Called by spaceData only while its event field points here, which updateSpaceInfo sets and
     * clearData removes.
     */
    MySpace.MySpaceDataEvent myspaceEvent = new MySpace.MySpaceDataEvent() {
		@Override
		public void onUpdateSpace(UserSpaceInfoBean info) {
			// Closes the progress dialog first, so it goes away even when the result is missing or
			// unsuccessful. Only a successful result redraws the header and requests the counts
			// again via setHead.
			DialogTools.dismissProcessDialog();
			if(info == null || !info.isSuc()) return;
			setHead();
		}
	};
	
	// ----------------------------------
	// 按钮注册事件
	// ----------------------------------
	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatches on the clicked view's id. The published count and the upload entry open
			// the same UserPublishActivity and differ only in the Id extra: "1" from the count and
			// "0" from the upload entry.
			int id = v.getId();
			switch (id) {
			case R.id.ll_subNum_publish://发表数
				Intent i_Publish = new Intent(mContext, UserPublishActivity.class);
				i_Publish.putExtra("Id", "1");
				mContext.startActivity(i_Publish);
				break;
			case R.id.ll_subNum_fans://粉丝
				Intent i_fans = new Intent(mContext, UserFansActivity.class);
				mContext.startActivity(i_fans);
				break;
			case R.id.ll_subNum_attention:
				Intent i_attention = new Intent(mContext, UserAttentionActivity.class);
				mContext.startActivity(i_attention);
				break;
			case R.id.ll_subNum_favorite:
				Intent i_favorite = new Intent(mContext, UserFavoriteActivity.class);
				mContext.startActivity(i_favorite);
				break;
			case R.id.ll_subList_order://订单
				Intent i_order = new Intent(mContext, UserOrderActivity.class);
				mContext.startActivity(i_order);
				break;
			case R.id.ll_subList_upload://上传节目
				Intent i_upload = new Intent(mContext, UserPublishActivity.class);
				i_upload.putExtra("Id", "0");
				mContext.startActivity(i_upload);
				break;
			case R.id.ll_subList_comment://评论
				Intent i_comment = new Intent(mContext, UserCommentActivity.class);
				mContext.startActivity(i_comment);
				break;
			case R.id.ll_subList_setting://资料设置
				Intent i_infoSet = new Intent(mContext, UserInfoSetActivity.class);
				mContext.startActivity(i_infoSet);
				break;
			case R.id.ll_subList_applyShop://我要开商店
				Intent i_applyShop = new Intent(mContext, UserApplyShopActivity.class);
				mContext.startActivity(i_applyShop);
				break;
			case R.id.btn_logout://退出登录
				// LogOut runs before changePage, so the switch to the home page happens after
				// GlobalData's user has been logged out.
				GlobalData.getUserInfo().LogOut();
				MainActivity.mThis.changePage(MainActivity.INDEX_HOME);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 释放控件和上下文的引用
	 */
	public void clearData() {
		// After this call setHead would use the nulled views, so the MySpace callback is unhooked
		// at the same time.
		this.ivHeader = null;
		this.tv_subTop_nick = null;
		this.tv_subTop_signature = null;
		this.mContext = null;
		spaceData.event = null;
	}
	

	/**
	 * 实时更新空间,发布节目,收藏等随时变化的数字
	 */
	void updateSpaceInfo() {
		DialogTools.showProcessDialog(mContext);
		// The callback is registered before getUserSpaceInfo is called, so a result from MySpace
		// reaches myspaceEvent. The progress dialog is dismissed right after the call returns, and
		// again in myspaceEvent and in the request failure handler.
		spaceData.event = myspaceEvent;
		spaceData.getUserSpaceInfo();
		DialogTools.dismissProcessDialog();
		LogFile.d(TAG,"updateSpaceInfo.setHead...");
		// setHead runs here whatever MySpace returns, so each resume refreshes the header from
		// GlobalData and sends a new counts request.
		setHead();
	}
	
	//----------------------------------
	//继承事件
	//----------------------------------
	public ActivityEvent activityEvent = new ActivityEvent() {
		@Override
		public void onStop() {
		}
		
		@Override
		public void onResume() {
			//更新空间节目等统计
			LogFile.d(TAG,"重新加载activityEvent.onResume()");
			// onResume is the only hook that does work; onStop and onPause are empty.
			updateSpaceInfo();
		}
		
		@Override
		public void onPause() {
		}
	};
}
