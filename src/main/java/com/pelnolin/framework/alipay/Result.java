package com.pelnolin.framework.alipay;

/**
 * Reads the Alipay client's raw result, e.g. resultStatus={9000};memo={...};result={...}.
 */
public class Result {

	// 9000 paid, 8000 being confirmed, 6001 cancelled by the user, anything else failed
	public String resultStatus;

	public Result(String rawResult) {
		String key = "resultStatus={";
		int start = rawResult.indexOf(key);
		if (start >= 0) {
			start += key.length();
			// The text up to the next }, e.g. "9000"; resultStatus stays null when the key is
			// absent.
			resultStatus = rawResult.substring(start, rawResult.indexOf("}", start));
		}
	}
}
