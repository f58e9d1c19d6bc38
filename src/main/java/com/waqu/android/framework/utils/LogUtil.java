/*
 * Writes messages and exceptions to the Android log under one tag, printing a null message as
 * "null".
 */
package com.waqu.android.framework.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "waqu";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(Exception e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
