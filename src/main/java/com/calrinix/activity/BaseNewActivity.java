/*
 * Adds to BaseActivity a background polling service, started whenever an activity starts and none
 * is running, and a double-press Back exit. The first Back press sets a static flag, and a
 * two-second timer clears it. A second press within that window finishes the activity, stops
 * polling, removes the ConfigUtil.Net_Id Wi-Fi network and ends the process.
 */
package com.calrinix.activity;

import android.util.Log;
import android.view.KeyEvent;

import com.calrinix.app.PollingNet;
import com.calrinix.interfaces.NetThread;
import com.calrinix.utils.ConfigUtil;
import com.calrinix.utils.PollingUtil;
import com.calrinix.utils.ToastUtil;
import com.calrinix.utils.WifiUtil;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseNewActivity extends BaseActivity implements NetThread {

    private static String TAG = "BaseNewActivity";

    /**
     * Static, so the flag is shared by every subclass instance.
     */
    private static boolean isExit = false;//定义一个变量，来标识是否退出

    @Override
    public void onStart() {
        super.onStart();
        if (!PollingUtil.getPollingStatus()) {//这里设计为如果没有轮询服务在工作，则开启，否则不开启
            Log.i(TAG, "onStart--Polling");
            PollingUtil.startPollingService(this, PollingNet.class, "com.calrinix.app.PollingService");
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//按下的如果是BACK
            TwoClickExit();
            // Returning true consumes Back, so the default finish does not run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 实现两次点击退出功能
     */
    private void TwoClickExit() {
        if (!isExit) {
            isExit = true; // 准备退出
            ToastUtil.showToast("再次点击退出应用");
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                    // Cancelling from inside its own task ends the timer's thread after this
                    // single run.
                    timer.cancel();
                }
            }, 2000);// 2秒后取消退出标识
        } else {

            finish();
            Log.i(TAG, "关闭轮询，关闭指定wifi连接");
            PollingUtil.stopPollingService(context, PollingNet.class, "com.calrinix.app.PollingService");
            WifiUtil.removeWifi(context, ConfigUtil.Net_Id);
            // Ends the whole process, including any other open activities.
            System.exit(0);
        }
    }
}
