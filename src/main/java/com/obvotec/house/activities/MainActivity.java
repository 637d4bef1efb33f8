/*
 * Runs the app's home screen, where four bottom tabs switch between fragments declared in the
 * layout. Each tab's fragment, icon and label are bundled in a TabPage, and tabChanged is the one
 * path that swaps the visible fragment, recolors the indicators and records the choice in fragCur.
 * Lifecycle callbacks pair onPageStart and onPageEnd on that current fragment. A login-state
 * broadcast and the login activity's result can also switch tabs, and checkVersion's response can
 * open an update dialog that starts an APK download.
 */
package com.obvotec.house.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnolin.framework.http.HttpHelper;
import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.tools.DownLoadApk;
import com.obvotec.house.R;
import com.obvotec.house.beans.UpdateRel;
import com.obvotec.house.fragments.BaseFragment;
import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.logic.SharePre;

import java.util.HashMap;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Registered in registerBroadcast and unregistered in onDestroy; the extra defaults to true,
     * so a broadcast without it leaves the tab unchanged.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("login_state".equals(action)) {
                boolean loginState = intent.getBooleanExtra("login_state", true);
                if (!loginState) { // 跳出登录
                    tabChanged(fragJointList);
                }
            }
        }
    };
    private ImageView llfImg;
    private ImageView friendImg;
    private ImageView mineImg;
    private ImageView payImg;
    private TextView llfText;
    private TextView friendText;
    private TextView mineText;
    private TextView payText;
    private BaseFragment fragFriend;
    private BaseFragment fragJointList;
    private BaseFragment fragPay;
    private BaseFragment fragMine;
    /**
     * Built in initLogic; tabChanged loops over it, so initLogic must run before the first
     * tabChanged call, including the one from onResume.
     */
    private TabPage[] tabPages;
    /**
     * Null until the first tabChanged call; onResume and onPause use it to decide which fragment
     * gets the page start and end calls.
     */
    private BaseFragment fragCur;
    private SharePre sharePre;

    protected void initViews() {
        llfImg = (ImageView) findViewById(R.id.llfImg);
        friendImg = (ImageView) findViewById(R.id.friendImg);
        mineImg = (ImageView) findViewById(R.id.mineImg);
        payImg = (ImageView) findViewById(R.id.paymentImg);

        llfText = (TextView) findViewById(R.id.llfText);
        payText = (TextView) findViewById(R.id.paymentText);
        friendText = (TextView) findViewById(R.id.friendText);
        mineText = (TextView) findViewById(R.id.mineText);
        // The fragments are looked up by id from the fragment manager, so they exist from the
        // layout and are only shown or hidden here, never added or replaced.
        fragFriend = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragFriend);
        fragJointList = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragJointList);
        fragPay = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragPay);
        fragMine = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragMine);
    }

    protected void initLogic() {
        sharePre = new SharePre(this);

        TabPage tabMain = new TabPage(fragJointList, llfImg, llfText, R.mipmap.icon_llf_on, R.mipmap.icon_llf_off);
        TabPage tabFriend = new TabPage(fragFriend, friendImg, friendText, R.mipmap.icon_friend_on,
                R.mipmap.icon_friend_off);
        TabPage tabMine = new TabPage(fragMine, mineImg, mineText, R.mipmap.icon_mine_on, R.mipmap.icon_mine_off);
        TabPage tabPay = new TabPage(fragPay, payImg, payText, R.mipmap.icon_payment_on, R.mipmap.icon_payment_off);
        tabPages = new TabPage[]{tabMain, tabFriend, tabMine, tabPay};

        registerBroadcast();
    }

    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("login_state");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume has no current tab and selects the list tab; later resumes restart only
        // the page that was active before onPause.
        if (fragCur == null) {
            tabChanged(fragJointList);
        } else {
            fragCur.onPageStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (fragCur != null) {
            fragCur.onPageEnd();
        }
    }

    private void tabChanged(BaseFragment frag) {
        // Choosing the tab that is already current skips all UI work, and only the fragCur
        // assignment below runs.
        if (fragCur == null || !fragCur.equals(frag)) {
            if (fragCur != null) {
                fragCur.onPageEnd();
            }
            // Example: with the friend tab current, tapping pay ends the friend page, then starts
            // and shows pay with its on icon and color, and hides the other three with off icons.
            for (int i = 0; i < tabPages.length; i++) {
                TabPage tabPage = tabPages[i];
                int textOnColor = getResources().getColor(tabPage.textOnColor);
                int textOffColor = getResources().getColor(tabPage.textOffColor);
                if (tabPage.fragment.equals(frag)) {
                    tabPage.fragment.onPageStart();
                    tabPage.iconImg.setImageResource(tabPage.onIcon);
                    tabPage.textView.setTextColor(textOnColor);
                    // commitAllowingStateLoss lets the switch run even after state is saved, as
                    // can happen when the broadcast or onActivityResult calls tabChanged.
                    getSupportFragmentManager().beginTransaction().show(tabPage.fragment).commitAllowingStateLoss();
                } else {
                    tabPage.iconImg.setImageResource(tabPage.offIcon);
                    tabPage.textView.setTextColor(textOffColor);
                    getSupportFragmentManager().beginTransaction().hide(tabPage.fragment).commitAllowingStateLoss();
                }
            }
        }
        fragCur = frag;
    }

    protected void checkVersion() {
        HashMap<String, String> map = new HashMap<String, String>();
        // The channel stored in preferences is the only parameter; the response comes back to
        // success or faild on this activity.
        map.put("channel", sharePre.getStrValue("channel"));
        LouRequest request = new LouRequest(this);
        request.setUrl("https://api.house.example/status/version.html");
        request.setParams(map);
        request.setReqStyle(Request.ReqStyle.REQ_GET);
        request.setResult(this);
        request.execute();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return the newest launch intent
        // rather than the first one.
        setIntent(intent);
    }

    @Override
    public void success(Request req, Object data) {
        // Responses are routed by comparing the request URL, so only the version check is handled
        // here.
        if (req.getUrl().equals("https://api.house.example/status/version.html")) {
            final UpdateRel upRel = HttpHelper.getGson().fromJson(data.toString(), UpdateRel.class);
            // Update type 0 offers an optional update and 1 a required one; any other value shows
            // no dialog and does not store a version.
            if (upRel.getUpdateType() == 0 || upRel.getUpdateType() == 1) {
                sharePre.set("newestVer", upRel.getCurVer());
                AlertDialog.Builder msgDialog = new AlertDialog.Builder(this);
                msgDialog.setTitle("升级提示");
                msgDialog.setMessage(upRel.getContent());
                msgDialog.setPositiveButton("升级", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DownLoadApk loadApk = new DownLoadApk(MainActivity.this, R.mipmap.ic_launcher);
                        loadApk.execute(upRel.getUrl());
                    }
                });
                // For type 1 the dialog can't be dismissed, and the only choices are to download
                // or to finish this activity.
                if (upRel.getUpdateType() == 1) {
                    msgDialog.setCancelable(false);
                    msgDialog.setNegativeButton("退出", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                } else {
                    msgDialog.setNegativeButton("暂不", null);
                }
                msgDialog.show();
            }
        }
    }

    @Override
    public void faild(Request req, int status, String message) {
        // Failures of the version check are dropped silently; every other failure goes to the base
        // class's handling.
        if (!"https://api.house.example/status/version.html".equals(req.getUrl())) {
            super.faild(req, status, message);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.obvotec:
                tabChanged(fragJointList);
                // The list tab also reloads its content on each tap, even when it is already the
                // current tab.
                fragJointList.onLogicRefresh();
                break;
            case R.id.friendLyt:
                tabChanged(fragFriend);
                break;
            case R.id.paymentLyt:
                tabChanged(fragPay);
                break;
            case R.id.mine:
                String session = sharePre.getStrValue("session");
                // With no stored session, the login screen opens instead of the tab;
                // onActivityResult switches to the mine tab after a successful login.
                if (TextUtils.isEmpty(session)) {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 1001);
                } else {
                    tabChanged(fragMine);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled login or any other request code leaves the current tab unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                tabChanged(fragMine);
            }
        }
    }

    /**
     * Pairs a fragment with its bottom indicator; every tab shares the same on and off text
     * colors, while icons differ per tab.
     */
    class TabPage {
        public TabPage(BaseFragment fragment, ImageView iconImg, TextView textView, int onIcon, int offIcon) {
            this.iconImg = iconImg;
            this.textView = textView;
            this.onIcon = onIcon;
            this.offIcon = offIcon;
            this.fragment = fragment;
        }

        ImageView iconImg;
        TextView textView;
        int onIcon;
        int offIcon;
        BaseFragment fragment;
        int textOnColor = R.color.app_color;
        int textOffColor = R.color.dark_black;
    }

    private long mLastBackTime = 0;
    private static final long TIME_DIFF = 2000;

    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // Exit needs two presses less than 2000 ms apart. Since mLastBackTime starts at 0, the
        // first press always shows the toast. Example: a press at 10000 stores it; a press at
        // 11500 gives 1500 and exits, while a press at 12500 gives 2500 and shows the toast again,
        // storing the new time.
        if (now - mLastBackTime < TIME_DIFF) {
            super.onBackPressed();
        } else {
            mLastBackTime = now;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
        }
    }
}
