/*
 * Feeds one pre-roll ad group into ExoPlayer's ads pipeline and tracks how it plays. Pre-ad
 * entries gathered through addPreAd are turned by prepareAdsForPlayback, when attachPlayer runs,
 * into an AdPlaybackState, and changes to that state are pushed to the listener through
 * updateAdPlaybackState. Player events drive updateNewTvAdStatus, which keeps playingAd,
 * currentGroupIndex and currentAdIndexInAdGroup in step with the player, marks finished ads as
 * played and sends the ad reports through UploadADLogClass and PlayerADManager. A handler repeats
 * a countdown every 500 ms and runs loading timeouts that either notify the callback or skip the
 * ad group.
 */
package tv.pelbevex.icntvplayersdk;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.util.Assertions;

import java.io.IOException;
import java.util.ArrayList;

import tv.pelbevex.icntvplayersdk.playerutils.UploadADLogClass;

/**
 * Acts both as a Player.EventListener, to watch the player it is attached to, and as an AdsLoader,
 * to publish the ad layout; attachPlayer registers it as a listener and detachPlayer removes it.
 */
final class  NewTVLiveAdsLoader implements Player.EventListener, com.google.android.exoplayer2.source.ads.AdsLoader {

    private static final String TAG = "NewTVLiveAdsLoader";
    private static final boolean DEBUG = true;

    /**
     * Last content duration written into adPlaybackState; onTimelineChanged compares against it so
     * the state is republished only when the period duration really changes.
     */
    private long mContentDurationUs = C.TIME_UNSET;
    private com.google.android.exoplayer2.Player player;
    private com.google.android.exoplayer2.source.ads.AdsLoader.EventListener eventListener;
    private boolean released;//adsloader 已经release
    /**
     * Value of player.isPlayingAd() at the previous updateNewTvAdStatus call; comparing it with
     * the new value detects switches between ad and content.
     */
    private boolean playingAd;
    private AdPlaybackState adPlaybackState;
    /**
     * Set the first time content is seen playing, so the content-start reports and the content
     * timeout run only once per loader.
     */
    private boolean firstPlayingContent;
    private final Timeline.Period period = new Timeline.Period();
    private int currentAdIndexInAdGroup;// it's the Ad index in the AdGroup  currently playing or buffering
    /**
     * -1 equals C.INDEX_UNSET, so getCurrentMediaSourceType and skipCurrentAd treat the initial
     * state as having no current ad group.
     */
    private int currentGroupIndex = -1;// the AdGroup index currently playing
    /**
     * Group that was current before the latest change; a value of 0 after leaving ads triggers
     * onCompletion(0), the content-ready check and the completion report in dealWithADLog.
     */
    private int lastGroupIndex;
    private AdsLoaderHandler mHandler = new AdsLoaderHandler();
    /**
     * False until the first STATE_READY after attachPlayer; until then updateNewTvAdStatus does
     * not start the countdown messages.
     */
    private boolean firstLoadingFinish;
    private AdsInfo mAdsInfo = new AdsInfo();
    AdsLoaderCallback mAdsLoaderCallback;
    /**
     * Delays before the handler checks whether content or an ad is still buffering; both are 10
     * seconds.
     */
    int CONTENT_TIMEOUT_MS = 10 * 1000;
    int AD_TMEOUT_MS = 10 * 1000;
    /**
     * Wall-clock time recorded in setBeforeAdDuration; the first STATE_READY subtracts it to
     * report how long the first pre-ad took to become ready.
     */
    private long mADStartTime;
    private boolean mHasReady;

    private boolean reportLastPreAd;//上报片前广告数据标志位
    private boolean shouldCheckContentPrepareStatus;//片前广告结束后检查正片是否准备完成

    private  String mSeriesContentID= "";//连续剧主媒资ID
    private  String mProgramContentID= "";//节目媒资ID

    /**
     * Only the two content IDs are kept from the player info; they are attached to every report
     * upload.
     */
    NewTVLiveAdsLoader(NewTVPlayerInfo newTVPlayerInfo) {
        mSeriesContentID= newTVPlayerInfo.getSeriesContentID();
        mProgramContentID=newTVPlayerInfo.getProgramContentID();
        Log.i(TAG, "mSeriesContentID="+mSeriesContentID+" mProgramContentID="+mProgramContentID);
    }

