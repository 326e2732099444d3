package com.google.android.exoplayer2.upstream;

import com.google.android.exoplayer2.C;

import java.io.IOException;

/**
 * The SDK's load error policy for live streams: a live playlist that fails to load is tried
 * again every second, more times than VOD since a live stream often comes back soon, then the
 * error reaches the player.
 */
public class NewTvLoadErrorHandlingPolicy implements LoadErrorHandlingPolicy {
    private static final int MAX_RETRIES = 5;
    private static final long RETRY_DELAY_MS = 1000;

    @Override
    public long getRetryDelayMsFor(int dataType, long loadDurationMs, IOException exception, int errorCount) {
        return errorCount > MAX_RETRIES ? C.TIME_UNSET : RETRY_DELAY_MS;
    }

    @Override
    public int getMinimumLoadableRetryCount(int dataType) {
        return MAX_RETRIES;
    }
}
