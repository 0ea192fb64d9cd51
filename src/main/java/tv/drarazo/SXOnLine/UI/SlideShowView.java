/*
 * A banner carousel: on construction it requests the ad list over HTTP, parses the XML into AdInfo
 * records, then inflates the layout and builds one image page and one dot per ad. A single-thread
 * scheduled executor advances currentItem every 10 seconds and posts to a Handler, which moves the
 * ViewPager on the thread the Handler belongs to; the executor is shut down on detach and
 * recreated on reattach. Swipes update currentItem through the page-change listener, which also
 * highlights the dot, sets the title and wraps at the ends. Tapping an image opens a video, photo
 * or text detail screen chosen by the ad's type.
 */
package tv.drarazo.SXOnLine.UI;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;

import tv.drarazo.SXOnLine.Entity.AdInfo;
import tv.drarazo.SXOnLine.Lib.ConfigInfo;
import tv.drarazo.SXOnLine.Lib.DialogTools;
import tv.drarazo.SXOnLine.Lib.LoadImageOptions;
import tv.drarazo.SXOnLine.Lib.LogFile;
import tv.drarazo.SXOnLine.PhotoInfoActivity;
import tv.drarazo.SXOnLine.R;
import tv.drarazo.SXOnLine.TextInfoActivity;
import tv.drarazo.SXOnLine.Util.Xml.AdListHandler;
import tv.drarazo.SXOnLine.VideoInfoActivity;

public class SlideShowView extends FrameLayout 
{
	private static final boolean isAutoPlay = true;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	private ArrayList<AdInfo> adInfos = null;
	private TextView titleTextView = null;
	private List<View> dotViewsList;
	private ViewPager viewPager;

	/**
	 * Shared by the timer task, which advances it, and onPageSelected, which sets it to the page
	 * the user reached, so the timer resumes from the visible page.
	 */
	private int currentItem = 0; // 当前图片的索引号
	private ScheduledExecutorService scheduledExecutorService; // 定时任务

	private Context context;

