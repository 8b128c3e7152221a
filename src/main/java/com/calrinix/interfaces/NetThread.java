/*
 * Callback stages for a network job: before, in background (may throw JSONException), and after,
 * each later stage given a ResponseData.
 */
package com.calrinix.interfaces;

import com.calrinix.beans.ResponseData;

import org.json.JSONException;

public interface NetThread {
    public void preExecute();
    public void inBackExecute(ResponseData res)throws JSONException;
    public void postExecute( ResponseData res);
}
