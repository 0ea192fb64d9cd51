/*
 * A custom row for the user profile screens that shows a title and a value, and can swap the value
 * text for a head image. The constructor inflates the row layout into itself, finds the child
 * views, then reads the title, value, showImage, headico and inputType attributes from XML and
 * applies them. setHeadUrl hides the value text and loads the image from the given URL, and it can
 * be called again later to change the image.
 */
package tv.drarazo.SXOnLine.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.R;
import tv.drarazo.SXOnLine.Util.FunCom;

/**
 * 用户资料设置,主页的用户资料显示组件
 * 支持自定义图片
 */
public class UserInfoItemView extends LinearLayout {
	private static final String TAG = "UserInfoItemView";
	Context mContext;
	LinearLayout ll_sub = null;
	TextView tv_title = null;
	TextView tv_value = null;
	ImageView iv_headico = null;
	
	// 定义属性变量
	private String title = null;
	private String value = null;
	private String headico = null;
	private Boolean showImage = false;
	private String inputType = null;
	
	LayoutInflater mInflater;
	View mView;
	
	public UserInfoItemView(Context context) {
		this(context, null);
	}
	
	public UserInfoItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mInflater = LayoutInflater.from(context);
		// With attachToRoot true the layout is added under this view and the returned view is this
		// view itself, so the findViewById calls on mView search this row's children.
		mView = mInflater.inflate(R.layout.uc_userinfoset_item, this, true);
		
		// initCtrl must run before the attributes are applied, because setText and setHeadUrl
		// below use the views it finds. Any exception is printed, and the row is left as far as
		// setup got.
		try {
			initCtrl();
			
			//自定义属性值获取
			//可以通过查看R.styleable.UserInfoItemView中的字段，来查看这些属性还有哪些子属性
	        TypedArray ta = context.obtainStyledAttributes(attrs,
	        		R.styleable.UserInfoItemView);
	        title = ta.getString(R.styleable.UserInfoItemView_title);
	        value = ta.getString(R.styleable.UserInfoItemView_value);
	        showImage = ta.getBoolean(R.styleable.UserInfoItemView_showImage,false);
	        // headico is read only when showImage is true, so without showImage the row keeps
	        // showing the value text even if headico is set.
	        if(showImage)
	        	headico = ta.getString(R.styleable.UserInfoItemView_headico);
	        inputType = ta.getString(R.styleable.UserInfoItemView_inputType);
	        
	        LogFile.d(TAG, "title:"+title);
	        
	        ta.recycle();//注意，系统需要对应的回收
	        
	        //根据属性配置设置内容
	        tv_title.setText(title);
	        tv_value.setText(value);
	        
	        if(showImage) {
	        	LogFile.d(TAG, "显示headico");
	        	setHeadUrl(headico);
	        }
	        
	        // Only the exact string textPassword turns on password masking of the value; any other
	        // inputType value is ignored.
	        if(inputType != null && inputType.equals("textPassword")) {
	        	LogFile.d(TAG, "隐藏密码");
	        	tv_value.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT); 
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	void initCtrl() {
		// -------------------------------------------------
        // 实例控件
        // -------------------------------------------------
		ll_sub = (LinearLayout)mView.findViewById(R.id.ll_sub);
		tv_title = (TextView)mView.findViewById(R.id.tv_title);
        tv_value = (TextView)mView.findViewById(R.id.tv_value);
        iv_headico = (ImageView)mView.findViewById(R.id.iv_headico);
   
	}
	
	public void setHeadUrl(String headUrl) {
		tv_value.setVisibility(View.GONE);
		iv_headico.setVisibility(View.VISIBLE);
		FunCom.setHeadIco(headUrl, iv_headico);
	}
}
