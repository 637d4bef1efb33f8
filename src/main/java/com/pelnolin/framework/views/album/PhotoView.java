package com.pelnolin.framework.views.album;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image page of the photo browser: a plain ImageView that fits the picture (no zoom gestures).
 */
public class PhotoView extends ImageView {

	public PhotoView(Context context) {
		super(context);
	}

	/**
	 * This constructor lets the layout inflater create the view from XML.
	 */
	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
