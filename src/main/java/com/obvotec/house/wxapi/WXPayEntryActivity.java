/*
 * Entry point for WeChat payment callbacks: onCreate and onNewIntent pass the incoming intent to
 * the WeChat API, which calls onResp with the result. onResp forwards errCode and errStr to
 * LouPayActivity and closes this activity.
 */
package com.obvotec.house.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvotec.house.activities.LouPayActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Receives the WeChat payment result and hands it to LouPayActivity as "wxCode" / "wxMsg".
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the newest intent when the activity is reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent intent = new Intent(this, LouPayActivity.class);
		intent.putExtra("wxCode", resp.errCode);
		intent.putExtra("wxMsg", resp.errStr);
		startActivity(intent);
		finish();
	}
}
