/*
 * Shows the detail screen for one clip whose id arrives as the int extra "Id". onCreate wires the
 * views and their tap handlers, then sends two independent GET requests, one for the clip record
 * and one for its comments. Each request reports to a TextHttpResponseHandler held in a field. The
 * product callback parses the XML reply into productInfo and calls BindUI, which fills the views
 * and sends the follow-up requests for focus and favorite state, plus two page requests whose
 * replies go unused. productInfo and productCommentInfos are the shared state, and the follow,
 * favorite and comment actions re-read the user from GlobalData and open the login dialog for
 * guests.
 */
package tv.drarazo.SXOnLine;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;

import tv.drarazo.SXOnLine.Adapter.ProductCommentListAdapter;
import tv.drarazo.SXOnLine.Entity.ProductCommentInfo;
import tv.drarazo.SXOnLine.Entity.ProductInfo;
import tv.drarazo.SXOnLine.Entity.UserInfo;
import tv.drarazo.SXOnLine.Lib.ConfigInfo;
import tv.drarazo.SXOnLine.Lib.DialogTools;
import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.SXOnLine.Lib.LoadImageOptions;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.Util.Xml.BlogFavoriteInfoHandler;
import tv.drarazo.SXOnLine.Util.Xml.BlogFocusInfoHandler;
import tv.drarazo.SXOnLine.Util.Xml.ProductCommentListHandler;
import tv.drarazo.SXOnLine.Util.Xml.ProductListHandler;

/**
 * Most view fields start null and are bound in onCreate. The handler fields further down are built
 * during construction, before onCreate runs, so GetProductInfo can pass them straight away.
 */
public class TextInfoActivity extends Activity {
	
	ImageView imgUserHeadPic = null;
	ImageView imgProductPic = null;
	ImageView btnPlay = null;
	ImageView btnback = null;
	ImageView btnplayOrPause = null;
	ImageView btnfavorite = null;
	ImageView levelImage = null;
	EditText txtCommentDesc = null;
	TextView txtUserName = null;
	TextView txtProductTime = null;
	TextView txtTotalclicks = null;
	TextView txtUseraddress = null;
	TextView txtFavoriteCount = null;
	TextView txtProductTitle = null;
	TextView txtProductDesc = null;
	TextView txtProductSndlvlDesc = null;
	TextView txtVideoTime = null;
	TextView txtProductPrice = null;
	LinearLayout buylayout = null;
	LinearLayout layoutPlayControl  = null;
	LinearLayout layoutProductTitle = null;
	LinearLayout useraddressLayout = null;
	RelativeLayout layoutVideo = null;
	ProgressBar layoutProgress = null;
	ScrollView scrollView = null;
	
	/**
	 * Set once in onCreate from the int extra "Id". It is 0 when the extra is absent, and 0 is
	 * still sent. It is the key for the product, comment-list and comment-submit requests.
	 */
	int clipId = 0;
	/**
	 * Stays null until GetProductCallback parses a reply. Each tap handler and request builder
	 * that reads it either checks for null itself or runs only from BindUI or after such a check.
	 */
	ProductInfo productInfo = null;
	String productInfoVideoUrl = null;
	
	boolean isHide = false;
	boolean needResume = false;
	
	private ImageLoader imageLoader  = ImageLoader.getInstance();
	
	/**
	 * The user, read again from GlobalData on each comment submit; SetClipComment uses this copy.
	 * The focus and favorite code re-reads GlobalData on each call.
	 */
	UserInfo userInfo = GlobalData.getUserInfo();
	
	/*自制刻度条*/
	SeekBar seekBar;
	/*播放媒体对象*/
	MediaPlayer player;
	/*播放媒体表面控制器*/
	SurfaceHolder surfaceHolder;
	/*媒体播放主界面*/
	SurfaceView surface;
	boolean isPause;
	Button btnOK = null;
	Button btnFocus = null;
	Button btnBuy = null;
	
