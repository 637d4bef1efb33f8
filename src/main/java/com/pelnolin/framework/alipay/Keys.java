/*
 * Holds the default partner id and seller account as constants.
 */
package com.pelnolin.framework.alipay;

public final class Keys {

	// 合作身份者id
	public static final String DEFAULT_PARTNER = "YOUR_PARTNER_ID";

	// 收款账号
	public static final String DEFAULT_SELLER = "seller@merchant.example";
}
