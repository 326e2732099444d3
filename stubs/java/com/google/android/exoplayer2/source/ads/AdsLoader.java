// Stand-in for ExoPlayer 2.9's AdsLoader interface.
package com.google.android.exoplayer2.source.ads;

import android.view.ViewGroup;

import com.google.android.exoplayer2.ExoPlayer;

import java.io.IOException;

public interface AdsLoader {
    /**
     * Only the ad state callback, unlike ExoPlayer's.
     */
    interface EventListener {
        void onAdPlaybackState(AdPlaybackState adPlaybackState);
    }

    void setSupportedContentTypes(int... contentTypes);

    void attachPlayer(ExoPlayer player, EventListener eventListener, ViewGroup adUiViewGroup);

    void detachPlayer();

    void release();

    void handlePrepareError(int adGroupIndex, int adIndexInAdGroup, IOException exception);
}
