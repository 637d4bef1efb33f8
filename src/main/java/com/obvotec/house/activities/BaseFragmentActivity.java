package com.obvotec.house.activities;

import android.support.v4.app.FragmentActivity;

import com.pelnolin.framework.http.OnDataResult;
import com.pelnolin.framework.http.Request;
import com.obvotec.house.logic.ObvoTec;

/**
 * Sends results to ObvoTec for shared handling; subclasses override success to use the data.
 */
public class BaseFragmentActivity extends FragmentActivity implements OnDataResult {

	@Override
	public void dataResult(Request req, Object data) {
		ObvoTec.handleData(this, this, req, data);
	}

	/**
	 * Empty by default, so a subclass that does not override it ignores successful results.
	 */
	@Override
	public void success(Request req, Object data) {
	}

	@Override
	public void faild(Request req, int status, String message) {
		ObvoTec.handleFailedData(this, req, status, message);
	}
}
