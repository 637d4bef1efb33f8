// Stand-in for the WeChat open SDK (payments): request/response type numbers.
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {

	public static final int COMMAND_PAY_BY_WX = 5;
}
