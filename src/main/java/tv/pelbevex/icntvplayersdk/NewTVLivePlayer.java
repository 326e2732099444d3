/*
 * Plays a live stream inside a caller-supplied FrameLayout and can show pre-roll image and video
 * ads before it. initExoPlayer reads the "before_live" list from mPlayerInfoMap. It sends video
 * entries to NewTVLiveAdsLoader and image entries to mImageAdShower, then starts one of three
 * things: the image ads, an ads ExoPlayer wrapped in an AdsMediaSource, or the live ExoPlayer. A
 * finished video ad, a loader timeout or an ads-player error all lead to stopAdsAndStartLive,
 * while a finished pre image ad calls prepareLive directly. Each player draws into its own
 * AspectRatioFrameLayout stacked on the root layout, and player state changes become buffer-start
 * and buffer-end notifications plus log uploads.
 */
package tv.pelbevex.icntvplayersdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Gravity;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;

import java.util.List;

import tv.pelbevex.icntvplayersdk.authentication.NewTVAuthentication;
import tv.pelbevex.icntvplayersdk.playerutils.UploadLiveLogClass;

public class NewTVLivePlayer extends NewTVBasePlayer implements AdsMediaSource.MediaSourceFactory {

    private static final String TAG_LIVE_SURFACEVIEW = "exo_live_surfaceview";
    private static final String TAG_AD_SURFACEVIEW = "exo_ad_surfaceview";
    private FrameLayout rootFrameLayout;
    private AspectRatioFrameLayout liveAspectRatioContentLayout, adAspectRatioContentLayout;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the player; stopAdsAndStartLive uses it to move the ad-to-live switch out of the
     * current callback.
     */
    private Handler mHandler = new Handler();
    private static final String TAG = NewTVLivePlayer.class.getSimpleName();
    /**
     * mAdsPlayer is non-null only between prepareAdsPlayer and releaseAdsPlayer, and isADPlaying
     * and isPlaying treat that non-null value as "ad phase".
     */
    private SimpleExoPlayer mAdsPlayer, mLivePlayer;
    private NewTVLiveAdsLoader mAdsLoader;
    /**
     * mFirstToPlayLive gates the one-time startup work in mLiveEventListener; mSilence remembers
     * mute so players created later start at volume 0; mPlayerError keeps release from uploading a
     * second N22 after the error path has already sent one with code 2.
     */
    private boolean mHasPreVideoAds, mFirstToPlayLive, mSilence, mPlayerError;
    private String lastAdUriString;
    private PlayerADManager.BeforeInfo lastBeforeInfo;
    private NewTVPlayerView adPlayerView, livePlayerView;

    /**
     * useSurfaceView chooses between SurfaceView and TextureView for both the ad and live views,
     * which also decides which screenshot path takeScreenShot uses.
     */
    public NewTVLivePlayer(Context context, FrameLayout frameLayout, NewTVPlayerInfo playerInfo,
                           NewTVPlayerInterface playerListener,
                           NewTVAuthentication.PlaybackAuthListener authListener,
                           boolean useSurfaceView, boolean needOffsetPlay) {
        super(context, frameLayout, playerInfo, playerListener, authListener, needOffsetPlay);
        // When the base class rejects the parameters, construction stops here, and the ads loader,
        // root layout and image shower stay uninitialised.
        if (!parameterOk) return;

        this.useSurfaceView = useSurfaceView;

        Log.i(TAG, "new NewTVLivePlayer useSurfaceView = [" + useSurfaceView + "]");

        //创建 AdsLoader
        mAdsLoader = new NewTVLiveAdsLoader(playerInfo);
        // The callback is registered now so the loader can report ad completion, timeouts and
        // counter updates as soon as an AdsMediaSource starts using it.
        mAdsLoader.setAdsLoaderCallback(mAdsLoaderCallback);

        // log
        UploadLiveLogClass.getInstance().setPlayId();
        UploadLiveLogClass.getInstance().liveUploadLog_N21(mSeriesContentID, mPrice, mResolution);

        rootFrameLayout = frameLayout;
        // The black background fills any letterbox area around the aspect-ratio layouts and shows
        // between the removal of the ad layer and the first live frame.
        rootFrameLayout.setBackgroundColor(Color.BLACK);
        // ImageShower
        mImageAdShower.init(rootFrameLayout, mContext, mImageShowCallback, this);
    }

