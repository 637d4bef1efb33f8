// Stand-in for the WeChat open SDK (a billing service). sendReq answers at once, as WeChat would, by
// starting the app's <package>.wxapi.WXPayEntryActivity with a response that handleIntent hands to
// its IWXAPIEventHandler: a PayResp with errCode -2 (cancelled by the user) unless a test called
// setPay(true), then 0 (paid).
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	private static final String EXTRA_TYPE = "_wxapi_command_type";
	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
	private static final String EXTRA_PREPAY_ID = "_wxapi_payresp_prepayid";

	private static boolean pay;

	/**
	 * For tests only: whether the next payments succeed.
	 */
	public static void setPay(boolean pay) {
		WXAPIFactory.pay = pay;
	}

	/**
	 * May be called before the context is attached (a field initializer): the context is used only
	 * when a request is sent.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApi(context);
	}

	private static class WXApi implements IWXAPI {

		private final Context context;

		WXApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			// Always true, appId ignored; WeChat's SDK gives false when WeChat is not installed.
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			String pkg = context.getPackageName();
			Intent intent = new Intent();
			intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
			intent.putExtra(EXTRA_TYPE, req.getType());
			intent.putExtra(EXTRA_ERR_CODE, pay ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
			intent.putExtra(EXTRA_ERR_STR, pay ? "" : "用户取消");
			if (req instanceof PayReq) {
				intent.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
			}
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
				return false;
			}
			// Always a PayResp, whatever the command type, unlike WeChat's SDK.
			PayResp resp = new PayResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
			resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
			resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
			handler.onResp(resp);
			return true;
		}
	}
}
