// Stand-in for ExoPlayer 2.9's AdaptiveTrackSelection (only its Factory is built).
package com.google.android.exoplayer2.trackselection;

public final class AdaptiveTrackSelection {
    public static final class Factory {
    }

    private AdaptiveTrackSelection() {
    }
}
