// Stand-in for the Alipay client SDK (a billing service): pay answers "cancelled by the user"
// (resultStatus 6001) unless a test called setPay(true), then it answers paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static boolean pay;

	/**
	 * For tests only: whether the next payments succeed.
	 */
	public static void setPay(boolean pay) {
		PayTask.pay = pay;
	}

	public PayTask(Activity activity) {
	}

	/**
	 * Returns the client's raw result string; called off the main thread.
	 */
	public String pay(String payInfo) {
		// Shows no pay screen, unlike Alipay.
		if (pay) {
			return "resultStatus={9000};memo={};result={" + payInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={操作已经取消。};result={}";
	}
}
