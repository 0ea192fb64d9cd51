/*
 * Same measuring as FullListView, sharing its fullHeight spec, so the grid's height covers every
 * row.
 */
package tv.drarazo.SXOnLine.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** 放在滚动视图中的表格：显示全部行，由外面的滚动视图滚动 */
public class FullGridView extends GridView {

	public FullGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, FullListView.fullHeight());
	}
}
