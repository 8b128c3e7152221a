/*
 * Shows one web page: init inflates the layout and loads the URL from the "target" intent extra
 * into a WebView. Its back control finishes the activity, and the two BaseActivity response
 * callbacks are left empty.
 */
package com.calrinix.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calrinix.R;
import com.calrinix.beans.ResponseData;

import org.json.JSONException;

/**
 * 显示网页：打开 "target" 传入的地址（轮播图点击时打开）
 */
public class ShowWebPageActivity extends BaseActivity implements View.OnClickListener {

	private WebView mWebView;

	@Override
	protected void init() {
		setContentView(R.layout.activity_show_web_page);
		mWebView = (WebView) findViewById(R.id.wv_activity_web);
		// 链接在本页面中打开，不跳到浏览器
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(getIntent().getStringExtra("target"));
	}

	/** 返回键由布局中的 android:onClick 调用 */
	@Override
	public void onClick(View v) {
		// Only the back control is handled; clicks from any other id do nothing.
		switch (v.getId()) {
		case R.id.rl_activity_web_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void baseInBackExecute(ResponseData resp) throws JSONException {

	}

	@Override
	public void basePostExecute(ResponseData resp) {

	}
}
