// Stand-in for ExoPlayer 2.9's Timeline: one period, as a loaded media source describes it. It
// also carries the source's manifest and declared video size, which the stand-in player reports.
package com.google.android.exoplayer2;

public class Timeline {
    public static final class Period {
        public long durationUs = C.TIME_UNSET;
    }

    public final long durationUs;
    /** True for a live stream, which has no end and no known period duration. */
    public final boolean isDynamic;
    public final Object manifest;
    public final int width;
    public final int height;

    public Timeline(long durationUs, boolean isDynamic, Object manifest, int width, int height) {
        this.durationUs = durationUs;
        this.isDynamic = isDynamic;
        this.manifest = manifest;
        this.width = width;
        this.height = height;
    }

    public int getPeriodCount() {
        return 1;
    }

    /**
     * Any periodIndex gives the one period; ExoPlayer checks it.
     */
    public Period getPeriod(int periodIndex, Period period) {
        period.durationUs = isDynamic ? C.TIME_UNSET : durationUs;
        return period;
    }
}
