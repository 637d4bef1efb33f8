/*
 * Signs a user in with a phone number and a six-digit verification code entered on this screen.
 * The code button checks the number, disables itself and starts a 60-second countdown while LouUrl
 * requests a code. The confirm button or the keyboard's done action checks both fields and posts
 * the RSA-encrypted phone number with the code and the stored channel. Both replies arrive in
 * success, which tells them apart by URL. A login reply stores the user bean and session,
 * broadcasts the new state, registers for push and closes the screen, first opening either the
 * main screen or a page passed in the intent.
 */
package com.obvotec.house.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnolin.framework.http.HttpHelper;
import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.tools.Prompt;
import com.obvotec.house.R;
import com.obvotec.house.beans.UserBean;
import com.obvotec.house.fragments.TMineFragment;
import com.obvotec.house.logic.LouRSA;
import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.logic.LouUrl;
import com.obvotec.house.logic.SharePre;
import com.obvotec.house.views.TopLayoutView;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.io.Serializable;
import java.util.HashMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private TopLayoutView topLayoutView;

    private EditText userName;

    private EditText veriCode;
    /**
     * Created in initLogic; it supplies the remembered phone number and channel, and it receives
     * the user bean after login.
     */
    private SharePre sharePre;
    private TextView getVerBtn;
    /**
     * Built in initLogic and started on each accepted code request; onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // initViews must run first, because initLogic uses the views it looks up.
        initViews();
        initLogic();
    }

    private void initLogic() {
        sharePre = new SharePre(this);
        topLayoutView.setParameter(this, "登录");
        // Prefills the phone number saved in preferences.
        userName.setText(sharePre.getStrValue("phoneNumber"));
        veriCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    toLogin();
                }
                // Returning false leaves the event unconsumed, so the default done handling still
                // runs after toLogin starts.
                return false;
            }
        });
        // With hideBack true the back button is hidden, and success later reads that hidden state
        // to open TMainActivity instead of a toPage target.
        if (getIntent().getBooleanExtra("hideBack", false))
            topLayoutView.getLeftBtn().setVisibility(View.GONE);

        // Counts 60 s in 1 s steps. Each tick shows the whole seconds left, e.g. 59400 ms left
        // shows "59 s". Finishing makes the button clickable again and restores its label.
        countDownTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                getVerBtn.setText((millisUntilFinished / 1000) + " s");
            }

            @Override
            public void onFinish() {
                getVerBtn.setClickable(true);
                getVerBtn.setText(R.string.get_ver_code);
            }
        };
    }

    private void initViews() {
        topLayoutView = (TopLayoutView) findViewById(R.id.topLayout);
        userName = (EditText) findViewById(R.id.userName);
        veriCode = (EditText) findViewById(R.id.veriCode);
        getVerBtn = (TextView) findViewById(R.id.getVerBtn);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm, getVerBtn and back ids are handled; any other id does nothing.
        switch (v.getId()) {
            case R.id.confirm:
                toLogin();
                break;
            case R.id.getVerBtn:
                String userNameStr = userName.getText().toString();
                // Requires 11 digits starting with 1, e.g. 13800000000. A failing number shows a
                // toast and leaves the button and timer untouched.
                if (!userNameStr.matches("1[0-9]{10}")) {
                    Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The button is disabled and the countdown started before the request is sent, so
                // taps within the next 60 s are ignored whatever the reply.
                getVerBtn.setClickable(false);
                countDownTimer.start();
                Prompt.showLoadingDialog("获取验证码...", this);
                LouUrl.getVerCode(this, this, userNameStr);
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    private void toLogin() {
        String userNameStr = userName.getText().toString();
        // Accepts 11 digits whose first digit is 1 to 9, a wider rule than the code request's
        // leading 1; e.g. 23800000000 passes here but not there.
        if (!userNameStr.matches("[1-9][0-9]{10}")) {
            Toast.makeText(this, "账号输入错误", Toast.LENGTH_SHORT).show();
        } else {
            String verCodeStr = veriCode.getText().toString();
            // Only the length is checked, so any six characters are sent to the server.
            if (verCodeStr.length() != 6) {
                Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
            } else {
                HashMap<String, String> map = new HashMap<>();
                // Only the phone number is encrypted through LouRSA; the code and the channel read
                // from preferences are sent as plain strings.
                map.put("phoneNumber", LouRSA.getLouRSA().encrypt(userNameStr));
                map.put("verCode", verCodeStr);
                map.put("channel", sharePre.getStrValue("channel"));
                Prompt.showLoadingDialog("正在登录...", this);
                LouRequest louRequest = new LouRequest(this);
                louRequest.setUrl("https://api.rent-service.example/customer/login.html");
                louRequest.setParams(map);
                // The activity itself receives the reply, so success must compare against this
                // same URL string.
                louRequest.setResult(this);
                louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
                louRequest.execute();
            }
        }

    }

    @Override
    public void success(Request req, Object data) {
        // Runs for both the login and the code requests: the loading dialog is dismissed for
        // either, then the request URL selects the branch.
        Prompt.dismissLoadingDialog();
        if ("https://api.rent-service.example/customer/login.html".equals(req.getUrl())) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard opened for the code field before the screen is left.
            imm.hideSoftInputFromWindow(veriCode.getWindowToken(), 0);
            // Parses the reply text into a UserBean with the shared Gson; the bean and its session
            // are saved before any next page is opened.
            UserBean bean = HttpHelper.getGson().fromJson(data.toString(), UserBean.class);
            sharePre.saveUserBean(bean);
            LouRequest.setSession(bean.getSession());
            TMineFragment.setIsNeedRefresh(true);
            if (topLayoutView.getLeftBtn().getVisibility() == View.GONE) {
                Intent intent = new Intent(this, TMainActivity.class);
                startActivity(intent);
            } else {
                // toPage must hold a Class. The current intent, with all its extras, is retargeted
                // to that class, so the destination receives the same data; without toPage nothing
                // is opened here.
                Serializable serializable = getIntent().getSerializableExtra("toPage");
                if (null != serializable) {
                    Intent intent = getIntent();
                    intent.setClass(this, (Class<?>) serializable);
                    startActivity(intent);
                }
            }
            // Broadcasts login_state true to any registered receiver.
            Intent intent = new Intent("login_state");
            intent.putExtra("login_state", true);
            sendBroadcast(intent);
            // Push registration uses the phone number read back from preferences, not the text in
            // the field.
            String phoneNumber = sharePre.getStrValue("phoneNumber");
            // 注册信鸽推送系统
            XGPushManager.registerPush(this, phoneNumber, xgiOperateCallback);
            // RESULT_OK tells a caller that started this screen for a result that login succeeded;
            // then the screen closes.
            setResult(Activity.RESULT_OK);
            finish();
        } else if (LouUrl.VER_CODE_URL.equals(req.getUrl())) {
            // The code reply only shows a toast; the countdown keeps running.
            Toast.makeText(this, "验证码已发送", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * On success, non-null data goes to LouUrl.exchangeKey with the application context, which
     * stays usable after this activity finishes; failures are only logged.
     */
    XGIOperateCallback xgiOperateCallback = new XGIOperateCallback() {

        @Override
        public void onSuccess(Object data, int flag) {
            if (null != data)
                LouUrl.exchangeKey(LoginActivity.this.getApplicationContext(), data.toString());
            Prompt.printLog("推送", "onSuccess:" + data);
        }

        @Override
        public void onFail(Object data, int errCode, String msg) {
            Prompt.printLog("推送", "onFail:" + data + "-s" + msg);
        }

    };

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from changing getVerBtn after the activity is destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
