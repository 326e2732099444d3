// Stand-in for ExoPlayer 2.9's SeekParameters with the fork's HLS_PREVIOUS_SYNC: seeks in an HLS
// stream snap back to the start of the segment that holds the position.
package com.google.android.exoplayer2;

/**
 * Holds no tolerances, unlike ExoPlayer's.
 */
public final class SeekParameters {
    public static final SeekParameters EXACT = new SeekParameters();
    public static final SeekParameters HLS_PREVIOUS_SYNC = new SeekParameters();

    private SeekParameters() {
    }
}