    @Override
    void initExoPlayer() {

        super.initExoPlayer();
        // This must run before the branch below, because it sets mHasPreImageAd and
        // mHasPreVideoAds and fills lastAdUriString, which prepareAdsPlayer needs.
        prepareAdsAndContentSource();
        //启播逻辑
        if (mHasPreImageAd) {
            // 如果有前贴图片广告的话，就先播放前贴图片广告
            mImageAdShower.currentShowType(ImageAdShower.PRE_AD);
            // Image ads take priority: if the list has both kinds, only the images are shown here,
            // and their imageAdFinish callback goes straight to prepareLive.
            mImageAdShower.showImageAdIfNeeded();
        } else if (mHasPreVideoAds) {
            // 如果有前贴视频广告的话，就播放前贴视频广告
            prepareAdsPlayer();
        } else {
            // 否则直接准备播放
            prepareLive();
        }
    }

    // 是否正在播放广告
    @Override
    public boolean isADPlaying() {
        // A non-null ads player counts as an ad playing even when it is paused, because the
        // reference is only cleared by releaseAdsPlayer.
        return (mImageAdShower != null && mImageAdShower.isImageAdPlaying())
                || mAdsPlayer != null;
    }

    // 是否正在播放
    @Override
    public boolean isPlaying() {
        // Checks run from ad image, to ad video, to live, so the first active layer decides; a
        // showing image ad counts as playing, and for players the answer is playWhenReady rather
        // than the actual playback state.
        if (mImageAdShower != null && mImageAdShower.isImageAdPlaying()) {
            return true;
        } else if (mAdsPlayer != null) {
            return mAdsPlayer.getPlayWhenReady();
        } else if (mLivePlayer != null) {
            return mLivePlayer.getPlayWhenReady();
        }
        return false;
    }

    @Override
    public void setVideoSize(int scaleSize) {
        if (livePlayerView != null) {
            // Only the live view is scaled; the ad view keeps its own sizing.
            livePlayerView.setVideoSize(scaleSize);
        }
    }

    @Override
    public void setVideoFilletRadius(float rx, float ry) {
        if (adPlayerView != null) {
            adPlayerView.setFilletRadius(rx, ry);
        }
        if (livePlayerView != null) {
            livePlayerView.setFilletRadius(rx, ry);
        }
    }

    @Override
    public void takeScreenShot(OnTakeShotListener listener) {
        if (listener == null) return;

        // Any ad phase refuses the shot, so a capture can only come from the live view.
        if (isADPlaying()) {
            listener.onTakeShotFailed();
            Log.w(TAG, "The AD is playing, can't take screen shot");
            return;
        }

        if (!useSurfaceView) {
            TextureView textureView = getTextureView();
            if (textureView != null) {
                // TextureView.getBitmap copies the current frame at the view's size on the calling
                // thread, so success is reported synchronously here.
                Bitmap bitmap = textureView.getBitmap();
                if (bitmap != null) {
                    Log.e(TAG, "TextureView get bitmap success!!");
                    listener.onTakeShotSuccess(bitmap);
                } else {
                    Log.e(TAG, "TextureView get bitmap failed!!");
                    listener.onTakeShotFailed();
                }
            }
        } else {
            // PixelCopy on a SurfaceView needs API 24, so older devices always get
            // onTakeShotFailed.
            if (Util.SDK_INT >= 24) {
                Log.w(TAG, "Using surfaceView api < 24, Using CopyPixels to take screen shot");
                takeShot(listener);
            } else {
                listener.onTakeShotFailed();
                Log.w(TAG, "Using surfaceView api < 24, Not support copy pixels from SurfaceView");
            }
        }
    }

