/*
 * Dialog showing a message, an optional title and up to two buttons, built from the
 * dialog_custome_msg layout with the customeDialog style. setTitle reveals the title and the line
 * under it. Each button setter reveals its button and stores its listener, and the line between
 * the buttons appears once both are set. A button click dismisses the dialog, then calls that
 * button's stored listener; with a null listener it just closes.
 */
package com.pelnolin.framework.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelnolin.framework.R;

public class AlertMsgDialog extends Dialog implements View.OnClickListener {

    private final Context mContext;
    private TextView mTitle;
    private TextView dialogMsg;
    private View titleLine;
    private TextView negativeBtn;
    private TextView positiveBtn;

    private View.OnClickListener negListener;
    private View.OnClickListener posListener;

    public AlertMsgDialog(Context context) {
        super(context, R.style.customeDialog);
        mContext = context;
        setContentView(R.layout.dialog_custome_msg);
        initViews();
    }

    private void initViews() {
        mTitle = (TextView) findViewById(R.id.title);
        dialogMsg = (TextView) findViewById(R.id.dialogMsg);
        titleLine = findViewById(R.id.titleLine);
    }

    public void setMessage(String msg) {
        dialogMsg.setText(msg);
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
     * Both setters assign their button before calling this, so whichever runs second reveals the
     * gap line.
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
        // Delegates so that an id-based title also shows the title line.
        setTitle(mContext.getResources().getString(titleId));
    }

    @Override
    public void onClick(View v) {
        // Runs first, so the listener is called after the dialog has been dismissed.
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
