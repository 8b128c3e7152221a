package com.calrinix.activate;

/**
 * Callbacks around one activation request; run on the worker thread.
 */
public interface ActivateProgressInvoke {
	/**
	 * 准备工作
	 */
	public boolean activateBef();
	
	/**
	 * 激活成功后调用
	 * @param mActivateResponseData	服务器返回的响应数据
	 */
	public void successInvoke(ActivateResponseData mActivateResponseData);
	
	
	/**
	 * 激活失败后调用
	 * @param mActivateResponseData	服务器返回的响应数据
	 */
	public void errorInvoke(ActivateResponseData mActivateResponseData);
	
}
