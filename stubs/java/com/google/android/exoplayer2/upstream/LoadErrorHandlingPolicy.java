// Stand-in for ExoPlayer 2.9's LoadErrorHandlingPolicy: how often and how soon a failed load is
// retried.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface LoadErrorHandlingPolicy {
    /**
     * The delay before the next try, or C.TIME_UNSET to give up.
     */
    long getRetryDelayMsFor(int dataType, long loadDurationMs, IOException exception, int errorCount);

    /**
     * How many failed tries are retried before the error is reported.
     */
    int getMinimumLoadableRetryCount(int dataType);
}
