package com.pelnolin.framework.http;

import org.json.JSONException;

/**
 * Declares the callbacks a Request reports to; HttpConnect's background task passes its raw result
 * to dataResult.
 */
public interface OnDataResult {

	public abstract void success(Request request, Object result) throws JSONException;

	public abstract void faild(Request request, int code, String message);

	public abstract void dataResult(Request request, Object result);
}
