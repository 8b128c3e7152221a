package com.calrinix.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.calrinix.beans.ResponseData;
import com.calrinix.interfaces.NetThread;

import org.json.JSONException;

public class ListThread extends AsyncTask<String, Void, ResponseData> {
	private NetThread mIMyThread = null;
	private Context context = null;

	private ListThread(Context context, NetThread mIMyThread) {
		this.mIMyThread = mIMyThread;
		this.context = context;
	}

	@Override
	protected ResponseData doInBackground(String... params) {
		ResponseData respData = null;
		Log.e("URL", params[1]);
		if (ConfigUtil.GET.equals(params[0])) {
			respData = NetUtil.getGetRequestContent(context, params[1]);
		} else {
			respData = NetUtil.getPostRequestContent(context, params[1], params[2]);
		}
		if (mIMyThread != null) {
			if (respData.getStatus().equals(ConfigUtil.status_success)) {
				try {
					mIMyThread.inBackExecute(respData);
				} catch (JSONException e1) {
					e1.printStackTrace();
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
		if (mIMyThread != null) {
			mIMyThread.postExecute(result);
		}
	}

	public static ListThread getInstance(Context context, NetThread mIMyThread) {
		return new ListThread(context, mIMyThread);
	}
}
