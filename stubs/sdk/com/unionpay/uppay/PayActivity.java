// Stand-in for the UnionPay payment SDK's pay screen: it finishes at once, handing the caller's
// onActivityResult the extra pay_result ("cancel", or "success" once a test called
// UPPayAssistEx.setPay(true)).
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;

public class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		// Never "fail", which UnionPay can also answer.
		data.putExtra("pay_result", UPPayAssistEx.isPay() ? "success" : "cancel");
		setResult(RESULT_OK, data);
		finish();
	}
}
