/*
 * Activation callback that calls AppActivateTool.storeData only when the server's msg reads
 * "success"; error responses are ignored.
 */
package com.calrinix.activate.data;

import android.content.Context;

import com.calrinix.activate.ActivateProgressInvokeSimple;
import com.calrinix.activate.ActivateResponseData;

public class APPDoActivateProgressInvokeSimple extends ActivateProgressInvokeSimple {

	private Context context;
	public APPDoActivateProgressInvokeSimple(Context context) {
		this.context=context;
	}

	@Override
	public void successInvoke(ActivateResponseData mActivateResponseData) {
		// Matching is exact and case-sensitive on msg, not status; any exception from storeData is
		// swallowed.
		if("success".equals(mActivateResponseData.getMsg())){
			try {
				AppActivateTool.storeData(context, "");
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void errorInvoke(ActivateResponseData mActivateResponseData) {
	}

}
