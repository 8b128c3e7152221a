/*
 * Downloads one file over HTTP by splitting it into byte ranges, each fetched by its own
 * DownloadThread into the same local file at that range's offset. Per-range progress is saved in
 * the database, so a paused or failed download resumes where it stopped. The constructor posts a
 * progress notification and marks the file as downloading (status index 1); downLoad then reuses
 * the saved ranges or creates new ones and starts one thread per range. Threads add to a shared
 * atomic byte counter and broadcast ACTION_UPDATE about once a second. When the last thread ends,
 * checkAllThreadFinished clears the ranges, marks the file done and broadcasts ACTION_FINISHED.
 */
package com.calrinix.tasks;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.widget.RemoteViews;

import com.calrinix.R;
import com.calrinix.activity.BaseActivity;
import com.calrinix.beans.FileInfo;
import com.calrinix.beans.ThreadInfo;
import com.calrinix.db.ThreadDAO;
import com.calrinix.db.ThreadDAOImpl;
import com.calrinix.service.DownloadService;
import com.calrinix.utils.BufferedRandomAccessFile;
import com.calrinix.utils.ConfigUtil;
import com.calrinix.utils.ToastUtil;
import com.calrinix.utils.ToolUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadTask {
	private static final int MSG = 0;
	private Context mContext = null;
	private FileInfo mFileInfo = null;
	private ThreadDAO mDao = null;
	/**
	 * Bytes written by all threads of this task, including progress resumed from the database; it
	 * drives the percentage, the done size and the notification.
	 */
	private final AtomicLong mFinised = new AtomicLong();
	/**
	 * Every thread checks this after each buffer it writes; once it is true, each thread saves its
	 * finished count and returns.
	 */
	public boolean isPause = false;
	/**
	 * Used only when no saved ranges exist; it must be at least 1, because downLoad divides the
	 * file size by it.
	 */
	private int mThreadCount = 1; 
	private List<DownloadThread> mDownloadThreadList = null;	
	private static final int ERR = 1;
	private static String TAG = "DownloadTask";
	NotificationManager mnotiManager;
	Notification noti;
	private Vibrator vibrator;
	Intent intent = new Intent();
    long tempsize = 0;
	long temptime = 0;
	/**
	 * Path of the single local file that every thread seeks into and writes.
	 */
	private String storageFile;
	
	long starttime ;
	private long progress;
	public DownloadTask(Context mContext, FileInfo mFileInfo, int threadCount,String filepath) {
		super();
		this.mContext = mContext;
		this.mFileInfo = mFileInfo;
		this.mThreadCount = threadCount;
		this.storageFile = filepath;
		mDao = new ThreadDAOImpl(mContext);
		showCustomizeNotification(mFileInfo.getId(), ToolUtil.formartSize(mFileInfo.getFilesize()));
		try {
			// An id that is not positive means no row exists yet, so the file is inserted with
			// status index 1; otherwise the existing row is moved to that status.
			if (mDao.getFileInfosById(mFileInfo.getId()).getId() <= 0) {
				mFileInfo.setStatus(ConfigUtil.FILEDOWNSTATUS[1]);
				mDao.insertFileInfo(mFileInfo);
			} else {
				mDao.updateFileInfo(mFileInfo.getId(),
						ConfigUtil.FILEDOWNSTATUS[1], mFileInfo.getLocal(), 0);
			}
			// The badge counts files in status index 1, which now includes this file.
			List<FileInfo> flies = mDao.getFileInfos(ConfigUtil.FILEDOWNSTATUS[1]);
			BaseActivity.setBadge(flies.size());
		} catch (Exception e) {
		}

	}

	public synchronized void downLoad() {
		// A null URL only shows a toast; no thread is started and no range is created.
		if(mFileInfo.getUrl()==null){
			ToastUtil.showToast("下载地址为空，无法下载");
		}else{
			// Ranges saved for this URL by an earlier run are reused as they are, so that run's
			// thread count wins over mThreadCount.
			List<ThreadInfo> threadInfos = mDao.getThreads(mFileInfo.getUrl());
			ThreadInfo threadInfo = null;
			if (threadInfos.size() == 0) {
	            // Example: 10,000 bytes and 3 threads give len 3333, with ranges 0–3332, 3333–6665
	            // and 6666 to the end. The last end is set to the file size, so the remainder lost
	            // by integer division goes to the last thread.
	            long len = mFileInfo.getFilesize() / mThreadCount;  
	            for (int i = 0; i < mThreadCount; i++) {
	                threadInfo = new ThreadInfo(i, mFileInfo.getUrl(), len * i,
	                        (i + 1) * len - 1, 0);
	                if (mThreadCount - 1 == i) { 
	                    threadInfo.setEnd(mFileInfo.getFilesize());
	                }
	                threadInfos.add(threadInfo);
	                // Each range is stored before any thread starts, so a pause or failure has a
	                // row to update.
	                mDao.insertThread(threadInfo);
	            }
	        }
			mDownloadThreadList = new ArrayList<DownloadThread>();
			for (ThreadInfo info : threadInfos) {
				DownloadThread thread = new DownloadThread(info);
				thread.start();
				mDownloadThreadList.add(thread);
			}
		}
	}

	/**
	 * Fetches one range; its isFinished flag is read by checkAllThreadFinished under the task's
	 * lock.
	 */
	private class DownloadThread extends Thread {

		private ThreadInfo mThreadInfo = null;

		public boolean isFinished = false;

		private int tryTimes = 0;

		public DownloadThread(ThreadInfo mInfo) {
			super();
			this.mThreadInfo = mInfo;
			tryTimes = 0;
		}

		@Override
		public void run() {
			// Adds this thread's earlier progress to the task's total once, before counting new
			// bytes; mFinised is shared by every thread of the task.
			mFinised.addAndGet(mThreadInfo.getFinished());
			// each retry opens a new connection after the previous one has been closed
			while (true) {
				HttpURLConnection conn = null;
				RandomAccessFile raf = null;
				InputStream input = null;
				try {
					URL url = new URL(mThreadInfo.getUrl());
					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(5 * 1000);
					conn.setRequestMethod("GET");
					// The resume point is the range start plus bytes already done. For example,
					// start 3333 with 1000 finished requests bytes=4333-6665 and seeks the file to
					// 4333.
					long start = mThreadInfo.getStart()+mThreadInfo.getFinished();
					conn.setRequestProperty("Range", "bytes=" + start + "-" + mThreadInfo.getEnd());
					File file = new File(storageFile);
					raf = new BufferedRandomAccessFile(file, "rwd");
					raf.seek(start);
					// This local intent shadows the field and is reused for every progress
					// broadcast on this connection.
					Intent intent = new Intent();
					intent.setAction("ACTION_UPDATE");

					mFileInfo.setDownstatus(DownloadService.STATUS_RUNNING);

					Log.i("mFinised", mThreadInfo.getId()+"finished = " +mThreadInfo.getFinished());
					int responseCode = conn.getResponseCode();
					// Only a 206 partial response is written; any other status code is retried and
					// then reported like a network error.
					if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
						conn.getContentLength();
						input = conn.getInputStream();					
						byte[] buffer = new byte[4 * 1024];
						int len = -1;
						// These locals shadow the fields of the same names and measure one
						// reporting window of about a second.
						long starttime = System.currentTimeMillis();
						int tempsize = 0;

						while ((len = input.read(buffer)) != -1) {
							raf.write(buffer, 0, len);
							mFinised.addAndGet(len); 
							// This per-range count is what gets saved on pause or failure and
							// becomes the next resume offset.
							mThreadInfo.setFinished(mThreadInfo.getFinished()+len);
							long temptime = System.currentTimeMillis() - starttime;
							tempsize+=len;

							if (temptime >= 1000) {
								// The percentage is for the whole file, across all threads; for
								// example, 5,000 of 10,000 bytes gives 50.
								int finishdt = (int) ((mFinised.get() * 100) / mFileInfo.getFilesize());
								// Integer division runs first, so 250,000 bytes in 1,250 ms gives
								// 200 × 1000 = 200,000 bytes per second.
								long sudo = (tempsize/temptime)*1000;
								mFileInfo.setFinished(finishdt);
								mFileInfo.setSpeed((int) sudo);
								mFileInfo.setDonesize(mFinised.get());
								intent.putExtra("done", mFinised.get());
								intent.putExtra("sudo", sudo);
								intent.putExtra("finished", finishdt);
								intent.putExtra("fileInfo", mFileInfo);
								mContext.sendBroadcast(intent);
								
								notificationUpdate(mFileInfo.getId(), mFileInfo.getFilesize(), mFinised.get(), 7);
								tempsize = 0;
								temptime = 0;
							}
							// After a report both counters are zero, which starts the next window
							// at the current time.
							if (temptime == 0 && tempsize == 0) {
								starttime = System.currentTimeMillis();
							}
							// Pause is checked only after a whole buffer, so up to 4 KB more may
							// be written; the saved count includes those bytes.
							if (isPause) {
								mDao.updateThread(mThreadInfo.getUrl(),mThreadInfo.getId(), mThreadInfo.getFinished());
								Log.i("mThreadInfo", mThreadInfo.getId()+"finished = " +mThreadInfo.getFinished());
								return;
							}
						}
						// on disk before the download is reported finished
						raf.close();
						synchronized (DownloadTask.this) {
							isFinished = true;
							checkAllThreadFinished();
						}
					} else {
						throw new IOException("响应码：" + responseCode);
					}
					// Reached only after a 206 response has been fully read; ends the thread
					// without retrying.
					return;
				} catch (Exception e) {
					// Each thread counts its own tries. Up to four retries happen, each 500 ms apart,
					// before the failure is saved and broadcast.
					if (tryTimes > 3) {
						// Saving the count lets a later downLoad resume this range instead of
						// restarting it.
						mDao.updateThread(mThreadInfo.getUrl(), mThreadInfo.getId(), mThreadInfo.getFinished());
						mtHandler.obtainMessage(ERR, "产生异常：" + e.getMessage() + "\n" + mThreadInfo.getId() + "finished = " +mThreadInfo.getFinished()).sendToTarget();	               
						Intent intent = new Intent("ACTION_FAILED");
						intent.putExtra("fileInfo", mFileInfo);
						mContext.sendBroadcast(intent);
						// The service's task map is keyed by file id; removing the entry lets the
						// same file be started again.
						DownloadService.mTasks.remove(Integer.valueOf(mFileInfo.getId()));
						return;
					} else {
						try {
							sleep(500);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						tryTimes += 1;
					}
				} finally {
					// Runs after every attempt, including the returns, so each retry starts with
					// the previous connection and streams closed.
					try {
						if (conn != null) {
							conn.disconnect();
						}
						if (raf != null) {
							raf.close();
						}
						if (input != null) {
							input.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread that
	 * constructed the task. MSG refreshes the badge after completion, and ERR only logs the
	 * failure text.
	 */
	private Handler mtHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case MSG:
				if(mDao == null){
					mDao = new ThreadDAOImpl(mContext);
				}
				List<FileInfo> flies = mDao.getFileInfos(ConfigUtil.FILEDOWNSTATUS[1]);
				BaseActivity.setBadge(flies.size());
				break;
			case ERR:
				Log.i(TAG, msg.obj+"");
				break;
			}
		}
	};
	
	/**
	 * Called under the task's lock together with setting isFinished, so that two threads finishing
	 * together do not both run the completion steps; downLoad holds the same lock until every thread
	 * is in mDownloadThreadList. Completion runs only once every thread in the list has set
	 * isFinished.
	 */
	private synchronized void checkAllThreadFinished() {
		boolean allFinished = true;
		for (DownloadThread thread : mDownloadThreadList) {
			if (!thread.isFinished) {
				allFinished = false;
				break;
			}
		}
		if (allFinished) {
			mDao.deleteThread(mFileInfo.getUrl());
			mDao.updateFileInfoDone(mFileInfo.getId(), System.currentTimeMillis()/1000, ConfigUtil.FILEDOWNSTATUS[2], mFileInfo.getFilesize());
			mtHandler.sendEmptyMessage(MSG);
			DownloadService.mTasks.remove(Integer.valueOf(mFileInfo.getId()));
			Intent intent = new Intent("ACTION_FINISHED");
			intent.putExtra("fileInfo", mFileInfo);
			mContext.sendBroadcast(intent);
			notificationUpdate(mFileInfo.getId(), 0, 0, 8);
		}
	}

	/**
	 * Builds a custom RemoteViews layout showing the title and formatted size, then posts it under
	 * the file id so notificationUpdate replaces the same notification.
	 */
	private void showCustomizeNotification(int id, String size) {  

		CharSequence tickerText = "正在下载";
		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();
		noti = new Notification(icon, tickerText, when + 10000);   


		noti.flags = Notification.FLAG_INSISTENT;   
		int layoutId = R.layout.notification;  
		RemoteViews remoteView = new RemoteViews(mContext.getPackageName(), layoutId);  


		int iconId = R.drawable.ic_launcher;  
		remoteView.setImageViewResource(R.id.notification_progress_layout_iv, iconId);  


		remoteView.setTextViewText(R.id.notification_progress_layout_tv_title, "正在下载"+mFileInfo.getFileName()+"...");
		remoteView.setTextViewText(R.id.notification_progress_layout_tv_content, size);  


		noti.contentView = remoteView;  


		mnotiManager = (NotificationManager) mContext  
				.getSystemService(Context.NOTIFICATION_SERVICE);  


		mnotiManager.notify(id, noti);  
	}  

	/**
	 * Status 7 shows progress; for example, 2,500 of 10,000 shows 25%, and a maxProgress of 0
	 * leaves 0%. Status 8 shows completion, plays the default notification sound and vibrates once
	 * (repeat index -1). Any other status only re-posts the notification.
	 */
	private void notificationUpdate(int id, long maxProgress, long progress,int status) {
		int rate = 0;

		switch (status)
		{
		case 7:
			if (maxProgress > 0)
			{
				rate = (int) ((progress * 100) / maxProgress);
			}
			noti.contentView.setTextViewText(R.id.notification_progress_layout_tv_content2, rate + "%");
			noti.contentView.setProgressBar(R.id.notification_progress_layout_pb, 100, rate, false);
			break;
		case 8:
			noti.contentView.setTextViewText(R.id.notification_progress_layout_tv_title, mFileInfo.getFileName() + "下载完成");
			noti.contentView.setTextViewText(R.id.notification_progress_layout_tv_content2, 100 + "%");
			noti.contentView.setProgressBar(R.id.notification_progress_layout_pb, 100, 100, false);

			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(mContext, notification);
			r.play();

			vibrator=(Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
			long[] pattern = {100,400,100,400};   
			vibrator.vibrate(pattern,-1);
			break;
		}

		mnotiManager.notify(id, noti);
	}
}
