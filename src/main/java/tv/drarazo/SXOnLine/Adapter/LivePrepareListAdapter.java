/*
 * Shows upcoming live entries as rows with a short time column and a month, day and title line,
 * built from the uc_liveprepare layout. getView reuses recycled rows through a ViewHolder tag,
 * parses each entry's start time string and fills both text views from the parsed calendar fields.
 */
package tv.drarazo.SXOnLine.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import tv.drarazo.SXOnLine.Entity.LivePrepareInfo;
import tv.drarazo.SXOnLine.R;

public class LivePrepareListAdapter extends BaseAdapter {
	private ArrayList<LivePrepareInfo> livePrepareInfoList=null;
	Context mContext=null;
	/**
	 * 反复创建View变得很费时间，为了改善性能，使用ViewHolder实现 listviews和gridviews 每一个Item Layou都元素的引用，
	 * 防止每次调用findViewById费时间
	 */
	static class ViewHolder {
		TextView uc_liveprepare_time;
		TextView uc_liveprepare_title;
	}
	/**
	 * Holder of the row being bound; getView reassigns it on every call, so it carries nothing
	 * from one row to the next.
	 */
	private ViewHolder holder;

	private LayoutInflater inflater;

	public LivePrepareListAdapter(ArrayList<LivePrepareInfo> livePrepareInfos, Context context) {
		inflater = LayoutInflater.from(context);
		livePrepareInfoList=livePrepareInfos;
		mContext=context;
	}

	@Override
	public int getCount() {
		return livePrepareInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			view = inflater.inflate(R.layout.uc_liveprepare, parent, false);
			holder = new ViewHolder();
			assert view != null;
			holder.uc_liveprepare_time = (TextView) view.findViewById(R.id.uc_liveprepare_time);
			holder.uc_liveprepare_title = (TextView) view
					.findViewById(R.id.uc_liveprepare_title);
			
			view.setTag(holder);
		}

		else {
			holder = (ViewHolder) view.getTag();
		}
		// The start time must match yyyy/MM/dd HH:mm:ss. If parsing fails, the title line shows the
		// start time as it came in place of the date, and the time column stays empty.
		SimpleDateFormat sDateFormat   =   new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); 
		Date date = null;
		try {
			date = sDateFormat.parse(livePrepareInfoList.get(position).getStartTime());
		} catch (ParseException e) {
			e.printStackTrace();
			holder.uc_liveprepare_time.setText("");
			holder.uc_liveprepare_title.setText(livePrepareInfoList.get(position).getStartTime()+" "+livePrepareInfoList.get(position).getLiveTitle());
			return view;
		}
		
		// Calendar.getInstance and the SimpleDateFormat above both use the device's default time
		// zone, so the fields read back match the parsed wall-clock time.
		Calendar cal = Calendar.getInstance(); 
		cal.setTime(date);
		// Hour and minute are not zero-padded: a start at 09:05 shows as 9:5.
		holder.uc_liveprepare_time.setText(cal.get(Calendar.HOUR_OF_DAY)+":"+cal.get(Calendar.MINUTE));
		
		// MONTH is zero-based, hence the +1: March is index 2 and shows as 3月, followed by the day
		// of month and the title.
		holder.uc_liveprepare_title.setText((cal.get(Calendar.MONTH)+1)+"月"+cal.get(Calendar.DAY_OF_MONTH)+" "+livePrepareInfoList.get(position).getLiveTitle());
		return view;
	}

}
