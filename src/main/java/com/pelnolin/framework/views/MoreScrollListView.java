package com.pelnolin.framework.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView placed inside a ListScrollView: it measures the full height of all its rows and asks for
 * the next page when the scroll view reaches its bottom while refreshMore is true. refreshMore is
 * cleared before loadMore runs; the caller sets it again after each page.
 */
public class MoreScrollListView extends ListView implements ListScrollView.OnScrollBottom {

	private MoreListView.OnMoreRefresh onMoreRefresh;
	private boolean refreshMore;

	public MoreScrollListView(Context context) {
		super(context);
	}

	public MoreScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Makes this list the scroll view's only bottom listener, replacing any earlier one.
	 */
	public void setScrollView(ListScrollView scrollView) {
		scrollView.setOnScrollBottom(this);
	}

	public void setOnMoreRefresh(MoreListView.OnMoreRefresh onMoreRefresh) {
		this.onMoreRefresh = onMoreRefresh;
	}

	public void setRefreshMore(boolean refreshMore) {
		this.refreshMore = refreshMore;
	}

	@Override
	public void onScrollBottom() {
		if (refreshMore && onMoreRefresh != null) {
			refreshMore = false;
			onMoreRefresh.loadMore();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A huge AT_MOST height makes the list measure every row, so the scroll view around it
		// scrolls all of them. The >> 2 keeps the size clear of the two bits that hold the mode.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