	/**
	 * The timer thread only posts a message; the ViewPager is changed here because this Handler is
	 * bound to the looper of the thread that built the view.
	 */
	private Handler handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			viewPager.setCurrentItem(currentItem);
		}
	};

	public SlideShowView(Context context) 
	{
		this(context, null);
	}

	public SlideShowView(Context context, AttributeSet attrs) 
	{
		this(context, attrs, 0);
	}

	public SlideShowView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		this.context = context;
		// The timer starts before the ad list arrives; SlideShowTask skips its ticks until
		// viewPager exists and images are built.
		initData();
		startPlay();
	}

	// 开始轮播图切换
	private void startPlay() 
	{

		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

		// First tick after 1 second, then one every 10 seconds.
		scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1, 10, TimeUnit.SECONDS);
	}

	// The timer stops while the view is off the window and starts again when it comes back.
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// On the first attach the executor from the constructor is still running, so a second one
		// is not created.
		if (scheduledExecutorService.isShutdown())
			startPlay();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		scheduledExecutorService.shutdownNow();
	}

	private List<ImageView> imageViewsList;

	/**
	 * 初始化相关Data
	 */
	private void initData() 
	{
		imageViewsList = new ArrayList<ImageView>();
		dotViewsList = new ArrayList<View>();	
		
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		// The request is sent once per view instance, and textCallback builds the UI from its
		// response.
		asyncHttpClient.get(ConfigInfo.Link_PowerInterface + "PowerClient.aspx?action=GetAdList&category=mobileIndex", textCallback);

	}
	
	TextHttpResponseHandler textCallback = new TextHttpResponseHandler() 
	{
		@SuppressWarnings("deprecation")
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) 
	    {
			LogFile.v("onFailure:"+throwable+" statusCode:"+statusCode);
			// On failure no layout is inflated, so the carousel stays empty; any process dialog
			// left open is dismissed.
			Toast.makeText(SlideShowView.this.context, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
			DialogTools.dismissProcessDialog();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString)
		{
			// initUI returns early on a null or empty list, which also leaves the view empty.
			adInfos = AdListHandler.GetAdListForXml(responseString);
			initUI(context);
		}

	};
	
	/**
	 * 初始化Views等UI
	 */
	private void initUI(Context context) 
	{
		if (adInfos == null || adInfos.size() == 0)
			return;

		// The layout is inflated only now that data exist, so viewPager and titleTextView stay
		// null before this point.
		LayoutInflater.from(context).inflate(R.layout.uc_slideshowview, this, true);

		// 图片轮播标题
		titleTextView = (TextView) findViewById(R.id.tvSlideTitle);
		
		// 设置小圆点图片列表
		LinearLayout dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		dotLayout.removeAllViews();

		// 初始化图片和小圆点列表
		for (int i = 0; i < adInfos.size(); i++) 
		{	
			// Views
			ImageView imageView = new ImageView(context);
			
			// 设置Tag，作为网络请求的地址
			imageView.setTag(adInfos.get(i).getAdImage());
			
			// 如果是第一个图片，先显示本地默认图
			if(i == 0)
			{
				// The first page shows a bundled placeholder and the first title until
				// instantiateItem loads its real image.
				imageLoader.displayImage("drawable://" + R.drawable.ms_img_small_bg, imageView, LoadImageOptions.getLocalImageOptions());
				titleTextView.setText(adInfos.get(i).getAdTitle());
			}
			
			// 设置图片点击监听
			imageView.setOnClickListener(new OnClickButtonListener(i));
			// instantiateItem later switches the scale type to CENTER_CROP when the page is
			// created.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageViewsList.add(imageView);

			// DotViews 下面小圆点列表
			ImageView dotView = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 4;
			params.rightMargin = 4;
			// Dots and images share index i, so dotViewsList, imageViewsList and adInfos stay
			// aligned.
			dotLayout.addView(dotView, params);
			dotViewsList.add(dotView);
		}

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setFocusable(true);

		MyPagerAdapter myPagerAdapter = new MyPagerAdapter();	
		viewPager.setAdapter(myPagerAdapter);
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		myPagerAdapter.notifyDataSetChanged();
	}

	/**
	 *  手动点击监听
	 */
	class OnClickButtonListener implements OnClickListener 
	{
		/**
		 * Fixed index into adInfos, captured when the image is built.
		 */
		private int position;

		OnClickButtonListener(int pos) 
		{
			this.position = pos;
		}

		@Override
		public void onClick(View v) 
		{
			// An AdId of "0" means the banner has no target. Type "0" opens the video screen, "1"
			// the photo screen and any other value the text screen; Integer.parseInt throws
			// NumberFormatException if the id is not numeric.
			if(!"0".equals(adInfos.get(position).getAdId()))
			{
				LogFile.d("AdId", adInfos.get(position).getAdId());
				if(adInfos.get(position).getAdIdType().equals("0"))
				{	
						Intent intent = new Intent(SlideShowView.this.context, VideoInfoActivity.class);	
						intent.putExtra("Id", Integer.parseInt(adInfos.get(position).getAdId()));	
					    SlideShowView.this.context.startActivity(intent);
				}
				else if(adInfos.get(position).getAdIdType().equals("1"))
				{		
					Intent intent = new Intent(SlideShowView.this.context,PhotoInfoActivity.class);
					intent.putExtra("Id", Integer.parseInt(adInfos.get(position).getAdId()));
					SlideShowView.this.context.startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(SlideShowView.this.context,TextInfoActivity.class);
					intent.putExtra("Id", Integer.parseInt(adInfos.get(position).getAdId()));
					SlideShowView.this.context.startActivity(intent);
				}
			}
		}
	}

	/**
	 * 填充ViewPager的页面适配器
	 */
	private class MyPagerAdapter extends PagerAdapter 
	{
		@Override
		public void destroyItem(View container, int position, Object object) 
		{
			((ViewPager) container).removeView((View)object);
			((ViewPager) container).removeView(imageViewsList.get(position));
		}

		/**
		 * Loads the image from the URL stored in the view's tag each time the page is created, and
		 * returns the ImageView itself as the page key, which isViewFromObject compares by
		 * identity. Any exception while adding is swallowed, and the view is still returned.
		 */
		@Override
		public Object instantiateItem(View container, int position) 
		{
				try
				{
					  ImageView imageView = imageViewsList.get(position);
					  imageView.setScaleType(ImageView.ScaleType.CENTER_CROP); 	  
					   imageLoader.displayImage(imageView.getTag()+"", imageView, LoadImageOptions.getHttpImageOptions());
					   ((ViewPager) container).addView(imageViewsList.get(position));
					  
				}
				catch(Exception e)
				{
			    
				}
			
			return imageViewsList.get(position);
		}

		@Override
		public int getCount() 
		{
			// One page per ad with no virtual looping; wrapping is done by the listener and the
			// timer instead.
			return imageViewsList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) 
		{
			return view == object;
		}

		@Override
		public void finishUpdate(View container) 
		{
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) 
		{
		}

		@Override
		public Parcelable saveState() 
		{
			// Returning null means no pager state is saved or restored across configuration
			// changes.
			return null;
		}

		@Override
		public void startUpdate(View container) 
		{
		}

	}

	/**
	 *  ViewPager滑动事件监听
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener 
	{
		 /**
		  * Set false while the user drags and true once the pager settles. A drag that ends
		  * without a settle phase leaves it false, so at idle the pager jumps from the last page
		  * to 0 or from the first page to the last.
		  */
		 boolean isAutoPlay = false;

		@Override
		public void onPageSelected(int pos) 
		{
			SlideShowView.this.currentItem = pos;
			// Highlights only the dot at pos and shows that ad's title; all other dots are reset.
			for (int i = 0; i < dotViewsList.size(); i++) 
			{
				if (i == pos) 
				{
					dotViewsList.get(pos).setBackgroundResource(R.drawable.dot_current);			
					titleTextView.setText(adInfos.get(i).getAdTitle());
				} 
				else 
				{
					dotViewsList.get(i).setBackgroundResource(R.drawable.dot);
				}
			}
		}

		@Override
		public void onPageScrolled(int pos, float arg1, int arg2) 
		{
	
		}

		@Override
		public void onPageScrollStateChanged(int state) 
		{
			switch (state) 
			{
			case ViewPager.SCROLL_STATE_DRAGGING: // 手势滑动中
				isAutoPlay = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING: // 界面切换中
				isAutoPlay = true;
				break;
			case ViewPager.SCROLL_STATE_IDLE: // 滑动结束，即切换完毕或者加载完毕

				// 当前为最后一张，此时从右向左滑，则切换到第一张
				if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !isAutoPlay) 
				{
					viewPager.setCurrentItem(0);
				} 
				// 当前为第一张，此时从左向右滑，则切换到最后一张
				else if (viewPager.getCurrentItem() == 0 && !isAutoPlay) 
				{
					viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
				}
				break;
			}
		}
	}

	/**
	 * 执行轮播图切换任务
	 */
	private class SlideShowTask implements Runnable 
	{
		@Override
		public void run() 
		{
			// 广告数据尚未加载完成时跳过本次切换
			if (viewPager == null || imageViewsList.size() == 0)
				return;
			synchronized (viewPager) 
			{
				// Wraps by modulo: with 3 images, 2 becomes (2 + 1) % 3 = 0, returning to the
				// first banner.
				currentItem = (currentItem + 1) % imageViewsList.size();
				handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}

	}

}