    /**
     * Each call site of these callbacks checks mAdsLoaderCallback for null first, so the owner may
     * set it late or not at all.
     */
    interface AdsLoaderCallback {
        /**
         * 播放到达结束
         * type 0 片前广告结束
         * type 1 end
         */
        void onCompletion(int type);

        /**
         * 播放器准备完成
         *
         * type 0 片前广告
         * type 1 正片
         */
        void onPrepared(int type);

        /**
         * 正片加载超时
         */
        void onTimeout();

        /**
         * 统一回调接口[状态，剩余时间]
         */
        void updateAdCounter(boolean isPlaying, long remainTime);

        /**
         * Optional hook with an empty default; updateNewTvAdStatus calls it when the first ad
         * starts or playback moves on to another ad.
         */
        default void onAdStartPlaying() {
        }
    }


    /**
     * Ignored; ad media is described only by the Uris built in prepareAdsForPlayback.
     */
    @Override
    public void setSupportedContentTypes(int... contentTypes) {
        // no op
    }

    /**
     * Runs on each jump in playback position, including moves between ads and content, so the ad
     * status is refreshed before any reporting.
     */
    @Override
    public void onPositionDiscontinuity(int reason) {
        if (DEBUG) {
            Log.i(TAG, "onPositionDiscontinuity  reason=" + reason);
        }
        updateNewTvAdStatus();
        // Only reason 3 leads to the switch reports; other reasons update the status only.
        if (reason == 3){
            dealWithADLog();
        }
        // Deferred reports for the final pre-ad, armed by updateNewTvAdStatus when content starts
        // while pre-ad entries are listed; the flag is cleared first so they go out once.
        if (reportLastPreAd){
            reportLastPreAd = false;
            PlayerADManager.BeforeInfo adInfo = mAdsInfo.mPreAd.mLastAdInfo;
            UploadADLogClass.getInstance().adUploadLog_N0(mSeriesContentID,mProgramContentID,-1,
                    adInfo.m_mid,adInfo.m_aid,adInfo.materialInfo.m_id,adInfo.materialInfo.m_localCached);
            UploadADLogClass.getInstance().adUploadLog_N1(mSeriesContentID,mProgramContentID,0,
                    adInfo.m_mid,adInfo.m_aid,adInfo.materialInfo.m_id);
            PlayerADManager.getInstance().reportToADSystem(adInfo.m_mid, adInfo.m_aid,
                    adInfo.materialInfo.m_id,adInfo.materialInfo.m_playTime,null);
        }
    }

