/*
 * Binds a list of LiveInfo records to grid cells built from the uc_livelist layout. getView
 * inflates a cell only when the grid offers no recycled view, keeps its child views in a
 * ViewHolder stored as the view's tag, then fills the title, user name and three counters and asks
 * the shared Universal Image Loader to load the cover and avatar images. The constructor keeps the
 * caller's list object itself, so the caller changes that list and then notifies the adapter.
 */
package tv.drarazo.SXOnLine.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import tv.drarazo.SXOnLine.Entity.LiveInfo;
import tv.drarazo.SXOnLine.Lib.LoadImageOptions;
import tv.drarazo.SXOnLine.R;

public class LiveGridAdapter extends BaseAdapter {
	private ArrayList<LiveInfo> liveInfoList=null;
	/**
	 * ImageLoader.getInstance returns the library's process-wide singleton, which has to be
	 * configured before any displayImage call here runs.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * 反复创建View变得很费时间，为了改善性能，使用ViewHolder实现 listviews和gridviews 每一个Item Layou都元素的引用，
	 * 防止每次调用findViewById费时间
	 */
	static class ViewHolder {
		ImageView liveimage;
		TextView livetitle;
		ImageView userimage;
		TextView username;
		TextView favoritecount;
		TextView remarkcount;
		TextView totalclicks;
	}

	private LayoutInflater inflater;

	public LiveGridAdapter(ArrayList<LiveInfo> liveInfoLists, Context context) {
		inflater = LayoutInflater.from(context);
		liveInfoList=liveInfoLists;
	}

	@Override
	public int getCount() {
		return liveInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;

		// Only a null convertView gets a fresh inflate and holder; a recycled cell reuses the
		// holder set as its tag below.
		if (view == null) {
			view = inflater.inflate(R.layout.uc_livelist, parent, false);
			holder = new ViewHolder();
			assert view != null;
			holder.liveimage = (ImageView) view.findViewById(R.id.uc_live_image);
			holder.livetitle = (TextView) view.findViewById(R.id.uc_live_livetitle);
			holder.userimage = (ImageView) view
					.findViewById(R.id.uc_live_userimage);
			holder.username = (TextView) view.findViewById(R.id.uc_live_username);
			holder.favoritecount = (TextView) view
					.findViewById(R.id.uc_live_favoritecount);
			holder.remarkcount = (TextView) view.findViewById(R.id.uc_live_remarkcount);
			holder.totalclicks = (TextView) view
					.findViewById(R.id.uc_live_totalclicks);
			view.setTag(holder);
		}

		else {
			holder = (ViewHolder) view.getTag();
		}
		// Every field is rewritten on each call because a recycled cell still shows the previous
		// item's data.
		holder.livetitle.setText(liveInfoList.get(position).getLiveTitle());
		String livePicUrl=liveInfoList.get(position).getLivePicUrl();
		String userHeadUrl=liveInfoList.get(position).getUserHeadUrl();
		// Cover order is live picture URL, then user head URL, then the bundled small background;
		// the length test holds for any string, so only a null URL moves on to the next choice.
		if (livePicUrl != null
				&& livePicUrl.length() >= 0) {
			imageLoader.displayImage(livePicUrl + "", holder.liveimage,LoadImageOptions.getHttpImageOptions());
		}else if (userHeadUrl != null
				&& userHeadUrl.length() >= 0) {
			imageLoader.displayImage(userHeadUrl + "", holder.liveimage,LoadImageOptions.getHttpImageOptions());
		}
		else {
			imageLoader.displayImage("drawable://" + R.drawable.ms_img_small_bg,holder.liveimage, LoadImageOptions.getLocalImageOptions());
			
		}
		// The avatar falls back to the bundled user_head drawable only when the head URL is null,
		// and both branches pass the size argument 30.
		if (userHeadUrl != null
				&& userHeadUrl.length() >= 0) {
			imageLoader.displayImage(userHeadUrl + "", holder.userimage,LoadImageOptions.getHttpImageOptions(30));
		}
		else {
			imageLoader.displayImage("drawable://" + R.drawable.user_head, holder.userimage,LoadImageOptions.getLocalImageOptions(30));
		}
		holder.username.setText(liveInfoList.get(position).getUserName());
		// The three counters are objects turned into text with toString, so each must be non-null
		// for the row to bind.
		holder.remarkcount.setText(liveInfoList.get(position).getLiveRemarkCount().toString());
		holder.favoritecount.setText(liveInfoList.get(position).getLiveFavoriteCount().toString());
		holder.totalclicks.setText(liveInfoList.get(position).getLiveTotalClicks().toString());
		return view;
	}

}
