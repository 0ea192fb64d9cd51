/*
 * Runs a login screen with three ways in: a username and password form posted to the login
 * endpoint, a WeChat authorization request sent through the application's shared API object, and a
 * QQ login through the Tencent SDK. The form path signs its parameters in getLoginParams, parses
 * the reply with LoginBean, stores the user in GlobalData, then requests space info, and that
 * callback is what closes the activity. The QQ path chains three asynchronous steps: the SDK
 * listener reads the token and openid, the profile request forwards profile fields to a
 * third-party check endpoint, and a status of "0" there calls login with the openid as both name
 * and password. Each path shows the shared process dialog when it starts, and its callbacks
 * dismiss it. The static Tencent instance and the server-side flag are shared by every instance of
 * the activity.
 */
package tv.drarazo.SXOnLine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import tv.drarazo.SXOnLine.Entity.UserInfo;
import tv.drarazo.SXOnLine.Lib.ConfigInfo;
import tv.drarazo.SXOnLine.Lib.DialogTools;
import tv.drarazo.SXOnLine.Lib.GlobalData;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.Lib.MyTools;
import tv.drarazo.SXOnLine.Lib.SXOnLineApplication;
import tv.drarazo.SXOnLine.Protocol.IProtocolUIUpdate;
import tv.drarazo.SXOnLine.Protocol.ShaoXingInfo;
import tv.drarazo.SXOnLine.Util.AsyncHttpHelper;
import tv.drarazo.SXOnLine.Util.Xml.LoginBean;
import tv.drarazo.SXOnLine.Util.Xml.UserSpaceInfoBean;

public class LoginActivity extends Activity {
	/**
	 * Static, so onCreate creates it only once and later instances and the static
	 * initOpenidAndToken reuse the same SDK object.
	 */
	public static Tencent mTencent;

	public static String mAppid="YOUR_QQ_APP_ID";
	/**
	 * Result codes for setResult. LOGIN_SUC is set as soon as login succeeds, before space info
	 * returns. LOGIN_FAIL is set by the return button.
	 */
	public static final int LOGIN_SUC = 1;
	public static final int LOGIN_FAIL = 0;
	/**
	 * Request code that onActivityResult matches to pick up the login id from a new registration.
	 */
	public final static int REQUEST_MERCHANT_REGIST = 1;
	
