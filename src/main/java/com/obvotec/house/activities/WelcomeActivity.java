/*
 * Splash screen that records the install channel once, fetches the house configuration, and after
 * about two seconds from start opens either the guide or the main screen. success stores the
 * config through HouseConfig and posts a handler message whose delay subtracts the time already
 * spent; the handler then calls toNextPage. If the request fails, a dialog asks the user to check
 * the network and closes the screen when confirmed.
 */
package com.obvotec.house.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.mobstat.StatService;
import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.tools.SystemInfo;
import com.obvotec.house.R;
import com.obvotec.house.logic.HouseConfig;
import com.obvotec.house.logic.ObvoTec;
import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.logic.SharePre;

public class WelcomeActivity extends BaseActivity {

    private static final int DELAY = 2000;

    private long startTime;
    private Handler handler;
    private SharePre sharePre;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        initLogic();
    }

    private void initLogic() {
        sharePre = new SharePre(this);
        // The channel is read from manifest meta-data only when none is stored yet, then saved and
        // passed to StatService.
        if (sharePre.getStrValue("channel") == null) {
            try {
                ApplicationInfo appInfo = getPackageManager()
                        .getApplicationInfo(getPackageName(),
                                PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    String channel = appInfo.metaData.getString("BaiduMobAd_CHANNEL");
                    sharePre.set("channel", channel);
                    StatService.setAppChannel(this, channel, true);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Start time used to measure how long the config request took against DELAY.
        startTime = System.currentTimeMillis();
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                toNextPage();
            }
        };
        cacheHouseConfig();
    }

    private void cacheHouseConfig(){
        LouRequest louRequest = new LouRequest(this);
        louRequest.setUrl("https://api.house.example/house/config.html");
        louRequest.setResult(this);
        louRequest.setCacheValid(ObvoTec.HTTP_CACHE_HOUR);
        louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
        louRequest.execute();
    }

    @Override
    public void success(Request req, Object data) {
        HouseConfig.getInstance(getApplicationContext(), data);
        // Waits out the rest of DELAY: a reply after 500 ms waits 1,500 ms more, and after 2,500
        // ms the delay is negative, which Handler treats as no delay.
        handler.sendEmptyMessageDelayed(1, DELAY - (System.currentTimeMillis() - startTime));
    }

    @Override
    public void faild(Request req, int status, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("请检查网络是否正常");
        builder.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    private void toNextPage(){
        String versionName = new SystemInfo().getVersionName(this);
        // The flag is stored under the app's version name and set just before the guide opens, so
        // a version name already marked skips the guide.
        boolean guideShown = sharePre.getBolValue(versionName);
        Intent intent;
        if (guideShown){
            intent = new Intent(this, TMainActivity.class);
            startActivity(intent);
        }else{
            sharePre.set(versionName, true);
            intent = new Intent(this, LouGuideActivity.class);
            // The guide receives its three image resources and the activity to open afterwards.
            intent.putExtra("imgs", new int[]{
                    R.mipmap.welcome_1,
                    R.mipmap.welcome_2,
                    R.mipmap.welcome_3
            });
            intent.putExtra("toPage", TMainActivity.class);
            startActivity(intent);
        }
        // Finishing removes the splash from the back stack in both branches.
        finish();
    }
}
