/*
 * Performs the same NetThread-driven GET or POST as a background AsyncTask, wrapped in a modal
 * progress dialog. onPreExecute shows the dialog, creating one if none was passed, and calls
 * preExecute. doInBackground fetches the response and, on success, parses it through
 * inBackExecute. onPostExecute delivers the result to postExecute and then dismisses the dialog.
 * Parameters follow the same layout: method, URL, then the POST argument.
 */
package com.calrinix.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.calrinix.beans.ResponseData;
import com.calrinix.interfaces.NetThread;
import cn.pedant.SweetAlert.SweetAlertDialog;

import org.json.JSONException;

public class MyThread extends AsyncTask<String, Void, ResponseData> {
	private NetThread mNetThread = null;
	private SweetAlertDialog pd = null;
	private Context context = null;
	private String alertMsg = "拼命处理中...";

	private MyThread(Context context, NetThread mNetThread, SweetAlertDialog pd, String alertMsg) {
		this.mNetThread = mNetThread;
		this.pd = pd;
		this.context = context;
		// A null or empty alertMsg keeps the default title text.
		if (!TextUtils.isEmpty(alertMsg)) {
			this.alertMsg = alertMsg;
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// A caller-supplied dialog is shown as given, without alertMsg; only a dialog built here
		// gets alertMsg as its title.
		if (pd == null) {
			pd = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE).setTitleText(alertMsg);// 进度样式
		}
		pd.show();
		// Made non-cancelable so the back key cannot close it before onPostExecute runs.
		pd.setCancelable(false);
		if (mNetThread != null) {
			mNetThread.preExecute();
		}
	}

	@Override
	protected ResponseData doInBackground(String... params) {
		ResponseData respData = null;
		if (ConfigUtil.GET.equals(params[0])) {
			respData = NetUtil.getGetRequestContent(context, params[1]);
		} else {
			respData = NetUtil.getPostRequestContent(context, params[1], params[2]);
		}
		// A null status skips parsing, and the response still reaches postExecute unchanged.
		if (mNetThread != null && respData.getStatus() != null) {
			if (respData.getStatus().equals(ConfigUtil.status_success)) {

				try {
					mNetThread.inBackExecute(respData);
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
		if (mNetThread != null) {
			mNetThread.postExecute(result);
		}
		// The dialog closes only after postExecute returns, so it stays visible while the callback
		// runs.
		dismissPD();
	}

	/**
	 * Public so callers can close the dialog themselves; the isShowing check skips dismiss when it
	 * is already closed.
	 */
	public void dismissPD() {
		if (pd != null) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
		}
	}

	/**
	 * Each call builds a new task, since an AsyncTask can be executed only once.
	 */
	public static MyThread getInstance(Context context, NetThread mNetThread, SweetAlertDialog pd, String alertMsg) {
		return new MyThread(context, mNetThread, pd, alertMsg);
	}
	int i=-1;
}
