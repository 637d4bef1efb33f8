package com.pelnolin.framework.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * GridView that asks for the next page when its last cell comes into view while refreshMore is
 * true and at least one page (pageSize cells) is shown. refreshMore is cleared before loadMore runs.
 */
public class MoreGridView extends GridView implements AbsListView.OnScrollListener {

	public interface OnMoreRefresh {
		void loadMore();
	}

	private OnMoreRefresh onMoreRefresh;
	private boolean refreshMore;
	private int pageSize;

	public MoreGridView(Context context) {
		super(context);
		setOnScrollListener(this);
	}

	public MoreGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setOnMoreRefresh(OnMoreRefresh onMoreRefresh) {
		this.onMoreRefresh = onMoreRefresh;
	}

	public void setRefreshMore(boolean refreshMore) {
		this.refreshMore = refreshMore;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The last cell shows when first + visible reaches total, e.g. 12 + 8 >= 20. A grid with
		// fewer than pageSize cells counts as the last page and never asks for more.
		if (refreshMore && onMoreRefresh != null && totalItemCount > 0 && totalItemCount >= pageSize
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// Cleared before loadMore so scroll events during the load cannot ask again.
			refreshMore = false;
			onMoreRefresh.loadMore();
		}
	}
}