	ListView mListView;
	private ProductCommentListAdapter productCommentListAdapter;
	/**
	 * Replaced wholesale by the comment-list load and by each successful submit;
	 * BindProductComment then wraps whichever list is current.
	 */
	private ArrayList<ProductCommentInfo> productCommentInfos = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content;
		// calling it later throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The comment-list success callback closes this dialog, and so does any failure handler.
        // The product callback's success path leaves it open.
        DialogTools.showProcessDialog(TextInfoActivity.this);
        setContentView(R.layout.activity_textinfo);
        setProgressBarIndeterminateVisibility(true);
        
        clipId = getIntent().getIntExtra("Id", 0);
        
        imgUserHeadPic = (ImageView)findViewById(R.id.textinfo_userimage);
        imgProductPic = (ImageView)findViewById(R.id.textinfo_productpic);
        txtUserName = (TextView)findViewById(R.id.textinfo_username);
        txtProductTime = (TextView)findViewById(R.id.textinfo_producttime);
        txtTotalclicks = (TextView)findViewById(R.id.textinfo_totalclicks);
        txtProductDesc = (TextView)findViewById(R.id.textinfo_desc);
        txtProductSndlvlDesc = (TextView)findViewById(R.id.textinfo_sndlvldesc);
        txtProductSndlvlDesc.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// productInfo is read at click time; until GetProductCallback has set it the tap
				// does nothing.
				if(productInfo == null) return;
				Intent intent = new Intent(TextInfoActivity.this, FoundActivity.class);
				// The +"" turns the numeric category id into a String extra, unlike the int extra
				// this activity reads for its own id.
				intent.putExtra("Id", productInfo.getSndlvlId()+"");
				startActivity(intent);
			}
		});
        scrollView = (ScrollView)findViewById(R.id.textinfo_scrollview);
        txtUseraddress = (TextView)findViewById(R.id.textinfo_useraddress);
        mListView = (ListView)findViewById(R.id.textinfo_comment_list);
        txtFavoriteCount = (TextView)findViewById(R.id.textinfo_favoritecount);
        
        
        btnback = (ImageView)findViewById(R.id.textinfo_back);
        btnback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        btnOK = (Button)findViewById(R.id.textinfo_commentsubmit);
        txtCommentDesc = (EditText)findViewById(R.id.textinfo_commentdesc);
        btnOK.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only a zero-length comment, or one before the clip has loaded, is blocked.
				// Whitespace-only text is still submitted; a guest gets the login dialog.
				if(txtCommentDesc.getText() == null|| 
						txtCommentDesc.getText().length() <=0 || productInfo == null){}
				else
				{
					userInfo = GlobalData.getUserInfo();
					// A stored user with an empty user id counts as a guest, just like a null
					// user, so both open LoginDialogActivity instead of submitting.
					if(userInfo != null && !userInfo.getUserID().equals(""))
						SetClipComment();
					else{
						Intent intent = new Intent(TextInfoActivity.this,LoginDialogActivity.class);
						startActivity(intent);
					}
				}
			}
		});
        
        
        
        txtUserName.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Like the category label, the tap does nothing before productInfo is set.
				if(productInfo == null) return;
				Intent intent = new Intent(TextInfoActivity.this, BlogSpaceActivity.class);
				// The name and the avatar do the same thing: both open BlogSpaceActivity with the
				// clip author's user id as a String extra.
				intent.putExtra("Id", productInfo.getUserId()+"");
				startActivity(intent);
			}
		});
        
        imgUserHeadPic.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(productInfo == null) return;
				Intent intent = new Intent(TextInfoActivity.this, BlogSpaceActivity.class);
				intent.putExtra("Id", productInfo.getUserId()+"");
				startActivity(intent);				
			}
		});
        
        btnFocus = (Button)findViewById(R.id.textinfo_focus);
        btnFocus.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 加关注
				UserInfo userInfo = GlobalData.getUserInfo();
				if(userInfo != null && !userInfo.getUserID().equals(""))
					AddFocus();
				else{
					Intent intent = new Intent(TextInfoActivity.this,LoginDialogActivity.class);
					startActivity(intent);
				}
			}
		});
        btnfavorite = (ImageView)findViewById(R.id.textinfo_favorite);
        btnfavorite.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 收藏
				UserInfo userInfo = GlobalData.getUserInfo();
				if(userInfo != null && !userInfo.getUserID().equals(""))
				AddFavorite();
				else{
					Intent intent = new Intent(TextInfoActivity.this,LoginDialogActivity.class);
					startActivity(intent);
				}
				
			}
		});
        
        levelImage = (ImageView)findViewById(R.id.textinfo_userlevel);
        useraddressLayout = (LinearLayout)findViewById(R.id.textinfo_useraddressLayout);
        buylayout = (LinearLayout)findViewById(R.id.textinfo_buylayout);
        txtProductPrice = (TextView)findViewById(R.id.textinfo_buyprice);
        btnBuy = (Button)findViewById(R.id.textinfo_buybtn);
        
        // The two loads run at the same time and can finish in either order. The comment list is
        // bound without needing productInfo, so neither waits for the other.
        GetProductInfo();
        GetProductCommentInfo();
        
        //空数据view
        mListView.setEmptyView(this.findViewById(R.id.textinfo_empty));
        // With the list unfocusable and focus given to the header image, initial focus stays at
        // the top of the scroll view rather than on the list or the comment box.
        mListView.setFocusable(false);
        imgUserHeadPic.setFocusable(true);
        imgUserHeadPic.setFocusableInTouchMode(true);
        imgUserHeadPic.requestFocus();
        imgUserHeadPic.requestFocusFromTouch();
        
        
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/** 获取商品信息 */
	TextHttpResponseHandler GetProductCallback = new TextHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			// If parsing yields null, BindUI changes no view and sends none of its follow-up
			// requests.
			productInfo = ProductListHandler
					.GetProductInfoForXml(responseString);
			BindUI();
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			// Every failure handler here logs, shows a toast and dismisses the dialog. This means
			// a failed product load still closes the dialog opened in onCreate.
			LogFile.v("onFailure:" + throwable+" statusCode:"+statusCode);
			Toast.makeText(TextInfoActivity.this, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
			DialogTools.dismissProcessDialog();
		}
	};
	
	/** 获取商品评论信息 */
	TextHttpResponseHandler GetProductCommentInfoCallback = new TextHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			productCommentInfos = ProductCommentListHandler
					.GetProductCommentListForXml(responseString);
			BindProductComment();
			// The list is bound before the dialog closes. No other success path in this class
			// dismisses it.
			DialogTools.dismissProcessDialog();
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable+" statusCode:"+statusCode);
			Toast.makeText(TextInfoActivity.this, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
			DialogTools.dismissProcessDialog();
		}
	};
	
	/** 提交评论*/
	TextHttpResponseHandler SetProductCommentInfoCallback = new TextHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			// The submit reply is parsed as a full comment list. A null or empty result leaves the
			// old list bound and the typed text in the box.
			productCommentInfos = ProductCommentListHandler
					.GetProductCommentListForXml(responseString);
			if(productCommentInfos != null && productCommentInfos.size()>0){
				Toast.makeText(TextInfoActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
				txtCommentDesc.setText("");
				BindProductComment();
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable+" statusCode:"+statusCode);
			Toast.makeText(TextInfoActivity.this, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
			DialogTools.dismissProcessDialog();
		}
	};
	
	/** 获取详细 */
	TextHttpResponseHandler GetClipDetails = new TextHttpResponseHandler() {
		// Shared by both page requests in BindUI. Its success path discards the reply, so only a
		// failure has a visible effect.
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable+" statusCode:"+statusCode);
			Toast.makeText(TextInfoActivity.this, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
			DialogTools.dismissProcessDialog();
		}
	};
	
	/**
	 * 根据商品id,请求商品信息
	 */
	private void GetProductInfo(){
		// A new AsyncHttpClient is created for each request, here and in every other request
		// method. Each URL is a configured base followed by a query that names the action.
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.get(ConfigInfo.Link_PowerInterface
				+ "PowerClient.aspx?action=GetProductInfo"
				+ "&clipId="+clipId, GetProductCallback);
	}
	
	/**
	 * 根据商品id,请求评论信息
	 */
	private void GetProductCommentInfo(){
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.get(ConfigInfo.Link_PowerInterface
				+ "PowerClient.aspx?action=GetClipComment&clipId="+clipId, GetProductCommentInfoCallback);
	}
	
	/**
	 * 根据商品id,提交评论信息
	 */
	private void SetClipComment(){
		// The text is sent as typed, so leading and trailing spaces reach the server too.
		String commentdesc  = txtCommentDesc.getText().toString();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		// Comment text, session key and title are URL-encoded, and clipId is sent as a plain int.
		// String.valueOf turns a null title into the text "null". The click handler has checked
		// that userInfo and productInfo are both non-null.
		asyncHttpClient.get(ConfigInfo.Link_PowerInterface
				+ "PowerClient.aspx?action=SetClipComment&clipId="+clipId+"&commentDesc="+URLEncoder.encode(commentdesc)+
				"&SessionKey="+URLEncoder.encode(userInfo.getSessionKey())+"&clipName="+URLEncoder.encode(String.valueOf(productInfo.getClipTitle())), SetProductCommentInfoCallback);
	}
	
	/**
	 * 获取到数据填充到UI
	 */
	private void BindUI(){
		if(productInfo!= null){
            txtProductTime.setText(productInfo.getClipUpdateTime());
            // The count is rendered from the parsed object with toString. GetFavoriteCallback
            // later overwrites this text with the count the server returns.
            txtFavoriteCount.setText(productInfo.getClipFavoriteCount().toString());
            txtUseraddress.setText(productInfo.getUserAddress());
            // The address row is shown only for a non-empty address. A null or empty address sets
            // GONE, so the row takes no space.
            if(productInfo.getUserAddress()!= null && productInfo.getUserAddress().length()>0)
            	useraddressLayout.setVisibility(LinearLayout.VISIBLE);
            else
            	useraddressLayout.setVisibility(LinearLayout.GONE);
            // For 42 total clicks, the label is two spaces, then 42, then the suffix.
            txtTotalclicks.setText("  "+productInfo.getClipTotalClicks() + "次浏览");
            txtUserName.setText(productInfo.getUserName());
            // The clip text is parsed as HTML with no image getter or tag handler. When it is null
            // or empty, the description keeps its layout text.
            if(productInfo.getClipText()!= null && productInfo.getClipText().length()>0)
            {
            	txtProductDesc.setText(Html.fromHtml(productInfo.getClipText(), null, null));
            }
            txtProductSndlvlDesc.setText(productInfo.getSndlvlDesc());
            if(productInfo.getUserHeadUrl()!=null && productInfo.getUserHeadUrl().length()>0)
            {
                  imageLoader.displayImage(productInfo.getUserHeadUrl()+"",imgUserHeadPic,
                  LoadImageOptions.getHttpImageOptions(50));
            }else{
                  imageLoader.displayImage("drawable://" + R.drawable.user_head,imgUserHeadPic,
                  LoadImageOptions.getLocalImageOptions(50));
            }
            
            // Only clip type 0 fills the product picture. It prefers the video picture URL and
            // falls back to the clip picture URL; other types leave imgProductPic as laid out.
            if(productInfo.getClipType().intValue() == 0){
            	if(productInfo.getClipVideoPicUrl()!= null && productInfo.getClipVideoPicUrl().length()>0)
                {
	        		imageLoader.displayImage(productInfo.getClipVideoPicUrl()+"",imgProductPic,
	        		LoadImageOptions.getHttpImageOptions());
                }else{
	        		imageLoader.displayImage(productInfo.getClipPicUrl()+"", imgProductPic, 
	        		LoadImageOptions.getHttpImageOptions());
                }
            }
           
            // The level arrives as a string. "1" through "4" pick v1 to v4, and any other integer,
            // for example "0" or "7", picks v5.
            int userLevel = Integer.parseInt(productInfo.getUserLevel());
            if(userLevel == 1)
            	imageLoader.displayImage("drawable://" + R.drawable.v1,levelImage, LoadImageOptions.getLocalImageOptions());
            else if(userLevel == 2)
            	imageLoader.displayImage("drawable://" + R.drawable.v2,levelImage, LoadImageOptions.getLocalImageOptions());
            else if(userLevel == 3)
            	imageLoader.displayImage("drawable://" + R.drawable.v3,levelImage, LoadImageOptions.getLocalImageOptions());
            else if(userLevel == 4)
            	imageLoader.displayImage("drawable://" + R.drawable.v4,levelImage, LoadImageOptions.getLocalImageOptions());
            else 
            	imageLoader.displayImage("drawable://" + R.drawable.v5,levelImage, LoadImageOptions.getLocalImageOptions());
            
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    		// Both page requests use Link_Base instead of Link_PowerInterface. The second one also
    		// sends the category ids as TypeId and Fstlvl_Id alongside the clip id.
    		asyncHttpClient.get(ConfigInfo.Link_Base
    				+ "ClipHtmlView.aspx?ClipId="+productInfo.getClipId(), GetClipDetails);
    		
    		AsyncHttpClient asyncHttpClient1 = new AsyncHttpClient();
    		asyncHttpClient1.get(ConfigInfo.Link_Base
    				+ "ClipDetails.aspx?TypeId="+productInfo.getSndlvlId()+"&ClipId="+
    				productInfo.getClipId()+"&Fstlvl_Id="+productInfo.getFstlvlId(), GetClipDetails);
            
    		/** 检测是否带款项要填充 */
    		if(productInfo.getClipPrice() != null && !productInfo.getClipPrice().equals("0.00")){
    			// The buy row appears for any non-null price other than the exact string "0.00".
    			// For example, "12.50" shows the row with that text, while "0.00" or null hides
    			// it.
    			buylayout.setVisibility(LinearLayout.VISIBLE);
    			txtProductPrice.setText(productInfo.getClipPrice());
    		}else{
    			buylayout.setVisibility(LinearLayout.GONE);
    		}
    		
    		
    		// These are the only calls to GetFocus and GetFavorite, and both come after BindUI's
    		// null check. That is why those two methods read productInfo without checking it.
    		GetFocus();
    		GetFavorite();
		}
	}
	

	
	/**
	 * 绑定产品评论
	 */
	private void BindProductComment() {
		// A new adapter is built on each bind instead of updating the old one, so the list shows
		// exactly the latest list.
		productCommentListAdapter = new ProductCommentListAdapter(productCommentInfos, this);
		mListView.setAdapter(productCommentListAdapter);
	}

	
	/*加关注*/
	private void AddFocus() {
		UserInfo userInfo = GlobalData.getUserInfo();
		// Nothing is sent before productInfo has loaded.
		if(userInfo != null && !userInfo.getUserID().equals("") && productInfo != null){
			LogFile.d("TextInfoActivity", "AddFocus userId=" + productInfo.getUserId());
			AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			// This follows the clip's author, not the clip. The session key is URL-encoded, while
			// the numeric user id is appended as is.
			asyncHttpClient.get(ConfigInfo.Link_PowerInterface +
					"PowerClient.aspx?action=AddFocus&SessionKey=" + URLEncoder.encode(userInfo.getSessionKey()) +
					"&userId=" + productInfo.getUserId(), AddFocusCallback);
		}
	}
	/**
	 * GetFocusCallback and AddFocusCallback parse the reply the same way. True sets the
	 * button_guanzhu_quxiao background and false sets button_guanzhu, so after an add the button
	 * shows whatever state the server reports.
	 */
	TextHttpResponseHandler GetFocusCallback = new TextHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			Boolean isFocus = BlogFocusInfoHandler.GetFocus(responseString);
			if(isFocus){
				btnFocus.setBackgroundResource(R.drawable.button_guanzhu_quxiao);
			}else{
				btnFocus.setBackgroundResource(R.drawable.button_guanzhu);
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable+" statusCode:"+statusCode);
			Toast.makeText(TextInfoActivity.this, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
			DialogTools.dismissProcessDialog();
		}
	};
	TextHttpResponseHandler AddFocusCallback = new TextHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			Boolean isFocus = BlogFocusInfoHandler.GetFocus(responseString);
			if(isFocus){
				btnFocus.setBackgroundResource(R.drawable.button_guanzhu_quxiao);
			}else{
				btnFocus.setBackgroundResource(R.drawable.button_guanzhu);
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable+" statusCode:"+statusCode);
			Toast.makeText(TextInfoActivity.this, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
			DialogTools.dismissProcessDialog();
		}
	};
	
	/*获取关注*/
	private void GetFocus() {
		UserInfo userInfo = GlobalData.getUserInfo();
		// A guest sends no request, so the focus button keeps its layout background.
		if(userInfo != null && !userInfo.getUserID().equals("")){
			AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			asyncHttpClient.get(ConfigInfo.Link_PowerInterface +
					"PowerClient.aspx?action=GetFocus&SessionKey=" + URLEncoder.encode(userInfo.getSessionKey()) +
					"&userId=" + productInfo.getUserId(), GetFocusCallback);
		}
	}
	
	/*收藏*/
	private void AddFavorite() {
		UserInfo userInfo = GlobalData.getUserInfo();
		if(userInfo != null && !userInfo.getUserID().equals("") && productInfo != null){
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		// The favorite is keyed by the clip id together with its category id, sent as typeId.
		asyncHttpClient.get(ConfigInfo.Link_PowerInterface +
				"PowerClient.aspx?action=AddFavorite&SessionKey="+URLEncoder.encode(userInfo.getSessionKey()) +
				"&clipId=" + productInfo.getClipId()+"&typeId="+productInfo.getSndlvlId(), AddFavoriteCallback);
		}
		
	}
	TextHttpResponseHandler AddFavoriteCallback = new TextHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			// The reply becomes a string array. Element 0 is compared with "True" exactly, so
			// "true" selects the plain icon, and element 1 replaces the count text. A null array,
			// an empty array or a null first element leaves both the icon and the count untouched.
			String[] favorites = BlogFavoriteInfoHandler.GetFavorite(responseString);
			if(favorites !=null && favorites.length>0 &&favorites[0] != null ){
				if(favorites[0].equals("True")){
					imageLoader.displayImage("drawable://" + R.drawable.icon_big_red_dianzan_hover,
							btnfavorite, LoadImageOptions.getLocalImageOptions());
				}else{
					imageLoader.displayImage("drawable://" + R.drawable.icon_big_red_dianzan,
							btnfavorite, LoadImageOptions.getLocalImageOptions());
				}
				txtFavoriteCount.setText(favorites[1]);
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable+" statusCode:"+statusCode);
			Toast.makeText(TextInfoActivity.this, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
			DialogTools.dismissProcessDialog();
		}
	};
	//获取是否收藏
	private void GetFavorite() {
		UserInfo userInfo = GlobalData.getUserInfo();
		// As with GetFocus, a guest sends no request, so the favorite icon and the count set by
		// BindUI stay as they are.
		if(userInfo != null &&  !userInfo.getUserID().equals("")){
			AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			asyncHttpClient.get(ConfigInfo.Link_PowerInterface +
					"PowerClient.aspx?action=GetFavorite&SessionKey="+URLEncoder.encode(userInfo.getSessionKey()) +
					"&clipId=" + productInfo.getClipId(), GetFavoriteCallback);
		}
	}
	/**
	 * Repeats AddFavoriteCallback's parsing, so the initial check and a new favorite update the
	 * icon and count in the same way.
	 */
	TextHttpResponseHandler GetFavoriteCallback = new TextHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			String[] favorites = BlogFavoriteInfoHandler.GetFavorite(responseString);
			if(favorites !=null && favorites.length>0 &&favorites[0] != null ){
				if(favorites[0].equals("True")){
					imageLoader.displayImage("drawable://" + R.drawable.icon_big_red_dianzan_hover,
							btnfavorite, LoadImageOptions.getLocalImageOptions());
				}else{
					imageLoader.displayImage("drawable://" + R.drawable.icon_big_red_dianzan,
							btnfavorite, LoadImageOptions.getLocalImageOptions());
				}
				txtFavoriteCount.setText(favorites[1]);
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable+" statusCode:"+statusCode);
			Toast.makeText(TextInfoActivity.this, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
			DialogTools.dismissProcessDialog();
		}
	};
}
