/*
 * Runs one Request on a background AsyncTask and hands the result to the request's callback on the
 * main thread. execute stores the request and context in fields that the task reads. The task
 * checks the local cache, otherwise calls HttpHelper for the request style, and returns the body
 * as a String, or null if any step throws.
 */
package com.pelnolin.framework.http;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelnolin.framework.local.NetworkDataDBHelper;
import com.pelnolin.framework.local.StreamConverts;
import com.pelnolin.framework.tools.Prompt;

import java.io.InputStream;

public class HttpConnect {

	private Request  request;
	private Context context;

	public void execute(Request request, Context context){
		this.context = context;
		this.request = request;
		new DownloadTask().execute();
	}

	private class DownloadTask extends AsyncTask<Void,Void,Object>{

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Object doInBackground(Void... params) {
			try {
				String data = null;
				Prompt.printLog("Request url", request.getUrl());
				String urlMark = request.getUrl();
				// The mark is appended to form the cache key, so one url can hold separate cached
				// responses.
				if (request.getMark() != null) {
					urlMark += request.getMark();
				}
				// A zero or negative validity skips the lookup, so data stays null and the request
				// goes to the network.
				if (request.getCacheValid() > 0) {
					data = NetworkDataDBHelper.getInstance(context).select(urlMark, request.getCacheValid());
					Prompt.printLog("Request cache", "data " + data);
				}
				if(request.getReqStyle() == Request.ReqStyle.REQ_POST){
					if(TextUtils.isEmpty(data)){
						data = HttpHelper.post(request);
						// Fresh responses are stored whatever the validity, so a later request
						// with a positive validity can reuse them.
						NetworkDataDBHelper.getInstance(context).insert(urlMark, data);
					}
				}else if(request.getReqStyle() == Request.ReqStyle.REQ_GET){
					String joinUrl = HttpHelper.jointGetUrl(request);
					if(TextUtils.isEmpty(data)){
						data = HttpHelper.downloadUrl(request,"GET");
						NetworkDataDBHelper.getInstance(context).insert(urlMark, data);
					}
					Prompt.printLog("Request Get joinUrl", joinUrl);
				}else if(request.getReqStyle() == Request.ReqStyle.REQ_DELETE){
					// DELETE neither reads nor writes the cache.
					data = HttpHelper.downloadUrl(request,"DELETE");
				}else if(request.getReqStyle() == Request.ReqStyle.REQ_DEBUG){
					// The debug style treats the url as a path into the app's assets.
					InputStream inputStream = context.getAssets().open(request.getUrl());
					data = StreamConverts.readIt(inputStream);
					inputStream.close();
				}
				return data;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Object result) {
			// When a callback is present, dataResult gets null whenever the background step threw.
			if (request.getResult() == null) {
				Prompt.printLog(request.getUrl() + " Result", "不需要返回结果");
			}else{
				request.getResult().dataResult(request, result);
			}
		}
	}
}
