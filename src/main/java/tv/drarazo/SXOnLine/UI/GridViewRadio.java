/*
 * A grid of choices in which at most one item is checked. initCtrl turns a map of id to title into
 * unchecked items, then installs an adapter over them and a click listener that moves or toggles
 * the check. The checked item's id and title are mirrored into selectedValue and selectedText,
 * which are null while nothing is checked. onMeasure lets the grid grow to the full height of all
 * its rows.
 */
package tv.drarazo.SXOnLine.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import tv.drarazo.SXOnLine.Adapter.GridViewRadioAdapter;
import tv.drarazo.SXOnLine.Entity.GridViewRadioInfo;
import tv.drarazo.SXOnLine.Lib.LogFile;

public class GridViewRadio extends GridView {
	private static final String TAG = "SXOnLine.UI.GridViewRadio";
	Context mContext;
	private String selectedValue = null;
	private String selectedText = null;
	private HashMap hashMap = null;
	private ArrayList<GridViewRadioInfo> mList = new ArrayList<GridViewRadioInfo>();
	private GridViewRadioAdapter mAdapter = null;
	
	/**
	 * Position of the last tapped item, or -1 before any tap; it still points at that item after
	 * the item is unchecked again.
	 */
	private int mLastItem = -1;
	public GridViewRadio(Context context) {
		this(context, null);
	}
	
	public GridViewRadio(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.mContext = context;
	}
	
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		super.setOnItemClickListener(listener);
	}
	
	public String getSelectedValue() {
		return selectedValue;
	}
	public void setSelectedValue(String selectedValue) {
		this.selectedValue = selectedValue;
	}
	public String getSelectedText() {
		return selectedText;
	}
	public void setSelectedText(String selectedText) {
		this.selectedText = selectedText;
	}
	public HashMap getHashMap() {
		return hashMap;
	}
	public void setHashMap(HashMap hashMap) {
		this.hashMap = hashMap;
	}

	public void initCtrl(HashMap param) {
		if (param == null) {
			return;
		}
		
		int count = param.size();
		
		Set set = param.keySet();
		Iterator iter = set.iterator();
        int i = 0;
        // Items follow the map's iteration order, which for a plain HashMap is unspecified, so
        // grid positions need not match any order the caller had in mind.
        while(iter.hasNext()) {
            String id =  iter.next().toString();
            String title = param.get(id).toString();
            
            GridViewRadioInfo gridViewRadioInfo = new GridViewRadioInfo();
            gridViewRadioInfo.setId(id);
            gridViewRadioInfo.setTitle(title);
            gridViewRadioInfo.setChecked(false);
            mList.add(gridViewRadioInfo);
            i ++;
        }
        
        mAdapter = new GridViewRadioAdapter(mList, mContext);
		setAdapter(mAdapter);
		
		setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Example: a tap on 2 checks item 2; a second tap on 2 unchecks it and clears both
				// selections; a third tap re-checks it; a tap on 0 then unchecks 2 and checks 0.
				if (mLastItem != position) {
					if (mLastItem >= 0) {
						GridViewRadioInfo lastInfo = mList.get(mLastItem);
						lastInfo.setChecked(false);
					}
					mLastItem = position;
					GridViewRadioInfo gridViewRadioInfo = mList.get(mLastItem);
					gridViewRadioInfo.setChecked(true);
					setSelectedValue(gridViewRadioInfo.getId());
					setSelectedText(gridViewRadioInfo.getTitle());
					
					mAdapter.notifyDataSetChanged();
				} else {
					GridViewRadioInfo gridViewRadioInfo = mList.get(mLastItem);
					if (gridViewRadioInfo.isChecked() == true) {
						gridViewRadioInfo.setChecked(false);
						setSelectedValue(null);
						setSelectedText(null);
					} else {
						gridViewRadioInfo.setChecked(true);
						setSelectedValue(gridViewRadioInfo.getId());
						setSelectedText(gridViewRadioInfo.getTitle());
					}
					
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		
		LogFile.d(TAG, "this.getNumColumns():" + this.getNumColumns());
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
  		// MeasureSpec keeps the mode in the top two bits, so the size is shifted down to 536870911
  		// to fit. AT_MOST with that bound makes the grid measure every row instead of scrolling
  		// inside a parent scroll view.
  		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2,MeasureSpec.AT_MOST);
   		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
