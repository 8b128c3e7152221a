/*
 * Click listener that logs the held file's id, name, URL and local path, then opens PlayerActivity
 * for a result, passing the FileInfo as the "fileInfo" extra.
 */
package com.calrinix.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.calrinix.activity.BaseActivity;
import com.calrinix.activity.PlayerActivity;
import com.calrinix.beans.FileInfo;
import com.calrinix.beans.ResponseData;

import org.json.JSONException;

/**
 * 点击按钮启动播放器
 */
public class PlayVideo extends BaseActivity implements View.OnClickListener {

    private final String TAG = "PlayVideo";
    /**
     * The BaseActivity hooks are empty here; this class does its work only through onClick.
     */
    @Override
    protected void init() {
    }

    @Override
    public void baseInBackExecute(ResponseData res) throws JSONException {
    }

    @Override
    public void basePostExecute(ResponseData res) {
    }

    /*
	 *启动播放需要参数有播放的文件信息
	 */
    Context ctx;
    FileInfo fileInfo;
    /**
     * The context must be an Activity, because onClick casts it to one to start the player.
     */
    public PlayVideo(Context context, FileInfo fileInfo) {
        super();
        this.ctx = context;
        this.fileInfo = fileInfo;
    }

    /**
     * Passed unchanged to startActivityForResult, so results from the player arrive with code 0.
     */
    private int requestCode = 0;//请求符

    @Override
    public void onClick(View v) {
        Log.d(TAG,fileInfo.getId()+"|"+fileInfo.getFileName()+"|"+fileInfo.getUrl()+"|"+fileInfo.getLocal() );
        Intent intent = new Intent(ctx, PlayerActivity.class);
        // "fileInfo" is the same extra key DownloadService reads from its start, stop and delete
        // intents.
        intent.putExtra("fileInfo", fileInfo);
        ((Activity) ctx).startActivityForResult(intent, requestCode);
    }

}
