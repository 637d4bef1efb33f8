/*
 * Dialog with a title and a list of strings. A row tap calls the listener with this dialog and the
 * row's index in the array given to setItems. The dialog does not dismiss itself, so the listener
 * must do that if needed.
 */
package com.pelnolin.framework.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnolin.framework.R;

public class AlertListDialog extends Dialog implements AdapterView.OnItemClickListener {
    public static final String TAG = "AlertListDialog";

    private final Context mContext;
    private TextView mTitle;
    private ListView mListView;

    private DialogInterface.OnClickListener clickListener;

    public AlertListDialog(Context context) {
        super(context, R.style.customeDialog);
        mContext = context;
        setContentView(R.layout.dialog_custome_list);
        mTitle = (TextView) findViewById(R.id.title);
        mListView = (ListView) findViewById(R.id.dialogListView);
    }

    /**
     * Each call installs a new adapter over args and replaces the listener.
     */
    public void setItems(String[] args, DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
        mListView.setAdapter(new ArrayAdapter<String>(mContext, R.layout.item_dialog_list, args));
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        // Sets only the text; title visibility is left to the layout.
        mTitle.setText(mContext.getResources().getString(titleId));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (clickListener != null) {
            clickListener.onClick(this, position);
        }
    }
}
