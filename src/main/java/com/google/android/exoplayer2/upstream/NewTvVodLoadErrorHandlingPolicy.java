package com.google.android.exoplayer2.upstream;

import com.google.android.exoplayer2.C;

import java.io.IOException;

/**
 * The SDK's load error policy for VOD: a failed load is tried again a few times, each after a
 * longer wait, then the error reaches the player.
 */
public class NewTvVodLoadErrorHandlingPolicy implements LoadErrorHandlingPolicy {
    private static final int MAX_RETRIES = 3;
    private static final long RETRY_STEP_MS = 500;

    @Override
    public long getRetryDelayMsFor(int dataType, long loadDurationMs, IOException exception, int errorCount) {
        return errorCount > MAX_RETRIES ? C.TIME_UNSET : errorCount * RETRY_STEP_MS;
    }

    @Override
    public int getMinimumLoadableRetryCount(int dataType) {
        return MAX_RETRIES;
    }
}
