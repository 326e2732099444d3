// Stand-in for ExoPlayer 2.9's TrackGroupArray (only named in a listener signature).
package com.google.android.exoplayer2.source;

/**
 * Empty, unlike ExoPlayer's, which holds track groups.
 */
public final class TrackGroupArray {
}
