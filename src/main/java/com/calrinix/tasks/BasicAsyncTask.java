package com.calrinix.tasks;

import android.os.AsyncTask;

/**
 * 项目中异步任务的基类
 */
public abstract class BasicAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
