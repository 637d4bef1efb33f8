// Stand-in for the UnionPay payment SDK (a billing service): startPayByJAR opens the stand-in
// PayActivity for result, which answers pay_result "cancel" unless a test called setPay(true),
// then "success".
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

	private static boolean pay;

	/**
	 * For tests only: whether the next payments succeed.
	 */
	public static void setPay(boolean pay) {
		UPPayAssistEx.pay = pay;
	}

	public static boolean isPay() {
		return pay;
	}

	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
			String orderInfo, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", orderInfo);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, 10);
	}
}
