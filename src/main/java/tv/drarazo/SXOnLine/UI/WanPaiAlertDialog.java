/*
 * Builds a non-cancelable popup that lists three capture choices (photo, video and text), each
 * with an icon, plus a close button. The constructor inflates the popup layout once and fills the
 * list data. setDialog binds the list, attaches the caller's item and close listeners, builds and
 * shows the AlertDialog, and stores it in dialog.
 */
package tv.drarazo.SXOnLine.UI;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.R;
import tv.drarazo.SXOnLine.Util.FunCom;

public class WanPaiAlertDialog {
	protected static final String TAG = "WanPaiAlertDialog";
	Context mContext = null;	
	View mView = null;

	ArrayList<HashMap<String, Object>> mList = null;
	ListView mListView = null;
	
	/**
	 * Holds the dialog made by the latest setDialog call; null before the first one.
	 */
	public AlertDialog dialog = null;

	public WanPaiAlertDialog(Context context) {
		this(context,null);
	}
	
	public WanPaiAlertDialog(Context context,AttributeSet attrs) {
		mContext = context;
		mView = LayoutInflater.from(mContext).inflate(R.layout.uc_wanpai_alertdialog, null); 
		
		mList = new ArrayList<HashMap<String, Object>>();
		initPlayMenuData();
	}
	
	void initPlayMenuData() {
		// Each row is a map whose keys match the from-array in setDialog. The order added is the
		// position reported to the item click listener: 0 for photo, 1 for video, 2 for text.
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("ico", R.drawable.wp_paizhaopian);
		item.put("text", "拍照");
		mList.add(item);
		
		item = new HashMap<String, Object>();
		item.put("ico", R.drawable.wp_paishipin);
		item.put("text", "拍视频");
		mList.add(item);
		
		item = new HashMap<String, Object>();
		item.put("ico", R.drawable.wp_xiewenzi);
		item.put("text", "写文字");
		mList.add(item);
	}
	
	public void setDialog(AdapterView.OnItemClickListener clickPlayTypeListener,final View.OnClickListener cancelListener){
		// For each row, SimpleAdapter binds the ico value, a drawable resource id, into iv_ico and
		// the text into tv_title.
		SimpleAdapter listAdapter = new SimpleAdapter(
				mContext, mList,
				R.layout.uc_list_item_iv_tv, new String[] { "ico", "text" },
				new int[] { R.id.iv_ico, R.id.tv_title }
				);

		mListView = (ListView) mView.findViewById(R.id.lv_list);
		mListView.setBackgroundColor(Color.WHITE);
		mListView.setAdapter(listAdapter);
		mListView.setOnItemClickListener(clickPlayTypeListener);
		
		LinearLayout llbase = (LinearLayout)mView.findViewById(R.id.llbase);
		ImageView ibtnClose = (ImageView)mView.findViewById(R.id.ibtnClose);
		ibtnClose.setVisibility(View.VISIBLE);
		ibtnClose.setOnClickListener(cancelListener);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// The view is inflated once, so it is taken out of the previous dialog before it goes in
		// the new one.
		if (llbase.getParent() != null)
			((ViewGroup) llbase.getParent()).removeView(llbase);
		builder.setView(llbase);
		
		 //禁用系统返回按钮，只响应我们的装饰按钮
        builder.setCancelable(false);
        
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes back and search; any other key returns false and is
				// handled normally.
				if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK ) 
					return true;
				return false;
			}
		});
		
		dialog = builder.create();
		
		//设置弹出窗显示的y坐标
		Window window = dialog.getWindow(); 
		window.setWindowAnimations(R.style.WP_DIY_DialogEffect);
		WindowManager.LayoutParams lp = window.getAttributes();
		
		int wHeight = FunCom.getScreenSize()[1];//获取屏幕高度  
		// The offset is screen height minus 500dp. For example, a 1920 pixel screen with
		// dip2px(500) giving 1500 sets lp.y to 420, and a screen shorter than 500dp gives a
		// negative y.
		lp.y = wHeight - FunCom.dip2px(500);
		LogFile.d(TAG,"lp.y:"+lp.y);
		
		// Requested before show(), since a window feature must be requested before the dialog's
		// content is installed on first show.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
	}
}
