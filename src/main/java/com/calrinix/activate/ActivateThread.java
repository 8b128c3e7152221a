/*
 * Performs one HTTP activation request on a worker thread and reports the result to an
 * ActivateProgressInvoke. run picks GET or POST, both helpers open a connection through
 * getConnection, and parseRespData fills an ActivateResponseData from the JSON body. Failures are
 * folded into that object with status "error" instead of being thrown, and the callback runs on
 * this worker thread.
 */
package com.calrinix.activate;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.calrinix.utils.LoadUtils;
import com.calrinix.utils.NetUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivateThread extends Thread {
	private int methodId;
	private Context context;
	private String url;
	private String params;
	private ActivateProgressInvoke mActivateProgressInvoke;
	
	public ActivateThread(int methodId, Context context, ActivateProgressInvoke mActivateProgressInvoke, String url, String params) {
		super();
		this.methodId = methodId;
		this.context = context;
		this.url = url;
		this.params = params;
		this.mActivateProgressInvoke=mActivateProgressInvoke;
	}

	@Override
	public void run() {
		super.run();
		ActivateResponseData mActivateResponseData=null;
		Log.e("ActivateThread", url+" | "+params);
		// 0: GET, 1: POST
		switch (methodId) {
		case 0:
			mActivateResponseData=getGetRequestContent(context,url, params);
			break;
		case 1:
			mActivateResponseData=getPostRequestContent(context,url, params);
			break;
		}
		if(mActivateResponseData!=null && mActivateProgressInvoke!=null){
			// Any status other than "error" counts as success.
			if(TextUtils.equals(mActivateResponseData.getStatus(), "error")){
				mActivateProgressInvoke.errorInvoke(mActivateResponseData);
			}else{
				mActivateProgressInvoke.successInvoke(mActivateResponseData);
			}
		}
	}

	/**
	 * 方法作用：发送GET请求并返回响应数据
	 * 
	 * 参数url:请求url路径,参数postcontent:请求的参数内容
	 */
	public static ActivateResponseData getGetRequestContent(Context context,String url,String postcontent) {
		ActivateResponseData resp_data = new ActivateResponseData();
		// Without a network no request is made and an error response is returned at once.
		if (!NetUtil.hasNetwork(context)) {
			setResponseData(resp_data, null, "当前网络不可用", "error", "0x00000000");
		}else{
			try{
				// The parameters are appended unchanged after "?" as the query string.
				HttpURLConnection conn = getConnection(url+"?"+postcontent, "GET");
				parseRespData(resp_data, conn);
			}catch(IOException e){
				e.printStackTrace();
				// Reached only when building or opening the connection fails, since parseRespData
				// handles its own IO errors.
				setResponseData(resp_data, null, "URL格式不正确！", "error", "0x00000000");
			}
		}

		return resp_data;
	}
	
	/**
	 * 方法作用：发送POST请求并返回响应数据
	 * 
	 * 参数url:请求url路径,参数postcontent:请求的参数内容
	 */
	public static ActivateResponseData getPostRequestContent(Context context,String url,String postcontent) {
		ActivateResponseData resp_data = new ActivateResponseData();
		try{
			// postcontent must be non-null; unlike GET, no network check is made first.
			byte[] data_source = postcontent.getBytes("UTF-8");
			HttpURLConnection conn = getConnection(url, "POST");
			// Output must be enabled before getOutputStream is called.
			conn.setDoOutput(true);
			conn.getOutputStream().write(data_source);
			parseRespData(resp_data, conn);
		}catch(IOException e){
			setResponseData(resp_data, null, "URL格式不正确！", "error", "0x00000000");
		}
						
		return resp_data;
	}

	public static HttpURLConnection getConnection(String url, String method)
			throws IOException {
		URL mUrl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
		// A null method falls back to GET; both timeouts are 5000 ms.
		conn.setRequestMethod(method == null ? "GET" : method);
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		return conn;
	}

	private static void parseRespData(ActivateResponseData resp_data,
			HttpURLConnection conn) {
		String data = null;
		String msg = null;
		String status = null;
		String status_code = null;
		try {
			// Only HTTP 200 is parsed; any other code yields an error with null data and
			// status_code.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				String json_str = LoadUtils.loadString(conn);
				JSONObject jsonobj = new JSONObject(json_str);
				// All four keys are required; if, say, msg is missing, data read before it stays
				// set while msg and status become the parse error.
				data = jsonobj.getString("data");
				msg = jsonobj.getString("msg");
				status = jsonobj.getString("status");
				status_code = jsonobj.getString("status_code");
			} else {
				msg = "资源没有找到";
				status = "error";
			}
		} catch (IOException e) {
			e.printStackTrace();
			msg = "网络连接出错!";
			status = "error";
		} catch (JSONException e) {
			e.printStackTrace();
			msg = "数据解析出错";
			status = "error";
		}

		setResponseData(resp_data, data, msg, status, status_code);
	}

	/**
	 * Overwrites all four fields, including with null.
	 */
	private static void setResponseData(ActivateResponseData resp_data,
			String data, String msg, String status, String status_code) {
		resp_data.setData(data);
		resp_data.setMsg(msg);
		resp_data.setStatus(status);
		resp_data.setStatus_code(status_code);
	}
}
