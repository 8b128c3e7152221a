/*
 * Starts and stops a periodic service. Start launches the service at once and sets an alarm
 * repeating every ConfigUtil.polling_time seconds, and stop cancels that alarm and stops the
 * service. Both build the PendingIntent from the same class and action, so stop matches the alarm
 * set by start. isPolling is a static flag in this process only and starts as false whenever the
 * process starts.
 */
package com.calrinix.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class PollingUtil {

	private static boolean isPolling = false;// 轮询是否在工作

	/**
	 * 立即启动服务，之后每 ConfigUtil.polling_time 秒由 AlarmManager 再启动一次
	 */
	public static void startPollingService(Context context, Class<?> cls, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, cls).setAction(action);
		PendingIntent pendingIntent = alarmIntent(context, intent);
		// Seconds are converted to milliseconds, so a polling_time of 60 gives 60000. The first
		// alarm fires one interval from now because the service is started directly below.
		long interval = ConfigUtil.polling_time * 1000L;
		// ELAPSED_REALTIME does not wake a sleeping device; a due alarm is delivered when the
		// device next wakes.
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + interval, interval, pendingIntent);
		context.startService(intent);
		isPolling = true;
	}

	/**
	 * 取消轮询并停止服务
	 */
	public static void stopPollingService(Context context, Class<?> cls, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, cls).setAction(action);
		PendingIntent pendingIntent = alarmIntent(context, intent);
		manager.cancel(pendingIntent);
		pendingIntent.cancel();
		context.stopService(intent);
		isPolling = false;
	}

	/**
	 * 闹钟用的 PendingIntent：启动和取消时必须一致
	 */
	private static PendingIntent alarmIntent(Context context, Intent intent) {
		// Request code 0 with FLAG_UPDATE_CURRENT makes equal intents, with the same class and
		// action, share one PendingIntent, which cancel relies on.
		return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * 轮询是否在工作
	 */
	public static boolean getPollingStatus() {
		return isPolling;
	}
}
