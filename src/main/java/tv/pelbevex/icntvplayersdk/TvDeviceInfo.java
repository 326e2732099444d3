/*
 * isSupport returns false, logging a MediaPlayer message, when a debug system property forces
 * MediaPlayer or when Build.MODEL and Build.BRAND match the one listed box; otherwise it returns
 * true.
 */
package tv.pelbevex.icntvplayersdk;

import android.os.Build;
import android.util.Log;

/**
 * 机顶盒硬件信息工具类
 */
public class TvDeviceInfo {

    private static final String TAG = "TvDeviceInfo";

    private final static String USE_MEDIAPLAYER = "debug.newplayer.use.mediaplayer";
    /**
     * Read once when the class loads, so a change to the property only takes effect after the
     * process restarts; any value other than exactly "true" leaves it off.
     */
    private static final boolean forceMediaPlayer = Utils.getProperty(USE_MEDIAPLAYER, "false").equals("true");

    /**
     * 是否支持
     */
    public static boolean isSupport() {

        if (forceMediaPlayer) {
            Log.i(TAG, "use mediaplayer for debug");
            return false;
        }

        if (Build.MODEL.equals("NewBOX1") && Build.BRAND.equals("NewTV")) {//讯码m10使用mediaplayer
            Log.i(TAG, "xunma use mediaplayer");
            return false;
        }

        return true;
    }
}
