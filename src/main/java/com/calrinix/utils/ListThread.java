/*
 * Runs a GET or POST on a background thread through AsyncTask and hands the result to a NetThread
 * callback. params[0] is the method, params[1] the URL and, for POST only, params[2] the extra
 * argument. On a success status, inBackExecute parses the response while still off the main
 * thread, and postExecute then receives the ResponseData on the main thread. A JSONException
 * during parsing turns the result into an error with a fixed message instead of ending the task.
 */
package com.calrinix.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.calrinix.beans.ResponseData;
import com.calrinix.interfaces.NetThread;

import org.json.JSONException;

public class ListThread extends AsyncTask<String, Void, ResponseData> {
	private NetThread mNetThread = null;
	private Context context = null;

	/**
	 * The constructor is private; getInstance returns a fresh task on each call, because an
	 * AsyncTask instance can execute only once.
	 */
	private ListThread(Context context, NetThread mNetThread) {
		this.mNetThread = mNetThread;
		this.context = context;
	}

	@Override
	protected ResponseData doInBackground(String... params) {
		ResponseData respData = null;
		Log.e("URL", params[1]);
		// Any method other than the GET constant, null included, takes the POST path and so needs
		// params[2].
		if (ConfigUtil.GET.equals(params[0])) {
			respData = NetUtil.getGetRequestContent(context, params[1]);
		} else {
			respData = NetUtil.getPostRequestContent(context, params[1], params[2]);
		}
		if (mNetThread != null) {
			// getStatus() is the receiver of equals here, so it must be non-null; a non-success
			// status skips parsing and goes to postExecute as is.
			if (respData.getStatus().equals(ConfigUtil.status_success)) {
				try {
					mNetThread.inBackExecute(respData);
				} catch (JSONException e1) {
					e1.printStackTrace();
					// The parse failure is folded into the response itself, so postExecute sees an
					// ordinary error status rather than an exception.
					respData.setMsg("数据解析错误");
					respData.setStatus(ConfigUtil.status_error);
				}
			}
		}
		return respData;
	}

	@Override
	protected void onPostExecute(ResponseData result) {
		super.onPostExecute(result);
		if (mNetThread != null) {
			mNetThread.postExecute(result);
		}
	}

	public static ListThread getInstance(Context context, NetThread mNetThread) {
		return new ListThread(context, mNetThread);
	}
}
