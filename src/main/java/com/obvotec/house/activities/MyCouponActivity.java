/*
 * Shows the user's coupon code and lets them read the activity rules or share an invite.
 * getMyCoupon posts one request with no parameters; success fills the code text and stores the
 * share title, content and URL. The invite button passes those three values to the share screen,
 * and the rule button opens a fixed web page in the HTML5 screen.
 */
package com.obvotec.house.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.tools.Prompt;
import com.obvotec.house.R;
import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.views.TopLayoutView;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponActivity extends BaseActivity implements View.OnClickListener {

    private TopLayoutView topLayout;
    private TextView couponCodeText;
    private String shareContent;
    private String shareTitle;
    private String shareUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon);
        initViews();
        initLogic();
    }

    private void initLogic() {
        topLayout.setParameter(this, "我的优惠");
        getMyCoupon();
    }

    private void getMyCoupon() {
        // The loading dialog opened here is closed at the start of success.
        Prompt.showLoadingDialog(R.string.loading, this);
        LouRequest louRequest = new LouRequest(this);
        louRequest.setUrl("https://api.house.example/charge/couponcode.html");
        louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
        louRequest.setResult(this);
        louRequest.execute();
    }

    @Override
    public void success(Request req, Object data) throws JSONException {
        // The dialog is dismissed before the URL check, so any successful response closes it.
        Prompt.dismissLoadingDialog();
        if ("https://api.house.example/charge/couponcode.html".equals(req.getUrl())) {
            JSONObject jsonObj = new JSONObject(data.toString());
            // optString returns an empty string for a missing key, so absent fields give empty
            // text and share values rather than null.
            couponCodeText.setText(jsonObj.optString("coupon_code"));
            shareTitle = jsonObj.optString("share_title");
            shareContent = jsonObj.optString("share_content");
            shareUrl = jsonObj.optString("share_url");
        }
    }

    private void initViews() {
        topLayout = (TopLayoutView) findViewById(R.id.topLayout);
        couponCodeText = (TextView) findViewById(R.id.couponCodeText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.actRule:
            Intent intent = new Intent(this, Html5Activity.class);
            intent.putExtra("url", "https://m.house.example/app/?device=iphone&temp=activity");
            startActivity(intent);
            break;
        case R.id.invite:
            // If tapped before the coupon response arrives, the three share fields are still null
            // and are passed as null extras.
            Intent intent1 = new Intent(this, ShareActivity.class);
            intent1.putExtra("title", shareTitle);
            intent1.putExtra("content", shareContent);
            intent1.putExtra("url", shareUrl);
            startActivity(intent1);
            break;
        default:
            break;
        }
    }
}
