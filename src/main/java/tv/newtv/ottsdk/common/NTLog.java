package tv.newtv.ottsdk.common;

import android.util.Log;

/**
 * The SDK's log; a listener set by the app receives every line as well.
 */
public class NTLog {

    public interface NTLogListener {
        void onLog(int level, String tag, String msg);
    }

    private static NTLogListener listener;

    public static void setNTLogListener(NTLogListener l) {
        listener = l;
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    private static void log(int level, String tag, String msg) {
        // Logcat always gets the line first, whether or not a listener is set.
        Log.println(level, tag, msg);
        // Read once into a local so a concurrent setNTLogListener(null) cannot empty it between
        // the check and the call.
        NTLogListener l = listener;
        if (l != null) {
            l.onLog(level, tag, msg);
        }
    }
}
