/*
 * Shows a grid of nine category tiles and opens FoundActivity for whichever tile is tapped. Each
 * tile's image is loaded from a bundled drawable through the shared image loader. Every tap builds
 * the same kind of Intent, and the only difference is the string put under the "Id" extra.
 * FoundActivity parses that string as an integer and sends it to the server as the second-level
 * category. All the wiring happens once in onCreate, and the listeners keep no state beyond the
 * activity context.
 */
package tv.drarazo.SXOnLine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import tv.drarazo.SXOnLine.Lib.DialogTools;

public class ClassifyActivity extends Activity {

	ImageView btnwp;
	ImageView btnms;
	ImageView btnly;
	ImageView btnfc;
	ImageView btnqc;
	ImageView btngw;
	ImageView btnjy;
	ImageView btnzp;
	ImageView btnjt;
	/**
	 * Holds the activity itself, so the anonymous click listeners can build Intents and start
	 * activities without naming ClassifyActivity.this.
	 */
	Context mContext = null;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mContext = this;
		// Must run before setContentView, because Android rejects window features that are
		// requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uc_foundpage);
		// A progress dialog covers the screen while the tiles are set up, and it is closed at the
		// end of this method.
		DialogTools.showProcessDialog(mContext);
		
		// 生活物品
		ImageView btnwp = (ImageView) findViewById(R.id.uc_found_wp);
		imageLoader.displayImage("drawable://" + R.drawable.fx_wp,btnwp);
		btnwp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, FoundActivity.class);
				// The id travels as a string, and FoundActivity runs Integer.parseInt on it, so
				// each value here must be plain decimal digits; for example "32" becomes
				// SndlvlId=32 in the request URL.
				intent.putExtra("Id", "32");
				mContext.startActivity(intent);
			}
		});
		//名胜古迹
		ImageView btnms = (ImageView) findViewById(R.id.uc_found_ms);
		imageLoader.displayImage("drawable://" + R.drawable.fx_ms,btnms);
		btnms.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, FoundActivity.class);
				intent.putExtra("Id", "4");
				mContext.startActivity(intent);
			}
		});
		//风味饮食
		ImageView btnly = (ImageView) findViewById(R.id.uc_found_ly);
		imageLoader.displayImage("drawable://" + R.drawable.fx_ly,btnly);
		btnly.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, FoundActivity.class);
				intent.putExtra("Id", "5");
				mContext.startActivity(intent);
			}
		});
		//风俗文化
		ImageView btnfc = (ImageView) findViewById(R.id.uc_found_fc);
		imageLoader.displayImage("drawable://" + R.drawable.fx_fc,btnfc);
		btnfc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, FoundActivity.class);
				intent.putExtra("Id", "6");
				mContext.startActivity(intent);
			}
		});
		//美景风情
		ImageView btnqc = (ImageView) findViewById(R.id.uc_found_qc);	
		imageLoader.displayImage("drawable://" + R.drawable.fx_qc,btnqc);
		btnqc.setOnClickListener(new OnClickListener() {
			@Override 
			public void onClick(View v) {
				Intent intent = new Intent(mContext, FoundActivity.class);
				intent.putExtra("Id", "7");
				mContext.startActivity(intent);
			}
		});
		//购物
		ImageView btngw = (ImageView) findViewById(R.id.uc_found_gw);
		imageLoader.displayImage("drawable://" + R.drawable.fx_gw,btngw);
		btngw.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, FoundActivity.class);
				intent.putExtra("Id", "13");
				mContext.startActivity(intent);
			}
		});
		//教育科研
		 ImageView btnjy = (ImageView) findViewById(R.id.uc_found_jy);
		 imageLoader.displayImage("drawable://" + R.drawable.fx_jy,btnjy);
		 btnjy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, FoundActivity.class);
					intent.putExtra("Id", "9");
					mContext.startActivity(intent);
				}
			});
		 //旅游就业
		ImageView btnzp = (ImageView) findViewById(R.id.uc_found_zp);
		imageLoader.displayImage("drawable://" + R.drawable.fx_zp,btnzp);
		btnzp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, FoundActivity.class);
				intent.putExtra("Id", "34");
				mContext.startActivity(intent);
			}
		});
		//交通出行
		ImageView btnjt = (ImageView) findViewById(R.id.uc_found_jt);
		imageLoader.displayImage("drawable://" + R.drawable.fx_jt,btnjt);
		btnjt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				Intent intent = new Intent(mContext, FoundActivity.class);
				intent.putExtra("Id", "10");
				mContext.startActivity(intent);
			}
		});
		// Takes no argument, so DialogTools must keep track of the dialog it showed at the start
		// of this method.
		DialogTools.dismissProcessDialog();
	}

}
