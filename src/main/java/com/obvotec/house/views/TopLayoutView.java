package com.obvotec.house.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvotec.house.R;

/**
 * Title bar: a back view (id back) on the left, the title in the middle and views added on the
 * right. Right views have id 0 (Menu.NONE) and carry the tag they were added with.
 */
public class TopLayoutView extends RelativeLayout {

	private View back;
	private TextView topText;
	private LinearLayout rightLyt;
	private OnClickListener rightListener;

	public TopLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_top_layout, this, true);
		back = findViewById(R.id.back);
		topText = (TextView) findViewById(R.id.topText);
		rightLyt = (LinearLayout) findViewById(R.id.rightLyt);
	}

	/**
	 * Sets the title; the back view goes to act's onClick when act is a listener, else finishes act.
	 */
	public void setParameter(final Activity act, String title) {
		topText.setText(title);
		// The activity then gets back clicks with id back in its own onClick, so it must handle
		// that id, as ImageGridActivity does.
		if (act instanceof OnClickListener) {
			back.setOnClickListener((OnClickListener) act);
		} else {
			back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					act.finish();
				}
			});
		}
	}

	public TextView getTopText() {
		return topText;
	}

	public View getLeftBtn() {
		return back;
	}

	public void addRightText(String text, String tag) {
		TextView textView = new TextView(getContext());
		textView.setText(text);
		textView.setTextSize(16);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setTextColor(getResources().getColor(R.color.app_color));
		addRight(textView, tag);
	}

	public void addRightImg(int resId, String tag) {
		ImageView imageView = new ImageView(getContext());
		imageView.setImageResource(resId);
		addRight(imageView, tag);
	}

	private void addRight(View view, String tag) {
		// Every right view has the same id, so a shared listener can tell them apart only by tag.
		view.setId(Menu.NONE);
		view.setTag(tag);
		// 10dp in pixels on each side.
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		view.setPadding(padding, 0, padding, 0);
		// Null until setOnClickListener is called; that call also covers views added before it.
		view.setOnClickListener(rightListener);
		rightLyt.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Null when no right view has the tag; with a repeated tag the first one found is returned.
	 */
	public View getRightByTag(String tag) {
		return rightLyt.findViewWithTag(tag);
	}

	/**
	 * Sets the listener of the right views, those added before and after this call.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		// The bar itself gets no listener here; the listener only goes to the right views.
		rightListener = l;
		for (int i = 0; i < rightLyt.getChildCount(); i++) {
			rightLyt.getChildAt(i).setOnClickListener(l);
		}
	}
}
