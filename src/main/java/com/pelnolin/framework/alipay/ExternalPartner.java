package com.pelnolin.framework.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the Alipay order string and hands the signed order to the Alipay client; the client's raw
 * result comes back to the handler as a message with what=1.
 */
public class ExternalPartner {

	public static class Product {
		public String desc;
		public String subject;
		public String amount;
		public String order_no;
		public String notify_url;
	}

	private final Activity activity;
	private final Handler handler;

	public ExternalPartner(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	/**
	 * The unsigned order: the server signs it and the sign is joined on by getPayInfo.
	 */
	public String getOrderInfo(Product product) {
		// The pairs are in key="value" form; the string sent for signing must reach getPayInfo
		// unchanged.
		return "partner=\"" + Keys.DEFAULT_PARTNER + "\""
				+ "&seller_id=\"" + Keys.DEFAULT_SELLER + "\""
				+ "&out_trade_no=\"" + product.order_no + "\""
				+ "&subject=\"" + product.subject + "\""
				+ "&body=\"" + product.desc + "\""
				+ "&total_fee=\"" + product.amount + "\""
				+ "&notify_url=\"" + product.notify_url + "\""
				+ "&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"";
	}

	public String getPayInfo(String orderInfo, String sign) {
		try {
			// Encoded so characters such as + and = survive in the quoted value; UTF-8 is always
			// supported, so the catch does not run.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
	}

	/**
	 * Runs the client off the main thread and posts its raw result string to the handler.
	 */
	public void pay(final String payInfo) {
		// PayTask.pay blocks until the client returns, so it must not run on the main thread.
		new Thread() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(payInfo);
				// what=1 with the raw result string as obj; Result reads its status.
				Message msg = handler.obtainMessage(1, result);
				handler.sendMessage(msg);
			}
		}.start();
	}
}
