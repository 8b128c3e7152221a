/*
 * Settings screen whose version-update entry checks the server for a newer APK, downloads it and
 * opens the system installer. A click on the update row records the installed versionName and
 * starts a request to ConfigUtil.url_version_code. basePostExecute reads version and url from the
 * reply, builds savePath and mFile, and asks the user to confirm. load_apk then runs DownloadApp
 * on a worker thread, which drives the shared progress dialog through handler messages. Because
 * these fields are shared across the steps, version, versionName and mFile must be set before the
 * download completes.
 */
package com.calrinix.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.calrinix.R;
import com.calrinix.beans.ResponseData;
import com.calrinix.utils.ConfigUtil;
import com.calrinix.utils.DownloadApp;
import com.calrinix.utils.NetUtil;
import com.calrinix.utils.ToastUtil;
import com.calrinix.utils.ToolUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置界面
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SetActivity";
    // 返回键
    private RelativeLayout rlBack;
    // 当前系统版本
    private String versionName;
    // 新版本号
    private String version;
    private RelativeLayout rlSystemNotice, rlClearCache, rlOpinionFeedback, rlVersionUpdate, rlAboutUs;
    private ProgressDialog mpProgressDialog;
    private String savePath;
    private Context context;
    private File mFile;

    @Override
    protected void init() {
        setContentView(R.layout.activity_set);
        // One dialog per screen, reused by load_apk and by every handler message.
        mpProgressDialog = new ProgressDialog(this);
        context = this;
        initViews();
        setListeners();
    }

    private void initViews() {
        rlBack = (RelativeLayout) findViewById(R.id.rl_activity_set_back);
        rlSystemNotice = (RelativeLayout) findViewById(R.id.rl_activity_set_SystemNotice);
        rlClearCache = (RelativeLayout) findViewById(R.id.rl_activity_set_ClearCache);
        rlOpinionFeedback = (RelativeLayout) findViewById(R.id.rl_activity_set_OpinionFeedback);
        rlVersionUpdate = (RelativeLayout) findViewById(R.id.rl_activity_set_VersionUpdate);
        rlAboutUs = (RelativeLayout) findViewById(R.id.rl_activity_set_AboutUs);
    }

    private void setListeners() {
        rlBack.setOnClickListener(this);
        rlSystemNotice.setOnClickListener(this);
        rlClearCache.setOnClickListener(this);
        rlOpinionFeedback.setOnClickListener(this);
        rlVersionUpdate.setOnClickListener(this);
        rlAboutUs.setOnClickListener(this);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        case R.id.rl_activity_set_back: // 返回
            finish();
            break;
        case R.id.rl_activity_set_OpinionFeedback: // 意见反馈
            intent = new Intent(context, OpinionFeedBackActivity.class);
            startActivity(intent);
            break;
        case R.id.rl_activity_set_VersionUpdate: // 版本更新
            if (!NetUtil.hasNetwork(this)) {
                showToast("当前网络不稳定，请稍等片刻再来点击哦~！");
            } else {
                try {
                    // On failure the name becomes an empty string, so the later comparison still
                    // gets a non-null value.
                    versionName = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
                } catch (Exception e) {
                    e.printStackTrace();
                    versionName = "";
                }
                Log.i(TAG, "当前安装版本：" + versionName);
                startThreadTask(ConfigUtil.url_version_code, null, null, "");
            }
            break;
        case R.id.rl_activity_set_AboutUs: // 关于我们
            // Checking HomeActivity's static About button switches its tab through
            // onCheckedChanged, and finish then returns to that screen. This relies on
            // HomeActivity having run findView first.
            HomeActivity.radio_about.setChecked(true);
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void baseInBackExecute(ResponseData data) throws JSONException {

    }

    @Override
    public void basePostExecute(ResponseData data) {
        if ("success".equals(data.getStatus())) {
            try {
                JSONObject jo = new JSONObject(data.getData());
                version = jo.getString("version");
                final String link = jo.getString("url");
                // For version "2.1" this gives download_apk_dir + "/splight2.1.apk".
                savePath = ConfigUtil.download_apk_dir + "/splight" + version + ".apk";
                // getName keeps only the last path segment, so a version holding a slash fails
                // here: "a/2" yields the name "2.apk", not "splighta/2.apk", and the reply is
                // dropped.
                if (!("splight" + version + ".apk").equals(new File(savePath).getName())) {
                    Log.e(TAG, "版本号格式不正确: " + version);
                    return;
                }
                // Versions are compared part by part as numbers, so 1.10 is newer than 1.9.
                if (ToolUtil.compareVersion(version, versionName) > 0) {
                    // Only a strictly newer server version offers the dialog; an equal or older
                    // version falls to the "already latest" toast.
                    Log.e(TAG, "版本不一致!需要更新!");
                    // Set here, before the dialog, because the handler's DOWNLOAD_APK_DONE case
                    // reads mFile for the signature check and the installer intent.
                    mFile = new File(savePath);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("软件有新版本:" + version);
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            load_apk(link);
                        }
                    });
                    // Not cancelable, so the dialog closes only through one of its two buttons.
                    builder.setCancelable(false);
                    builder.create();
                    builder.show();
                } else {
                    ToastUtil.showToast("已经是最新版本");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            showToast(data.getMsg());
        }
    }

    /**
     * 从网络下载最新的安装包
     * 
     * @param url
     */
    @SuppressWarnings("deprecation")
    private void load_apk(final String url) {
        // Shown before the thread starts; only the handler's DONE and ERROR cases dismiss it.
        mpProgressDialog.setCancelable(false);// 设置是否可以通过点击Back键取消
        mpProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置进度条的形式为水平进度条
        mpProgressDialog.show();
        try {
            new Thread() {
                public void run() {
                    try {
                        // The download runs off the main thread and reports back through handler
                        // with the ConfigUtil.DOWNLOAD_APK_* messages.
                        DownloadApp app = new DownloadApp(url, handler, "splight" + version + ".apk",
                                mpProgressDialog, SetActivity.this);
                        // The file name passed here equals the last segment of savePath, the path
                        // mFile points at.
                        app.download();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                };
            }.start();

        } catch (Exception e) {
            // Only a failure to create or start the thread reaches this catch; exceptions inside
            // run are caught by the inner catch, which only logs them.
            e.printStackTrace();
            mpProgressDialog.dismiss();
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // 进度条滚动
            case ConfigUtil.DOWNLOAD_APK_START:
                // Both the total and the running count are divided by 1024, so max and progress
                // share one scale and fit in an int; a total of 5,242,880 gives a max of 5120.
                long totalLen = (Long) msg.obj;
                mpProgressDialog.setMax((int) (totalLen / 1024));
                break;
            case ConfigUtil.DOWNLOAD_APK_DOING:
                long totalFinish = (Long) msg.obj;
                mpProgressDialog.setProgress((int) (totalFinish / 1024));
                break;
            case ConfigUtil.DOWNLOAD_APK_DONE: // 对话框消失，安装
                mpProgressDialog.dismiss();
                // The installer opens only if the downloaded archive is this package and carries
                // the same signature set as the installed app.
                if (!hasInstalledSignature(mFile)) {
                    showToast("下载出现异常，麻烦您反馈给我们，谢谢！");
                    break;
                }
                Intent intent = new Intent();
                // NEW_TASK plus a file Uri with the APK MIME type hands the file to the system
                // package installer.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.intent.action.VIEW");
                intent.setDataAndType(Uri.fromFile(mFile), "application/vnd.android.package-archive");
                startActivity(intent);
                break;
            case ConfigUtil.DOWNLOAD_APK_ERROR:
                mpProgressDialog.dismiss();
                showToast("下载出现异常，麻烦您反馈给我们，谢谢！");
                break;
            default:
                break;
            }
        };
    };

    /**
     * Returns false when the archive can't be parsed, has no signatures, names another package, or
     * any call throws; otherwise it compares the installed and archive signatures as sets, so
     * order doesn't matter.
     */
    @SuppressWarnings("deprecation")
    private boolean hasInstalledSignature(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
