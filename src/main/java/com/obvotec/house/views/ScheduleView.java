/*
 * Horizontal bar of three equal-width numbered labels, where setStatus gives the first step labels
 * the app colour with white text and resets the rest to transparent with dark gray text.
 */
package com.obvotec.house.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvotec.house.R;

/**
 * Order step bar 提交订单 / 审核 / 支付; setStatus(step) highlights steps 1..step.
 */
public class ScheduleView extends LinearLayout {

	private static final String[] STEPS = { "提交订单", "审核", "支付" };

	public ScheduleView(Context context) {
		this(context, null);
	}

	public ScheduleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < STEPS.length; i++) {
			TextView textView = new TextView(context);
			textView.setText((i + 1) + "." + STEPS[i]);
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(0, padding, 0, padding);
			// Zero width with weight 1 gives each label an equal share of the row.
			addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		setStatus(0);
	}

	public void setStatus(int step) {
		for (int i = 0; i < getChildCount(); i++) {
			TextView textView = (TextView) getChildAt(i);
			// The index is zero-based, so setStatus(2) highlights labels 0 and 1, 0 or less
			// highlights none, and 3 or more highlights all.
			if (i < step) {
				textView.setBackgroundResource(R.color.app_color);
				textView.setTextColor(Color.WHITE);
			} else {
				textView.setBackgroundColor(Color.TRANSPARENT);
				textView.setTextColor(getResources().getColor(R.color.dark_gray));
			}
		}
	}
}
