/*
 * Supplies one cell view per GridViewRadioInfo in the list it was given. Each cell shows the
 * item's title and takes the checked or unchecked background.
 */
package tv.drarazo.SXOnLine.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tv.drarazo.SXOnLine.Entity.GridViewRadioInfo;
import tv.drarazo.SXOnLine.R;

/**
 * 单选网格的格子：显示标题，选中的格子换用选中的底色。
 */
public class GridViewRadioAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * The list is kept by reference, not copied. Flipping an item's checked flag and then calling
	 * notifyDataSetChanged redraws the grid with the new state.
	 */
	private ArrayList<GridViewRadioInfo> mList = null;

	public GridViewRadioAdapter(ArrayList<GridViewRadioInfo> list, Context c) {
		inflater = LayoutInflater.from(c);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes whenever the list order changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.uc_wp_gridviewradio_item, parent, false);
		}
		GridViewRadioInfo info = mList.get(position);
		TextView text = (TextView) convertView.findViewById(R.id.item_radiotext);
		text.setText(info.getTitle());
		// Both branches set a background, so a recycled cell never keeps the look of the item it
		// showed before.
		text.setBackgroundResource(info.isChecked() ? R.drawable.wp_shape_gridviewradio_on : R.drawable.wp_shape_gridviewradio);
		return convertView;
	}
}
