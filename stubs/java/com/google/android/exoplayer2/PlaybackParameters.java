// Stand-in for ExoPlayer 2.9's PlaybackParameters (only named in a listener signature).
package com.google.android.exoplayer2;

/**
 * Carries no speed or pitch, unlike ExoPlayer's.
 */
public final class PlaybackParameters {
}