    private void takeShot(OnTakeShotListener listener) {
        SurfaceView surfaceView = getSurfaceView();
        if (surfaceView != null) {
            // The destination is capped at 960x540 and PixelCopy scales the surface to fit it: a
            // 1920x1080 surface gives a 960x540 bitmap, and an 800x450 surface keeps 800x450.
            final Bitmap bitmap = Bitmap.createBitmap(surfaceView.getWidth() < 960 ? surfaceView.getWidth() : 960, surfaceView.getHeight() < 540 ? surfaceView.getHeight() : 540, Bitmap.Config.ARGB_8888);
            //Create a handler thread to offload the processing of the image.
            HandlerThread handlerThread = new HandlerThread("PixelCopier");
            // The copy result is delivered on this new thread, not on the main thread, so listener
            // callbacks arrive off the UI thread. The thread ends once the result is delivered.
            handlerThread.start();
            PixelCopy.request(surfaceView, bitmap,
                    new PixelCopy.OnPixelCopyFinishedListener() {
                        @Override
                        public void onPixelCopyFinished(int copyResult) {
                            if (copyResult == PixelCopy.SUCCESS) {
                                Log.e(TAG, "Success to copy pixels");
                                listener.onTakeShotSuccess(bitmap);
                            } else {
                                //PixelCopy failed.
                                Log.w(TAG, "Failed to copy pixels");
                                listener.onTakeShotFailed();
                            }
                            handlerThread.quitSafely();
                        }
                    }, new Handler(handlerThread.getLooper()));
        }
    }


    public TextureView getTextureView() {
        // Returns null in SurfaceView mode or before prepareLive has created the live view, so
        // only the live layer is ever exposed.
        if (!useSurfaceView && livePlayerView != null) {
            return livePlayerView.getTextureView();
        }
        return null;
    }

    public SurfaceView getSurfaceView() {
        if (useSurfaceView && livePlayerView != null) {
            return livePlayerView.getSurfaceView();
        }
        return null;
    }

    // 设置静音
    @Override
    public void setVideoSilent(boolean silent) {
        // Skipping an unchanged value avoids redundant volume calls; the stored flag is also read
        // in prepareLive and prepareAdsPlayer, so muting before a player exists still applies when
        // it is created.
        if (mSilence == silent) return;
        mSilence = silent;
        if (mAdsPlayer != null && mAdsPlayer.getAudioComponent() != null) {
            Log.i(TAG, "setVideoSilent  " + silent);
            mAdsPlayer.getAudioComponent().setVolume(silent ? 0f : 1f);
        }

        if (mLivePlayer != null && mLivePlayer.getAudioComponent() != null) {
            Log.i(TAG, "setVideoSilent  " + silent);
            mLivePlayer.getAudioComponent().setVolume(silent ? 0f : 1f);
        }
    }

    // 释放资源
    @Override
    public void release() {
        if (playerReleased) {
            Log.i(TAG, "Already released ingore");
            return;
        }

        // An error already uploaded N22 with code 2, so the normal-end record with code 1 is sent
        // only when no error was seen.
        if (!mPlayerError)
            UploadLiveLogClass.getInstance().liveUploadLog_N22(mSeriesContentID, 1, mPrice, mResolution);

        setScreenOnWhilePlaying(false);
        // Ads are torn down first with clearSurface true, removing every child view of
        // mFrameLayout, and then the live player is released; the null checks inside both methods
        // let parts that are already gone pass through.
        releaseAdsPlayer(true);
        releaseLivePlayer();
        super.release();
    }

