/*
 * Measures with fullHeight, so the list's height covers all rows instead of scrolling itself.
 */
package tv.drarazo.SXOnLine.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/** 放在滚动视图中的列表：显示全部行，由外面的滚动视图滚动 */
public class FullListView extends ListView {

	public FullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, fullHeight());
	}

	/** 不限高度的测量要求 */
	static int fullHeight() {
		// A measure spec keeps its mode in the top two bits, so the largest size is shifted right
		// by two to fit.
		return View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
	}
}
