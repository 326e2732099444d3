package com.elvafen.core;

import android.util.Log;

/**
 * The app's log calls, all under one tag.
 */
public class Logger {

    private static final String TAG = "HCIPTV";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    /**
     * @param code the caller's error number, written before the message
     */
    public static void e(int code, String msg) {
        Log.e(TAG, "[" + code + "] " + msg);
    }
}