    private void prepareLive() {
        // This can be reached late through a posted Runnable or an image-ad callback, so the check
        // keeps a player from being built after release.
        if (playerReleased) {
            Log.w(TAG, "player already released");
            return;
        }
        Log.i(TAG, "prepareLivePlayer");
        mLivePlayer = ExoPlayerFactory.newSimpleInstance(mContext, renderersFactory, trackSelector);
        mLivePlayer.addListener(mLiveEventListener);
        mLivePlayer.addAnalyticsListener(new EventLogger(trackSelector));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        liveAspectRatioContentLayout = new AspectRatioFrameLayout(mContext);
        // The live layout is added after any ad layout, so it sits on top in the root FrameLayout;
        // the ad layout underneath is removed on the first READY.
        rootFrameLayout.addView(liveAspectRatioContentLayout, params);

        livePlayerView = new NewTVPlayerView(mContext, liveAspectRatioContentLayout, useSurfaceView);

        // mLivePlayer was just created, so this block detaches the new view from the player before
        // the attach steps below bind it again.
        if (mLivePlayer != null) {
            SimpleExoPlayer.VideoComponent videoComponent = mLivePlayer.getVideoComponent();
            if (videoComponent != null) {
                videoComponent.removeVideoListener(livePlayerView);
                if (useSurfaceView) {
                    videoComponent.clearVideoSurfaceView(livePlayerView.getSurfaceView());
                } else {
                    videoComponent.clearVideoTextureView(livePlayerView.getTextureView());
                }
            }
        }
        SimpleExoPlayer.VideoComponent liveComp = mLivePlayer.getVideoComponent();
        liveComp.addVideoListener(livePlayerView);
        if (useSurfaceView) {
            liveComp.setVideoSurfaceView(livePlayerView.getSurfaceView());
        } else {
            Log.e(TAG, "set video texture view");
            liveComp.setVideoTextureView(livePlayerView.getTextureView());
        }

        // Arms the one-time startup work in mLiveEventListener for this newly prepared live
        // player.
        mFirstToPlayLive = true;
        Log.i(TAG, "mContentUriString =" + mContentUriString);
        // buildMediaSource is called with true for the live content; the ads path passes false for
        // both the wrapped ad URI and loader-created sources.
        MediaSource mediaSource = buildMediaSource(Uri.parse(mContentUriString), true);
        mLivePlayer.prepare(mediaSource);
        if (mSilence) {
            if (mLivePlayer.getAudioComponent() != null) {
                Log.i(TAG, "setVideoSilent  in prepare");
                mLivePlayer.getAudioComponent().setVolume(0f);
            }
        }
        // Volume is applied before playWhenReady so a muted session never plays audible live
        // audio.
        mLivePlayer.setPlayWhenReady(true);
        setScreenOnWhilePlaying(true);
    }

    private void prepareAdsPlayer() {
        Log.i(TAG, "prepareAdsPlayer");
        mAdsPlayer = ExoPlayerFactory.newSimpleInstance(mContext, renderersFactory, trackSelector);
        mAdsPlayer.addListener(mAdsEventListener);
        mAdsPlayer.addAnalyticsListener(new EventLogger(trackSelector));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        adAspectRatioContentLayout = new AspectRatioFrameLayout(mContext);
        rootFrameLayout.addView(adAspectRatioContentLayout, params);

        adPlayerView = new NewTVPlayerView(mContext, adAspectRatioContentLayout, useSurfaceView);

        if (mAdsPlayer != null) {
            SimpleExoPlayer.VideoComponent videoComponent = mAdsPlayer.getVideoComponent();
            if (videoComponent != null) {
                videoComponent.removeVideoListener(adPlayerView);
                if (useSurfaceView) {
                    videoComponent.clearVideoSurfaceView(adPlayerView.getSurfaceView());
                } else {
                    videoComponent.clearVideoTextureView(adPlayerView.getTextureView());
                }
            }
        }
        SimpleExoPlayer.VideoComponent adsComp = mAdsPlayer.getVideoComponent();
        adsComp.addVideoListener(adPlayerView);
        if (useSurfaceView) {
            adsComp.setVideoSurfaceView(adPlayerView.getSurfaceView());
        } else {
            adsComp.setVideoTextureView(adPlayerView.getTextureView());
        }
        // Only the last video ad's URI is passed in as content; the earlier video ads were handed
        // to mAdsLoader through addPreAd, and the AdsMediaSource plays those through
        // createMediaSource.
        MediaSource mediaSource = buildMediaSource(Uri.parse(lastAdUriString), false);
        AdsMediaSource adsMediaSource = new AdsMediaSource(mediaSource, this, mAdsLoader, null);
        mAdsPlayer.prepare(adsMediaSource);
        if (mNewTVPlayerListener != null) {
            // Buffer start is announced before any player state change arrives, so the listener
            // sees the ad loading state at once.
            mNewTVPlayerListener.onBufferStart(NewTVPlayerInterface.ON_BUFFER_START_TYPE_AD); // 广告缓冲开始
            mNewTVPlayerListener.onBufferStart(NewTVPlayerInterface.ON_BUFFER_START_TYPE_701_STATUS);
        }
        if (mSilence) {
            if (mAdsPlayer.getAudioComponent() != null) {
                Log.i(TAG, "setVideoSilent  in prepare");
                mAdsPlayer.getAudioComponent().setVolume(0f);
            }
        }
        mAdsPlayer.setPlayWhenReady(true);
        setScreenOnWhilePlaying(true);
    }

