/*
 * Start-up callback that keeps a Context but takes no action on either result, so only the
 * inherited preparation step, returning true, has behaviour.
 */
package com.calrinix.activate.data;

import android.content.Context;

import com.calrinix.activate.ActivateProgressInvokeSimple;
import com.calrinix.activate.ActivateResponseData;

public class APPStartActivateProgressInvokeSimple extends ActivateProgressInvokeSimple {

	private Context context;

	public APPStartActivateProgressInvokeSimple(Context context) {
		this.context=context;
	}

	@Override
	public void successInvoke(ActivateResponseData mActivateResponseData) {
		//当激活服务成功后调用函数
	}

	@Override
	public void errorInvoke(ActivateResponseData mActivateResponseData) {
	}

}
