/*
 * Sets up process-wide services when the app process starts: statistics debug mode, crash
 * reporting, push registration, the shared image loader and HouseConfig. Push registration is
 * bound to the saved phone number when one exists, otherwise it is made without an account. A
 * successful registration passes its returned data to LouUrl.exchangeKey, the same step
 * LoginActivity takes after login.
 */
package com.obvotec.house.activities;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.mobstat.StatService;
import com.pelnolin.framework.tools.Prompt;
import com.obvotec.house.logic.HouseConfig;
import com.obvotec.house.logic.LouUrl;
import com.obvotec.house.logic.SharePre;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.bugly.crashreport.CrashReport;

public class LouApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Both the statistics and crash-report debug switches follow Prompt.debug.
        StatService.setDebugOn(Prompt.debug);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", Prompt.debug);
        initPush(getApplicationContext());
        initImageLoader(getApplicationContext());
        // Called only for its effect of creating the HouseConfig instance with the application
        // context.
        HouseConfig.getInstance(getApplicationContext());
    }

    private void initPush(Context applicationContext) {
        // A saved phone number registers the device under that account; a null or empty value
        // falls back to registration without an account.
        String phoneNumber = new SharePre(applicationContext).getStrValue("phoneNumber");
        if (!TextUtils.isEmpty(phoneNumber))
            XGPushManager.registerPush(applicationContext, phoneNumber, xgiOperateCallback);
        else
            XGPushManager.registerPush(applicationContext, xgiOperateCallback);
    }

    /**
     * Static, so the image loader can be set up from anywhere with just a Context.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // Thread.NORM_PRIORITY is 5, so loader threads run at priority 3.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 Mb
        // LIFO loads the most recently queued image first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs(); // Remove for release app

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * @goto 获取信鸽推送回调
     */
    XGIOperateCallback xgiOperateCallback = new XGIOperateCallback() {

        @Override
        public void onSuccess(Object data, int flag) {
            // Non-null data is forwarded to LouUrl.exchangeKey, and the result is logged; onFail
            // only logs.
            if (null != data)
                LouUrl.exchangeKey(getApplicationContext(), data.toString());
            Prompt.printLog("获取Token", "onSuccess:" + data);
        }

        @Override
        public void onFail(Object data, int errCode, String msg) {
            Prompt.printLog("获取Token", "onFail:" + data + "-s" + msg);
        }

    };

}
