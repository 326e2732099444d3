package com.obrilor.video.logger;

import android.util.Log;

import com.obrilor.http.BuildConfig;

/**
 * Logcat output of the transfer engine; d() is silent unless DEBUG is on.
 */
public class FSLogcat {
    /**
     * Public and non-final, so a run can switch debug output on or off.
     */
    public static boolean DEBUG = BuildConfig.DEBUG;

    public static void d(String tag, String msg) {
        if (DEBUG) Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
