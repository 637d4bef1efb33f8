// Stand-in for the Baidu Mobile Statistics SDK (usage analytics): every call does nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void setDebugOn(boolean debugOn) {
	}

	public static void setAppChannel(Context context, String channel, boolean saveChannel) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(Context context, String pageName) {
	}

	public static void onPageEnd(Context context, String pageName) {
	}

	public static void onEvent(Context context, String eventId, String label, int acc) {
	}
}
