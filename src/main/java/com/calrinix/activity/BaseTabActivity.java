/*
 * Gives tab-hosting screens the same request pattern as BaseActivity in a smaller form.
 * startThreadTask builds a GET URL from parallel name and value arrays and runs it through
 * MyThread. The NetThread callbacks forward to the subclass hooks baseInBackExecute and
 * basePostExecute.
 */
package com.calrinix.activity;

import android.app.TabActivity;
import android.text.TextUtils;

import com.calrinix.beans.ResponseData;
import com.calrinix.interfaces.NetThread;
import com.calrinix.utils.MyThread;
import com.calrinix.utils.NetUtil;
import com.calrinix.utils.ToastUtil;
import cn.pedant.SweetAlert.SweetAlertDialog;

import org.json.JSONException;

/** 
 * 功能描述：tab作为主页面的父类，简化后续页面操作
 */
public abstract  class BaseTabActivity extends TabActivity  implements NetThread{

	private static final String  TAG = "BaseTabActivity";
	private SweetAlertDialog pd ;
	
	
	/**
	 * 基类执行线程
	 * @param url
	 * @param paramsName
	 * @param paramsValue
	 */
	protected void startThreadTask(String url, String[] paramsName,
			String[] paramsValue) {
		String mUrl = NetUtil.generateUrl(url, paramsName, paramsValue);
		MyThread myThread = getMyThread(this);
		if (myThread != null) {
			// Method first and URL second, as in BaseActivity.
			myThread.execute(new String[] { "GET", mUrl });
		}
	}
	
	
	/**
	 * 功能描述：获取MyThread对象实例
	 * @param baseTabActivity 基类Activity
	 * @return
	 */
	public MyThread getMyThread(BaseTabActivity baseTabActivity) {
		// Passes null as the progress message, unlike BaseActivity's version.
		return MyThread.getInstance(this, baseTabActivity,pd,null);
	}

	/**
	 * 提示信息
	 * @param msg
	 */
	public void showToast(String msg) {

		// Null or empty messages are dropped without logging.
		if (!TextUtils.isEmpty(msg)) {
			ToastUtil.showToast(msg);
		}
	}


	/**
	 * 基类前期执行方法
	 */
	@Override
	public void preExecute() {
		// basePreExecute is private and empty, so subclasses cannot add pre-request work through
		// it.
		basePreExecute();
	}

	/**
	 * 基类访问服务器方法
	 */
	@Override
	public void inBackExecute(ResponseData resp) throws JSONException {
		baseInBackExecute(resp);

	}

	/**
	 * 基类执行完后回调方法
	 * @param resp
	 */
	@Override
	public void postExecute(ResponseData resp) {
		basePostExecute(resp);
	}
	
	private void basePreExecute() {

	}
	
	public abstract  void baseInBackExecute(ResponseData resp)  throws JSONException;
	
	public abstract  void basePostExecute(ResponseData resp);
	
	
}
