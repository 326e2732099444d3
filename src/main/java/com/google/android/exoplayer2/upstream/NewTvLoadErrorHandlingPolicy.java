package com.google.android.exoplayer2.upstream;

import java.io.IOException;

/**
 * The SDK's load error policy for live streams: a live playlist that fails to load is tried
 * again every second for as long as the player runs, since a live stream usually comes back.
 */
public class NewTvLoadErrorHandlingPolicy implements LoadErrorHandlingPolicy {
    private static final long RETRY_DELAY_MS = 1000;

    @Override
    public long getRetryDelayMsFor(int dataType, long loadDurationMs, IOException exception, int errorCount) {
        return RETRY_DELAY_MS;
    }

    @Override
    public int getMinimumLoadableRetryCount(int dataType) {
        return Integer.MAX_VALUE;
    }
}
