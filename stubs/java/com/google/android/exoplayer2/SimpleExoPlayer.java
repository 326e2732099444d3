// Stand-in for ExoPlayer 2.9's SimpleExoPlayer. It decodes nothing: it runs the timeline on the
// looper that made it. prepare loads the source off that thread, then the player buffers, becomes
// ready, advances the position with the clock while it plays and ends at the content's end (a
// live stream has none). With an AdsMediaSource it attaches the AdsLoader and plays the ad groups
// that the loader reports, before, inside and after the content. Listeners hear the state,
// timeline, discontinuity, seek and error callbacks.
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.TextureView;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class SimpleExoPlayer implements ExoPlayer, Player.VideoComponent, Player.AudioComponent {
    /**
     * Mid-roll starts and the content's end are noticed on these ticks, so up to 100 ms late;
     * ExoPlayer's playback loop runs every 10 ms while playing.
     */
    private static final long TICK_MS = 100;

    private final Handler handler;
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    /**
     * A listener added twice is called twice here; ExoPlayer keeps its listeners in a set, so a
     * second add does nothing.
     */
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    private final Runnable tick = this::doSomeWork;

    private SeekParameters seekParameters = SeekParameters.EXACT;
    private AdsMediaSource adsSource;
    private AdPlaybackState adState = AdPlaybackState.NONE;
    /** The loader's latest state, which reaches adState on the looper after the calls before it. */
    private AdPlaybackState reportedAdState = AdPlaybackState.NONE;
    /** The content's timeline, null until the content is loaded. */
    private Timeline timeline;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean seeking;
    private float volume = 1f;
    private Object videoOutput;
    /** Bumped by prepare and release, so loads of an earlier source are dropped. */
    private int generation;

    private int adGroup = C.INDEX_UNSET;
    private int adIndex = C.INDEX_UNSET;
    private long adDurationMs = C.TIME_UNSET;
    /** The position in the playing item (ad or content) at clockMs. */
    private long positionMs;
    /** Where the content resumes after the playing ad; the content position while content plays. */
    private long contentPositionMs;
    private long clockMs;

    SimpleExoPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public Looper getApplicationLooper() {
        return handler.getLooper();
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void addAnalyticsListener(AnalyticsListener listener) {
        // The analytics listener joins the player listeners and hears only Player.EventListener
        // callbacks, unlike ExoPlayer, which sends AnalyticsListener events with an EventTime.
        listeners.add(listener);
    }

    @Override
    public void setSeekParameters(SeekParameters seekParameters) {
        this.seekParameters = seekParameters;
    }

    @Override
    public VideoComponent getVideoComponent() {
        return this;
    }

    @Override
    public AudioComponent getAudioComponent() {
        return this;
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    @Override
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        // resetState is ignored: the timeline and ad state are always cleared, where ExoPlayer
        // keeps the old timeline when resetState is false.
        generation++;
        timeline = null;
        adState = reportedAdState = AdPlaybackState.NONE;
        adGroup = adIndex = C.INDEX_UNSET;
        if (resetPosition) {
            positionMs = contentPositionMs = 0;
        }
        setState(STATE_BUFFERING);
        adsSource = mediaSource instanceof AdsMediaSource ? (AdsMediaSource) mediaSource : null;
        if (adsSource != null) {
            adsSource.getAdsLoader().attachPlayer(this, state -> {
                        reportedAdState = state;
                        handler.post(() -> onAdPlaybackState(reportedAdState));
                    },
                    adsSource.getAdUiViewGroup());
        }
        load(mediaSource, this::onContentLoaded, this::fail);
    }

    private void load(MediaSource source, Consumer<Timeline> onLoaded, Consumer<IOException> onError) {
        int loadGeneration = generation;
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(true);
        }
        loader.execute(() -> {
            Timeline loaded = null;
            IOException error = null;
            try {
                loaded = source.prepare();
            } catch (IOException e) {
                error = e;
            }
            Timeline result = loaded;
            IOException failure = error;
            handler.post(() -> {
                if (loadGeneration != generation) {
                    return;
                }
                for (EventListener listener : listeners) {
                    listener.onLoadingChanged(false);
                }
                if (failure == null) {
                    onLoaded.accept(result);
                } else {
                    onError.accept(failure);
                }
            });
        });
    }

    private void onContentLoaded(Timeline loaded) {
        timeline = loaded;
        if (loaded.width > 0 && loaded.height > 0) {
            for (VideoListener listener : videoListeners) {
                // The size is the one the source declares, sent once on load with no rotation and
                // square pixels; ExoPlayer reports what the decoder outputs.
                listener.onVideoSizeChanged(loaded.width, loaded.height, 0, 1f);
            }
        }
        positionMs = contentPositionMs = clampToContent(contentPositionMs);
        playAdGroupBefore(contentPositionMs);
        for (EventListener listener : listeners) {
            listener.onTimelineChanged(loaded, loaded.manifest, TIMELINE_CHANGE_REASON_PREPARED);
        }
        readyIfLoaded();
    }

    private void fail(IOException cause) {
        setState(STATE_IDLE);
        ExoPlaybackException error = ExoPlaybackException.createForSource(cause);
        for (EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    /**
     * The loader's new ad state. The timeline is published again, and an ad that may no longer
     * play (skipped, failed, gone) is left for the next one or the content.
     */
    private void onAdPlaybackState(AdPlaybackState newState) {
        adState = newState;
        if (timeline == null) {
            return;
        }
        for (EventListener listener : listeners) {
            listener.onTimelineChanged(timeline, timeline.manifest, TIMELINE_CHANGE_REASON_DYNAMIC);
        }
        if (isPlayingAd() && (adGroup >= adState.adGroupCount || adIndex >= adState.adGroups[adGroup].count
                || adState.adGroups[adGroup].states[adIndex] != AdPlaybackState.AD_STATE_AVAILABLE)) {
            sync();
            leaveAd();
        }
    }

    /**
     * The next ad of the group that may play, after the one given; INDEX_UNSET if none.
     */
    private int nextAd(int group, int after) {
        if (group >= adState.adGroupCount) {
            return C.INDEX_UNSET;
        }
        AdPlaybackState.AdGroup ads = adState.adGroups[group];
        for (int i = after + 1; i < ads.count; i++) {
            if (ads.states[i] == AdPlaybackState.AD_STATE_AVAILABLE) {
                return i;
            }
        }
        return C.INDEX_UNSET;
    }

    /**
     * Starting at a content position, the last ad group at or before it plays first if it has an
     * ad left.
     */
    private void playAdGroupBefore(long contentMs) {
        for (int group = adState.adGroupCount - 1; group >= 0; group--) {
            long timeUs = adState.adGroupTimesUs[group];
            if (timeUs != C.TIME_END_OF_SOURCE && C.usToMs(timeUs) <= contentMs) {
                if (nextAd(group, C.INDEX_UNSET) != C.INDEX_UNSET) {
                    enterAd(group, nextAd(group, C.INDEX_UNSET));
                }
                return;
            }
        }
    }

    private void enterAd(int group, int ad) {
        adGroup = group;
        adIndex = ad;
        adDurationMs = C.TIME_UNSET;
        positionMs = 0;
        setState(STATE_BUFFERING);
        Uri uri = adState.adGroups[group].uris[ad];
        load(adsSource.createAdMediaSource(uri), loaded -> {
            if (adGroup == group && adIndex == ad) {
                adDurationMs = loaded.isDynamic ? C.TIME_UNSET : C.usToMs(loaded.durationUs);
                readyIfLoaded();
            }
        }, error -> {
            if (adGroup == group && adIndex == ad) {
                adsSource.getAdsLoader().handlePrepareError(group, ad, error);
            }
        });
    }

    /**
     * After an ad: the group's next ad, else the content where it stopped; after the last ad of a
     * post-roll, playback ends on that ad.
     */
    private void leaveAd() {
        int next = nextAd(adGroup, adIndex);
        if (next != C.INDEX_UNSET) {
            enterAd(adGroup, next);
            discontinuity(DISCONTINUITY_REASON_AD_INSERTION);
        } else if (adGroup < adState.adGroupCount && adState.adGroupTimesUs[adGroup] == C.TIME_END_OF_SOURCE) {
            setState(STATE_ENDED);
        } else {
            adGroup = adIndex = C.INDEX_UNSET;
            positionMs = contentPositionMs;
            discontinuity(DISCONTINUITY_REASON_AD_INSERTION);
            readyIfLoaded();
        }
    }

    private void readyIfLoaded() {
        if (state == STATE_BUFFERING && !seeking && timeline != null
                && (!isPlayingAd() || adDurationMs != C.TIME_UNSET)) {
            setState(STATE_READY);
        }
    }

    private void doSomeWork() {
        sync();
        if (isPlayingAd()) {
            if (adDurationMs != C.TIME_UNSET && positionMs >= adDurationMs) {
                leaveAd();
            }
        } else {
            // contentPositionMs is where the last tick left the content: a mid-roll group whose
            // time was passed since then plays now.
            for (int group = 0; group < adState.adGroupCount; group++) {
                long timeMs = C.usToMs(adState.adGroupTimesUs[group]);
                if (adState.adGroupTimesUs[group] != C.TIME_END_OF_SOURCE && contentPositionMs < timeMs
                        && timeMs <= positionMs && nextAd(group, C.INDEX_UNSET) != C.INDEX_UNSET) {
                    contentPositionMs = timeMs;
                    enterAd(group, nextAd(group, C.INDEX_UNSET));
                    discontinuity(DISCONTINUITY_REASON_AD_INSERTION);
                    break;
                }
            }
            if (!isPlayingAd()) {
                contentPositionMs = positionMs;
                if (!timeline.isDynamic && positionMs >= C.usToMs(timeline.durationUs)) {
                    endContent();
                }
            }
        }
        schedule();
    }

    /** At the content's end a post-roll group with an ad left plays, else playback ends. */
    private void endContent() {
        int postRoll = adState.adGroupCount - 1;
        if (postRoll >= 0 && adState.adGroupTimesUs[postRoll] == C.TIME_END_OF_SOURCE
                && nextAd(postRoll, C.INDEX_UNSET) != C.INDEX_UNSET) {
            enterAd(postRoll, nextAd(postRoll, C.INDEX_UNSET));
            discontinuity(DISCONTINUITY_REASON_AD_INSERTION);
        } else {
            setState(STATE_ENDED);
        }
    }

    private void discontinuity(int reason) {
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity(reason);
        }
    }

    private boolean isRunning() {
        return state == STATE_READY && playWhenReady;
    }

    /** Moves the position on by the time played since the last sync. */
    private void sync() {
        long now = SystemClock.elapsedRealtime();
        if (isRunning()) {
            positionMs = clampToItem(positionMs + now - clockMs);
        }
        clockMs = now;
    }

    private long clampToItem(long ms) {
        if (isPlayingAd()) {
            return adDurationMs == C.TIME_UNSET ? ms : Math.min(ms, adDurationMs);
        }
        return clampToContent(ms);
    }

    private long clampToContent(long ms) {
        if (timeline == null || timeline.isDynamic) {
            return Math.max(0, ms);
        }
        return Math.max(0, Math.min(ms, C.usToMs(timeline.durationUs)));
    }

    private void schedule() {
        handler.removeCallbacks(tick);
        if (isRunning()) {
            handler.postDelayed(tick, TICK_MS);
        }
    }

    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        sync();
        state = newState;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, newState);
        }
        schedule();
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        sync();
        this.playWhenReady = playWhenReady;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
        schedule();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /**
     * Seeks in the content (to a segment start under HLS_PREVIOUS_SYNC). The player buffers until
     * the seek is processed; an ad group at or before the new position with an ad left plays
     * first.
     */
    @Override
    public void seekTo(long positionMs) {
        sync();
        adGroup = adIndex = C.INDEX_UNSET;
        this.positionMs = contentPositionMs = clampToContent(snap(positionMs));
        if (timeline == null) {
            return;
        }
        seeking = true;
        // As on ExoPlayer's own thread, a state the loader reported before the seek is in force for it.
        adState = reportedAdState;
        playAdGroupBefore(contentPositionMs);
        discontinuity(DISCONTINUITY_REASON_SEEK);
        setState(STATE_BUFFERING);
        int seekGeneration = generation;
        handler.post(() -> {
            if (seekGeneration != generation) {
                return;
            }
            seeking = false;
            for (EventListener listener : listeners) {
                listener.onSeekProcessed();
            }
            readyIfLoaded();
        });
    }

    private long snap(long positionMs) {
        if (seekParameters != SeekParameters.HLS_PREVIOUS_SYNC || timeline == null
                || !(timeline.manifest instanceof HlsManifest)) {
            return positionMs;
        }
        long snapped = 0;
        for (HlsMediaPlaylist.Segment segment : ((HlsManifest) timeline.manifest).mediaPlaylist.segments) {
            if (C.usToMs(segment.relativeStartTimeUs) <= positionMs) {
                snapped = C.usToMs(segment.relativeStartTimeUs);
            }
        }
        return snapped;
    }

    @Override
    public long getCurrentPosition() {
        long elapsedMs = isRunning() ? SystemClock.elapsedRealtime() - clockMs : 0;
        return clampToItem(positionMs + elapsedMs);
    }

    @Override
    public long getContentPosition() {
        return isPlayingAd() ? contentPositionMs : getCurrentPosition();
    }

    @Override
    public long getContentDuration() {
        return timeline == null || timeline.isDynamic ? C.TIME_UNSET : C.usToMs(timeline.durationUs);
    }

    @Override
    public boolean isPlayingAd() {
        return adGroup != C.INDEX_UNSET;
    }

    @Override
    public int getCurrentAdGroupIndex() {
        return adGroup;
    }

    @Override
    public int getCurrentAdIndexInAdGroup() {
        return adIndex;
    }

    @Override
    public void release() {
        generation++;
        handler.removeCallbacksAndMessages(null);
        loader.shutdownNow();
        if (adsSource != null) {
            adsSource.getAdsLoader().detachPlayer();
            adsSource = null;
        }
        listeners.clear();
        videoListeners.clear();
        videoOutput = null;
        state = STATE_IDLE;
    }

    @Override
    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    @Override
    public void removeVideoListener(VideoListener listener) {
        videoListeners.remove(listener);
    }

    @Override
    public void setVideoSurfaceView(SurfaceView surfaceView) {
        // The view is only kept for the matching clear call; nothing is drawn on it, unlike
        // ExoPlayer.
        videoOutput = surfaceView;
    }

    @Override
    public void clearVideoSurfaceView(SurfaceView surfaceView) {
        if (videoOutput == surfaceView) {
            videoOutput = null;
        }
    }

    @Override
    public void setVideoTextureView(TextureView textureView) {
        videoOutput = textureView;
    }

    @Override
    public void clearVideoTextureView(TextureView textureView) {
        if (videoOutput == textureView) {
            videoOutput = null;
        }
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
    }

    @Override
    public float getVolume() {
        return volume;
    }
}
