// Stand-in for ExoPlayer 2.9's C (constants and time helpers), with the fork's getCallers.
package com.google.android.exoplayer2;

public final class C {
    public static final long TIME_END_OF_SOURCE = Long.MIN_VALUE;
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int INDEX_UNSET = -1;

    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    public static final int DATA_TYPE_MANIFEST = 4;

    private C() {
    }

    public static long msToUs(long timeMs) {
        return timeMs == TIME_UNSET || timeMs == TIME_END_OF_SOURCE ? timeMs : timeMs * 1000;
    }

    public static long usToMs(long timeUs) {
        return timeUs == TIME_UNSET || timeUs == TIME_END_OF_SOURCE ? timeUs : timeUs / 1000;
    }

    /**
     * The fork's debugging aid: the names of the methods that called the caller, nearest first.
     */
    public static String getCallers(int depth) {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        StringBuilder callers = new StringBuilder();
        // [0] getStackTrace, [1] getCallers, [2] the method asking.
        for (int i = 3; i < trace.length && i < 3 + depth; i++) {
            callers.append(trace[i].getClassName()).append('.').append(trace[i].getMethodName()).append(' ');
        }
        return callers.toString().trim();
    }
}