    /**
     * Only ENDED, BUFFERING and READY have cases; any other state falls through the switch with no
     * effect.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (DEBUG) {
            Log.i(TAG, "onPlayerStateChanged " + playbackState);
        }

        switch (playbackState) {
            // Whole playback finished: the owner gets onCompletion(1), then a completion report is
            // uploaded for mLastAdInfo with its play time scaled by 1000.
            case com.google.android.exoplayer2.Player.STATE_ENDED:
                Log.i(TAG, "onPlayerStateChanged STATE_ENDED" + playbackState);
                if (mAdsLoaderCallback != null) {
                    mAdsLoaderCallback.onCompletion(1);
                }
                PlayerADManager.BeforeInfo adInfo = mAdsInfo.mPreAd.mLastAdInfo;
                UploadADLogClass.getInstance().adUploadLog_N2(
                        mSeriesContentID,mProgramContentID,adInfo.materialInfo.m_playTime*1000,
                        adInfo.m_mid,adInfo.m_aid,adInfo.materialInfo.m_id,adInfo.materialInfo.m_localCached);
                break;
            case com.google.android.exoplayer2.Player.STATE_BUFFERING:
                break;



            case com.google.android.exoplayer2.Player.STATE_READY:
                // First READY after attachPlayer: starts the repeating countdown and tells the
                // owner which media is ready, 0 when pre-ads are listed and 1 otherwise.
                if (!firstLoadingFinish) {
                    firstLoadingFinish = true;
                    mHandler.removeMessages(AdsLoaderHandler.UPDATE_AD_STATUS);
                    mHandler.sendEmptyMessage(AdsLoaderHandler.UPDATE_AD_STATUS);
                    if (mAdsInfo.hasPreAd()) {
                        if (mAdsLoaderCallback != null) {
                            mAdsLoaderCallback.onPrepared(0);
                        }

                        // report the preAd
                        if (mAdsInfo.mPreAd.mAdInfo.size() > 0) {
                            PlayerADManager.BeforeInfo info = mAdsInfo.mPreAd.mAdInfo.get(0);
                            long duration = System.currentTimeMillis() - mADStartTime;
                            UploadADLogClass.getInstance().adUploadLog_N1(mSeriesContentID,mProgramContentID,duration,
                                    info.m_mid,info.m_aid,info.materialInfo.m_id);
                            PlayerADManager.getInstance().reportToADSystem(info.m_mid, info.m_aid,
                                    info.materialInfo.m_id, info.materialInfo.m_playTime, null);

                        }
                    } else {
                        if (mAdsLoaderCallback != null) {
                            mAdsLoaderCallback.onPrepared(1);
                        }
                    }
                }
                // Content became ready after the pre-ad group ended while content was still
                // buffering; this sends the deferred onPrepared(1) once.
                if (shouldCheckContentPrepareStatus){
                    shouldCheckContentPrepareStatus = false;
                    if (mAdsLoaderCallback != null){
                        mAdsLoaderCallback.onPrepared(1);
                    }
                }
                // remove time-out checking
                if (mHandler.hasMessages(AdsLoaderHandler.CHECK_CONTENT_LOADING_STATUS)) {
                    Log.i(TAG, "remove content timeout checking");
                    mHandler.removeMessages(AdsLoaderHandler.CHECK_CONTENT_LOADING_STATUS);
                }
                if (mHandler.hasMessages(AdsLoaderHandler.CHECK_AD_LOADING_STATUS)) {
                    Log.i(TAG, "remove ad timeout checking");
                    mHandler.removeMessages(AdsLoaderHandler.CHECK_AD_LOADING_STATUS);
                }
                break;

        }
    }

    /**
     * Called on discontinuity reason 3 after updateNewTvAdStatus has updated the indices. Type 4
     * means no ad group is current: if the group just left was 0, the last listed pre-ad gets a
     * completion report. Otherwise, with group 0 current, dealWithBeforeADLog reports the switch
     * between pre-ads. Any exception thrown while reporting is caught and printed so the player
     * callback carries on.
     */
    private void dealWithADLog(){
        Log.i(TAG,"dealWithADLog: ");
        try{
            if (getCurrentMediaSourceType() == 4){
                // 从片前广告切换到正片时，上报最后一条片前广告
                Log.i(TAG,"dealWithADLog: change to TYPE_CONTENT");
                if (lastGroupIndex == 0){
                    PlayerADManager.BeforeInfo lastPlayAd = mAdsInfo.mPreAd.mAdInfo.get(mAdsInfo.mPreAd.mAdInfo.size() - 1);
                    UploadADLogClass.getInstance().adUploadLog_N2(mSeriesContentID,mProgramContentID,
                            lastPlayAd.materialInfo.m_playTime * 1000 ,lastPlayAd.m_mid,lastPlayAd.m_aid,
                            lastPlayAd.materialInfo.m_id,lastPlayAd.materialInfo.m_localCached);
                }
            }else{
                Log.i(TAG,"dealWithADLog: change to TYPE_AD");
                //播放广告内容的处理情况
                if (currentGroupIndex == 0){
                    //切换到 preAbs 广告组
                    dealWithBeforeADLog();

                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * currentAdIndexInAdGroup indexes mAdInfo directly, so ad j of group 0 maps to the j-th entry
     * added by addPreAd. At index 2, entry 1 gets a completion report with its play time scaled by
     * 1000 and entry 2 gets the start, shown and ad-system reports; at index 0 only the start
     * reports are sent.
     */
    private void dealWithBeforeADLog(){
        Log.i(TAG,"dealWithBeforeADLog: ");
        if (currentAdIndexInAdGroup > 0){

            PlayerADManager.BeforeInfo lastPlayAd = mAdsInfo.mPreAd.mAdInfo.get(currentAdIndexInAdGroup - 1);
            // A null list entry ends the reporting at that point.
            if (lastPlayAd == null){
                return;
            }
            UploadADLogClass.getInstance().adUploadLog_N2(mSeriesContentID,mProgramContentID,
                    lastPlayAd.materialInfo.m_playTime * 1000 ,lastPlayAd.m_mid,lastPlayAd.m_aid,
                    lastPlayAd.materialInfo.m_id,lastPlayAd.materialInfo.m_localCached);
        }
        PlayerADManager.BeforeInfo playAd = mAdsInfo.mPreAd.mAdInfo.get(currentAdIndexInAdGroup);
        if (playAd == null){
            return;
        }
        UploadADLogClass.getInstance().adUploadLog_N0(mSeriesContentID,mProgramContentID,-1,
                playAd.m_mid,playAd.m_aid,playAd.materialInfo.m_id,playAd.materialInfo.m_localCached);
        UploadADLogClass.getInstance().adUploadLog_N1(mSeriesContentID,mProgramContentID,0,
                playAd.m_mid,playAd.m_aid,playAd.materialInfo.m_id);
        PlayerADManager.getInstance().reportToADSystem(playAd.m_mid, playAd.m_aid,
                playAd.materialInfo.m_id,playAd.materialInfo.m_playTime,null);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        if (DEBUG) {
            Log.i(TAG, "onTimelineChanged " + reason);
        }
        // Only single-period timelines are accepted; the period duration becomes the content
        // duration in the ad state. The empty timeline of a player stopped with a reset is passed
        // over: this source is being released.
        if (timeline.getPeriodCount() == 0) {
            return;
        }
        Assertions.checkArgument(timeline.getPeriodCount() == 1);
        Timeline.Period period = timeline.getPeriod(0, this.period);
        long contentDurationUs = period.durationUs;
        // An unknown duration is ignored and an unchanged one is not sent again, so repeated
        // timeline events do not republish the same state.
        if (contentDurationUs != C.TIME_UNSET && mContentDurationUs != contentDurationUs) {
            adPlaybackState = adPlaybackState.withContentDurationUs(contentDurationUs);
            mContentDurationUs = contentDurationUs;
            updateAdPlaybackState();
        }
        // Runs on every accepted timeline change, even when the duration is unchanged, to pick up
        // the current ad or content state.
        updateNewTvAdStatus();

    }

    /**
     * The listener is added and firstLoadingFinish reset before the released check, so the next
     * READY restarts the countdown and onPrepared. Pre-ads must be added before this call, because
     * prepareAdsForPlayback reads the list only here.
     */
    @Override
    public void attachPlayer(ExoPlayer player, EventListener eventListener, ViewGroup adViewGroup) {
        Assertions.checkArgument(player.getApplicationLooper() == Looper.getMainLooper());
        this.player = player;
        this.eventListener = eventListener;
        player.addListener(this);
        firstLoadingFinish = false;
        if (released) {
            Log.i(TAG, "player is release ignore attachPlayer");
            return;
        }
        prepareAdsForPlayback();
    }

    /**
     * Stops only the countdown messages; timeout checks may still be queued, and each handler
     * branch checks player for null.
     */
    @Override
    public void detachPlayer() {
        mHandler.removeMessages(AdsLoaderHandler.UPDATE_AD_STATUS);
        player.removeListener(this);
        player = null;
        eventListener = null;
        if (DEBUG) {
            Log.i(TAG, "detachPlayer");
        }
    }

    /**
     * Publishes AdPlaybackState.NONE while the listener may still be set, then drops all queued
     * handler messages and the pre-ad list; the released flag makes later attachPlayer calls skip
     * ad setup.
     */
    @Override
    public void release() {
        released = true;
        adPlaybackState = AdPlaybackState.NONE;
        updateAdPlaybackState();
        mHandler.removeCallbacksAndMessages(null);
        mAdsInfo.clear();
    }

    @Override
    public void handlePrepareError(int adGroupIndex, int adIndexInAdGroup, IOException exception) {
        // we just skip the Ad
        Log.w(TAG, "Prepare the Ads Error, skip it");
        // The failed ad is marked as a load error, and currentGroupIndex is cleared so
        // updateNewTvAdStatus reads it again from the player.
        adPlaybackState = adPlaybackState.withAdLoadError(adGroupIndex, adIndexInAdGroup);
        currentGroupIndex = -1;
        updateAdPlaybackState();
    }

    void addPreAd(PlayerADManager.BeforeInfo beforeAd) {
        if (DEBUG) {
            Log.i(TAG, "addPreAd " + beforeAd);
        }
        // Entries keep insertion order, which becomes the order of ads in group 0.
        mAdsInfo.mPreAd.addAd(beforeAd);
    }
    /***
     * @param seconds 片前广告时长
     */
    void setBeforeAdDuration(int seconds) {
        // Seconds times 1000 into mTotalDurationMs, from which the countdown subtracts milliseconds.
        mAdsInfo.mPreAd.setTotalDurationMs(seconds * 1000);

        // report the start of BeforeAd
        if (mAdsInfo.mPreAd.mAdInfo.size() > 0){
            PlayerADManager.BeforeInfo adInfo = mAdsInfo.mPreAd.mAdInfo.get(0);
            UploadADLogClass.getInstance().adUploadLog_N0(mSeriesContentID,mProgramContentID, -1,
                    adInfo.m_mid, adInfo.m_aid,
                    adInfo.materialInfo.m_id, adInfo.materialInfo.m_localCached);
        }
        // Start time for the load-duration report made on the first READY; it is recorded even
        // when no pre-ad entry has been added yet.
        mADStartTime = System.currentTimeMillis();
        if (DEBUG) {
            Log.i(TAG, "setBeforeAdDuration  seconds=" + seconds);
        }
    }

    /**
     * Entry used for the final pre-ad reports sent when content starts and at STATE_ENDED; it is
     * kept apart from mAdInfo and release does not clear it.
     */
    void setLastBeforeInfo(PlayerADManager.BeforeInfo beforeInfo) {
        mAdsInfo.mPreAd.mLastAdInfo = beforeInfo;
    }

    // 广告加载超时时跳过当前广告组
    void skipCurrentAd() {
        // Nothing happens without a current group; otherwise the whole group is marked skipped,
        // not only the current ad.
        if (currentGroupIndex != C.INDEX_UNSET) {
            Log.i(TAG, "skip Current Ads");
            adPlaybackState = adPlaybackState.withSkippedAdGroup(currentGroupIndex);
            currentGroupIndex = -1;
            updateAdPlaybackState();
        }
    }
    void setAdsLoaderCallback(AdsLoaderCallback callback) {
        mAdsLoaderCallback = callback;
    }

    /**
     * Returns 4 while no ad group is current and 1 while one is; dealWithADLog uses this to tell
     * content from ad.
     */
    int getCurrentMediaSourceType() {
        if (currentGroupIndex == C.INDEX_UNSET) {
            return 4;
        } else {
            return 1;
        }
    }

    /**
     * Holds the single pre-ad group; getTotalAdCount counts groups, 1 when any pre-ad is listed,
     * and sizes the array in getAdGroupTimesUs.
     */
    private class AdsInfo {
        PreAd mPreAd = new PreAd();

        int getTotalAdCount() {
            if (hasPreAd()) {
                return 1;
            } else {
                return 0;
            }
        }

        boolean hasPreAd() {
            return mPreAd.mAdInfo.size() > 0;
        }

        void clear() {
            mPreAd.mAdInfo.clear();
        }
    }

    /**
     * No code here assigns mStartDurationUs, so it keeps its default 0 and the pre-ad group sits
     * at the start of the content.
     */
    private class PreAd {
        long mTotalDurationMs;
        PlayerADManager.BeforeInfo mLastAdInfo;

        long mStartDurationUs;
        ArrayList<PlayerADManager.BeforeInfo> mAdInfo = new ArrayList<>();

        void setTotalDurationMs(long d) {
            mTotalDurationMs = d;
        }

        void addAd(PlayerADManager.BeforeInfo info) {
            mAdInfo.add(info);

        }
    }

    /**
     * Called from onPositionDiscontinuity and onTimelineChanged with an attached player. It
     * compares the player's ad state with the values saved on the previous call and, in order:
     * restarts the countdown on ad/content switches, handles the first content start, marks a
     * finished ad as played, notifies ad starts, picks up a new group index with its timeout, and
     * handles the end of the pre-ad group.
     */
    private void updateNewTvAdStatus() {
        // check if we are playing an ad
        // 记录广告组是否在热播的标志状态 | 检查 player 是否正在播放广告，返回一个布尔值
        boolean oldPlayingAd = playingAd;
        playingAd = player.isPlayingAd();
        // XOR is true only when the ad/content state flipped; the countdown is restarted at once
        // instead of waiting up to 500 ms.
        if ((playingAd ^ oldPlayingAd) && firstLoadingFinish) {
            mHandler.removeMessages(AdsLoaderHandler.UPDATE_AD_STATUS);
            mHandler.sendEmptyMessage(AdsLoaderHandler.UPDATE_AD_STATUS);
        }

        // First call that sees content: with no pre-ad entries listed the reports for mLastAdInfo
        // go out now, otherwise they wait for the next discontinuity through reportLastPreAd.
        if (!firstPlayingContent && !playingAd){
            // start play content playback
            if (firstLoadingFinish){
                mHandler.removeMessages(AdsLoaderHandler.UPDATE_AD_STATUS);
                mHandler.sendEmptyMessage(AdsLoaderHandler.UPDATE_AD_STATUS);
            }
            // report the last playing AD and start content playback
            if(mAdsInfo.mPreAd.mAdInfo.size() == 0){
                PlayerADManager.BeforeInfo adInfo = mAdsInfo.mPreAd.mLastAdInfo;
                UploadADLogClass.getInstance().adUploadLog_N0(mSeriesContentID,mProgramContentID,-1,
                        adInfo.m_mid,adInfo.m_aid,adInfo.materialInfo.m_id,adInfo.materialInfo.m_localCached);
                UploadADLogClass.getInstance().adUploadLog_N1(mSeriesContentID,mProgramContentID,0,
                        adInfo.m_mid,adInfo.m_aid,adInfo.materialInfo.m_id);
                PlayerADManager.getInstance().reportToADSystem(adInfo.m_mid, adInfo.m_aid,
                        adInfo.materialInfo.m_id,adInfo.materialInfo.m_playTime,null);

            }else{
                reportLastPreAd = true;
            }

            Log.i(TAG, "first time to play content playback state = "
                    + player.getPlaybackState());
            // check loading status
            firstPlayingContent = true;
            // Content still buffering at its first start arms the content timeout; a READY before
            // CONTENT_TIMEOUT_MS cancels it.
            if (player.getPlaybackState() == com.google.android.exoplayer2.Player.STATE_BUFFERING) {
                Log.i(TAG, "start content timeout checking");
                mHandler.removeMessages(AdsLoaderHandler.CHECK_CONTENT_LOADING_STATUS);
                mHandler.sendEmptyMessageDelayed(AdsLoaderHandler.CHECK_CONTENT_LOADING_STATUS, CONTENT_TIMEOUT_MS);
            }

        }

        // if we were playing an ad, we should check if the ad Index is changed
        int oldAdIndexInAdGroup = currentAdIndexInAdGroup;
        // C.INDEX_UNSET while content plays, so leaving the last ad also counts as an index change
        // below.
        currentAdIndexInAdGroup = playingAd ? player.getCurrentAdIndexInAdGroup() : C.INDEX_UNSET;
        // check if the ad Index is changed?
        boolean adFinished = oldPlayingAd && currentAdIndexInAdGroup != oldAdIndexInAdGroup;
        //每播完一条广告，标记为已播放状态
        if (adFinished && currentGroupIndex != C.INDEX_UNSET) {
            // The ad marked is the group's first ad still to play, not oldAdIndexInAdGroup, so ads
            // are marked in order; the resume position is reset to 0 for the next ad.
            int adIndexInAdGroup = adPlaybackState.adGroups[currentGroupIndex].getFirstAdIndexToPlay();
            Log.i(TAG, "mark ad as played adIndexInAdGroup=" + adIndexInAdGroup);
            adPlaybackState = adPlaybackState.withPlayedAd(currentGroupIndex, adIndexInAdGroup)
                    .withAdResumePositionUs(0);
            updateAdPlaybackState();

            // The group is closed only when content follows, leaving 0 in lastGroupIndex for the
            // pre-ad end checks below.
            if (!playingAd) {
                lastGroupIndex = currentGroupIndex;
                currentGroupIndex = C.INDEX_UNSET;
            }
        }

        // notify when we start playing the first ad or transition to next ad
        if (playingAd && !(oldPlayingAd && !adFinished)) {
            if (mAdsLoaderCallback != null) {
                mAdsLoaderCallback.onAdStartPlaying();
            }
        }
        // 广告组序号变化时更新 currentGroupIndex
        if (playingAd && currentGroupIndex != player.getCurrentAdGroupIndex()) {
            lastGroupIndex = currentGroupIndex;
            currentGroupIndex = player.getCurrentAdGroupIndex();
            // now we should check if now ad-playback is ready?
            Log.i(TAG, "current Ad group index =" + currentGroupIndex + " playback state="
                    + player.getPlaybackState());
            // If the new group is buffering, its timeout skips the group through skipCurrentAd
            // unless READY comes first.
            if (player.getPlaybackState() == com.google.android.exoplayer2.Player.STATE_BUFFERING) {
                Log.i(TAG, "start ad timeout checking");
                // start time out monitor
                mHandler.removeMessages(AdsLoaderHandler.CHECK_AD_LOADING_STATUS);
                mHandler.sendEmptyMessageDelayed(AdsLoaderHandler.CHECK_AD_LOADING_STATUS, AD_TMEOUT_MS);
            }
        }

        // check if we finished the playback of the preAd
        if (oldPlayingAd && !playingAd && mAdsInfo.hasPreAd() && lastGroupIndex == 0) {
            // play finish PreAd report to the player
            if (mAdsLoaderCallback != null) {
                // Both checks need the switch from ads to content right after group 0:
                // onCompletion(0) is sent first, then onPrepared(1) either now if content is ready
                // or on the next READY.
                mAdsLoaderCallback.onCompletion(0);
            }
        }



        // check if the content is ready after the PreAd
        if (oldPlayingAd && !playingAd && mAdsInfo.hasPreAd() && lastGroupIndex == 0) {
            // we will start preparing the video because preAd playback is finish
            if (player.getPlaybackState() == com.google.android.exoplayer2.Player.STATE_READY) {
                if (mAdsLoaderCallback != null) {
                    mAdsLoaderCallback.onPrepared(1);
                }
            } else {
                // Picked up in onPlayerStateChanged, which sends onPrepared(1) on the next READY.
                shouldCheckContentPrepareStatus = true;
            }

        }
    }

    /**
     * Builds the ad state from the pre-ad list: one group at mStartDurationUs when entries exist,
     * otherwise no groups. For three entries, group 0 gets an ad count of 3 and Uris parsed from
     * each entry's m_filePath at indices 0 to 2. The loop acts only at index 0, since at most one
     * group exists.
     */
    private void prepareAdsForPlayback() {
        long[] adGroupTimesUs = getAdGroupTimesUs();
        adPlaybackState = new AdPlaybackState(adGroupTimesUs);

        for (int i = 0; i < adPlaybackState.adGroupCount; i++) {
            if (i == 0 && mAdsInfo.hasPreAd()) {
                adPlaybackState =
                        adPlaybackState
                                .withAdCount(0, mAdsInfo.mPreAd.mAdInfo.size() );
                for (int j = 0; j < mAdsInfo.mPreAd.mAdInfo.size(); j++) {
                    adPlaybackState = adPlaybackState.withAdUri(0, j, Uri.parse(mAdsInfo.mPreAd.mAdInfo.get(j).materialInfo.m_filePath));
                }
            }
        }

        updateAdPlaybackState();

    }

    /**
     * Skipped when no listener is attached, e.g. after detachPlayer; the field keeps the state and
     * the next call sends whatever is current then.
     */
    private void updateAdPlaybackState() {
        if (eventListener != null) {
            eventListener.onAdPlaybackState(adPlaybackState);
        }
    }

    // 片前广告类型只有一个时间点，返回一个数据
    private long[] getAdGroupTimesUs() {
        // Length is the group count, 0 or 1.
        long[] adGroupTimes = new long[mAdsInfo.getTotalAdCount()];
        if (mAdsInfo.mPreAd.mAdInfo.size() > 0) {
            adGroupTimes[0] = mAdsInfo.mPreAd.mStartDurationUs;
        }
        return adGroupTimes;
    }

    /**
     * One handleMessage serves all three message kinds, chosen by msg.what, and every branch reads
     * the outer loader's fields.
     */
    private class AdsLoaderHandler extends Handler {
        static final int UPDATE_AD_STATUS = 0x01;
        /**
         * check the status of content playback and Ad/playback
         */
        static final int CHECK_AD_LOADING_STATUS = 0x02;
        static final int CHECK_CONTENT_LOADING_STATUS = 0x03;

        @Override
        public void handleMessage(Message msg) {
            long remainTime = 0;
            // Countdown tick; the callback receives the remaining pre-ad time in milliseconds.
            if (msg.what == UPDATE_AD_STATUS) {
                long adPeriodTime = 200;
                if (player != null && player.isPlayingAd()) {
                    // now playing an ad
                    if (mAdsInfo.hasPreAd() && currentGroupIndex == 0) {
                        // The countdown starts from the pre-ad total set through
                        // setBeforeAdDuration (seconds * 1000) plus a fixed 200 padding; it is only
                        // computed while group 0 is the pre-ad group.
                        remainTime = mAdsInfo.mPreAd.mTotalDurationMs + adPeriodTime;
                        // 减去已播放广告的时长
                        for (int i = 0; i < currentAdIndexInAdGroup; i++) {
                            // Each finished ad's play time scaled by 1000 is subtracted, and the
                            // player position is then the position inside the current ad. Example:
                            // total 30000 ms, ads of 10 and 20, now in ad 1 at 5000 ms: 30200 -
                            // 10000 - 5000 = 15200.
                            remainTime -= mAdsInfo.mPreAd.mAdInfo.get(i).materialInfo.m_playTime * 1000;
                        }
                        // 时间差
                        remainTime = remainTime - player.getCurrentPosition();
                        // Clamped so the owner gets 0 rather than a negative remainder.
                        if (remainTime <= 0) {
                            remainTime = 0;
                        }
                        if (mAdsLoaderCallback != null) {
                            mAdsLoaderCallback.updateAdCounter(playingAd, remainTime);
                        }
                    }
                } else {
                    // we are playing the Content
                    if (player != null && mAdsLoaderCallback != null) {
                        // On content all listed ads are subtracted; when their play times add up
                        // to the total, the result is 200 minus the content position, which clamps
                        // to 0 after 200 ms, and it is reported with the playing flag true.
                        remainTime = mAdsInfo.mPreAd.mTotalDurationMs + adPeriodTime;
                        for (int i = 0; i < mAdsInfo.mPreAd.mAdInfo.size(); i++) {
                            remainTime -= mAdsInfo.mPreAd.mAdInfo.get(i).materialInfo.m_playTime * 1000;
                        }
                        // 时间差
                        remainTime = remainTime - player.getCurrentPosition();
                        if (remainTime <= 0) {
                            remainTime = 0;
                        }
                        mAdsLoaderCallback.updateAdCounter(true, remainTime);
                    }
                }
                // The tick re-arms itself on every pass, so the countdown keeps running until
                // detachPlayer or release removes the message.
                removeMessages(UPDATE_AD_STATUS);
                sendEmptyMessageDelayed(UPDATE_AD_STATUS, 500);

            }
            // Content timeout: onTimeout is sent only if content, not an ad, is still buffering
            // when the delay ends.
            if (msg.what == CHECK_CONTENT_LOADING_STATUS) {
                if (player != null && player.getPlaybackState() == com.google.android.exoplayer2.Player.STATE_BUFFERING
                        && !player.isPlayingAd() && mAdsLoaderCallback != null) {
                    mAdsLoaderCallback.onTimeout();
                }

            }

            // Ad timeout: an ad still buffering after AD_TMEOUT_MS makes the loader skip the
            // current group.
            if (msg.what == CHECK_AD_LOADING_STATUS) {
                if (player != null && player.getPlaybackState() == com.google.android.exoplayer2.Player.STATE_BUFFERING
                        && player.isPlayingAd()) {
                    skipCurrentAd();
                }
            }
        }
    }


}
