/*
 * Login callback that stores the server's msg text through AppActivateTool on success and does
 * nothing on error.
 */
package com.calrinix.activate.data;

import android.content.Context;

import com.calrinix.activate.ActivateResponseData;

public class APPLoginActivateProgressInvokeSimple extends APPActivateProgressInvokeSimple {

	public APPLoginActivateProgressInvokeSimple(Context context) {
		this.context=context;
	}

	@Override
	public void successInvoke(ActivateResponseData mActivateResponseData) {
		try {
			// The msg field, not data, is what gets stored; storage exceptions are dropped.
			String data=mActivateResponseData.getMsg();
			AppActivateTool.storeData(context, data);
		} catch (Exception e) {
		}
	}

	@Override
	public void errorInvoke(ActivateResponseData mActivateResponseData) {
	}

}
