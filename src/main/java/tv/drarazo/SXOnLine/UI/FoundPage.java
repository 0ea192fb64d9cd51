/*
 * Builds a panel of nine image buttons from a layout. Each button shows a bundled drawable through
 * the image loader and, when tapped, opens FoundActivity with its own fixed Id. All the work
 * happens in the constructor, which keeps a progress dialog up while the layout is inflated and
 * the listeners are attached. The listeners read mContext only at tap time, so the context must
 * stay set for as long as the buttons can be tapped; clearData sets it to null.
 */
package tv.drarazo.SXOnLine.UI;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import tv.drarazo.SXOnLine.FoundActivity;
import tv.drarazo.SXOnLine.Lib.DialogTools;
import tv.drarazo.SXOnLine.R;

public class FoundPage extends LinearLayout
{
	/**
	 * Held so the click listeners, which are created here but run later, can build intents and
	 * start activities.
	 */
	Context mContext = null;
	
	/**
	 * This is a process-wide singleton that has to be configured before this view is built,
	 * because displayImage refuses to run before init.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	ImageView btnwp;
	ImageView btnms;
	ImageView btnly;
	ImageView btnfc;
	ImageView btnqc;
	ImageView btngw;
	ImageView btnjy;
	ImageView btnzp;
	ImageView btnjt;
	
	public FoundPage(Context context)
	{
		this(context,null);
	}
	
	public FoundPage(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		
		mContext = context;
		
		// The dialog is shown and dismissed within the same constructor call, so it covers
		// inflation and listener setup only; the images load asynchronously and may appear after
		// it closes.
		DialogTools.showProcessDialog(context);
		// Inflating with attachToRoot true makes this LinearLayout the parent, so the findViewById
		// calls below find the buttons among its own children.
		LayoutInflater.from(context).inflate(R.layout.uc_foundpage,this,true);
		
		ImageView btnwp = (ImageView) findViewById(R.id.uc_found_wp);
		imageLoader.displayImage("drawable://" + R.drawable.fx_wp, btnwp);
		btnwp.setOnClickListener(
            new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View view) { 
    				Intent intent = new Intent(mContext,FoundActivity.class);
    				// The Id is put as a String, so the receiving side must read it with
    				// getStringExtra; getIntExtra would return its default.
    				intent.putExtra("Id", "32");
    				mContext.startActivity(intent);
    		}
    	});
		
		ImageView btnms = (ImageView) findViewById(R.id.uc_found_ms);
		imageLoader.displayImage("drawable://" + R.drawable.fx_ms, btnms);
		btnms.setOnClickListener(
            new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View view) { 
    				Intent intent = new Intent(mContext,FoundActivity.class);
    				intent.putExtra("Id", "4");
    				mContext.startActivity(intent);
    		}
    	});
		
		ImageView btnly = (ImageView) findViewById(R.id.uc_found_ly);
		imageLoader.displayImage("drawable://" + R.drawable.fx_ly, btnly);
		btnly.setOnClickListener(
            new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View view) { 
    				Intent intent = new Intent(mContext,FoundActivity.class);
    				intent.putExtra("Id", "5");
    				mContext.startActivity(intent);
    		}
    	});
		
		ImageView btnfc = (ImageView) findViewById(R.id.uc_found_fc);
		imageLoader.displayImage("drawable://" + R.drawable.fx_fc, btnfc);
		btnfc.setOnClickListener(
            new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View view) { 
    				Intent intent = new Intent(mContext,FoundActivity.class);
    				intent.putExtra("Id", "6");
    				mContext.startActivity(intent);
    		}
    	});
		
		ImageView btnqc = (ImageView) findViewById(R.id.uc_found_qc);
		imageLoader.displayImage("drawable://" + R.drawable.fx_qc, btnqc);
		btnqc.setOnClickListener(
    	    new View.OnClickListener() {
    		
    			@Override
    			public void onClick(View view) { 
    				Intent intent = new Intent(mContext,FoundActivity.class);
    				intent.putExtra("Id", "7");
    				mContext.startActivity(intent);
    		}
    	});
		
		ImageView btngw = (ImageView) findViewById(R.id.uc_found_gw);
		imageLoader.displayImage("drawable://" + R.drawable.fx_gw, btngw);
		btngw.setOnClickListener(
    		new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View view) { 
    			Intent intent = new Intent(mContext,FoundActivity.class);
    			intent.putExtra("Id", "13");
    			mContext.startActivity(intent);
    		}
    	});
		
		ImageView btnjy = (ImageView) findViewById(R.id.uc_found_jy);
		imageLoader.displayImage("drawable://" + R.drawable.fx_jy, btnjy);
		btnjy.setOnClickListener(
    		new View.OnClickListener() {
    		
    			@Override
    			public void onClick(View view) { 
    				Intent intent = new Intent(mContext,FoundActivity.class);
    				intent.putExtra("Id", "9");
    				mContext.startActivity(intent);
    			}
    	});
		
		ImageView btnzp = (ImageView) findViewById(R.id.uc_found_zp);
		imageLoader.displayImage("drawable://" + R.drawable.fx_zp, btnzp);
		btnzp.setOnClickListener(
    		new View.OnClickListener() {
    		
    			@Override
    			public void onClick(View view) { 
    				Intent intent = new Intent(mContext,FoundActivity.class);
    				intent.putExtra("Id", "34");
    				mContext.startActivity(intent);
    		}
    	});
		
		ImageView btnjt = (ImageView) findViewById(R.id.uc_found_jt);
		imageLoader.displayImage("drawable://" + R.drawable.fx_jt, btnjt);
		btnjt.setOnClickListener(
        	new View.OnClickListener() {
        
        		@Override
        		public void onClick(View view) { 
        			Intent intent = new Intent(mContext,FoundActivity.class);
        			intent.putExtra("Id", "10");
        			mContext.startActivity(intent);
        		}
		});
		// This is reached only after all nine buttons are wired; an exception while inflating or
		// finding a view would skip it and leave the dialog showing.
		DialogTools.dismissProcessDialog();
	}
	
	/**
	 * Sets the context and button fields to null; call it only once the panel is no longer shown,
	 * since the tap listeners still rely on mContext.
	 */
	public void clearData()
	{
		btnwp = null;
		btnms = null;
		btnly = null;
		btnfc = null;
		btnqc = null;
		btngw = null;
		btnjy = null;
		btnzp = null;
		btnjt = null;
		mContext = null;
	}
}
