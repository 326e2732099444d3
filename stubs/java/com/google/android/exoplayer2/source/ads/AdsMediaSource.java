// Stand-in for ExoPlayer 2.9's AdsMediaSource: content plus the ad groups that its AdsLoader
// reports. The stand-in player attaches the loader and builds ad sources through the factory.
package com.google.android.exoplayer2.source.ads;

import android.net.Uri;
import android.view.ViewGroup;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;

public final class AdsMediaSource implements MediaSource {
    public interface MediaSourceFactory {
        MediaSource createMediaSource(Uri uri);

        int[] getSupportedTypes();
    }

    private final MediaSource contentMediaSource;
    private final MediaSourceFactory adMediaSourceFactory;
    private final AdsLoader adsLoader;
    private final ViewGroup adUiViewGroup;

    public AdsMediaSource(MediaSource contentMediaSource, MediaSourceFactory adMediaSourceFactory,
                          AdsLoader adsLoader, ViewGroup adUiViewGroup) {
        this.contentMediaSource = contentMediaSource;
        this.adMediaSourceFactory = adMediaSourceFactory;
        this.adsLoader = adsLoader;
        this.adUiViewGroup = adUiViewGroup;
        adsLoader.setSupportedContentTypes(adMediaSourceFactory.getSupportedTypes());
    }

    @Override
    public Timeline prepare() throws IOException {
        // Only the content's timeline is given; ExoPlayer's AdsMediaSource also puts the ad groups
        // into it.
        return contentMediaSource.prepare();
    }

    public AdsLoader getAdsLoader() {
        return adsLoader;
    }

    public ViewGroup getAdUiViewGroup() {
        return adUiViewGroup;
    }

    public MediaSource createAdMediaSource(Uri adUri) {
        return adMediaSourceFactory.createMediaSource(adUri);
    }
}
