// Stand-in for the vendor's XY live P2P SDK. No peers are reached here: a rewritten play URL is
// the stream's own URL, which the player then loads straight from its server.
package com.onething.xylive;

public final class XYLiveSDK {
    private static boolean initialized;
    private static String m3u8Url;

    private XYLiveSDK() {
    }

    public static synchronized int init() {
        initialized = true;
        return 0;
    }

    public static void setLogEnable(int enable) {
    }

    public static String getVersion() {
        return "stand-in";
    }

    /**
     * @return the URL to play, or "" before init
     */
    public static synchronized String playUrlRewrite(String url) {
        m3u8Url = url;
        return initialized ? url : "";
    }

    /**
     * A fresh protected URL for the stream being played.
     */
    public static synchronized void updateM3u8Url(String url) {
        m3u8Url = url;
    }

    public static synchronized int release() {
        initialized = false;
        m3u8Url = null;
        return 0;
    }
}
