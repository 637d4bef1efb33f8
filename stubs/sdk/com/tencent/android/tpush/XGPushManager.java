// Stand-in for the Tencent XG push SDK: registering answers onSuccess with a device token made here
// (one per process); registering the account "*" unbinds the account. No push ever arrives.
package com.tencent.android.tpush;

import android.content.Context;

import java.util.UUID;

public class XGPushManager {

	private static final String TOKEN = UUID.randomUUID().toString().replace("-", "");

	public static void registerPush(Context context, XGIOperateCallback callback) {
		// Calls back synchronously; XG answers later, asynchronously.
		callback.onSuccess(TOKEN, 0);
	}

	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		callback.onSuccess(TOKEN, 0);
	}

	/**
	 * With account "*" this unbinds the account from the device; nothing is bound here.
	 */
	public static void registerPush(Context context, String account) {
	}
}
