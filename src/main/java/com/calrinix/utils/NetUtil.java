/*
 * Sends GET and POST requests with HttpURLConnection and turns each reply into a ResponseData with
 * data, msg, status and status_code. Both request methods open the connection through
 * getConnection and hand it to parseRespData. parseRespData reads the body only on HTTP 200 and
 * expects a JSON object that carries those four string fields. Each handled failure, from no
 * network to a bad body, fills the same ResponseData with a Chinese message and status "error"
 * instead of throwing. The remaining helpers build query strings or JSON bodies from parallel name
 * and value arrays.
 */
package com.calrinix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.calrinix.beans.ResponseData;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class NetUtil {
	private static String TAG = NetUtil.class.getSimpleName();

	/**
	 * 设置连接服务器的参数
	 * 
	 * @param url
	 * @param method
	 *            POST/GET/DELETE/PUT
	 * @return HttpURLConnection
	 * @throws IOException
	 */
	public static HttpURLConnection getConnection(String url, String method)
			throws IOException {
		URL mUrl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
		// A null method falls back to GET. Both timeouts are 5000 ms, so a stalled server surfaces
		// as an IOException after about five seconds of connecting or of waiting for data.
		conn.setRequestMethod(method == null ? "GET" : method);
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		return conn;
	}

	/**
	 * 从网络请求数据
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            统一资源定位符
	 * @return response data
	 */
	public static ResponseData getGetRequestContent(Context context, String url) {
		ResponseData resp_data = new ResponseData();
		// With no usable network the request is never attempted, and the caller gets null data
		// with status code "0x00000000".
		if (!NetUtil.hasNetwork(context)) {
			setResponseData(resp_data, null, "当前网络不可用", "error", "0x00000000");
		} else {
			try {
				HttpURLConnection conn = getConnection(url, "GET");
				// Opening the connection sends nothing yet; the request goes out when
				// parseRespData asks for the response code.
				parseRespData(resp_data, conn);
			} catch (IOException e) {
				e.printStackTrace();
				setResponseData(resp_data, null, "网络连接出错", "error", "0x00000000");
			}

		}
		return resp_data;
	}

	@SuppressWarnings("deprecation")
	private static void parseRespData(ResponseData resp_data,
			HttpURLConnection conn) {
		String data = null;
		String msg, status, status_code = null;

		if (conn == null) {
			setResponseData(resp_data, null, "网络连接出错", "error", "0x00000000");
		} else {
			try {
				// Any other code, such as 404, 500 or even 201, takes the "资源没有找到" branch and
				// leaves data and status_code null.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// 读取返回实体
					String json_str = LoadUtils.loadString(conn);
					// 返回的JSON对象包含 data、msg、status、status_code 字段
					JSONObject jsonobj = new JSONObject(json_str);
					// getString throws JSONException for a missing key, so all four keys are
					// required. Because data is read first, a body that has data but no msg keeps
					// that data alongside the parse-error message.
					data = jsonobj.getString("data");
					msg = jsonobj.getString("msg");
					status = jsonobj.getString("status");
					status_code = jsonobj.getString("status_code");

					Log.i(TAG, status_code+"=status_code | "+"status="+status+" | msg="+msg);

				} else {
					msg = "资源没有找到";
					status = "error";
				}
			} catch (IOException e) {
				msg = "网络连接出错!";
				status = "error";
			} catch (JSONException e) {
				msg = "数据解析出错";
				status = "error";
			}
			// One call stores the outcome of every branch, so fields not set above reach the
			// caller as null.
			setResponseData(resp_data, data, msg, status, status_code);
		}
	}

	/**
	 * 设置返回的数据
	 * 
	 * @param resp_data
	 * @param data
	 * @param msg
	 * @param status
	 * @param status_code
	 */
	private static void setResponseData(ResponseData resp_data, String data,
			String msg, String status, String status_code) {
		// Overwrites all four fields, nulls included, so no earlier value survives in the result.
		resp_data.setData(data);
		resp_data.setMsg(msg);
		resp_data.setStatus(status);
		resp_data.setStatus_code(status_code);
	}

	/**
	 * 生成含参数的URL，GET请求建议使用
	 * @param simple_url
	 *            原URL
	 * @param paramsName
	 *            参数名
	 * @param paramsValue
	 *            参数值
	 * @return String 带参数的URL
	 */
	public static String generateUrl(String simple_url, String[] paramsName,
			String[] paramsValue) {
		return simple_url + generateUrlParas(paramsName, paramsValue);
	}

	/**
	 * 生成POST请求参数的JSON对象，与generateUrlParas()方法类似
	 * @param paramsName
	 *            参数名列表
	 * @param paramsValue
	 *            参数值列表
	 * @return JSONObject
	 */
	public static JSONObject generateJsonParas(String[] paramsName,
			String[] paramsValue) {
		JSONObject json_obj = new JSONObject();
		try {
			// Values are paired by index and paramsName drives the loop, so paramsValue must be at
			// least as long. String.valueOf turns a null entry into the text "null".
			for (int i = 0; i < paramsName.length; i++) {
				json_obj.put(String.valueOf(paramsName[i]),
						String.valueOf(paramsValue[i]));
			}
		} catch (JSONException e) {
			// Callers get null rather than a partly filled object when put fails.
			json_obj = null;
		}
		return json_obj;
	}

	/**
	 * 生成不含URL的带参数部分
	 * 
	 * @param name
	 *            参数名列表
	 * @param value
	 *            参数值列表
	 * @return String 参数部分
	 */
	public static String generateUrlParas(String[] name, String[] value) {
		if (name == null || value == null || name.length <= 0
				|| value.length <= 0)
			return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.length; i++) {
			// Only the value is percent-encoded with Uri.encode; the name is appended as given.
			sb.append("&" + name[i] + "=" + Uri.encode(value[i]));
		}
		// Every pair was written with a leading "&", so the first one becomes "?": {"id","q"} with
		// {"3","a&b"} gives "?id=3&q=a%26b".
		sb.replace(0, 1, "?");
		return sb.toString();
	}

	/**
	 * 生成不含URL的带参数部分
	 * 
	 * @param name
	 *            参数名列表
	 * @param value
	 *            参数值列表
	 * @return String 参数部分
	 */
	public static String generateUrlParas(String[] name, int[] value) {
		if (name == null || value == null || name.length <= 0
				|| value.length <= 0)
			return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.length; i++) {
			// Integer values need no encoding, so this overload concatenates them directly.
			sb.append("&" + name[i] + "=" + value[i]);
		}
		sb.replace(0, 1, "?");
		return sb.toString();
	}

	/**
	 * 生成String数组
	 * 
	 * @param params
	 *            字符串可变参数
	 * @return String[]
	 */
	public static String[] generateParams(String... params) {
		// Returns the varargs array itself, a short way to build name or value arrays inline for
		// the generators above.
		return params;
	}

	/**
	 * 判断是否有网络连接
	 * 
	 * @param context
	 * @return 判断是否有网络连接
	 */
    public static boolean hasNetwork(Context context) {
		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo workinfo = con.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active. Both that case and an
		// unavailable network count as offline.
		if (workinfo == null || !workinfo.isAvailable()) {
			return false;
		}

		return true;
	}

	/**
	 * 向服务器发送POST请求
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            服务器连接
	 * @param data_source
	 *            POST的数据
	 * @return ResponseData
	 */
	public static ResponseData getPostRequestContent(Context context,
			String url, String data_source) {

		ResponseData resp_data = new ResponseData();

		HttpURLConnection conn;

		try {
			// data_source must not be null; the body is sent as its UTF-8 bytes.
			byte[] data = data_source.getBytes("UTF-8");
			// 获取连接
			conn = NetUtil.getConnection(url, "POST");
			// 设置输出流
			conn.setDoOutput(true);
			// 输出到网络上
			conn.getOutputStream().write(data);
			parseRespData(resp_data, conn);
		} catch (IOException e) {
			// POST skips the network check that GET makes. Any IOException from connecting or
			// writing goes to parseRespData's null-connection branch and comes back as "网络连接出错"
			// with status "error".
			parseRespData(resp_data, null);
		}
		return resp_data;
	}

}
