/*
 * Started service that runs downloads on command. ACTION_START passes a network check and a cap of
 * two downloads, then an InitThread probes the URL with a GET, checks the length and free storage,
 * picks or reuses a local path, and posts the FileInfo to mHandler. On the main thread the handler
 * builds a DownloadTask, starts it and stores it in the static mTasks table keyed by file id.
 * ACTION_STOP and ACTION_DELETE set the task's isPause, drop it from the table and broadcast the
 * change; init_num and down_task_num back the cap.
 */
package com.calrinix.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.calrinix.beans.FileInfo;
import com.calrinix.db.ThreadDAOImpl;
import com.calrinix.tasks.DownloadTask;
import com.calrinix.utils.BufferedRandomAccessFile;
import com.calrinix.utils.ConfigUtil;
import com.calrinix.utils.FileHelper;
import com.calrinix.utils.NetUtil;
import com.calrinix.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadService extends Service {
    private String TAG = "DownloadService";
    /**
     * Shared by every init thread; the first one to need it creates it under the service lock.
     */
    private ThreadDAOImpl mDB = null;
    private Thread initThread = null;

    /**
     * Message codes for mHandler; init threads also send the bare code 101 for lines that the
     * handler only writes to the debug log.
     */
    private static final int MSG_INIT = 0;   // 初始化
    private static final int MSG_ERROR = 1;  // 日志
    private static final int MSG_WARN = 2;   // 警告
    private static final int MSG_CATCH_EXCEPTION = 3;  // 异常

    /**
     * START, STOP and DELETE arrive as commands; FAILED, UPDATE and DELETE go out as broadcast
     * actions, so DELETE serves both ways.
     */
    public static final String ACTION_START = "ACTION_START";  // 开始下载
    public static final String ACTION_STOP = "ACTION_STOP";    // 停止下载
    public static final String ACTION_FAILED = "ACTION_FAILED"; // 下载失败
    public static final String ACTION_FINISHED = "ACTION_FINISHED"; // 下载完成

    public static final String ACTION_UPDATE = "ACTION_UPDATE"; // 更新进度
    public static final String ACTION_DELETE = "ACTION_DELETE"; // 删除文件

    /**
     * 下载等待
     */
    public static final int STATUS_PENDDING = 1;
    /**
     * 正在下载
     */
    public static final int STATUS_RUNNING = 1 << 1;
    /**
     * 下载暂停
     */
    public static final int STATUS_PAUSED = 1 << 2;
    /**
     * 下载取消
     */
    public static final int STATUS_CANCELED = 1 << 3;
    /**
     * 下载完成
     */
    public static final int STATUS_FINISHED = 1 << 4;
    /**
     * 下载错误
     */
    public static final int STATUS_ERROR = 1 << 5;

    /**
     * Static and wrapped in a synchronized LinkedHashMap, so entries stay in insertion order and
     * are reachable as DownloadService.mTasks; it is created on the first command that carries an
     * action, before any MSG_INIT can arrive.
     */
    public static Map<Integer, DownloadTask> mTasks = null; // 下载线程哈希表(共享数据)
    /**
     * Both counters are read and written only on the main thread, in onStartCommand and in
     * mHandler.
     */
    private int down_task_num;//正在下载的任务数
    private int init_num;// 已启动但任务尚未入表的初始化线程数

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    /**
     * 初始化 下载文件信息
     */
    private class InitThread extends Thread{
        private FileInfo mFileInfo = null;

        public InitThread(FileInfo mFileInfo) {
            this.mFileInfo = mFileInfo;
        }

        /**
         * Each run posts exactly one of MSG_INIT, MSG_WARN or MSG_CATCH_EXCEPTION, which is what
         * lets the handler decrement init_num once per started init.
         */
        @Override
        public void run() {
            HttpURLConnection conn = null;
            BufferedRandomAccessFile raf = null;
            String storageFile; // 下载本地存储文件路径（每个下载自己的）

            try{ // 连接网络文件
                URL url = new URL(mFileInfo.getUrl());
                conn = (HttpURLConnection)url.openConnection();
                // Waits up to five seconds to connect; a timeout throws and ends in
                // MSG_CATCH_EXCEPTION.
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("GET");
                // Only 200 continues; any other code, including 206, goes to the warning branch.
                if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
                    // 获取远程文件的长度
                    long length = conn.getContentLength();
                    mHandler.obtainMessage(101, "文件长度："+length).sendToTarget();
                    // getContentLength returns -1 when the server sends no length, so unknown
                    // sizes stop here as well as empty files.
                    if(length <= 0){
                        mHandler.obtainMessage(MSG_WARN, "文件错误，停止下载").sendToTarget();
                        return;
                    }

                    // 创建目录
                    File dir = new File(ConfigUtil.download_path);
                    if(!dir.exists()){
                        mHandler.obtainMessage(101, ConfigUtil.download_path+"文件夹不存在，创建").sendToTarget();
                        // mkdir creates only the last directory of the path.
                        dir.mkdir();
                    }

                    // The DAO is created lazily on this worker thread, under the service's lock,
                    // and then reused by later init threads.
                    synchronized (DownloadService.this) {
                        if(mDB == null){
                            mDB = new ThreadDAOImpl(getApplicationContext());
                        }
                    }

                    // Looks up a previous record so an interrupted download can keep writing to
                    // its old file.
                    FileInfo tfileInfo = mDB.getFileInfosById(mFileInfo.getId());
                    mHandler.obtainMessage(101, "判断是否在下载").sendToTarget();
                    // A record counts as existing only with a positive id and status
                    // FILEDOWNSTATUS[1]; its stored local path is reused and no space check is
                    // made.
                    if(tfileInfo.getId() > 0 && tfileInfo.getStatus() == ConfigUtil.FILEDOWNSTATUS[1]){
                        storageFile = tfileInfo.getLocal();
                        mHandler.obtainMessage(101, "已经入库："+storageFile).sendToTarget();
                        // 创建本地文件
                        File file = new File(storageFile);
                    }else{
                        // 创建本地文件
                        storageFile = FileHelper.generateFileName();
                        File file = new File(dir,storageFile);
                        // The name becomes a full path: directory D and generated name N give D +
                        // separator + N, which is stored in the FileInfo.
                        storageFile =  dir +File.separator+ storageFile;

                        mHandler.obtainMessage(101, "未曾下载，生成文件："+storageFile).sendToTarget();
                        // Recomputed from the card's free space for each new download, so earlier
                        // deductions last only until the next one. Example: 1,000,000 free and
                        // length 300,000 passes and leaves BLOCSIZE at 700,000; length 1,200,000
                        // is refused.
                        ConfigUtil.BLOCSIZE = new FileHelper(getApplicationContext()).getSDAvailableSize();
                        mHandler.obtainMessage(101, "SD空间大小："+ConfigUtil.BLOCSIZE).sendToTarget();
                       //如果未下载过则判断空间是否能下载完成文件
                        if(ConfigUtil.BLOCSIZE < length ){
                            mHandler.obtainMessage(MSG_WARN, "空间不足，无法下载到本地").sendToTarget();
                            return;
                        }else{
                          ConfigUtil.BLOCSIZE -= length;
                        }
                    }
                    mFileInfo.setFilesize(length);
                    mFileInfo.setLocal(storageFile);
                    mHandler.obtainMessage(101, "设置信息："+length+"|"+storageFile).sendToTarget();

                    // The handler, not this thread, creates the task and edits mTasks, keeping
                    // table changes on the main thread.
                    mHandler.obtainMessage(MSG_INIT, mFileInfo).sendToTarget(); // 将下载任务添加到任务队列
                }else{
                    String error = "";
                    // Unlisted codes leave error empty, so a 301 shows only "-" followed by the
                    // URL.
                    switch (conn.getResponseCode()) {
                        case HttpURLConnection.HTTP_BAD_REQUEST:
                            error = "错误的请求";
                            break;
                        case HttpURLConnection.HTTP_FORBIDDEN:
                            error = "403禁止访问";
                            break;
                        case HttpURLConnection.HTTP_NOT_FOUND:
                            error = "404错误,资源已删除或移动";
                            break;
                        case HttpURLConnection.HTTP_INTERNAL_ERROR:
                            error = "500服务器内部错误";
                            break;
                        default:
                            break;
                    }
                    mHandler.obtainMessage(MSG_WARN, error + "-" + mFileInfo.getUrl()).sendToTarget();
                }
            }catch (Exception ex) {
                // Any failure, from a bad URL to a database error, posts the FileInfo so the
                // handler can broadcast ACTION_FAILED.
                mHandler.obtainMessage(MSG_CATCH_EXCEPTION, mFileInfo).sendToTarget();
            }finally{
                // 释放资源
                if (conn != null) {
                    // Disconnecting here covers the success, warning and exception paths alike.
                    conn.disconnect();
                    conn = null;
                }
                if(raf != null){
                    try {
                        raf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 消息处理Handler
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT:
                    // This init is finished, so it no longer counts toward the cap.
                    init_num--;
                    Thread.interrupted(); // 释放线程
                    // 启动下载任务
                    FileInfo fileInfo = (FileInfo)msg.obj;
                    // If two starts for the same id both reach this point, the second is dropped
                    // and only one task is made.
                    if((mTasks.get(fileInfo.getId())) == null){
                        Log.i(TAG, "Init:" + fileInfo);

                        // The task is started before it is stored; its local path is the one the
                        // init thread just chose.
                        DownloadTask task = new DownloadTask(DownloadService.this, fileInfo, ConfigUtil.threadCount, fileInfo.getLocal());
                        task.downLoad();
                        // 将下载任务存入到集合中
                        mTasks.put(fileInfo.getId(), task);
                    }
                    break;
                case MSG_ERROR:
                    Log.i(TAG, "" + msg.obj);
                    break;
                case MSG_WARN:
                    // Every init that stops with a warning (bad status, empty length, no space)
                    // reaches here, so its slot is released.
                    init_num--;
                    ToastUtil.showToast("" + msg.obj);
                    break;
                case MSG_CATCH_EXCEPTION:
                    init_num--;
                    // 释放资源
                    Thread.interrupted();
                    // 下载失败,保存文件下载信息
                    FileInfo file = (FileInfo)msg.obj;
                    // The status is set before broadcasting so receivers of ACTION_FAILED see it.
                    file.setStatus(ConfigUtil.FILEDOWNSTATUS[1]);
                    // 通过广播通知UI 失败
                    Intent intentFailed = new Intent(ACTION_FAILED);
                    intentFailed.putExtra("fileInfo", file);
                    getApplicationContext().sendBroadcast(intentFailed);

                    NotificationManager mnotiManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                    // cancelAll removes every notification of this app, not only this file's.
                    mnotiManager.cancelAll(); // 关闭所有的通知框
                    break;
                case 101:
                    Log.d(TAG, "弹出信息："+msg.obj);
                    break;
            }
        };
    };

    /**
     * 接收活动发送过来的消息 接受来自activity消息，根据不同的标签，开始下载，暂停下载，删除线程
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent; such calls and intents without an action do
        // nothing here.
        if(intent != null && intent.getAction() != null) {
            // 初始化任务集合，或读取当前任务数
            if (mTasks == null) {
                mTasks = Collections.synchronizedMap(new LinkedHashMap<Integer, DownloadTask>());
            } else {
                // The running count is recomputed from the table and the inits still under way on
                // each command, so stopped or deleted tasks free a slot.
                down_task_num = mTasks.size() + init_num; //读取任务数
            }
            // 获取FileInfo实例
            if(ACTION_START.equals(intent.getAction())){
                // Checked before the extra is read, so no init thread starts without a network.
                if(!NetUtil.hasNetwork(getApplicationContext())){
                    ToastUtil.showToast("当前网络不可用");
                    return super.onStartCommand(intent, flags, startId);
                }
                FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
                if (fileInfo.getUrl() == null) {
                    ToastUtil.showToast("空信息，无法下载");
                    return super.onStartCommand(intent, flags, startId);
                }
                //服务里面判断是启动重新下载还是开启新的下载
                DownloadTask tempTask = mTasks.get(fileInfo.getId());
                // A paused task still in the table is resumed in place, bypassing the cap and the
                // counters.
                if (tempTask != null && tempTask.isPause) {
                    DownloadTask mTask = new DownloadTask(this, fileInfo, ConfigUtil.threadCount, fileInfo.getLocal());
                    tempTask.downLoad();//开始下载或者继续下载
                    return super.onStartCommand(intent, flags, startId);
                }

                // Example: with an empty table, the first start sees 0 and the second sees 1 (one
                // init pending); the third sees 2 and is refused.
                if (down_task_num >= 2) {
                    ToastUtil.showToast("下载任务已满,请稍后");
                    return super.onStartCommand(intent, flags, startId);
                }
                // Both counters rise before the thread starts, so a second start issued before
                // this init finishes already counts it.
                down_task_num++;
                init_num++;
                Log.i(TAG, "Start:" + fileInfo.toString());
                //启动初始化线程
                initThread = new InitThread(fileInfo);
                initThread.start();
            }
            else if (ACTION_STOP.equals(intent.getAction())) {
                FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
                if(fileInfo != null) {
                    Log.i(TAG, "Stop:" + fileInfo.toString());
                    DownloadTask mTask = mTasks.get(fileInfo.getId());
                    if(mTask != null){
                        mTask.isPause = true; //停止下载
                    }
                    // Removed even when no task was found; the freed slot counts at the next
                    // command's recount.
                    mTasks.remove(fileInfo.getId());

                    // 下载任务状态为暂停
                    //发送广播更新UI
                    Intent it = new Intent();
                    it.setAction(ACTION_UPDATE);
                    fileInfo.setDownstatus(STATUS_PAUSED);
                    fileInfo.setDonesize(fileInfo.getDonesize());
                    fileInfo.setFinished(fileInfo.getFinished());
                    // Progress is sent both as separate extras and inside the FileInfo, which
                    // carries STATUS_PAUSED.
                    it.putExtra("done", fileInfo.getDonesize());
                    it.putExtra("finished", fileInfo.getFinished());
                    it.putExtra("fileInfo", fileInfo);
                    getApplicationContext().sendBroadcast(it);
                }
            } else if (ACTION_DELETE.equals(intent.getAction())) { // 删除下载线程
                FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
                if(fileInfo != null) {
                    Log.e(TAG, "删除:" + fileInfo.toString());
                    DownloadTask mTask = mTasks.get(fileInfo.getId());
                    if(mTask != null){
                        mTask.isPause = true; //停止下载
                    }
                    // Delete stops the task the same way as stop; only the broadcast action
                    // differs.
                    mTasks.remove(fileInfo.getId());

                    Intent it = new Intent();
                    it.setAction(ACTION_DELETE);
                    it.putExtra("fileInfo", fileInfo);
                    getApplicationContext().sendBroadcast(it);

                    NotificationManager mnotiManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                    // Download notifications are keyed by file id, so only this file's
                    // notification closes.
                    mnotiManager.cancel(fileInfo.getId()); // 关闭对应ID的通知栏
                }
            }
        }

        // Every path returns the base Service result, so the restart policy is the platform
        // default.
        return super.onStartCommand(intent, flags, startId);
    }

}