    private void prepareAdsAndContentSource() {
        if (mPlayerInfoMap != null) {
            Log.i(TAG, "prepareAdsAndContentSource: mAdInfoDatasMap != null");
            // Entries are cast to PlayerADManager.BeforeInfo without checks, so the list must hold
            // only that type.
            List beforeAds = (List) mPlayerInfoMap.get("before_live");
            if (beforeAds != null && beforeAds.size() > 0) {
                Log.i(TAG, "add live before Ads");
                int totalDuration = 0;
                for (int i = 0; i < beforeAds.size(); i++) {
                    PlayerADManager.BeforeInfo info = (PlayerADManager.BeforeInfo) beforeAds.get(i);
                    // Example: for [video 15, image, video 10] the total is 25 in m_playTime
                    // units, lastAdUriString is the second video's path, the first video goes to
                    // addPreAd, the image goes to the image shower, and the final video (the last
                    // index) is not added to the loader.
                    if (info.materialInfo.m_type.equals("video")) {
                        totalDuration += info.materialInfo.m_playTime;
                        this.lastAdUriString = info.materialInfo.m_filePath;
                        this.lastBeforeInfo = info;
                        this.mHasPreVideoAds = true;

                        // Only an entry at the very last index skips addPreAd, so when the list
                        // ends with an image the last video is both queued in the loader and used
                        // as lastAdUriString.
                        if (i != beforeAds.size() - 1)
                            addPreAd(info);
                    } else {
                        addPreImageAd(info);
                    }
                }
                // The summed duration and last entry are given to the loader after the loop, so
                // they cover every video entry in the list.
                mAdsLoader.setBeforeAdDuration(totalDuration);
                mAdsLoader.setLastBeforeInfo(lastBeforeInfo);
            }
        }
    }

