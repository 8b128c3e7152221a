/*
 * Downloads one file over HTTP into ConfigUtil.download_apk_dir and reports progress to a
 * caller-supplied Handler. The constructor resolves the target file. download() then makes a probe
 * GET to learn the length, preallocates the file, and starts DownloadThread workers; each worker
 * seeks to its start offset and writes the response body from there. Progress goes out as Handler
 * messages: DOWNLOAD_APK_START with the total length, DOWNLOAD_APK_DOING with bytes written so far
 * about every 500 ms, then DOWNLOAD_APK_DONE or DOWNLOAD_APK_ERROR. The downinglist entry under
 * key 0 marks an active download and is removed on completion or failure.
 */
package com.calrinix.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * @describe 下载文件用到的Util类
 */
public class DownloadApp {

	private static final String TAG = "DownloadApp";

	private URL url;// 此处用url接收真实的下载地址
	private long totalLen;// 整个文件大小

	private File infoFile;// 存放下载信息类的文件
	private long threadLen;// 每个线程下载文件的大小
	private final String DIR_PATH = ConfigUtil.download_apk_dir;// 文件保存的路径
	private final int THREAD_AMOUNT;// 线程数量
	private File file;// 下载到本地的文件（APK）
	private Handler handler; // 与UI线程交互用到Handler
	private Message msg; // 与UI线程交互用到Message
	private Context context; // 上下文
	private long totalFinish; // 已经下载完成的总大小
	/**
	 * Key 0 holds the URL of the download in progress. This map is an instance field, so it guards
	 * repeat download() calls on the same object only.
	 */
	private Map<Integer, URL> downinglist = new LinkedHashMap<Integer, URL>();
	private static boolean isPause = false;

	/**
	 * Create a new download
	 * 
	 * @param path
	 *            路径
	 * @param handler
	 *            DownloadAppUtil类中定义的Handler
	 * @param file_name
	 *            文件名称
	 * @param mpProgressDialog
	 *            进度条
	 * @throws Exception
	 */
	public DownloadApp(String path, Handler handler, String file_name, ProgressDialog mpProgressDialog, Context context) throws Exception {
		// new File(null) throws NullPointerException, so ConfigUtil.download_apk_dir must be
		// assigned before construction; missing parent directories are created here.
		File path_file = new File(DIR_PATH);
		if (!path_file.exists())
			path_file.mkdirs();
		THREAD_AMOUNT = 1;
		// A malformed path makes new URL throw MalformedURLException, which leaves the constructor
		// through its throws clause.
		url = new URL(path);
		Log.i(TAG, "下载地址：" + url + "-" + path);
		file = new File(DIR_PATH, file_name);
		this.handler = handler;
		this.context = context;
		msg = new Message();
	}

