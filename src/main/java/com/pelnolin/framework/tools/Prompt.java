/*
 * Manages one shared loading dialog and debug logging through static methods.
 */
package com.pelnolin.framework.tools;

import android.app.Activity;
import android.util.Log;

import com.pelnolin.framework.views.LoadingDialog;

public class Prompt {
	private static LoadingDialog mLoadingDialog;

	public static boolean debug = true;

	public static void showLoadingDialog(final String message, final Activity act) {
		try {
		    // Only one dialog is tracked, so showing a new one first dismisses the previous one.
		    if(mLoadingDialog != null){
		    	dismissLoadingDialog();
		    }
		    mLoadingDialog = new LoadingDialog(act, message);
		    mLoadingDialog.show();
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}

	public static void showLoadingDialog(final int resId, final Activity act) {
		showLoadingDialog(act.getString(resId), act);
	}

	public static void setCancelable(boolean cancelable) {
		if (mLoadingDialog != null) {
			mLoadingDialog.setCancelable(cancelable);
		}
	}

	public static void updateMsg(String updateMsg){
		if(mLoadingDialog != null){
			mLoadingDialog.setText(updateMsg);
		}
	}

	public static void dismissLoadingDialog() {
		// The reference is kept after dismissal, so setCancelable and updateMsg still reach the
		// old dialog.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			try {
				mLoadingDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * object must be non-null, since toString is called on it; setting debug to false turns all
	 * logging off.
	 */
	public static void printLog(String tag, Object object){
		if (debug) {
			Log.d(tag, object.toString());
		}
	}
}
