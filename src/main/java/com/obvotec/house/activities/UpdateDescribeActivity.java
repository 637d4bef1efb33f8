/*
 * Lets the user edit a short description that arrives in the "data" extra, with a live character
 * counter below the field. The save action in the title bar accepts text with at least five
 * non-space characters and returns it to the caller in the "data" extra with RESULT_OK.
 */
package com.obvotec.house.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvotec.house.R;
import com.obvotec.house.views.TopLayoutView;

public class UpdateDescribeActivity extends BaseActivity implements View.OnClickListener {

    private TopLayoutView topLayoutView;
    private EditText desEdit;
    private TextView sizeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_describe);
        initViews();
        initLogic();
    }

    private void initLogic() {
        topLayoutView.setParameter(this, "租友简介");
        topLayoutView.addRightText("保存", "rightBtn");
        topLayoutView.setOnClickListener(this);
    }

    private void initViews() {
        topLayoutView = (TopLayoutView) findViewById(R.id.topLayout);
        desEdit = (EditText) findViewById(R.id.desEdit);
        sizeText = (TextView)findViewById(R.id.sizeText);
        // The watcher is attached before the prefilled text is set, so the counter already shows
        // the prefilled length.
        desEdit.addTextChangedListener(new TextSizeWatcher(sizeText, 100));
        desEdit.setText(getIntent().getStringExtra("data"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // The title bar's "rightBtn" text reaches onClick under Menu.NONE and acts as save.
            case Menu.NONE:
                String describeStr = desEdit.getText().toString();
                if (TextUtils.isEmpty(describeStr) || describeStr.trim().length() < 5) {
                    Toast.makeText(this, "至少5个字简介", Toast.LENGTH_LONG).show();
                    return;
                }

                Intent data = new Intent();
                data.putExtra("data", describeStr);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    /**
     * Rewrites the counter after every edit as the current length over maxSize. maxSize is only
     * shown in the label.
     */
    class TextSizeWatcher implements TextWatcher{
        private TextView textView;
        private int maxSize;

        public TextSizeWatcher(TextView textView, int maxSize){
            this.textView = textView;
            this.maxSize = maxSize;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            textView.setText(s.length() + "/" + maxSize + "字");
        }
    }
}
