package com.pelnolin.framework.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that asks for the next page when its last row comes into view while refreshMore is
 * true. refreshMore is cleared before loadMore runs; the caller sets it again after each page.
 */
public class MoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnMoreRefresh {
		void loadMore();
	}

	private OnMoreRefresh onMoreRefresh;
	private boolean refreshMore;

	public MoreListView(Context context) {
		super(context);
		setOnScrollListener(this);
	}

	public MoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setOnMoreRefresh(OnMoreRefresh onMoreRefresh) {
		this.onMoreRefresh = onMoreRefresh;
	}

	public void setRefreshMore(boolean refreshMore) {
		this.refreshMore = refreshMore;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The last row shows when first + visible reaches total, e.g. 10 + 10 >= 20. An empty list
		// never asks.
		if (refreshMore && onMoreRefresh != null && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// Cleared first so scroll events that follow during the load cannot ask for the same
			// page twice.
			refreshMore = false;
			onMoreRefresh.loadMore();
		}
	}
}
