// Stand-in for ExoPlayer 2.9's MediaSource. The stand-in player asks a source for its timeline
// through prepare, off the app thread.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Timeline;

import java.io.IOException;

/**
 * ExoPlayer's MediaSource reports its timeline through a callback instead.
 */
public interface MediaSource {
    /**
     * Loads what the timeline needs (a playlist, a file header). Blocks; not called on the app
     * thread.
     */
    Timeline prepare() throws IOException;
}
