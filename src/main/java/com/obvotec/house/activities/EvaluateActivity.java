/*
 * Collects a written evaluation of a landlord, with a category, an anonymity toggle and an
 * address-visibility toggle, and then posts it. Publishing checks the text, submit sends the form
 * fields, and success returns a CommentBean built from the same fields to the caller. Values
 * chosen on the publish click are kept in fields, so success reuses them without reading the views
 * again.
 */
package com.obvotec.house.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.http.Request.ReqStyle;
import com.pelnolin.framework.tools.Prompt;
import com.obvotec.house.R;
import com.obvotec.house.beans.CommentBean;
import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.logic.SharePre;
import com.obvotec.house.views.TopLayoutView;

import java.util.HashMap;

import org.json.JSONException;

public class EvaluateActivity extends BaseActivity implements OnClickListener
{
    private TopLayoutView topLayout;
    private EditText editText;
    private ToggleButton anonymityTol;
    private ToggleButton showSourceTol;
    private String content;
    private TextView curSizeText;
    /**
     * The author name that is sent and returned: the stored userName, or the stored phoneNumber
     * when userName is empty.
     */
    private String name;
    private String address;

    private TextView[] textViews;
    /**
     * Category 1 to 3, set by tapping text1 to text3; its value minus one is the index of the
     * highlighted label.
     */
    private int evaluate_type = 1;
    /**
     * Sent as 0 or 1 and recomputed from the toggle on each publish attempt.
     */
    private int anonymity = 1;
    /**
     * Sent as 0 or 1 and recomputed from the toggle on each publish attempt.
     */
    private int visAddress = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);
        // Views must be bound before initLogic adds the text listener.
        initViews();
        initLogic();
    }

    private void initLogic()
    {
        topLayout.setParameter(this, "评价房东");
        topLayout.addRightText("发布", "rightBtn");
        topLayout.setOnClickListener(this);

        SharePre sharePre = new SharePre(this);
        name = sharePre.getStrValue("userName");
        if (TextUtils.isEmpty(name))
        {
            name = sharePre.getStrValue("phoneNumber");
        }
        address = this.getIntent().getStringExtra("address");

        // 评论监听
        editText.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Shows only the raw length, for example "12".
                curSizeText.setText(String.valueOf(s.length()));
            }
        });
    }

    private void initViews()
    {
        topLayout = (TopLayoutView) findViewById(R.id.topLayout);
        anonymityTol = (ToggleButton) findViewById(R.id.anonymityTol);
        showSourceTol = (ToggleButton) findViewById(R.id.showSourceTol);
        curSizeText = (TextView) findViewById(R.id.curSizeText);
        TextView text1 = (TextView) findViewById(R.id.text1);
        TextView text2 = (TextView) findViewById(R.id.text2);
        TextView text3 = (TextView) findViewById(R.id.text3);
        textViews = new TextView[] { text1, text2, text3 };
        editText = (EditText) findViewById(R.id.editText);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.back:
            finish();
            return;
        case Menu.NONE:
            // 发布
            content = editText.getText().toString();
            // The two toggles are encoded in opposite ways: showSource checked sends visAddress 0,
            // while anonymity checked sends anonymity 1.
            visAddress = showSourceTol.isChecked() ? 0 : 1;
            anonymity = (!anonymityTol.isChecked()) ? 0 : 1;
            // The text is not trimmed, so ten spaces pass, while 9 characters are rejected.
            if (TextUtils.isEmpty(content) || content.length() < 10)
            {
                Toast.makeText(this, "至少要评论10个字哦～", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            submit();
            return;

        case R.id.text1:
            evaluate_type = 1;
            this.refreshEvaluateViews();
            return;
        case R.id.text2:
            evaluate_type = 2;
            this.refreshEvaluateViews();
            return;
        case R.id.text3:
            evaluate_type = 3;
            this.refreshEvaluateViews();
            return;
        default:
            return;
        }
    }

    // 刷新评论标签
    private void refreshEvaluateViews()
    {
        for (int i = 0; i < textViews.length; i++)
        {
            // Only the label at evaluate_type - 1 is highlighted: type 2 marks textViews[1]. This
            // runs only on taps, so the first look comes from the layout.
            if (i == evaluate_type - 1)
            {
                textViews[i].setTextColor(Color.WHITE);
                textViews[i].setBackgroundResource(R.mipmap.filter_bg_sel);
            } else
            {
                textViews[i]
                        .setTextColor(getResources().getColor(R.color.dark_black));
                textViews[i].setBackgroundResource(R.mipmap.filter_bg_nor);
            }
        }
    }

    @Override
    public void success(Request req, Object data) throws JSONException
    {
        // 评价成功
        Prompt.dismissLoadingDialog();
        Toast.makeText(this, "评价成功", Toast.LENGTH_SHORT).show();
        // 刷新评论
        CommentBean commentBean = new CommentBean();
        commentBean.setAddress(address);
        commentBean.setCreate_time(System.currentTimeMillis() / 1000);
        commentBean.setContent(content);
        commentBean.setIs_anonymous(anonymity);
        commentBean.setCustomer_name(name);
        commentBean.setIs_anonymous_address(visAddress);
        // 返回数据
        Intent intent = new Intent();
        intent.putExtra("data", commentBean);
        // The caller also gets the category, which is not set on the bean.
        intent.putExtra("evaluate_type", evaluate_type);
        setResult(Activity.RESULT_OK, intent);
        this.finish();
    }

    private void submit()
    {
        // ld_id from the launching intent is sent as owner_id.
        String ld_id = this.getIntent().getStringExtra("ld_id");
        Prompt.showLoadingDialog(R.string.loading, this);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("owner_id", ld_id);
        map.put("evaluate_type", evaluate_type);
        map.put("anonymity", anonymity);
        map.put("visAddress", visAddress);
        map.put("address", address);
        map.put("name", name);
        map.put("content", content);
        LouRequest louRequest = new LouRequest(this);
        louRequest.setReqStyle(ReqStyle.REQ_POST);
        louRequest.setResult(this);
        louRequest.setParams(map);
        louRequest.setUrl("https://api.housing.example/owner/submitcomment.html");
        louRequest.execute();
    }
}
