/*
 * Lists order certificates in rows from the uc_certificatelist layout, each showing the
 * certificate key, a used or unused status and the use time. Rows are recycled through a
 * ViewHolder tag, and the status is derived only from whether a use date is present.
 */
package tv.drarazo.SXOnLine.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tv.drarazo.SXOnLine.Entity.CertificateInfo;
import tv.drarazo.SXOnLine.R;

public class OrderCertificateAdapter extends BaseAdapter {
	private ArrayList<CertificateInfo> certificateInfoList = null;
	Context mContext = null;

	/**
	 * 反复创建View变得很费时间，为了改善性能，使用ViewHolder实现 listviews和gridviews 每一个Item Layou都元素的引用，
	 * 防止每次调用findViewById费时间
	 */
	static class ViewHolder {
		TextView CertificateKey;
		TextView CertificateStatus;
		TextView UseDate;
	}

	/**
	 * Holder of the row being bound; getView reassigns it on every call.
	 */
	private ViewHolder holder;

	private LayoutInflater inflater;

	public OrderCertificateAdapter(
			ArrayList<CertificateInfo> certificateInfos, Context context) {
		inflater = LayoutInflater.from(context);
		certificateInfoList = certificateInfos;
		mContext = context;
	}

	@Override
	public int getCount() {
		return certificateInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// Only a null convertView gets a fresh inflate; recycled rows return their holder from the
		// tag.
		if (view == null) {
			view = inflater.inflate(R.layout.uc_certificatelist, parent, false);
			holder = new ViewHolder();
			assert view != null;
			holder.CertificateKey = (TextView) view
					.findViewById(R.id.uc_CertificateKey);
			holder.CertificateStatus = (TextView) view
					.findViewById(R.id.uc_CertificateStatus);
			holder.UseDate = (TextView) view.findViewById(R.id.uc_UseDate);
			view.setTag(holder);
		}

		else {
			holder = (ViewHolder) view.getTag();
		}
		holder.CertificateKey.setText("点点卷:"+certificateInfoList.get(position).getCertificateKey());
		// A non-empty use date marks the certificate used (已使用); a null or empty string marks it
		// unused (未使用).
		if (certificateInfoList.get(position).getUseDate() != null&& certificateInfoList.get(position).getUseDate().length() > 0) {
			holder.CertificateStatus.setText("已使用");
		} else {
			holder.CertificateStatus.setText("未使用");
		}
		// This label is written for every row, and Java string concatenation renders a null date
		// as the text null.
		holder.UseDate.setText("使用时间:"+certificateInfoList.get(position).getUseDate());
		return view;
	}

}
