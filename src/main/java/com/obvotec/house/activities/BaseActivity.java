package com.obvotec.house.activities;

import android.app.Activity;

import com.baidu.mobstat.StatService;
import com.pelnolin.framework.http.OnDataResult;
import com.pelnolin.framework.http.Request;
import com.obvotec.house.logic.ObvoTec;

import org.json.JSONException;

/**
 * Sends results to ObvoTec for shared handling and reports page views; subclasses override
 * success to use the data.
 */
public class BaseActivity extends Activity implements OnDataResult {

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with StatService.onPause below; together they bound one page view, so a subclass
		// that overrides either method must still call super.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void dataResult(Request req, Object data) {
		ObvoTec.handleData(this, this, req, data);
	}

	/**
	 * Empty by default, so a subclass that does not override it ignores successful results.
	 */
	@Override
	public void success(Request req, Object data) throws JSONException {
	}

	@Override
	public void faild(Request req, int status, String message) {
		// Subclasses that handle some failures themselves pass the rest here through super.faild,
		// as TOrder1Activity does.
		ObvoTec.handleFailedData(this, req, status, message);
	}
}
