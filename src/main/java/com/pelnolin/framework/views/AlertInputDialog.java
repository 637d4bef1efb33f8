/*
 * Dialog with a text field, an optional title and up to two buttons. setTitle makes the title and
 * its line visible. Each button setter finds its button, shows it and stores its listener, and the
 * line between the buttons becomes visible once both setters have run. A click dismisses the
 * dialog first, then runs the matching listener if one was given.
 */
package com.pelnolin.framework.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnolin.framework.R;

public class AlertInputDialog extends Dialog implements View.OnClickListener {

	private final Context mContext;
	private TextView mTitle;
	private EditText dialogEdit;
	private View titleLine;
	private TextView negativeBtn;
	private TextView positiveBtn;

	private View.OnClickListener negListener;
	private View.OnClickListener posListener;

	public AlertInputDialog(Context context) {
		super(context, R.style.customeDialog);
		mContext = context;
		setContentView(R.layout.dialog_custome_input);
		initViews();
	}

	private void initViews() {
		mTitle = (TextView) findViewById(R.id.title);
		dialogEdit = (EditText) findViewById(R.id.dialogEdit);
		titleLine = findViewById(R.id.titleLine);
	}

	public void setEditText(String text) {
		dialogEdit.setText(text);
	}

	public String getEditText() {
		return dialogEdit.getText().toString();
	}

	public void setPositiveButton(String btnText, View.OnClickListener posListener) {
		positiveBtn = (TextView) findViewById(R.id.positiveBtn);
		checkGapLine();
		positiveBtn.setText(btnText);
		positiveBtn.setOnClickListener(this);
		positiveBtn.setVisibility(View.VISIBLE);
		this.posListener = posListener;
	}

	public void setNegativeButton(String btnText, View.OnClickListener negListener) {
		negativeBtn = (TextView) findViewById(R.id.negativeBtn);
		checkGapLine();
		negativeBtn.setOnClickListener(this);
		negativeBtn.setText(btnText);
		negativeBtn.setVisibility(View.VISIBLE);
		this.negListener = negListener;
	}

	/**
	 * Each setter assigns its own button field before calling this. So the line appears when the
	 * second setter runs, in either order.
	 */
	private void checkGapLine() {
		if (positiveBtn != null && negativeBtn != null) {
			findViewById(R.id.btnLine).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		titleLine.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(title);
	}

	@Override
	public void setTitle(int titleId) {
		// Resolves the string and goes through setTitle(CharSequence), so the title line shows
		// too.
		setTitle(mContext.getResources().getString(titleId));
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.negativeBtn) {
			if (negListener != null) {
				negListener.onClick(v);
			}
		} else if (v.getId() == R.id.positiveBtn) {
			if (posListener != null) {
				posListener.onClick(v);
			}
		}
	}
}
