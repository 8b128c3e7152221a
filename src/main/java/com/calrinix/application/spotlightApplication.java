/*
 * Application that installs a crash handler on the thread running onCreate and exposes itself and
 * a Handler through static getters. The crash handler writes the stack trace to log.txt in
 * external storage and then kills the process.
 */
package com.calrinix.application;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;

public class spotlightApplication extends Application {
	public static Handler mainHandler;
	private static Context context;

	@Override
	public void onCreate() {
		// Set on the current thread only, not as the default handler, so crashes on other threads
		// bypass it.
		Thread.currentThread().setUncaughtExceptionHandler(
				new MyExceptionHandler());// 设置异常处理类
		super.onCreate();
		mainHandler = new Handler();
		context = this;
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static Context getContext() {
		return context;
	}

	public static Handler getMainHandler() {
		return mainHandler;
	}

	/**
	 * 自定义异常处理类
	 * 
	 */
	private class MyExceptionHandler implements Thread.UncaughtExceptionHandler {

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			// The process is killed once the log file is written, or once opening it has failed.
			try {
				// PrintWriter(File) truncates the file, so each crash overwrites the previous log.
				PrintWriter printWriter = new PrintWriter(new File(
						Environment.getExternalStorageDirectory(), "log.txt"));
				ex.printStackTrace(printWriter);
				printWriter.flush();
				printWriter.close();
				ex.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

}
