/*
 * Watches scrolling and reports reaching the bottom to the one listener set with
 * setOnScrollBottom; the check runs only after the base class has handled each scroll change.
 */
package com.pelnolin.framework.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that tells a listener when it has been scrolled to the bottom of its content.
 */
public class ListScrollView extends ScrollView {

	public interface OnScrollBottom {
		void onScrollBottom();
	}

	private OnScrollBottom onScrollBottom;

	public ListScrollView(Context context) {
		super(context);
	}

	public ListScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollBottom(OnScrollBottom onScrollBottom) {
		this.onScrollBottom = onScrollBottom;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Bottom means the top offset plus the visible height reaches the first child's measured
		// height. For example, t 600 + height 400 >= 1000. It fires again on every further change
		// there.
		if (onScrollBottom != null && getChildCount() > 0
				&& t + getHeight() >= getChildAt(0).getMeasuredHeight()) {
			onScrollBottom.onScrollBottom();
		}
	}
}
