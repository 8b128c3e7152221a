/*
 * Empty screen: init and both BaseNewActivity response callbacks do nothing.
 */
package com.calrinix.activity;

import com.calrinix.beans.ResponseData;

import org.json.JSONException;

public class UserActivity extends BaseNewActivity {

	@Override
	protected void init() {

	}

	@Override
	public void baseInBackExecute(ResponseData resp) throws JSONException {
		
	}

	@Override
	public void basePostExecute(ResponseData resp) {

	}

}
