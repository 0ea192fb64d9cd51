/*
 * Binds a list of product clips to grid cells inflated from uc_productlist. Each cell's child
 * views are cached in a ViewHolder stored as the view's tag, so recycled cells skip the lookups.
 * For each position, getView reads the clip from the shared list and sets the title or text body,
 * a video marker, the main picture, the poster's avatar, name, time, counters and an optional
 * price. The list passed to the constructor is held by reference, so the caller must call
 * notifyDataSetChanged after changing it.
 */
package tv.drarazo.SXOnLine.Adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import tv.drarazo.SXOnLine.Entity.ProductInfo;
import tv.drarazo.SXOnLine.Lib.LoadImageOptions;
import tv.drarazo.SXOnLine.R;

public class ProductGridAdapter extends BaseAdapter {

	/**
	 * Created once from the constructor's Context and reused for every new cell.
	 */
	private LayoutInflater inflater;
	/**
	 * Held as given, not copied; getCount and getView read it directly, so its size decides how
	 * many cells exist.
	 */
	private ArrayList<ProductInfo> productInfoList = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * One instance per inflated cell, attached with setTag so that a recycled convertView yields
	 * its views through getTag instead of eleven findViewById calls.
	 */
	static class ViewHolder {
		ImageView productimage;
		TextView producttitle;
		TextView producttime;
		ImageView userimage;
		TextView username;
		TextView favoritecount;
		TextView remarkcount;
		TextView totalclicks;
		ImageView video;
		TextView productText;
		TextView productPrice;
	}

	public ProductGridAdapter(ArrayList<ProductInfo> vector, Context c) {
		inflater = LayoutInflater.from(c);
		productInfoList = vector;
	}

	@Override
	public int getCount() {
		return productInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new cell is inflated only when convertView is null; otherwise the holder stored on it is
	 * reused, so every field below must be set on each call or values from the previously shown
	 * clip remain.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.uc_productlist, parent, false);
			holder = new ViewHolder();
			assert convertView != null;
			holder.productimage = (ImageView) convertView
					.findViewById(R.id.uc_productlist_productimage);
			holder.producttitle = (TextView) convertView
					.findViewById(R.id.uc_productlist_producttitle);
			holder.userimage = (ImageView) convertView
					.findViewById(R.id.uc_productlist_userimage);
			holder.username = (TextView) convertView
					.findViewById(R.id.uc_productlist_username);
			holder.producttime = (TextView) convertView
					.findViewById(R.id.uc_productlist_producttime);
			holder.favoritecount = (TextView) convertView
					.findViewById(R.id.uc_productlist_favoritecount);
			holder.remarkcount = (TextView) convertView
					.findViewById(R.id.uc_productlist_remarkcount);
			holder.totalclicks = (TextView) convertView
					.findViewById(R.id.uc_productlist_totalclicks);
			holder.productText = (TextView) convertView
					.findViewById(R.id.uc_productlist_productText);
			holder.video = (ImageView) convertView
					.findViewById(R.id.uc_productlist_video);
			holder.productPrice = (TextView) convertView
					.findViewById(R.id.uc_productlist_productprice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String title = productInfoList.get(position).getClipTitle();

		String imageurl = productInfoList.get(position).getClipVideoPicUrl();
		String picUrl = productInfoList.get(position).getClipPicUrl();
		holder.producttitle.setText(title);

		// Clip type 0 shows the video marker. Type 2 is a text clip, whose body takes the title's
		// place. A recycled cell gets the marker, title and body of its new clip.
		if (productInfoList.get(position).getClipType() == 0) {
			holder.video.setVisibility(View.VISIBLE);
		} else {
			holder.video.setVisibility(View.GONE);
		}
		if (productInfoList.get(position).getClipType() == 2) {
			holder.productText.setVisibility(View.VISIBLE);
			holder.producttitle.setVisibility(View.GONE);
			String clipText = productInfoList.get(position).getClipText();
			// Bodies longer than 100 characters are cut before HTML parsing: a 150-character body
			// keeps its first 100 characters and gets "..." appended, 103 characters in all.
			if (clipText.length() > 100) {
				clipText = clipText.substring(0, 100) + "...";
			}
			holder.productText.setText(Html.fromHtml(clipText, null, null));
			imageLoader.displayImage("drawable://" + R.drawable.ms_img_small_bg,
					holder.productimage,
					LoadImageOptions.getLocalImageOptions());
		} else {
			holder.productText.setVisibility(View.GONE);
			holder.producttitle.setVisibility(View.VISIBLE);
		}
		// A video picture URL wins over the plain picture URL. Whichever one is used also hides
		// the text body, so a type 2 clip that has a URL shows its image and neither title nor
		// body.
		if (imageurl != null && imageurl.length() > 0) {
			holder.productText.setVisibility(View.GONE);
			imageLoader.displayImage(imageurl + "", holder.productimage,
					LoadImageOptions.getHttpImageOptions());
		} else if (picUrl != null && picUrl.length() > 0) {
			holder.productText.setVisibility(View.GONE);
			imageLoader.displayImage(picUrl + "", holder.productimage,
					LoadImageOptions.getHttpImageOptions());
		}
		// A null or empty avatar URL falls back to the launcher icon, so a recycled cell does not
		// keep the previous poster's avatar.
		if (productInfoList.get(position).getUserHeadUrl() != null
				&& productInfoList.get(position).getUserHeadUrl().length() > 0) {
			imageLoader.displayImage(
					productInfoList.get(position).getUserHeadUrl() + "",
					holder.userimage, LoadImageOptions.getHttpImageOptions(30));
		} else {
			imageLoader.displayImage("drawable://" + R.drawable.ic_launcher,
					holder.userimage, LoadImageOptions.getHttpImageOptions(30));
		}
		holder.username.setText(productInfoList.get(position).getUserName());
		holder.producttime.setText(productInfoList.get(position)
				.getClipUpdateTime());
		// The counts are objects rendered with toString, so each must be non-null.
		holder.remarkcount.setText(productInfoList.get(position)
				.getClipRemarkCount().toString());
		holder.favoritecount.setText(productInfoList.get(position)
				.getClipFavoriteCount().toString());
		holder.totalclicks.setText(productInfoList.get(position)
				.getClipTotalClicks().toString());
		// The price shows only when it is non-null and not exactly the string "0.00". For example,
		// "12.50" shows as "￥12.50", while "0" or "0.0" would still show because only "0.00" is
		// matched.
		if (productInfoList.get(position).getClipPrice() != null
				&& !productInfoList.get(position).getClipPrice()
						.equals("0.00")) {
			holder.productPrice.setText("￥"
					+ productInfoList.get(position).getClipPrice());
			holder.productPrice.setVisibility(View.VISIBLE);
		} else {
			holder.productPrice.setVisibility(View.GONE);
		}
		return convertView;
	}
}