	private final static String TAG = "SXOnLine.LoginAcitvity";
    Context mContext = null;
    Button btnRegist = null;
    EditText edtUserName = null;
    EditText edtPassword = null;
    TextView tvForget = null;
    Button btnLogin = null;
    Button btnWX=null;
	Button btnQQ=null;
    Button btnReturn = null;
	/**
	 * Read by the QQ button: when a session is valid and this is true, the handler logs out and
	 * starts a fresh login instead of only logging out.
	 */
	private static boolean isServerSideLogin = false;//是否服务端授权登陆

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);   
        mContext = this;
		if(mTencent==null)
        mTencent=Tencent.createInstance(mAppid,this);
        // 初始化
        initCtrl();        
    }
    
    /**
     * Binds every control to the shared click listener, except the WeChat and QQ buttons, which
     * get their own. Then it prefills the form from the stored user.
     */
    void initCtrl() {
    	TextView tvTitle = (TextView) findViewById(R.id.txt_title);   	
    	tvTitle.setText("登录");
    	
    	//注册
    	btnRegist = (Button) findViewById(R.id.btn_title_right);
    	btnRegist.setText("注册");
    	btnRegist.setVisibility(View.VISIBLE);
    	btnRegist.setOnClickListener(click);
    	
    	edtUserName = (EditText) findViewById(R.id.edt_login_username);
    	edtPassword = (EditText) findViewById(R.id.edt_login_password);

    	tvForget = (TextView) findViewById(R.id.tv_login_forget);
    	tvForget.setOnClickListener(click);
    	
    	btnLogin = (Button) findViewById(R.id.btn_login);
    	btnLogin.setOnClickListener(click);      
    	

    	btnReturn = (Button) findViewById(R.id.btn_title_left);
    	btnReturn.setOnClickListener(click);      	
		//微信登录
    	btnWX=(Button) findViewById(R.id.login_btnWX);
    	btnWX.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The authorization reply is not handled in this class. Only a failure to send the
				// request is logged here.
				DialogTools.showProcessDialog(mContext);
				try{
					SendAuth.Req req = new SendAuth.Req();	
			        req.scope = "snsapi_userinfo";
			        req.state = "LiveStores_wx_login";	        
			        SXOnLineApplication.api.sendReq(req);
				}catch(Exception e){
					LogFile.v(e);
				}
			}
		});  
        //QQ登录
    	btnQQ=(Button) findViewById(R.id.login_btnQQ);
    	btnQQ.setOnClickListener(new View.OnClickListener() {
    		
    		     @Override
    		     public void onClick(View view) {
    			    DialogTools.showProcessDialog(mContext);
    			    // If no session is valid, a login starts. If a session is valid in server-side
    			    // mode, the handler logs out and logs in again, then returns with the dialog
    			    // still shown. Otherwise it only logs out.
    			    if (!mTencent.isSessionValid()) {
    					  mTencent.login(LoginActivity.this,"all", loginListener);  					  
    					  isServerSideLogin = false;
    			    } else {
    					if (isServerSideLogin) { // Server-Side 模式的登陆, 先退出，再进行SSO登陆
    						 mTencent.logout(LoginActivity.this);
    						 mTencent.login(LoginActivity.this,"all", loginListener);
    						 isServerSideLogin = false;
    						 Log.d("SDKQQAgentPref", "FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
    						 return;
    					 }
    					 mTencent.logout(LoginActivity.this);
    				}
    			    // Reached after a fresh login starts and after a plain logout, so the dialog
    			    // can close before the SDK listener runs. The later profile callback dismisses
    			    // it again.
    			    DialogTools.dismissProcessDialog();
    		     }
    		}); 
        // 读取历史数据作为默认用户名。
        UserInfo user = GlobalData.getUserInfo();
        // Prefills only when both login id and password are stored. Because autoLogin stores an
        // empty password, a user saved there leads to cleared fields instead.
        if (user != null && !MyTools.isEmpty(user.getLoginId()) && !MyTools.isEmpty(user.getPassword())) {
        	LogFile.d(TAG, "initCtrl初始Input..." );
        	edtPassword.setText(user.getPassword());
        	edtUserName.setText(user.getLoginId());
        } else {
        	clearInput();
        }        
    }
    
    // 获取用户空间信息。
    void getSpaceInfo() {
    	String url = ConfigInfo.Link_BlogInfo;
    	ShaoXingInfo lInfo = new ShaoXingInfo(url);
    	lInfo.getUserSpace(spaceInfo);
    }
    
    IProtocolUIUpdate spaceInfo = new IProtocolUIUpdate() {
		@Override
		public void doProcess(long cur, long total, Object obj) {
			
		}

		@Override
		public void doOver(Object rst) {
            // Dismissed first, so every outcome below clears the dialog that the login button left
            // open.
            DialogTools.dismissProcessDialog();
            {
            	try {
					if (rst == null) {
			            DialogTools.dismissProcessDialog();
						Toast.makeText(LoginActivity.this, "登录失败,请重试", Toast.LENGTH_LONG).show();
					} else {
						// Assumes ShaoXingInfo delivers a UserSpaceInfoBean. Any other type throws
						// ClassCastException, which the catch below swallows.
						UserSpaceInfoBean uib = (UserSpaceInfoBean) rst;
			            if(uib == null || uib.isSuc() == false) {
				            Toast.makeText(LoginActivity.this, 
				            		(uib == null)?"登录失败。":uib.getDesc(), 
				            		Toast.LENGTH_SHORT).show();
			            } else {            	
			        		// The only place a successful login closes the screen. If space info
			        		// fails, the activity stays open even though LOGIN_SUC is already set.
			        		LoginActivity.this.finish();            		
			            }
					}
				} catch (Exception e) {
					e.printStackTrace();
				}         	
			}
		}    	
    };
	
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Compares exact runtime classes, so a view whose class is a subclass of Button or
            // TextView matches neither branch.
            if (v.getClass() == Button.class) {
                Button btn = (Button) v;
                
                if (btn == btnLogin) {
                	String name = edtUserName.getText().toString().trim();
                	String password = edtPassword.getText().toString().trim();
                	boolean rst = true;
                	// Both fields were trimmed above, so surrounding spaces are never sent and the
                	// stored password is the trimmed one.
                	if (MyTools.isEmpty(name) || MyTools.isEmpty(password)) {
                		rst = false;
                	}
                	if (rst) {
                		// 启动提示框。
                    	DialogTools.showProcessDialog(LoginActivity.this);
                		login(name, password);
                	} else {
                		// 若输入为空，提示。
                        DialogTools.showDialog(LoginActivity.this, DialogTools.DIALOG_OK, "用户名及密码不能为空。", null);
                	}
                } else if (btn == btnReturn) {
                    // Overrides any LOGIN_SUC set earlier by a login whose space-info request has
                    // not yet returned.
                    setResult(LOGIN_FAIL);
                    LoginActivity.this.finish();
                } else if (btn == btnRegist) {
                	Intent intent = new Intent(LoginActivity.this, MerchantRegistActivity.class);
					// The registration screen's OK result carries the new loginId back to
					// onActivityResult.
					intent.putExtra("isMerchant",false);
					startActivityForResult(intent, REQUEST_MERCHANT_REGIST);
                }
            } else if (v.getClass() == TextView.class) {
            	TextView tvClick = (TextView) v;
            	if (tvClick == tvForget) {
            		Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
            		startActivity(intent);
            	}
            }
        }
    };
    
    // 登录接口地址。
    private final String loginUrl = ConfigInfo.Link_Login;
    
    // 登陆参数，v 为签名
    RequestParams getLoginParams(String userName, String password) {
    	RequestParams params = new RequestParams();
    	try {
    		final String K_LOGIN_USER = "u";
    		final String K_LOGIN_PASSWORD = "p";
    		final String K_LOGIN_KEY = "v";
	    	
	    	params.put(K_LOGIN_USER, userName);
	    	params.put(K_LOGIN_PASSWORD, password);
	    	// The signature is the uppercase hex MD5 of name, "$$", password, "$$" and a fixed
	    	// suffix. For name "a" and password "b", the hashed text starts "a$$b$$".
	    	String keyStr = userName + "$$" + password + "$$YOUR_LOGIN_SALT";
	    	String keyEnc = MyTools.md5(keyStr).toUpperCase();
	    	params.put(K_LOGIN_KEY, keyEnc);
    	} catch(Exception e) {
    		// On an exception, the caller gets whatever entries were added before the failure.
    		e.printStackTrace();
    	}    	
    	return params;
    }
    
    // 自动登陆
    void autoLogin() {
    	String url = loginUrl;
    	// Sends empty credentials, so the signature covers only "$$$$" plus the suffix.
    	RequestParams params = getLoginParams("", "");

    	AsyncHttpHelper.post(url, params, new TextHttpResponseHandler(){
			@Override
			public void onFailure(final int statusCode, Header[] headers, String response, Throwable error) {
				String rst = (response==null?"":response);
				LogFile.v(" 自动登录异常：" + loginUrl + " \n " + rst);
				LogFile.v(error);
				// 登陆失败，提示
				DialogTools.dismissProcessDialog();	        		
				Toast.makeText(LoginActivity.this, "自动登录失败。", Toast.LENGTH_LONG).show();
			}
			@Override
			public void onSuccess(final int statusCode,
					Header[] headers, String rst) {
				LogFile.v(" 自动登录：" + loginUrl + " \n " + statusCode + 
						" 调用成功. " + rst);
				DialogTools.dismissProcessDialog();	        
				
				if (statusCode == 200) {
	    			try {
						LoginBean loginBean = new LoginBean(); 
						loginBean.resolveRst(rst);
						if (loginBean.isSuc()) {
							UserInfo user = loginBean.getmUser();
							LogFile.d(TAG, user.getUserName());
							// Clearing the password means initCtrl will not prefill the form for
							// this stored user later.
							user.setPassword("");
							GlobalData.setUserInfo(user);
							// 登陆成功，获取用户信息。
	        				getSpaceInfo();
	        				// 登陆成功后，清理输入框。
	        				clearInput();
		            		setResult(LOGIN_SUC);
							return ;
						} else {
							DialogTools.dismissProcessDialog();
							Toast.makeText(LoginActivity.this, "登录失败。" + loginBean.getDesc(), Toast.LENGTH_LONG).show();
							return ;
						}
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
				// Reached on a non-200 success code or when parsing throws. It also logs out the
				// stored user.
				DialogTools.dismissProcessDialog();
				Toast.makeText(LoginActivity.this, "自动登录失败。" + "状态码：" + statusCode, Toast.LENGTH_LONG).show();
				GlobalData.getUserInfo().LogOut();				
    		}
    	});
    }
    
    // 登录
    void login(String userName, String password) {
    	String url = loginUrl;
    	RequestParams params = getLoginParams(userName, password);

    	AsyncHttpHelper.post(url, params, new TextHttpResponseHandler(){
			@Override
			public void onFailure(final int statusCode, Header[] headers, String response, Throwable error) {
				String rst = (response==null?"":response);
				LogFile.v(" 登录异常：" + loginUrl + " \n " + rst);
				LogFile.v(error);
				// 登陆失败，提示
				DialogTools.dismissProcessDialog();	        		
				Toast.makeText(LoginActivity.this, "登录失败。", Toast.LENGTH_LONG).show();
			}
			@Override
			public void onSuccess(final int statusCode,
					Header[] headers, String rst) {
				LogFile.v(statusCode + " 登录调用成功. " + rst);
				if (statusCode == 200) {
					LoginBean loginBean = new LoginBean(); 
	    			try {
						loginBean.resolveRst(rst);
						if (loginBean.isSuc()) {
							UserInfo user = loginBean.getmUser();
							LogFile.d(TAG, user.getUserName());
							// Stores the password as entered, so the next initCtrl prefills both
							// fields. The QQ path stores the openid here.
							user.setPassword(password);
							GlobalData.setUserInfo(user);
						} else {
							DialogTools.dismissProcessDialog();
							Toast.makeText(LoginActivity.this, "登录失败。" + loginBean.getDesc(), Toast.LENGTH_LONG).show();
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
						DialogTools.dismissProcessDialog();
						Toast.makeText(LoginActivity.this, "登录失败。", Toast.LENGTH_LONG).show();
						return;
					} 
					// 登陆成功，获取用户信息。
    				getSpaceInfo();
    				// 登陆成功后，清理输入框。
    				clearInput();
    				setResult(LOGIN_SUC);
				} else {
					// AsyncHttpClient sends codes of 300 and above to onFailure, so this branch
					// covers other 2xx codes.
					DialogTools.dismissProcessDialog();
					Toast.makeText(LoginActivity.this, "登录失败。" + "状态码：" + statusCode, Toast.LENGTH_LONG).show();
					GlobalData.getUserInfo().LogOut();
				}
    		}
    	});
    }

    void clearInput() {
    	LogFile.d(TAG, "clearInput" );
    	edtPassword.setText("");
    	edtUserName.setText("");
    }
    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogFile.d(TAG, "onActivityResult:" + requestCode + ", " + resultCode);
        // Handles only a registration that returned OK with data, and it assumes the extras bundle
        // is present.
        if (requestCode == REQUEST_MERCHANT_REGIST && resultCode == Activity.RESULT_OK && data != null) {
			String loginId = data.getExtras().getString("loginId");
			edtUserName.setText(loginId);
			LogFile.d(TAG, "注册成功后自动填充loginId");
        }
    }   
    
    /**
     * Copies the token and openid into the shared SDK only when all three values are non-empty. A
     * missing key throws JSONException, which is ignored, and the SDK state is left as it was.
     */
    public static void initOpenidAndToken(JSONObject jsonObject) {
        try {
        	String token = jsonObject.getString("access_token");
        	String expires = jsonObject.getString("expires_in");
        	String openId = jsonObject.getString("openid");
        	if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
        			&& !TextUtils.isEmpty(openId)) {
        		mTencent.setAccessToken(token, expires);
        		mTencent.setOpenId(openId);
        	}
        } catch(Exception e) {
        }        
    }
    
    //QQ
    IUiListener loginListener=new BaseUiListener(){		
		// Runs from BaseUiListener.onComplete before the profile request, so the SDK holds the
		// token by then.
		@Override
        protected void doComplete(JSONObject values) {
    		Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
            initOpenidAndToken(values);
        }
    };
    /**
     * Openid of the last QQ login. Later steps use it as the OpenId sent to the check endpoint and
     * as both name and password for login.
     */
    String userUnionid="";
    /**
     * Rejects null or empty replies, reads the token and openid, and then requests the QQ profile.
     * Subclasses hook in through doComplete.
     */
    private class BaseUiListener implements IUiListener {    
		@Override
		public void onComplete(Object response) {
			if (null == response) {
				Toast.makeText(LoginActivity.this, "登录失败,返回为空", Toast.LENGTH_LONG).show();
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				Toast.makeText(LoginActivity.this, "登录失败,返回为空", Toast.LENGTH_LONG).show();
				return;
			}
			// 返回内容含 access_token，不写入日志
			LogFile.v("QQ login response received");
			doComplete(jsonResponse);
			try {
				String token = jsonResponse.getString("access_token");
				// Read only so a missing expiry throws and skips the profile request.
				jsonResponse.getString("expires_in");
				String openId = jsonResponse.getString("openid");
				userUnionid=openId;
				AsyncHttpClient cHttpClient=new AsyncHttpClient();
				// The profile reply goes to GetUserInfoCallback. A missing key here stops the
				// chain with only a stack trace.
				cHttpClient.get("https://graph.qq.com/user/get_user_info?access_token="+token+"&oauth_consumer_key=YOUR_QQ_APP_ID&openid="+openId,GetUserInfoCallback);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		    
		}
		@Override
		public void onError(UiError e) {
			Toast.makeText(LoginActivity.this, "登录失败,onError", Toast.LENGTH_LONG).show();
		}
		@Override
		public void onCancel() {

		}

		protected void doComplete(JSONObject values) {

		}
    }   
    
    /**
     * Dismisses the dialog on both outcomes. On success it forwards the profile to the check
     * endpoint.
     */
    TextHttpResponseHandler GetUserInfoCallback=new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString,
				Throwable throwable) {
			Log.v(TAG, statusCode + ",失败返回:" + responseString);
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
            DialogTools.dismissProcessDialog();			
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
            DialogTools.dismissProcessDialog();
			LogFile.v(responseString);
			Log.v(TAG, statusCode + ",成功返回:" + responseString);

			try {
				JSONObject jsonObject = new JSONObject(responseString);
				if (null != jsonObject) {
					String userName = jsonObject.getString("nickname");
					String userSex = jsonObject.getString("gender");
					String userProvince = jsonObject.getString("province");
					String userCity = jsonObject.getString("city");
					String userHeadUrl = jsonObject.getString("figureurl_qq_2");
					// If the larger avatar URL is empty, figureurl_qq_1 is used instead.
					if(userHeadUrl == null || userHeadUrl.length() == 0)
						userHeadUrl = jsonObject.getString("figureurl_qq_1");
					AsyncHttpClient httpClient = new AsyncHttpClient();
					
		    	// Nickname, gender, avatar and the province joined with the city are URL-encoded.
		    	// The openid is inserted as is. The reply goes to RegisterCallback.
		    	httpClient.get(ConfigInfo.Link_Base+"UserRegAuthCode.aspx?action=checkThirdLoad&OpenId="+userUnionid+"&sex="+URLEncoder.encode(userSex)+"&UserName="+URLEncoder.encode(userName)+
		    			"&HeadPath="+URLEncoder.encode(userHeadUrl)+"&type=2&Address="+URLEncoder.encode(userProvince+userCity)+"&platform=1" , RegisterCallback);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		    	

		}
	};
		/**
		 * Status "0" is the only reply that continues to login. Any other status ends the QQ path
		 * with nothing shown, and failures are only logged.
		 */
		TextHttpResponseHandler RegisterCallback=new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				LogFile.v("注册失败onFailure:" + throwable + " statusCode:" + statusCode);			
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
					try {
						JSONObject jsonObject = new JSONObject(responseString);
						if (null != jsonObject) {
							//{"status":0,"info":"用户已经存在"}
							//{"status":0,"info":"忘记密码无效。"}
							String status = jsonObject.getString("status");
							jsonObject.getString("info");
							// getString turns the numeric 0 in a reply such as {"status":0} into
							// "0", so the string comparison matches it.
							if(status.equals("0")){//登陆
								 // No dialog is shown for this login. Its success handler stores
								 // the openid as the password and requests space info as usual.
								 login(userUnionid,userUnionid);//登录
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
		};
}
