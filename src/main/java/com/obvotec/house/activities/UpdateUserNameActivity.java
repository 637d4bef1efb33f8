/*
 * Edits the user's name and hands it back to the calling activity through the result intent's
 * "data" extra; the confirm path makes no network request. The field starts filled with the
 * caller's "data" extra.
 */
package com.obvotec.house.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.tools.Prompt;
import com.obvotec.house.R;
import com.obvotec.house.views.TopLayoutView;

public class UpdateUserNameActivity extends BaseActivity implements View.OnClickListener {

    private TopLayoutView topLayoutView;
    private EditText userNameEdit;

    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_user_name);
        initViews();
        initLogic();
    }

    private void initLogic() {
        topLayoutView.setParameter(this, "修改姓名");
    }

    private void initViews() {
        topLayoutView = (TopLayoutView) findViewById(R.id.topLayout);
        userNameEdit = (EditText) findViewById(R.id.userNameEdit);
        userNameEdit.setText(getIntent().getStringExtra("data"));
        // Places the cursor after the prefilled text so typing appends to it.
        userNameEdit.setSelection(userNameEdit.length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.confirm:
                userName = userNameEdit.getText().toString();
                // The name must be 2 to 10 characters, each a CJK ideograph in U+4E00 to U+9FA5, a
                // Latin letter, '.' or '·'; "Li" passes, while "A" or "Li3" fails.
                if (!userName.matches("^[\\u4E00-\\u9FA5A-Za-z.·]{2,10}$")) {
                    Toast.makeText(this, "请输入您的真实姓名", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent dataInt = new Intent();
                dataInt.putExtra("data", userName);
                // The caller receives RESULT_OK and reads the new name from the "data" extra.
                setResult(RESULT_OK, dataInt);
                this.finish();
                break;
        }
    }

    @Override
    public void success(Request req, Object data) {
        Prompt.dismissLoadingDialog();
        if ("https://api.house.example/customer/modify.html".equals(req.getUrl())) {
            Intent dataInt = new Intent();
            dataInt.putExtra("data", userName);
            setResult(RESULT_OK, dataInt);
            Toast.makeText(this, "修改名称成功", Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
