package com.pelnolin.framework.views;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.pelnolin.framework.R;

/**
 * Spinner with a message, shown by Prompt while a request runs.
 */
public class LoadingDialog extends Dialog {

	private TextView loadingText;

	public LoadingDialog(Activity activity, String msg) {
		super(activity, R.style.customeDialog);
		setContentView(R.layout.dialog_loading);
		// Looked up only after setContentView has inflated the layout. setText relies on this
		// field.
		loadingText = (TextView) findViewById(R.id.loadingText);
		loadingText.setText(msg);
	}

	public void setText(String msg) {
		loadingText.setText(msg);
	}
}
