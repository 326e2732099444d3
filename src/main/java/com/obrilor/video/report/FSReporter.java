package com.obrilor.video.report;

import com.milavia.tv.utils.FSThreadPool;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.logger.FSLogcat;

/**
 * Sends engine events to the report server (GET HOST/<type>?params) off the caller's thread; a
 * failed report is only logged.
 */
public class FSReporter {
    /**
     * Report server root; a placeholder until a run sets it.
     */
    public static String HOST = "http://report.placeholder.invalid";

    /**
     * Each constant's path is the last URL segment; P2PINIT goes to HOST/p2pinit.
     */
    public enum Type {
        P2PINIT("p2pinit");
        final String path;

        Type(String path) {
            this.path = path;
        }
    }

    private static final FSReporter mInstance = new FSReporter();

    public static FSReporter getInstance() {
        return mInstance;
    }

    public void report(final Type type, final FSHttpParams params) {
        // HOST is read now, so a report queued before HOST changes still goes to the old root.
        final String url = HOST + "/" + type.path;
        FSThreadPool.mCachedThreadPool.execute(() -> {
            // Every Exception is caught here so a failed fetch never escapes onto the pool thread.
            try {
                params.fetch(url);
            } catch (Exception e) {
                FSLogcat.e("FSReporter", "report " + type + " failed: " + e);
            }
        });
    }
}
