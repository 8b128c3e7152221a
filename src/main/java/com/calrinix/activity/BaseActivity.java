/*
 * Gives activities shared setup, toasts, a progress dialog and helpers that run network requests
 * through MyThread or ListThread. onCreate sets the context, builds the dialog, opens the userinfo
 * preferences, fills the download paths and free space in ConfigUtil, and updates the home badge
 * from the database. Only then does it call the subclass's init, so init can use all of these.
 * Request helpers build a URL or JSON body and pass the method and URL to a task. The NetThread
 * callbacks preExecute, inBackExecute and postExecute forward to the base hooks a subclass
 * implements.
 */
package com.calrinix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.calrinix.beans.ResponseData;
import com.calrinix.db.ThreadDAOImpl;
import com.calrinix.interfaces.NetThread;
import com.calrinix.utils.ConfigUtil;
import com.calrinix.utils.FileHelper;
import com.calrinix.utils.ListThread;
import com.calrinix.utils.MyThread;
import com.calrinix.utils.NetUtil;
import com.calrinix.utils.ToastUtil;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：给予Activity扩展父类
 */
public abstract class BaseActivity extends Activity implements NetThread {
	private static String TAG = "BaseActivity";
	protected Context	context;
	protected	SweetAlertDialog	pd;
	protected SharedPreferences sp_userinfo;
	/**
	 * Default progress title; startThreadTask overwrites it with each call's message, and
	 * startThreadTaskPost uses whatever it last held.
	 */
	protected	String	alertMsg = "努力处理中...";
	/**
	 * Created once in onCreate from the application context, not from this activity.
	 */
	protected ThreadDAOImpl mDB = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The dialog must exist before any request, since getMyThread hands pd to the task.
		createProgressDialog();
		sp_userinfo = getApplication().getSharedPreferences(
				"userinfo", Context.MODE_PRIVATE);
		FileHelper fileHelper = new FileHelper(this);
		// Uses an XGDownloads folder on external storage when FileHelper reports one, otherwise
		// the internal files directory; both paths end in a slash so "apks" can be appended
		// directly.
		ConfigUtil.download_path = fileHelper.hasSD() ? (fileHelper.getSDPATH() + "/XGDownloads/")
				: (getFilesDir() + "/");
		ConfigUtil.download_apk_dir = ConfigUtil.download_path + "apks";
		// These are static ConfigUtil fields, so each activity creation rewrites them for the
		// whole process.
		ConfigUtil.BLOCSIZE = fileHelper.getSDAvailableSize();
		Log.i(TAG,"剩余大小："+ConfigUtil.BLOCSIZE);
		if (mDB == null) {
			mDB = new ThreadDAOImpl(BaseActivity.this.getApplicationContext());
		}
		// The count is the number of stored file records with status FILEDOWNSTATUS[1].
		setBadge(mDB.getFileInfos(ConfigUtil.FILEDOWNSTATUS[1]).size());
		// Called last so subclasses find context, pd, sp_userinfo and mDB already set.
		init();
	}

	protected abstract	void	init();

	/**
	 * 信息提示
	 * @param msg
     */
	public void showToast(String msg) {
		// Null or empty messages are not shown, only logged.
		if (!TextUtils.isEmpty(msg)) {
			ToastUtil.showToast(msg);
		}else {
			Log.w(TAG, "传递参数为空:" + msg);
		}
	}

	/**
	 * 信息提示
	 * @param msg
     */
	public void showToast(int msg) {
		// Shows the number as text, e.g. 5 becomes "5"; it is not looked up as a string resource.
		showToast(msg + "");
	}

	/**
	 * 信息提示
	 * @param msg
     */
	public void showToast(long msg) {
		showToast(msg + "");
	}

	/**
	 * 获取全局用户信息类
	 * @return
     */
	public  SharedPreferences  getUserinfo(){
		return  sp_userinfo;
	}



	 /**
	  * 设置Badge消息数量
	  * @param num
	  */
	public static void setBadge(int num) {
		// Does nothing until HomeActivity has an instance; e.g. 3 shows "3", while 0 or a negative
		// count hides the badge and keeps its layout space.
		if (com.calrinix.activity.HomeActivity.getInstance() != null) {
			TextView badge = com.calrinix.activity.HomeActivity.getInstance().badge;
			if (num<=0) {
				Log.i(TAG, "设置为不可见" + num);
				badge.setVisibility(View.INVISIBLE);
			}else {
				Log.i(TAG, "设置为可见" + num);
				badge.setVisibility(View.VISIBLE);
				badge.setText(num + "");
			}
		}
	}

	public SweetAlertDialog getPd() {
		return pd;
	}

	/**
	 * 设置加载动画
	 */
	private void createProgressDialog() {
		// Progress-style dialog titled with the default alertMsg; showPd later replaces the title
		// and content.
		pd = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).setTitleText(alertMsg);
	}

	/**
	 * 显示加载动画
	 */
	public void showPd(String title, String msg) {
		pd.setTitleText(title).setContentText(msg);
		// The check prevents calling show on a dialog that is already visible.
		if (!pd.isShowing()) {
			pd.show();
		}
	}

	/**
	 * 隐藏加载动画
	 */
	public void dismissPd() {
		if (pd.isShowing()) {
			pd.dismiss();
		}
	}

	/**
	 * 将JsonObject对象的实体按common方法抽取出来进行解析
	 *
	 * @param jObj
	 * @param params
	 * @return
	 * @throws org.json.JSONException
	 */
	public Map<String, String> parseJsonObjToString(JSONObject jObj,
													String... params) throws JSONException {
		Map<String, String> map = new HashMap<String, String>();
		for (String field : params) {
			// getString throws JSONException when a field is missing, so one absent name aborts
			// the whole map; text "null" in any case becomes "", e.g. {"a":"null","b":"x"} gives
			// a="" and b="x".
			String value = jObj.getString(field);
			if (value == null || "null".equalsIgnoreCase(value)) {
				value = "";
			}
			map.put(field, value);
		}
		return map;
	}

	/**
	 * 获取线程结果
	 *
	 * @param url
	 * @param paramsName
	 * @param paramsValue
	 * @param alertMsg
	 *            提示信息
	 * @param method
	 *            请求方式
	 */
	protected void startThreadTask(String url, String[] paramsName, String[] paramsValue, String alertMsg, String method) {
		// Kept so the dialog and later POST calls use this message.
		this.alertMsg = alertMsg;
		String mUrl = NetUtil.generateUrl(url, paramsName, paramsValue);
		Log.i(TAG, mUrl);
		// The task runs only when getInstance returns one.
		MyThread myThread = getMyThread(this, alertMsg);
		if (myThread != null) {
			// The task receives the method first and the full URL second.
			myThread.execute(new String[] { method, mUrl });
		}
	}

	/**
	 * 获取线程结果一Post请求方式
	 *
	 * @param url
	 * @param paramsName
	 * @param paramsValue
	 * @throws org.json.JSONException
	 */
	protected void startThreadTaskPost(String url, String[] paramsName, String[] paramsValue) throws JSONException {
		// Parameters go as a JSON body, passed as the third string after "POST" and the URL.
		JSONObject params = NetUtil.generateJsonParas(paramsName, paramsValue);
		Log.i(TAG, "post方式：" + url + "-" + params);
		MyThread myThread = getMyThread(this, alertMsg);
		if (myThread != null) {
			myThread.execute(new String[] { "POST", url, params + "" });
		}
	}

	protected void startThreadTask(String url, String[] paramsName, String[] paramsValue, String alertMsg) {
		// Plain GET with the given progress message.
		startThreadTask(url,paramsName,paramsValue,alertMsg, "GET");
	}


	/**
	 * 通过ListThread以GET方式请求
	 * @param url
     * @param paramsName
     * @param paramsValue
     */
	protected void startListThread(String url, String[] paramsName, String[] paramsValue) {
		String mUrl = NetUtil.generateUrl(url, paramsName, paramsValue);
		Log.i(TAG + " mUrl", mUrl);
		ListThread listThread = getListThread(this);
		if (listThread != null) {
			// No dialog or message is passed to ListThread, only the method and URL.
			listThread.execute(new String[] { "GET", mUrl });
		}
	}

	/**
	 * 功能描述：获取ListThread对象实例
	 * 
	 * @param baseActivity
	 * @return
	 */
	public ListThread getListThread(BaseActivity baseActivity) {
		return ListThread.getInstance(this, baseActivity);
	}

	/**
	 * 功能描述：获取MyThread对象实例
	 * 
	 * @param baseActivity
	 * @return
	 */
	public MyThread getMyThread(BaseActivity baseActivity, String alertMsg) {
		return MyThread.getInstance(this, baseActivity, pd, alertMsg);
	}

	/**
	 * The NetThread callbacks forward to the base hooks; basePreExecute is empty unless a subclass
	 * overrides it.
	 */
	public void preExecute() {
		basePreExecute();
	}

	public void inBackExecute(ResponseData resp) throws JSONException {
		baseInBackExecute(resp);
	}

	public void postExecute(ResponseData resp) {
		basePostExecute(resp);
	}

	public void basePreExecute() {

	}

	public abstract void baseInBackExecute(ResponseData resp) throws JSONException;

	public abstract void basePostExecute(ResponseData resp);
}