	/**
	 * 启动一个线程
	 */
	public void download() {
		// If slot 0 is empty, it is claimed for this url. If it already holds this same URL
		// instance (a reference comparison), a toast is shown and the call returns without
		// starting anything.
		if (downinglist.get(0) == null) {
			downinglist.put(0, url);
			Log.i(TAG, "为空" + downinglist.get(0).toString() + "|" + url.toString());
		} else if (url == downinglist.get(0)) {
			Log.d(TAG, "不为空：" + downinglist.get(0).toString() + "|" + url.toString());
			ToastUtil.showToast("正在下载中...");
			return;
		}
		try {
			// The probe request runs on the calling thread, so download() blocks until a response
			// code arrives or the 3000 ms connect timeout fails it into the catch below.
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(3000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {// 访问成功
				totalLen = conn.getContentLength();// 获取下载文件的总大小
				// Ceiling division: with 10,001 bytes and 1 thread, threadLen is 10,001; with 3
				// threads it would be (10,001 + 2) / 3 = 3,334.
				threadLen = (totalLen + THREAD_AMOUNT - 1) / THREAD_AMOUNT;// 整除线程数量
				handler.obtainMessage(ConfigUtil.DOWNLOAD_APK_START, totalLen).sendToTarget();
				// 初始化APK本地文件
				RandomAccessFile raf = new RandomAccessFile(file, "rwd");
				// Preallocates the whole length so each worker can seek to its offset and write
				// independently. Mode "rwd" writes content changes synchronously to storage.
				raf.setLength(totalLen);
				raf.close();
				for (int i = 0; i < THREAD_AMOUNT; i++) {
					// 计算每条线程下载的大小, 算出开始位置和结束位置
					long start_len = i * threadLen; // 下载开始的位置，下载时seek的第一个参数
					long end_len = start_len + threadLen - 1; // 下载结束的位置
					if (i == THREAD_AMOUNT - 1) {// 到最后一个要注意，一般因为除法有余数的存在会导致数据丢失
						end_len = totalLen;
					}
					// With THREAD_AMOUNT fixed at 1, exactly one worker starts, with start 0 and
					// end totalLen.
					new DownloadThread(i, start_len, end_len).start();
				}
			} else {
				throw new IOException("响应码：" + conn.getResponseCode());
			}
		} catch (Exception e) {
			// Any failure here, including a non-200 status, frees slot 0 so a later download()
			// call on this object can try again.
			handler.sendEmptyMessage(ConfigUtil.DOWNLOAD_APK_ERROR); // 下载出错发送Message
			downinglist.remove(0);
			Log.e(TAG, "下载抛出异常" + e.getMessage());
			e.printStackTrace();

		}

	}

	/**
	 * 暂停下载功能
	 */
	public void pause() {
		isPause = true;
	}

	/**
	 * 自定义的下载线程类，该自定义线程的作用是完成对文件真正的下载工作
	 * 
	 */
	private class DownloadThread extends Thread {

		private int id; // 线程ID
		long startLen; // 文件保存的起始位置
		long endLen;// 文件保存的结束位置

		/**
		 * 下载线程，新建该线程的同时会初始化所需的数据
		 * 
		 * @param id
		 *            线程ID
		 * @param startLen
		 *            文件保存的起始位置
		 * @param endLen
		 *            文件保存的结束位置
		 */
		public DownloadThread(int id, long startLen, long endLen) {
			this.id = id;
			this.startLen = startLen;
			this.endLen = endLen;
			Log.e(TAG, startLen + "--开始---到结束---" + endLen);
		}

		@Override
		public void run() {
			InputStream in = null;
			RandomAccessFile fileRaf = null;
			try {
				// Each worker makes its own GET without a Range header and, on status 200, writes
				// the full body starting at startLen.
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(3000);
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {// 返回码为200
					in = conn.getInputStream(); // 文件输入流
					fileRaf = new RandomAccessFile(file, "rwd");
					fileRaf.seek(startLen); // 随机写
					byte[] buffer = new byte[1024]; // 这是每次读的数据量
					int len;
					// starttime begins at 0, so on the first chunk the elapsed value is the whole
					// epoch time, which is at least 500; an immediate progress message is
					// therefore sent.
					long starttime = 0;
					while ((len = in.read(buffer)) != -1) {
						fileRaf.write(buffer, 0, len);
						totalFinish += len;
						long temptime = System.currentTimeMillis() - starttime;
						// The lock on the enclosing DownloadApp serialises the throttle check
						// across workers. Setting temptime to 0 after a send makes the next check
						// restart the 500 ms window from the current time.
						synchronized (DownloadApp.this) {
							if (temptime >= 500)// 每隔0.5秒发送一次
							{
								handler.obtainMessage(ConfigUtil.DOWNLOAD_APK_DOING, totalFinish).sendToTarget();
								temptime = 0;
							}
							if (temptime == 0) {
								starttime = System.currentTimeMillis();
							}
						}
						// Reading stops once the shared counter equals the advertised length, even
						// if the stream has more bytes.
						if (totalFinish == totalLen)
							break;
					}
					Log.e(TAG, "totalFinish: " + startLen + "---" + endLen);
					Log.e(TAG, "totalFinish: " + totalFinish + "---" + endLen);
					fileRaf.close();
					// Only an exact match counts as success. A short read throws, is handled by
					// the same catch as network errors, and frees slot 0 and sends
					// DOWNLOAD_APK_ERROR.
					if (totalFinish == totalLen) {
						Log.e(TAG, "下载完成!!");
						downinglist.remove(0);
						handler.sendEmptyMessage(ConfigUtil.DOWNLOAD_APK_DONE);
					} else {
						throw new IOException("下载未完成：" + totalFinish + "/" + totalLen);
					}
				} else {
					throw new IOException("响应码：" + conn.getResponseCode());
				}
			} catch (IOException e) {
				e.printStackTrace();
				downinglist.remove(0);
				handler.sendEmptyMessage(ConfigUtil.DOWNLOAD_APK_ERROR); // 下载出错发送Message
				ToastUtil.showToast("网络错误！");
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					if (fileRaf != null) {
						fileRaf.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
