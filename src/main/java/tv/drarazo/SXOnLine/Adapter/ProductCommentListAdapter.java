/*
 * Shows product comments as rows from the uc_productcommentlist layout: the commenter's avatar,
 * name, comment text and time. Rows are recycled through a ViewHolder stored as the view tag, and
 * avatars load through the shared Universal Image Loader singleton, falling back to a bundled
 * drawable when the head URL is null.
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

import tv.drarazo.SXOnLine.Entity.ProductCommentInfo;
import tv.drarazo.SXOnLine.Lib.LoadImageOptions;
import tv.drarazo.SXOnLine.R;

public class ProductCommentListAdapter extends BaseAdapter {
	private ArrayList<ProductCommentInfo> productCommentList=null;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * 反复创建View变得很费时间，为了改善性能，使用ViewHolder实现 listviews和gridviews 每一个Item Layou都元素的引用，
	 * 防止每次调用findViewById费时间
	 */
	static class ViewHolder {
		ImageView userImage;
		TextView userName;
		TextView commentDesc;
		TextView commentTime;
	}

	private LayoutInflater inflater;

	public ProductCommentListAdapter(ArrayList<ProductCommentInfo> productCommentInfos,
			Context context) {
		inflater = LayoutInflater.from(context);
		productCommentList=productCommentInfos;
	}

	@Override
	public int getCount() {
		return productCommentList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when comments are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;

		// Only a null convertView gets a fresh inflate and holder; recycled rows take theirs from
		// the tag.
		if (view == null) {
			view = inflater.inflate(R.layout.uc_productcommentlist, parent, false);
			holder = new ViewHolder();
			assert view != null;
			holder.userImage = (ImageView) view.findViewById(R.id.uc_productcomment_userimage);
			holder.userName = (TextView) view.findViewById(R.id.uc_productcomment_username);
			holder.commentDesc = (TextView) view.findViewById(R.id.uc_productcomment_desc);
			holder.commentTime = (TextView) view.findViewById(R.id.uc_productcomment_time);
			view.setTag(holder);
		}else {
			holder = (ViewHolder) view.getTag();
		}
		// All four fields are set on every call because a recycled row still shows the previous
		// comment.
		holder.userName.setText(productCommentList.get(position).getUserName());
		String userHeadUrl=productCommentList.get(position).getUserHeadUrl();
		// Only a null head URL selects the bundled user_head drawable; the length check passes for
		// any string, including an empty one.
		if (userHeadUrl != null
				&& userHeadUrl.length() >= 0) {
			imageLoader.displayImage(userHeadUrl + "", holder.userImage,LoadImageOptions.getHttpImageOptions(30));
		}
		else {
			imageLoader.displayImage("drawable://" + R.drawable.user_head, holder.userImage,LoadImageOptions.getLocalImageOptions(30));
		}
		holder.commentDesc.setText(productCommentList.get(position).getCommentDesc());
		// The comment time is shown as the raw string from the entity, with no parsing or
		// reformatting.
		holder.commentTime.setText(productCommentList.get(position).getCommentTime());
		return view;
	}

}
