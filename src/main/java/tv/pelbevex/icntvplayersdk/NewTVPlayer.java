/*
 * Plays one video-on-demand item on ExoPlayer, with video ads spliced in through an AdsMediaSource
 * fed by NewTVAdsLoader and image ads drawn by mImageAdShower over the same root layout. The
 * constructor builds the view tree and the ads loader. initExoPlayer creates the player and
 * attaches the view, then asks PlayerADManager to build ads. It then either calls prepare() at
 * once or first shows a pre image ad, whose finish callback calls prepare(). Ads-loader callbacks,
 * image-ad callbacks and ExoPlayer events are turned into listener calls and UploadVodLogClass
 * records. release undoes all of this in a fixed order.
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
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import tv.pelbevex.icntvplayersdk.authentication.NewTVAuthentication;
import tv.pelbevex.icntvplayersdk.playerutils.UploadVodLogClass;

/**
 * Serves as the factory AdsMediaSource uses to build ad sources, and as the listener for ExoPlayer
 * state and video events.
 */
final public class NewTVPlayer extends NewTVBasePlayer implements AdsMediaSource.MediaSourceFactory, Player.EventListener,
                                                                  VideoListener {

    private static final String TAG = NewTVPlayer.class.getSimpleName();
    private static final boolean DEBUG = true;

    /**
     * Added full size and centred inside the root layout; it holds the player view.
     */
    private AspectRatioFrameLayout aspectRatioContentLayout;
    private NewTVPlayerView mNewTVPlayerView;

    /** The player states */
    private boolean mPlayerPrepared;
    /**
     * Set in onPlayerError, which already logs the end record, so release skips logging its own.
     */
    private boolean mPlayerError;
    /**
     * Set when ExoPlayer reaches STATE_ENDED; it suppresses the end record in release for the same
     * reason as mPlayerError.
     */
    private boolean mIsAllCompletion;
    /**
     * When true, content completion shows the post image ad and holds back onCompletion until that
     * image ad finishes.
     */
    private boolean mHasPostImageAd;
    /**
     * Last ExoPlayer state seen, starting at 0, so that buffering events fire only on a real state
     * change.
     */
    private int mPlayBackState;
    /**
     * Requested mute state. It is applied in prepare, or at once when the player is already
     * prepared.
     */
    private boolean mSilence;
    private FrameLayout rootFrameLayout;

    /**
     * Built in the constructor from the item duration. It supplies ad groups to the AdsMediaSource
     * and reports ad progress through mAdsLoaderCallback.
     */
    NewTVAdsLoader mAdsLoader;

    /**
     * Null before initExoPlayer, after release, and after content completes with a post image ad,
     * so the public methods check it first.
     */
    private SimpleExoPlayer mExoPlayer;

    NewTVAdsLoader.AdsLoaderCallback mAdsLoaderCallback = new NewTVAdsLoader.AdsLoaderCallback() {

        @Override
        public void onCompletion(int adType) {
            Log.i(TAG, "onCompletion " + adType);
            // Content finished and a post image ad is queued, so the image ad is shown and the
            // player is freed right away; the listener hears about completion later, from
            // imageAdFinish, as POST_AD_TYPE.
            if (adType == NewTVPlayerInterface.CONTENT_TYPE && mHasPostImageAd) {
                // 1. Show Post Image Ad
                mImageAdShower.currentShowType(ImageAdShower.POST_AD);
                mImageAdShower.showImageAdIfNeeded();
                // 2. Release Resources
                if (mExoPlayer != null) {
                    mExoPlayer.getVideoComponent().clearVideoSurfaceView(mNewTVPlayerView.getSurfaceView());
                    mExoPlayer.release();
                    mExoPlayer = null;
                }
                mNewTVPlayerView.release();
            }
            // Every other completion, including pre and mid ads, goes straight to the listener.
            if (null != mNewTVPlayerListener) {
                // No need to call onCompletion() here if Post Image Ad will show
                if (!(NewTVPlayerInterface.CONTENT_TYPE == adType && mHasPostImageAd)) {
                    mNewTVPlayerListener.onCompletion(adType);
                }
            }
        }

        @Override
        public void updateAdCounter(boolean remove, long currentPosition) {
            mImageAdShower.updateAdCounter(remove, currentPosition);
        }

        @Override
        public void onPrepared(int adType) {
            Log.i(TAG, "onPrepared: type=" + adType);
            // A prepared pre ad closes the buffering indicator the app may be showing.
            if(adType == NewTVPlayerInterface.PRE_AD_TYPE) {
                if(mNewTVPlayerListener != null) {
                    mNewTVPlayerListener.onBufferEnd(NewTVPlayerInterface.ON_BUFFER_END_TYPE_AD_ONPREPARED);
                }
            }
            // From here on mContentPrepared lets updateBufferingStatus log buffer records. The
            // start record carries the startup time measured from mPlayerStartBufferTime.
            if (adType == NewTVPlayerInterface.CONTENT_TYPE) {
                mContentPrepared = true;
                UploadVodLogClass.getInstance().vodPlayLog201T4N7_VodStart(mSeriesContentID, mProgramContentID, mPrice, mResolution, mDuration,
                        mHistoryPositionMs, System.currentTimeMillis() - mPlayerStartBufferTime);
                // getDuration gives -1 here if the content duration is not known yet.
                UploadVodLogClass.getInstance().vodPlayLog201T4N18_RealDuration(mSeriesContentID, mProgramContentID, getDuration());
                mImageAdShower.removePreAdImageIfExist();
                mImageAdShower.startShowFloatADIfNeeded();
                if (null != mNewTVPlayerListener) {
                    mNewTVPlayerListener.onPrepared(mSharpnessMap);
                }

            }
        }

        @Override
        public void onTimeout() {
            if(null != mNewTVPlayerListener) {
                mNewTVPlayerListener.onTimeout(NewTVPlayerInterface.VIDEO_TIMEOUT_TYPE);
            }
        }

        @Override
        public void onAdStartPlaying() {
            Log.i(TAG, "on vod video pre Ad startPlaying");
            if (null != mImageAdShower) {
                mImageAdShower.dismissFloatAndClockAd();
            }
            if (null != mNewTVPlayerListener) {
                mNewTVPlayerListener.onAdStartPlaying();
            }
        }
    };

    ImageAdShower.ImageAdShowCallback mImageShowCallback = new ImageAdShower.ImageAdShowCallback() {
        @Override
        public void imageAdFinish(int type) {
            // two steps
            if (mHasPreImageAd && type == ImageAdShower.PRE_AD) {
                Log.i(TAG, "Pre Image Ad showing finished, start playing Content");
                // step 1. Start prepare
                prepare();
                mHasPreImageAd = false;// pre image ad
            } else if (mHasPostImageAd && type == ImageAdShower.POST_AD) {
                Log.i(TAG, "Post Image Ad showing finished, call onCompletion");
                // step 2. Call CompletionListener
                if (mNewTVPlayerListener != null) {
                    mNewTVPlayerListener.onCompletion(NewTVPlayerInterface.POST_AD_TYPE);
                }
                mHasPostImageAd = false; // post Image Ad
            }
        }

        @Override
        public void onImageAdBufferStart() {
            if(mNewTVPlayerListener != null) {
                // Two start events are sent, a typed one and the 701 status one;
                // onImageAdBufferEnd mirrors them with 702.
                mNewTVPlayerListener.onBufferStart(NewTVPlayerInterface.ON_BUFFER_START_TYPE_AD);
                mNewTVPlayerListener.onBufferStart(NewTVPlayerInterface.ON_BUFFER_START_TYPE_701_STATUS);
            }
        }

        @Override
        public void onImageAdBufferEnd() {
            if(mNewTVPlayerListener != null) {
                mNewTVPlayerListener.onBufferEnd(NewTVPlayerInterface.ON_BUFFER_END_TYPE_AD_ONPREPARED);
                mNewTVPlayerListener.onBufferEnd(NewTVPlayerInterface.ON_BUFFER_END_TYPE_702_STATUS);
            }
        }

        @Override
        public void onImageAdStartPlaying() {

            Log.i(TAG, "on vod image pre Ad startPlaying");
            if (null != mImageAdShower) {
                mImageAdShower.dismissFloatAndClockAd();
            }

            if (null != mNewTVPlayerListener) {
                mNewTVPlayerListener.onAdStartPlaying();
            }

        }
    };

    /**
     * If the base constructor clears parameterOk, the method returns before the ads loader,
     * layouts and view exist and before mImageAdShower.init is called, which is why later methods
     * check those for null.
     */
    public NewTVPlayer(Context ctx, FrameLayout layout, NewTVPlayerInfo info, NewTVPlayerInterface listener,
                       NewTVAuthentication.PlaybackAuthListener playbackAuthListener,
                       boolean useSurfaceView,
                       boolean mode)
    {
        super(ctx, layout, info, listener, playbackAuthListener, mode);
        if(!parameterOk)
            return;
        UploadVodLogClass.getInstance().setPlayId();
        UploadVodLogClass.getInstance().vodPlayLog201T4N0_Start(mSeriesContentID,
                mProgramContentID, mPrice, mResolution, mDuration);
        // The loader gets the item duration up front.
        mAdsLoader = new NewTVAdsLoader(info.getDuration());
        mAdsLoader.setNewTVPlayerInfo(info);
        mAdsLoader.setAdsLoaderCallback(mAdsLoaderCallback);
        this.useSurfaceView = useSurfaceView;
        this.rootFrameLayout = layout;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        // The player view is wrapped in this layout, which is centred on a black background.
        aspectRatioContentLayout = new AspectRatioFrameLayout(ctx);
        rootFrameLayout.setBackgroundColor(Color.BLACK);
        rootFrameLayout.addView(aspectRatioContentLayout, params);
        mNewTVPlayerView = new NewTVPlayerView(ctx, aspectRatioContentLayout, useSurfaceView);

        // Image ads are placed on the root layout, so they cover the video layout added above.
        mImageAdShower.init(rootFrameLayout, mContext, mImageShowCallback, this);
        Utils.log(TAG, "new NewTVPlayer");

    }

    /**
     * Only the view type chosen at construction is returned; the other getter gives null.
     */
    public TextureView getTextureView() {
        return useSurfaceView?null:mNewTVPlayerView.getTextureView();
    }

    public SurfaceView getSurfaceView() {
        return useSurfaceView? mNewTVPlayerView.getSurfaceView():null;
    }

    @Override
    void initExoPlayer() {
        super.initExoPlayer();
        mExoPlayer = ExoPlayerFactory.newSimpleInstance(mContext, renderersFactory, trackSelector);
        // Seeks snap to the previous sync frame, so playback can start slightly before the
        // requested position.
        mExoPlayer.setSeekParameters(SeekParameters.HLS_PREVIOUS_SYNC);
        mExoPlayer.addListener(this);
        mExoPlayer.addAnalyticsListener(new EventLogger(trackSelector));
        if (null != mExoPlayer) {
            Player.VideoComponent videoComponent = mExoPlayer.getVideoComponent();
            if (videoComponent != null) {
                // Any earlier listener and render target are detached before attaching again, so
                // the view is never registered twice.
                videoComponent.removeVideoListener(mNewTVPlayerView);
                if (useSurfaceView) {
                    videoComponent.clearVideoSurfaceView(mNewTVPlayerView.getSurfaceView());
                } else {
                    videoComponent.clearVideoTextureView(mNewTVPlayerView.getTextureView());
                }
            }
        }
        Player.VideoComponent videoComponent = mExoPlayer.getVideoComponent();
        videoComponent.addVideoListener(mNewTVPlayerView);
        if (useSurfaceView) {
            videoComponent.setVideoSurfaceView(mNewTVPlayerView.getSurfaceView());
        } else {
            videoComponent.setVideoTextureView(mNewTVPlayerView.getTextureView());
        }

        // The mHasPreImageAd check comes after this call, so a pre image ad queued while the ads
        // are built (through addPreImageAd) delays prepare until that image ad finishes.
        PlayerADManager.getInstance().buildMediaSource(this);
        if(!mHasPreImageAd) {
            prepare();
        } else {
            mImageAdShower.currentShowType(ImageAdShower.PRE_AD);
            mImageAdShower.showImageAdIfNeeded();
        }
    }

    @Override
    void addPreAd(PlayerADManager.BeforeInfo info) {
        // Video ads go to the loader, which splices them in as ad groups of the AdsMediaSource
        // built in prepare.
        mAdsLoader.addPreAd(info);
    }

    @Override
    void addMidAd(PlayerADManager.MiddleInfo info) {
        mAdsLoader.addMidAd(info);
    }

    @Override
    void addPostAd(PlayerADManager.AfterInfo info) {
        mAdsLoader.addPostAd(info);
    }

    @Override
    void addPreImageAd(PlayerADManager.BeforeInfo info) {
        // add into image loader queue
        mHasPreImageAd = true;
        mImageAdShower.addPreImageAD(info);
    }

    @Override
    void addPostImageAd(PlayerADManager.AfterInfo info) {
        mHasPostImageAd = true;
        mImageAdShower.addPostImageAD(info);
    }

    @Override
    public NewTVPlayerInfo getPlayerInfo() {
        return mNewTVPlayerInfo;
    }

    /**
     * Can run after the player exists only; it is reached from initExoPlayer or from the pre image
     * ad finish callback.
     */
    void prepare() {
        mAdsLoader.prepare();

        //如果获取了历史记录的位置，跳转到初始化位置
        boolean hasHistoryInfo = false;

        // A positive start position counts as history, and it is used as milliseconds for seekTo.
        // The loader gets it times 1000, the same scale seekTo uses for mid ads; for example 90000
        // becomes 90000000.
        if(mNewTVPlayerInfo.getStartPosition() > 0) {
            hasHistoryInfo = true;
        }
        if(hasHistoryInfo) {
            mAdsLoader.seekToHistoryPosition(mNewTVPlayerInfo.getStartPosition()*1000L);
        }
        // The content source is wrapped so that ad sources come from createMediaSource on this
        // object and ad timing from mAdsLoader.
        MediaSource mediaSource = buildMediaSource(Uri.parse(mContentUriString), false);
        AdsMediaSource adMediaSource = new AdsMediaSource(mediaSource, this, mAdsLoader, null);
        if(hasHistoryInfo) {
            mHistoryPositionMs = mSeekLocation = mNewTVPlayerInfo.getStartPosition();
            UploadVodLogClass.getInstance().vodPlayLog201T4N11_SeekStart(mSeriesContentID,
                    mProgramContentID, mPrice, mResolution, mDuration, mSeekLocation);
            // The direct seek is issued only when a pre ad exists; otherwise only the loader is
            // told the history position.
            if (mAdsLoader.hasPreAd()) {
                mExoPlayer.seekTo(mSeekLocation);
            }
        }
        // With history, resetPosition is false, so a seek made above is kept; without history,
        // playback starts from the beginning.
        mExoPlayer.prepare(adMediaSource, !hasHistoryInfo, false);
        mExoPlayer.setPlayWhenReady(true);
        // A mute requested before preparation takes effect here.
        if (mSilence && mExoPlayer.getAudioComponent() != null) {
            Log.i(TAG, "setVideoSilent  in prepare");
            mExoPlayer.getAudioComponent().setVolume(0.0f);
        }
        // keep playing
        setScreenOnWhilePlaying(true);
        // From now on setVideoSilent changes the volume at once instead of only storing the
        // request.
        mPlayerPrepared = true;
    }

    /**
     * Pausing logs a pause record and shows the pause image ad, keyed to the content position
     * without ads.
     */
    @Override
    public void pauseVideo() {
        Utils.log(TAG, "pauseVideo: ");
        if(mExoPlayer != null) {
            super.pauseVideo();
            setScreenOnWhilePlaying(false);
            UploadVodLogClass.getInstance().vodPlayLog201T4N12_PauseStart(mSeriesContentID,
                    mProgramContentID, mPrice, mResolution, mDuration, getCurrentPosition());
            mExoPlayer.setPlayWhenReady(false);
            mImageAdShower.showPauseImageView((int) (mExoPlayer.getContentPosition()));
        }
    }

    @Override
    public void startVideo() {
        if(mExoPlayer == null) {
            return;
        }
        // This is a no-op when there is no player. Resuming logs a pause end record and removes
        // the pause image.
        super.startVideo();
        setScreenOnWhilePlaying(true);
        Utils.log(TAG, "startVideo: ");

        UploadVodLogClass.getInstance().vodPlayLog201T4N2_PauseEnd(mSeriesContentID,
                mProgramContentID, mPrice, mResolution, mDuration, getCurrentPosition());
        mExoPlayer.setPlayWhenReady(true);
        mImageAdShower.removePauseImageView();
    }

    @Override
    public void seekTo(long positionMs) {
        Utils.log(TAG, "seek to " + positionMs);
        // Seeks are ignored while a video ad plays. The report uses the current position as the
        // from value and positionMs as the target.
        if (mExoPlayer != null && !mExoPlayer.isPlayingAd()) {
            super.seekToForReport(mExoPlayer.getCurrentPosition(), positionMs);
            mSeekLocation = positionMs;
            UploadVodLogClass.getInstance().vodPlayLog201T4N11_SeekStart(mSeriesContentID,
                    mProgramContentID, mPrice, mResolution, mDuration, mSeekLocation);
            mImageAdShower.removePauseImageView();
            // Mid ad state is updated with the target in the loader scale, positionMs times 1000,
            // before the player seeks.
            mAdsLoader.updateMidAdState(positionMs*1000L);
            try{
                Thread.sleep(10);
            }catch (Exception e) {

            }
            mExoPlayer.seekTo(positionMs);
            // A seek always resumes playback, even from pause. onSeekProcessed later logs the end
            // record with mSeekLocation.
            mExoPlayer.setPlayWhenReady(true);
        } else if (mExoPlayer != null) {
            Log.i(TAG, "seekTo ignore due to playing Ads");
        }
    }

    @Override
    public int getCurrentPosition() {
        if(mExoPlayer == null) {
            return 0;
        }
        return (int)mExoPlayer.getContentPosition();
    }

    @Override
    public int getDuration() {
        if(mExoPlayer == null) {
            return -1;
        }
        return mExoPlayer.getContentDuration() != C.TIME_UNSET ? (int)mExoPlayer.getContentDuration() : -1;
    }

    @Override
    public boolean isADPlaying() {
        if(mImageAdShower != null && mImageAdShower.isImageAdPlaying()) {
            return true;
        }
        return (mExoPlayer != null) ? mExoPlayer.isPlayingAd() : false;
    }

    @Override
    public boolean isPlaying() {
        return mExoPlayer != null ? mExoPlayer.getPlayWhenReady() : false;
    }

    @Override
    public void setVideoSize(int size) {
        if(mNewTVPlayerView != null) {
            mNewTVPlayerView.setVideoSize(size);
        }
    }

    @Override
    public void setVideoFilletRadius(float topRadius, float bottomRadius) {
        if(mNewTVPlayerView != null) {
            mNewTVPlayerView.setFilletRadius(topRadius, bottomRadius);
        }
    }

    /**
     * The source comes from the player info given at construction, so this override does nothing.
     */
    @Override
    public void setDataSource(String videoPath) {
        //do nothing
    }

    @Override
    public void setVideoSilent(boolean silent) {
        // A repeated value is ignored. Before preparation the value is only stored, for prepare to
        // apply.
        if(mSilence == silent) {
            return;
        }

        mSilence = silent;

        if(!mPlayerPrepared) {
            return;
        }
        if(mExoPlayer != null && mExoPlayer.getAudioComponent() != null) {
            Log.i(TAG, "setVideoSilent  " + mSilence);
            // Full volume is 1.0 and mute is 0.0.
            mExoPlayer.getAudioComponent().setVolume(mSilence ? 0.0f : 1.0f);
        }
    }

    @Override
    public void takeScreenShot(OnTakeShotListener listener) {
        if(listener == null) {
            return;
        }
        if(!isADPlaying()) {
            if(!useSurfaceView) {
                TextureView view = getTextureView();
                if(view != null) {
                    Bitmap screenShot;
                    screenShot = view.getBitmap();
                    if(screenShot != null) {
                        Log.e(TAG, "TextureView get bitmap success!!");
                        listener.onTakeShotSuccess(screenShot);
                    } else {
                        Log.e(TAG, "TextureView get bitmap failed!!");
                        listener.onTakeShotFailed();
                    }
                }
            } else {
                if (Util.SDK_INT >= 24) {
                    Log.w(TAG, "Using surfaceView api >= 24, Using CopyPixels to take screen shot");
                    takeShot(listener);
                } else {
                    listener.onTakeShotFailed();
                    Log.w(TAG, "Using surfaceView api < 24, Not support copy pixels from SurfaceView");
                }
            }
        } else {
            listener.onTakeShotFailed();
            Log.w(TAG, "The AD is playing, can't take screen shot");
        }
    }

    /**
     * The bitmap is capped at 960x540 and the copy is scaled into it. A 1920x1080 view gives
     * 960x540; an 800x600 view gives 800x540. Nothing is called when there is no surface view.
     */
    private void takeShot(final OnTakeShotListener listener) {
        SurfaceView view = getSurfaceView();
        if(view != null) {
            int defaultWidth = 960;
            int defaultHeight = 540;
            int width = view.getWidth() < defaultWidth ? view.getWidth():defaultWidth;
            int height = view.getHeight() < defaultHeight ? view.getHeight():defaultHeight;
            final Bitmap bit = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);

            // The copy callback runs on this dedicated thread, so listener methods are called off
            // the main thread. The thread ends once the result is delivered.
            final HandlerThread handlerThread = new HandlerThread("PixelCopier");
            handlerThread.start();
            PixelCopy.request(view, bit, new PixelCopy.OnPixelCopyFinishedListener() {
                @Override
                public void onPixelCopyFinished(int copyResult) {
                    // Any code other than PixelCopy.SUCCESS is reported as failure.
                    if(copyResult == PixelCopy.SUCCESS) {
                        Log.e(TAG, "Success to copy pixels");
                        listener.onTakeShotSuccess(bit);
                    } else {
                        Log.w(TAG, "Failed to copy pixels");
                        listener.onTakeShotFailed();
                    }
                    // The helper thread ends once the result is delivered.
                    handlerThread.quitSafely();
                }
            }, new Handler(handlerThread.getLooper()));
        }
    }

    @Override
    public void release() {
        if(playerReleased) {
            Log.i(TAG, "Already released ingore");
            return;
        }
        if(!mIsAllCompletion && !mPlayerError) {
            long position = 0;
            // The position is reported as 0 while a pre image ad is pending, since content has not
            // started.
            if (!mHasPreImageAd && mExoPlayer != null) {
                position = mExoPlayer.getContentPosition();
            }
            UploadVodLogClass.getInstance().vodPlayLog201T4N3_VodEnd(mSeriesContentID,
                    mProgramContentID, mPrice, mResolution, mDuration, position, 1);
        }


        if(mExoPlayer != null) {
            // The view is detached from the player before the player is released.
            Player.VideoComponent videoComponent = mExoPlayer.getVideoComponent();
            if (videoComponent != null) {
                videoComponent.removeVideoListener(mNewTVPlayerView);
                if (useSurfaceView) {
                    videoComponent.clearVideoSurfaceView(mNewTVPlayerView.getSurfaceView());
                } else {
                    videoComponent.clearVideoTextureView(mNewTVPlayerView.getTextureView());
                }
            }
            mExoPlayer.release();
            mExoPlayer = null;
        }
        setScreenOnWhilePlaying(false);
        if (mNewTVPlayerView != null) {
            mNewTVPlayerView.release();
        }
        if(mAdsLoader != null) {
            // The callback is cleared before the loader is released, so no callback reaches this
            // object during teardown.
            mAdsLoader.setAdsLoaderCallback(null);
            mAdsLoader.release();
        }
        if(mNewTVPlayerHandler != null) {
            // Pending handler messages are dropped so none run after release.
            mNewTVPlayerHandler.removeCallbacksAndMessages(null);
            mNewTVPlayerHandler = null;
        }
        super.release();
    }

    @Override
    public MediaSource createMediaSource(Uri uri) {
        return buildMediaSource(uri, false);
    }

    @Override
    public int[] getSupportedTypes() {
        return new int[] { C.TYPE_DASH, C.TYPE_HLS, C.TYPE_OTHER };
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        // shall do nothing
    }

    @Override
    public void onRenderedFirstFrame() {
        Log.i(TAG, "onRenderedFirstFrame: ");
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Log.i(TAG, "onTracksChanged: ");
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.i(TAG, "onLoadingChanged: isLoading=" + isLoading);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.i(TAG, "onPlayerStateChanged: playWhenReady=" + playWhenReady + " playbackState=" + playbackState);
        if(playbackState == Player.STATE_ENDED) {
            setScreenOnWhilePlaying(false);
            UploadVodLogClass.getInstance().vodPlayLog201T4N3_VodEnd(mSeriesContentID, mProgramContentID,
                    mPrice, mResolution, mDuration, mDuration, 0);
            mIsAllCompletion = true;
        }
        // Only a change of state reaches updateBufferingStatus, so repeated callbacks with the
        // same state send no duplicate buffer events.
        if(mPlayBackState != playbackState) {
            mPlayBackState = playbackState;
            // do something and callback when play state changed
            updateBufferingStatus();
        }
    }

    private void updateBufferingStatus() {
        // BUFFERING sends the 701 status event and a typed event taken from what is playing. READY
        // sends 702. Buffer log records are written only after the content has been prepared, so
        // ad buffering is not logged.
        if(mPlayBackState == Player.STATE_BUFFERING) {
            if(mContentPrepared) {

                UploadVodLogClass.getInstance().vodPlayLog201T4N13_BufferStart(mSeriesContentID,
                        mProgramContentID, mPrice, mResolution, mDuration, getCurrentPosition());
            }
            mNewTVPlayerListener.onBufferStart(NewTVPlayerInterface.ON_BUFFER_START_TYPE_701_STATUS);
            mNewTVPlayerListener.onBufferStart(getCurrentPlayingType());

        } else if(mPlayBackState == Player.STATE_READY) {
            if(mContentPrepared) {
                UploadVodLogClass.getInstance().vodPlayLog201T4N4_BufferEnd(mSeriesContentID,
                        mProgramContentID, mPrice, mResolution, mDuration, getCurrentPosition());
            }
            mNewTVPlayerListener.onBufferEnd(NewTVPlayerInterface.ON_BUFFER_END_TYPE_702_STATUS);
        }
    }

    private int getCurrentPlayingType() {
        // Without a loader, playback counts as content.
        return mAdsLoader != null ? mAdsLoader.getCurrentPlayingType() : NewTVPlayerInterface.CONTENT_TYPE;
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Log.i(TAG, "onRepeatModeChanged: repeatMode=" + repeatMode);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Log.i(TAG, "onShuffleModeEnabledChanged: shuffleModeEnabled=" + shuffleModeEnabled);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.i(TAG, "onPlayerError: " + error);
        // shall notify to other module
        setScreenOnWhilePlaying(false);
        UploadVodLogClass.getInstance().vodPlayLog201T4N3_VodEnd(mSeriesContentID,
                mProgramContentID, mPrice, mResolution, mDuration, mDuration, 2);
        mPlayerError = true;
        if(mNewTVPlayerListener != null) {
            mNewTVPlayerListener.onError(2018, 0, "");
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Log.i(TAG, "onPositionDiscontinuity: reason=" + reason);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Log.i(TAG, "onPlaybackParametersChanged: ");
    }

    @Override
    public void onSeekProcessed() {
        Log.i(TAG, "onSeekProcessed: ");
        UploadVodLogClass.getInstance().vodPlayLog201T4N1_SeekEnd(mSeriesContentID,
                mProgramContentID, mPrice, mResolution, mDuration, mSeekLocation);
        mNewTVPlayerListener.onBufferEnd(NewTVPlayerInterface.ON_BUFFER_END_TYPE_ONSEEKCOMPLETE);
    }

    private void setScreenOnWhilePlaying(boolean enable) {
        // The view is absent when the constructor returned early on bad parameters.
        if (mNewTVPlayerView != null) {
            mNewTVPlayerView.setScreenOnWhilePlaying(enable);
        }
    }
}
