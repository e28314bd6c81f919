/*
 * Writes error, debug and info lines under one fixed tag; String.valueOf turns a null message into
 * the text "null" instead of passing null to Log.
 */
package com.torvero.liangouhunlian.utils.baseutils;

import android.util.Log;

/**
 * Log lines under one tag.
 */
public class MyLog {

    private static final String TAG = "liangou";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
