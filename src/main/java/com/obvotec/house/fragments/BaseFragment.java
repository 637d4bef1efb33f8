/*
 * dataResult and faild both pass the hosting activity and the request on to ObvoTec, while success
 * and onLogicRefresh do nothing until a subclass overrides them.
 */
package com.obvotec.house.fragments;

import android.support.v4.app.Fragment;

import com.baidu.mobstat.StatService;
import com.pelnolin.framework.http.OnDataResult;
import com.pelnolin.framework.http.Request;
import com.obvotec.house.logic.ObvoTec;

import org.json.JSONException;

/**
 * Shared base that routes every request callback through ObvoTec and reports page views by class
 * simple name.
 */
public class BaseFragment extends Fragment implements OnDataResult {

	@Override
	public void dataResult(Request req, Object data) {
		ObvoTec.handleData(getActivity(), this, req, data);
	}

	@Override
	public void success(Request req, Object data) throws JSONException {
	}

	@Override
	public void faild(Request req, int code, String reason) {
		ObvoTec.handleFailedData(getActivity(), req, code, reason);
	}

	public void onLogicRefresh() {

	}

	/**
	 * Events are named after the concrete subclass, so each screen reports separately. Call
	 * onPageEnd for each onPageStart so the same name is closed.
	 */
	public void onPageStart() {
		StatService.onPageStart(
				getActivity(), this.getClass().getSimpleName());
	}

	public void onPageEnd() {
		StatService.onPageEnd(
				getActivity(), this.getClass().getSimpleName());
	}
}
