/*
 * Login and registration screen that HomeActivity opens when a tab switch finds no view to
 * animate; its three overrides have empty bodies.
 */
package com.calrinix.activity;

import com.calrinix.beans.ResponseData;

import org.json.JSONException;

/**
 * 注册，登录activity
 *
 */
public class LoginActivity extends BaseActivity {

	@Override
	protected void init() {
		
	}

	@Override
	public void baseInBackExecute(ResponseData data) throws JSONException {

	}

	@Override
	public void basePostExecute(ResponseData data) {
		
	}
}
