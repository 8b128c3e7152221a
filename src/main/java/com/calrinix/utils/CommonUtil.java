/*
 * Runs a task on the main thread. On the main thread it runs at once, before this method returns.
 * From another thread it is posted to the application's main Handler, so the caller continues
 * before the task runs.
 */
package com.calrinix.utils;

import android.os.Looper;

import com.calrinix.application.spotlightApplication;

public class CommonUtil {

	/**
	 * 在主线程中执行：已在主线程时直接执行，否则交给 spotlightApplication 的主线程 Handler
	 */
	public static void runOnUIThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			spotlightApplication.getMainHandler().post(runnable);
		}
	}
}
