// Stand-in for the vendor's XY VOD P2P SDK. No peers are reached here: a rewritten URL is the
// content's own URL, and each rewritten URL is a task whose info GET_INFO reports.
package com.onething.xyvod;

import java.util.HashSet;
import java.util.Set;

public final class WLVodSDK {
    private static final Set<String> tasks = new HashSet<>();
    private static boolean initialized;

    private WLVodSDK() {
    }

    public static synchronized int INIT() {
        initialized = true;
        return 0;
    }

    public static void setLogEnable(int enable) {
    }

    public static String GET_VERSION() {
        return "stand-in";
    }

    /**
     * @return the URL to play, or "" before INIT
     */
    public static synchronized String URL_REWRITE(String url, int mode) {
        if (!initialized) {
            return "";
        }
        tasks.add(url);
        return url;
    }

    public static synchronized String GET_INFO(String url) {
        return "{\"task\":" + (tasks.contains(url) ? 1 : 0) + ",\"p2pBytes\":0}";
    }

    public static synchronized void STOP_TASK(String url) {
        tasks.remove(url);
    }

    /**
     * Lets the SDK go: its tasks end, and it rewrites nothing until the next INIT.
     */
    public static synchronized int RELEASE() {
        tasks.clear();
        initialized = false;
        return 0;
    }
}
