/*
 * Reads the app's versionName from the package manager and the default display's metrics for an
 * activity; neither method uses instance state.
 */
package com.pelnolin.framework.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

public class SystemInfo {

	/**
	 * The manifest's versionName, or null if the package can't be read.
	 */
	public String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public DisplayMetrics getDisplayMetrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}
}
