/*
 * Lets the user replace the account phone number in two network steps: request an SMS verification
 * code for a new number, then submit the old and new numbers with that code. Clicks in onClick
 * start both requests, and success tells the replies apart by comparing the request URL. The new
 * number is kept in a field between submit and reply so it can be saved locally once the server
 * accepts it. A 60-second timer blocks repeat code requests while it runs.
 */
package com.obvotec.house.activities;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.tools.Prompt;
import com.obvotec.house.R;
import com.obvotec.house.fragments.TMineFragment;
import com.obvotec.house.logic.LouRSA;
import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.logic.LouUrl;
import com.obvotec.house.logic.SharePre;
import com.obvotec.house.views.TopLayoutView;

import java.util.HashMap;

public class UpdatePhoneNumberActivity extends BaseActivity implements View.OnClickListener {

    private TopLayoutView topLayoutView;
    private EditText numberEdit, tVerCodeEdit;
    private TextView tVerCodeBtn;

    private CountDownTimer countDownTimer;

    /**
     * oldPhoneNumber comes from the launching intent's "number" extra; newPhoneNumber is set on
     * confirm and read back in success.
     */
    private String oldPhoneNumber, newPhoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_phone_number);
        initViews();
        initLogic();
    }

    private void initLogic() {
        topLayoutView.setParameter(this, "修改手机号码");
        oldPhoneNumber = getIntent().getStringExtra("number");
        // Counts 60,000 ms down in 1,000 ms steps; it is started only after the code request
        // succeeds.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left, truncated: 59,400 ms shows "59 s".
                tVerCodeBtn.setText(millisUntilFinished / 1000 + " s");
            }

            @Override
            public void onFinish() {
                // Re-enables the code button that success disabled, once the countdown ends.
                tVerCodeBtn.setClickable(true);
                tVerCodeBtn.setText(R.string.get_ver_code);
            }
        };
    }

    private void initViews() {
        topLayoutView = (TopLayoutView) findViewById(R.id.topLayout);
        numberEdit = (EditText) findViewById(R.id.numberEdit);
        tVerCodeBtn = (TextView) findViewById(R.id.tVerCodeBtn);
        tVerCodeEdit = (EditText) findViewById(R.id.tVerCodeEdit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.confirm:
                String verCodeStr = tVerCodeEdit.getText().toString();
                // Only the length is checked here, so "12345" is rejected while any six characters
                // go on to the server.
                if (verCodeStr.length() != 6) {
                    Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                Prompt.showLoadingDialog("正在修改...", this);
                newPhoneNumber = numberEdit.getText().toString();
                HashMap<String, String> map = new HashMap<>();
                // Both numbers pass through LouRSA before posting, while the code is sent as
                // typed.
                map.put("oldPhoneNumber", LouRSA.getLouRSA().encrypt(oldPhoneNumber));
                map.put("phoneNumber", LouRSA.getLouRSA().encrypt(newPhoneNumber));
                map.put("verCode", verCodeStr);
                LouRequest louRequest = new LouRequest(this);
                louRequest.setUrl("https://api.house.example/customer/updatemobile.html");
                louRequest.setParams(map);
                louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
                louRequest.setResult(this);
                louRequest.execute();
                break;
            case R.id.tVerCodeBtn:
                String number = numberEdit.getText().toString();
                // matches needs the whole text to fit, which means 11 digits starting with 1; a
                // "1" followed by ten digits passes, nine digits in all fails.
                if (number.matches("1[0-9]{10}")) {
                    if (oldPhoneNumber.equals(number)) {
                        Toast.makeText(this, "不能与旧的手机号相同", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Prompt.showLoadingDialog("正在发送验证码...", this);
                    LouUrl.getVerCode(this, this, number);
                } else {
                    Toast.makeText(this, "请填写正确的手机号", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void success(Request req, Object data) {
        Prompt.dismissLoadingDialog();
        if (LouUrl.VER_CODE_URL.equals(req.getUrl())) {
            // Keeping the button unclickable until onFinish stops a second code request during the
            // 60 seconds.
            countDownTimer.start();
            tVerCodeBtn.setClickable(false);
            Toast.makeText(this, R.string.ver_code_sent, Toast.LENGTH_LONG).show();
        } else if ("https://api.house.example/customer/updatemobile.html".equals(req.getUrl())) {
            // Saves the accepted number locally and flags the profile fragment to reload before
            // returning RESULT_OK to the caller.
            new SharePre(this).set("phoneNumber", newPhoneNumber);
            TMineFragment.setIsNeedRefresh(true);
            Toast.makeText(this, "修改手机号成功", Toast.LENGTH_LONG).show();
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick from writing to the button after the activity is gone.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
