// Stand-in for ExoPlayer 2.9's TrackSelectionArray (only named in a listener signature).
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
