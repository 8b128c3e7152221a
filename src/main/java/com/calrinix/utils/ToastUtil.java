/*
 * Shows short toasts by posting work through CommonUtil.runOnUIThread. Inside that Runnable one
 * static Toast is created lazily from the application context, then given the new text and shown
 * again on each call.
 */
package com.calrinix.utils;

import android.widget.Toast;

import com.calrinix.application.spotlightApplication;

public class ToastUtil {

    private static Toast toast;

    public static void showToast(final String text){
        CommonUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                 if(toast == null){
                     toast = Toast.makeText(spotlightApplication.getContext(),text,Toast.LENGTH_SHORT);
                 }
                toast.setText(text);
                toast.show();

            }
        });

    }

}
