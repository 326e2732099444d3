// Stand-in for ExoPlayer 2.9's ExoPlayerFactory.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    /**
     * The player runs on the calling thread's looper, which must be the app's.
     */
    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultRenderersFactory renderersFactory,
                                                    DefaultTrackSelector trackSelector) {
        // Ignores all three arguments, unlike ExoPlayer.
        return new SimpleExoPlayer();
    }
}