    // 设置surfaceView保持屏幕常亮
    private void setScreenOnWhilePlaying(boolean screenOn) {
        Log.i(TAG, "setScreenOnWhilePlaying   " + screenOn);
        // Both views are updated when present, since during the ad-to-live switch the ad view can
        // still be attached beside the live view.
        if (adPlayerView != null)
            adPlayerView.setScreenOnWhilePlaying(screenOn);
        if (livePlayerView != null)
            livePlayerView.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    void addPreAd(PlayerADManager.BeforeInfo info) {
        mAdsLoader.addPreAd(info);
    }

    @Override
    void addPreImageAd(PlayerADManager.BeforeInfo info) {
        // Setting the flag here is what sends initExoPlayer down the image-ad branch.
        mHasPreImageAd = true;
        mImageAdShower.addPreImageAD(info);
    }

    @Override
    public void setDataSource(String dataSourceUri) {

    }

    @Override
    public NewTVPlayerInfo getPlayerInfo() {
        return mNewTVPlayerInfo;
    }

    /**
     * clearSurface is false when switching to live, so the ad's last frame stays on screen until
     * the live player first becomes READY; release passes true to clear everything.
     */
    private void releaseAdsPlayer(boolean clearSurface) {
        Log.i(TAG, "releaseAdsPlayer");
        if (mAdsPlayer != null) {
            mAdsPlayer.release();
            mAdsPlayer = null;
        }

        if (mAdsLoader != null) {
            // The callback is detached before the loader is released, so no completion or timeout
            // from it can start a second live switch; mAdsLoader is then null for the rest of this
            // player's life.
            mAdsLoader.setAdsLoaderCallback(null);
            mAdsLoader.release();
            mAdsLoader = null;
        }
        if (clearSurface && mFrameLayout != null && mFrameLayout.getChildCount() > 0) {
            mFrameLayout.removeAllViews();
        }
    }

    private void releaseLivePlayer() {
        Log.i(TAG, "releaseLivePlayer");
        if (mLivePlayer != null) {
            mLivePlayer.release();
            mLivePlayer = null;
        }
        if (mFrameLayout != null && mFrameLayout.getChildCount() > 0) {
            mFrameLayout.removeAllViews();
        }
    }

    private void stopAdsAndStartLive() {
        Log.i(TAG, "stop Play Ads, start to play live");
        // start to play live source
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                releaseAdsPlayer(false);
                prepareLive();
            }
        });
    }

    private void updateAdBufferingStatus(int playbackState) {
        // Any state other than BUFFERING, including READY, ENDED and IDLE, is reported as buffer
        // end.
        boolean buffering = (playbackState == Player.STATE_BUFFERING);
        if (buffering) {
            mNewTVPlayerListener.onBufferStart(NewTVPlayerInterface.ON_BUFFER_START_TYPE_701_STATUS);
            mNewTVPlayerListener.onBufferStart(NewTVPlayerInterface.PRE_AD_TYPE);
        } else {
            mNewTVPlayerListener.onBufferEnd(NewTVPlayerInterface.ON_BUFFER_END_TYPE_702_STATUS);
        }
    }

    private void updateBufferingStatus(int playbackState) {
        boolean buffering = (playbackState == Player.STATE_BUFFERING);
        if (buffering) {
            // Each BUFFERING report uploads N28 and each non-buffering report uploads N23, so
            // repeated state callbacks produce repeated log records.
            UploadLiveLogClass.getInstance().liveUploadLog_N28(mSeriesContentID, mPrice, mResolution);
            mNewTVPlayerListener.onBufferStart(NewTVPlayerInterface.ON_BUFFER_START_TYPE_701_STATUS);
            mNewTVPlayerListener.onBufferStart(NewTVPlayerInterface.CONTENT_TYPE);
        } else {
            UploadLiveLogClass.getInstance().liveUploadLog_N23(mSeriesContentID, mPrice, mResolution);
            mNewTVPlayerListener.onBufferEnd(NewTVPlayerInterface.ON_BUFFER_END_TYPE_702_STATUS);
        }
    }

    @Override
    public MediaSource createMediaSource(Uri uri) {
        // Called by AdsMediaSource to build a source for each ad URI supplied through mAdsLoader;
        // ads use the false variant of buildMediaSource.
        return buildMediaSource(uri, false);
    }

    @Override
    public int[] getSupportedTypes() {
        // Tells AdsMediaSource which content types this factory can build: HLS and the generic
        // progressive type.
        return new int[]{C.TYPE_HLS, C.TYPE_OTHER};
    }

    private NewTVLiveAdsLoader.AdsLoaderCallback mAdsLoaderCallback = new NewTVLiveAdsLoader.AdsLoaderCallback() {

        @Override
        public void onCompletion(int liveUrlType) {
            Log.i(TAG, "最后一个前贴广告播放结束，开始播放live直播内容 ");
            // Only liveUrlType 1 ends the pre-roll; other values are logged and ignored, so the
            // ads player keeps running.
            if (liveUrlType == 1) {
                if (mNewTVPlayerListener != null) {
                    mNewTVPlayerListener.onCompletion(NewTVPlayerInterface.PRE_AD_TYPE);
                }
                stopAdsAndStartLive();
            }
        }

        @Override
        public void updateAdCounter(boolean update, long time) {
            // Forwards the loader's countdown to the image shower, which draws the ad counter for
            // video ads too.
            mImageAdShower.updateAdCounter(update, time);
        }

        @Override
        public void onPrepared(int liveUrlType) {
            Log.i(TAG, "onPrepared: type=" + liveUrlType);
        }

        @Override
        public void onTimeout() {
            Log.i(TAG, "onTimeout");
            // On a loader timeout the ads are abandoned and live starts through the same deferred
            // path as normal completion.
            stopAdsAndStartLive();
        }

        @Override
        public void onAdStartPlaying() {
            Log.i(TAG, "on live video pre Ad startPlaying");
            if (mNewTVPlayerListener != null) {
                mNewTVPlayerListener.onAdStartPlaying();
            }
        }
    };

    private ImageAdShower.ImageAdShowCallback mImageShowCallback = new ImageAdShower.ImageAdShowCallback() {
        @Override
        public void imageAdFinish(int type) {
            // The type check ignores finishes of other image ad kinds, and the flag is cleared
            // afterwards so a repeated pre-ad finish cannot start a second live player.
            if (mHasPreImageAd && type == ImageAdShower.PRE_AD) {
                Log.i(TAG, "Pre Image Ad showing finished, start playing Content");
                // start play
                prepareLive();
                mHasPreImageAd = false;
            }
        }

        @Override
        public void onImageAdBufferStart() {
            if (mNewTVPlayerListener != null) {
                mNewTVPlayerListener.onBufferStart(NewTVPlayerInterface.ON_BUFFER_START_TYPE_AD); // 广告缓冲开始
                mNewTVPlayerListener.onBufferStart(NewTVPlayerInterface.ON_BUFFER_START_TYPE_701_STATUS);
            }
        }

        @Override
        public void onImageAdBufferEnd() {
            if (mNewTVPlayerListener != null) {
                mNewTVPlayerListener.onBufferEnd(NewTVPlayerInterface.ON_BUFFER_END_TYPE_AD_ONPREPARED);
                mNewTVPlayerListener.onBufferEnd(NewTVPlayerInterface.ON_BUFFER_END_TYPE_702_STATUS);
            }
        }

        @Override
        public void onImageAdStartPlaying() {
            Log.i(TAG, "on live image pre Ad startPlaying");
            if (mNewTVPlayerListener != null) {
                mNewTVPlayerListener.onAdStartPlaying();
            }
        }
    };

    private Player.EventListener mAdsEventListener = new Player.EventListener() {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Buffering is reported only while playback is requested, so pausing the ad produces
            // no buffer events.
            if (playWhenReady) {
                updateAdBufferingStatus(playbackState);
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // An ad playback error does not surface to the listener; it only switches to the live
            // stream.
            stopAdsAndStartLive();
        }
    };

    private Player.EventListener mLiveEventListener = new Player.EventListener() {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.i(TAG, "mLiveEventListener onPlayerStateChanged playWhenReady=" + playWhenReady + "  playbackState=" + playbackState);
            // Example: the live player moves IDLE to BUFFERING to READY with playWhenReady true;
            // at READY this block runs once, uploads N24 with the time since
            // mPlayerStartBufferTime, swaps pre-ad images for float ads, reports onPrepared and
            // drops the ad layer.
            if (playWhenReady && playbackState == Player.STATE_READY && mFirstToPlayLive) {
                mFirstToPlayLive = false;
                UploadLiveLogClass.getInstance().liveUploadLog_N24(mSeriesContentID, mPrice, mResolution, System.currentTimeMillis() - mPlayerStartBufferTime);
                mImageAdShower.removePreAdImageIfExist();
                mImageAdShower.startShowFloatADIfNeeded();
                if (mNewTVPlayerListener != null) {
                    mNewTVPlayerListener.onPrepared(mSharpnessMap);
                }
                // remove pre ad view
                if (rootFrameLayout.indexOfChild(adAspectRatioContentLayout) != -1) {
                    rootFrameLayout.removeView(adAspectRatioContentLayout);
                }
            }
            // This runs on every state change, including the first READY just handled, so
            // onPrepared is followed by a buffer-end notification.
            if (playWhenReady) {
                updateBufferingStatus(playbackState);
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            setScreenOnWhilePlaying(false);
            mPlayerError = true;
            // Uploads N22 with code 2 here; mPlayerError then stops release from sending the
            // code-1 record.
            UploadLiveLogClass.getInstance().liveUploadLog_N22(mSeriesContentID, 2, mPrice, mResolution);
            if (mNewTVPlayerListener != null) {
                mNewTVPlayerListener.onError(2018, 0, "");
            }
        }
    };

}
