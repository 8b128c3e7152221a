/*
 * Shows a static screen: init only sets the layout, and both request callbacks are empty, so any
 * response is ignored.
 */
package com.calrinix.activity;

import com.calrinix.R;
import com.calrinix.beans.ResponseData;

import org.json.JSONException;

public class AboutActivity extends BaseActivity {


    @Override
    protected void init() {
        setContentView(R.layout.activity_about);
    }

    @Override
    public void baseInBackExecute(ResponseData resp) throws JSONException {

    }

    @Override
    public void basePostExecute(ResponseData resp) {

    }

}
