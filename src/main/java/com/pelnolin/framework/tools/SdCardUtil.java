/*
 * Reports the external storage root path and whether external storage is mounted.
 */
package com.pelnolin.framework.tools;

import android.os.Environment;

public class SdCardUtil {

	public static String getSdCardPath() {
		// The trailing slash lets callers append a file name directly.
		return Environment.getExternalStorageDirectory().toString() + "/";
	}

	public static boolean sdCardMounted() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			//sd卡存在
			return true;
		}
		//sd卡不存在
		return false;
	}

}
