/*
 * Builds an ExoPlayer AdPlaybackState from pre-roll, mid-roll and post-roll ad entries, then
 * watches the player so it can tell a callback and the log uploaders when ads start, finish and
 * complete, and when loading times out. Callers add ads with addPreAd, addMidAd and addPostAd, may
 * set a resume point with seekToHistoryPosition, and call prepare() before attachPlayer, which
 * reads the sorted AdUtil list into the playback state. Every group index used here is a position
 * in that sorted list, and it matches the group index in adPlaybackState because both are built
 * from the same list. Timeline changes, state changes and discontinuities all go through
 * updateNewTvAdStatus, which compares the previous and current ad indices to detect transitions. A
 * handler runs a repeating ad countdown and one-shot buffering timeouts.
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
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.android.exoplayer2.util.Assertions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tv.pelbevex.icntvplayersdk.been.MaterialInfo;
import tv.pelbevex.icntvplayersdk.playerutils.UploadADLogClass;

/**
 * One instance acts as both the AdsLoader and a Player listener; attachPlayer registers it on the
 * player, and detachPlayer removes it.
 */
final class NewTVAdsLoader implements Player.EventListener,AdsLoader{


    private static final String TAG = NewTVAdsLoader.class.getSimpleName();
    private static final boolean DEBUG = true;

    private Player player;

    /**
     * Set when the first pre-roll group ends while content is not yet READY, so that the next
     * STATE_READY reports onPrepared(1) exactly once.
     */
    private boolean shouldCheckContentPrepareStatus;
    AdsLoaderCallback mAdsLoaderCallback;



    /**
     * Stays -1 until the timeline reports a known duration; skipMidAdLongerThanDuration does
     * nothing while it is -1.
     */
    private long mContentDurationUs = -1L;
    /**
     * Duration given at construction. It is used only to turn mid-ad percentages into start times
     * before the real timeline is known.
     */
    private int mPlayerInfoContentDurationMs;

    private AdPlaybackState adPlaybackState;
    private AdsLoader.EventListener eventListener;

    /**
     * Wall-clock milliseconds taken in prepareAdsForPlayback; the first STATE_READY subtracts it
     * to get the elapsed time passed to adUploadLog_N1.
     */
    private long mADStartTime;
    /**
     * Value of player.isPlayingAd() at the last updateNewTvAdStatus call, kept so the next call
     * can detect entering or leaving an ad.
     */
    private boolean playingAd;
    /**
     * Once release() sets this, attachPlayer still registers the listener but does not build a
     * playback state.
     */
    private boolean released;

    /**
     * Stays false until the first STATE_READY after attach; it gates the first onPrepared and the
     * countdown restarts in updateNewTvAdStatus.
     */
    private boolean firstLoadingFinish;
    /**
     * One-shot flag, so the content timeout is armed only the first time content is seen.
     */
    private boolean firstPlayingContent;



    /**
     * The no-argument Handler binds to the looper of the thread that constructs this loader.
     */
    private AdsLoaderHandler mHandler = new AdsLoaderHandler();
    /**
     * Timeouts are one-shot: when the delay elapses, the handler acts only if the player is still
     * buffering at that moment.
     */
    int CONTENT_TIMEOUT_MS = 60*1000;
    int AD_TMEOUT_MS = 10*1000;


    private NewTVPlayerInfo mNewTVPlayerInfo;

    /**
     * Segment alignment in onTimelineChanged runs once, on the first HLS manifest that needs it.
     */
    private boolean  hasAdjustMidAdInsertPosition;


    /**
     * Resume point in microseconds; -1 means no resume point.
     */
    private long mHistroyPositionUs = -1L;

    private final Timeline.Period period = new Timeline.Period();

    /**
     * Collects ad groups in the order they are added, until sortAdGroup reorders them.
     */
    private  class AdUtil{
        private boolean mHasPre;
        private boolean mHasPost;
        private boolean mHasMid;
        private ArrayList<AdGroup> mAdGroups = new ArrayList<>();

        /**
         * Stays 0 unless seekToHistoryPosition moves the pre group by re-sorting.
         */
        private int mFirstPreAdIndex = 0;//需要播放记录的预发的（一次播放记录最多一个预发广告）是哪一个

        /**
         * Pre ads should be added before any other kind, because this appends to whatever group is
         * at index 0 and resets its start to 0.
         */
        void addPreAd(PlayerADManager.BeforeInfo beforeInfo){
            mHasPre = true;
            if(mAdGroups .size()==0){
                mAdGroups.add(new AdGroup(AD_TYPE_PRE));
            }
            AdGroup adGroup  = mAdGroups.get(0);
            adGroup.mStartPositionUs = C.msToUs(0);
            // m_playTime is treated as seconds and converted to milliseconds for the group total.
            adGroup.mTotalDurationMs += (beforeInfo.materialInfo.m_playTime * 1000);
            adGroup.mAdInfos.add(new AdInfo(beforeInfo.m_aid,beforeInfo.m_mid,beforeInfo.materialInfo));
        }

        void addMidAd(PlayerADManager.MiddleInfo middleInfo){

            // A percentage position can't be converted without a positive duration.
            if (mPlayerInfoContentDurationMs<=0){
                Log.i(TAG,"The content duration is wrong, ignore mid ad");
                return;
            }
            // m_pos is a percentage of content duration; values outside 0..100 are dropped.
            if(middleInfo.m_pos>100||middleInfo.m_pos<0){
                Log.i(TAG,"mid pos is wrong :"+middleInfo.m_pos);
                return;
            }
            // The value is clamped so a mid group never shares position 0 with the pre group or
            // the end of the content.
            if(middleInfo.m_pos == 100){
                middleInfo.m_pos = 99;
            }else if(middleInfo.m_pos == 0){
                middleInfo.m_pos = 1;
            }

            mHasMid = true;


            // The integer division truncates before scaling. For example, 1001 ms at 33% gives
            // 1001*33/100 = 330 ms, which becomes 330,000 µs.
            long startTimeUs = mPlayerInfoContentDurationMs * middleInfo.m_pos / 100 * 1000L;
            AdGroup adGroup  = null;
            // Mid ads with the same computed start merge into one group, played back to back.
            for(AdGroup g:mAdGroups ){
                if(g.mType == AD_TYPE_MID){
                    if(g.mStartPositionUs == startTimeUs){
                        adGroup  = g;
                        break;
                    }
                }
            }
            if(adGroup == null){
                adGroup  = new AdGroup(AD_TYPE_MID);
                adGroup.mStartPositionUs = startTimeUs;
                mAdGroups.add(adGroup);
            }
            adGroup.mTotalDurationMs += (middleInfo.materialInfo.m_playTime * 1000);
            adGroup.mAdInfos.add(new AdInfo(middleInfo.m_aid,middleInfo.m_mid,middleInfo.materialInfo));

        }

        /**
         * Consecutive post ads share the last group; a new post group is appended only when the
         * last group isn't already a post group.
         */
        void addPostAd(PlayerADManager.AfterInfo afterInfo){
            mHasPost = true;

            if(mAdGroups .size()==0){
                mAdGroups.add(new AdGroup(AD_TYPE_POST));
            }else{
                if(mAdGroups .get(mAdGroups.size()-1).mType!=AD_TYPE_POST){
                    mAdGroups.add(new AdGroup(AD_TYPE_POST));
                }
            }
            AdGroup adGroup  = mAdGroups.get(mAdGroups.size()-1);
            // TIME_END_OF_SOURCE places the group after the content, and sortAdGroup keeps it
            // last.
            adGroup.mStartPositionUs = C.TIME_END_OF_SOURCE;
            adGroup.mTotalDurationMs += (afterInfo.materialInfo.m_playTime * 1000);
            adGroup.mAdInfos.add(new AdInfo(afterInfo.m_aid,afterInfo.m_mid,afterInfo.materialInfo));

        }
        /**
         * Sorts post groups last and all others by ascending start, since the group times given to
         * AdPlaybackState must be in that order. The comparator never returns 0, so equal starts
         * are treated as ordered.
         */
        void sortAdGroup(){
            Collections.sort(mAdGroups, new Comparator<AdGroup>() {
                @Override
                public int compare(AdGroup ad1, AdGroup ad2) {
                    if(ad1.mStartPositionUs == C.TIME_END_OF_SOURCE){
                        return 1;
                    }else if(ad2.mStartPositionUs == C.TIME_END_OF_SOURCE) {
                        return -1;
                    } else {
                        return ad1.mStartPositionUs <= ad2.mStartPositionUs ? -1 : 1;
                    }
                }
            });
            for(AdGroup g:mAdGroups){
                Log.i(TAG," type="+g.mType+ " adGroup.mStartDurationUs="+g.mStartPositionUs);
            }
        }
        /**
         * Returns start times in the current list order, so index i lines up with mAdGroups index
         * i.
         */
        long[] getAdGroupTimesUs(){
            long[] adGroupTimesUs = new long[mAdGroups.size()];
            for(int i=0;i<mAdGroups.size();i++){
                adGroupTimesUs[i] = mAdGroups.get(i).mStartPositionUs;
            }
            return adGroupTimesUs;
        }
        boolean hasPreAd(){
            return mHasPre;
        }
        boolean hasPostAd(){
            return mHasPost;
        }
        boolean hasMidAd(){
            return mHasMid;
        }
        void clear(){
            for(AdGroup g:mAdGroups){
               g.clear();
            }
          mAdGroups.clear();
        }

    }
    final static int AD_TYPE_PRE = 0x01;
    final static int AD_TYPE_POST = 0x02;
    final static int AD_TYPE_MID = 0x03;
    /**
     * mTotalDurationMs is the sum of the nominal durations of the ads in the group; the countdown
     * uses it.
     */
    private class AdGroup{
        long mStartPositionUs;
        int mType;

        long mTotalDurationMs;
        ArrayList<AdInfo> mAdInfos = new ArrayList<>();

        AdGroup(int type){
            mType = type;
        }

        void clear(){

            mAdInfos.clear();

        }
    }
    private class AdInfo
    {
        String m_aid;
        String m_mid;
        MaterialInfo materialInfo;
        AdInfo( String aid,  String mid,MaterialInfo materialInfo){
            m_aid = aid;
            m_mid = mid;
            this.materialInfo = materialInfo;
        }
    }



    /**
     * The group of the ad now playing. It is INDEX_UNSET during content, after a skip, and after a
     * load error.
     */
    private int currentGroupIndex = C.INDEX_UNSET;
    /**
     * The group active before the last change; it is used to tell whether the group that just
     * ended was the first pre-roll group.
     */
    private int lastGroupIndex = 0;




    /**
     * The index of the ad playing within its group. lastAdIndexInAdGroup holds the ad that just
     * finished, for the finish log.
     */
    private int currentAdIndexInAdGroup = C.INDEX_UNSET;
    private int lastAdIndexInAdGroup = C.INDEX_UNSET;

    private AdUtil mAdUtil = new AdUtil();


    private class AdsLoaderHandler extends Handler {
        final static int UPDATE_AD_STATUS = 1;
        final static int CHECK_AD_LOADING_STATUS = 2;
        final static int CHECK_CONTENT_LOADING_STATUS = 3;

        @Override
        public void handleMessage(Message msg) {


            switch (msg.what){
                // Remaining time for the whole group. Example: ads of 15 s and 30 s give a total
                // of 45,200 ms with the pad. On the second ad, 15,000 is subtracted, and at an ad
                // position of 10,000 ms the result is 20,200 ms. The message re-posts itself every
                // 500 ms while an ad plays, and sends a single hidden update once content plays.
                case UPDATE_AD_STATUS: {
                    if(player==null)
                        break;
                    long timeRemaining = 0;
                    if (player.isPlayingAd() && currentGroupIndex>=0) {
                        AdGroup g = mAdUtil.mAdGroups.get(currentGroupIndex);
                        // The extra 200 ms is added to the group total before the remaining time
                        // is computed.
                        long totalTime = g.mTotalDurationMs + 200;
                        for (int i = 0; i < currentAdIndexInAdGroup; i++) {
                            totalTime -= g.mAdInfos.get(i).materialInfo.m_playTime * 1000;
                        }
                        timeRemaining = totalTime - player.getCurrentPosition();
                        if (timeRemaining <= 0) {
                            timeRemaining = 0;
                        }

                        if (mAdsLoaderCallback != null) {
                            mAdsLoaderCallback.updateAdCounter(playingAd, timeRemaining);
                        }

                        mHandler.removeMessages(UPDATE_AD_STATUS);
                        mHandler.sendEmptyMessageDelayed(UPDATE_AD_STATUS, 500);
                    } else {
                        if (mAdsLoaderCallback != null) {
                            mAdsLoaderCallback.updateAdCounter(false, 0);
                        }
                    }
                }
                    break;
                // Still buffering an ad after AD_TMEOUT_MS skips the whole current group, not just
                // one ad.
                case CHECK_AD_LOADING_STATUS:{
                    if(player!=null&&player.getPlaybackState()==Player.STATE_BUFFERING){
                        if(player.isPlayingAd()){
                            skipCurrentAd();
                        }
                    }
                    break;
                }
                // Content that is still buffering after CONTENT_TIMEOUT_MS raises onTimeout; the
                // check is not re-armed afterwards.
                case CHECK_CONTENT_LOADING_STATUS:{
                    if(player!=null&&player.getPlaybackState()==Player.STATE_BUFFERING){
                        if(!player.isPlayingAd()){
                            if(mAdsLoaderCallback!=null){
                                mAdsLoaderCallback.onTimeout();
                            }
                        }
                    }
                }
            }
        }
    }

    void setAdsLoaderCallback(AdsLoaderCallback mAdsLoaderCallback){
        this.mAdsLoaderCallback = mAdsLoaderCallback;
    }
    /**
     * Marks only the failing ad as errored. Clearing currentGroupIndex lets the next status update
     * detect the group again.
     */
    @Override
    public void handlePrepareError(int adGroupIndex, int adIndexInAdGroup, IOException exception) {
        Log.w(TAG,"Prepare the Ads Error, skip it");
        adPlaybackState = adPlaybackState.withAdLoadError(adGroupIndex, adIndexInAdGroup);

        currentGroupIndex = C.INDEX_UNSET;
        updateAdPlaybackState();
    }

    /**
     * Ads must be added before attachPlayer, because prepareAdsForPlayback reads the lists at that
     * point.
     */
    void addPreAd(PlayerADManager.BeforeInfo p){

        Log.i(TAG,"addPreAd "+p);

        mAdUtil.addPreAd(p);
    }

    void addMidAd(PlayerADManager.MiddleInfo p){

        Log.i(TAG,"addMidAd "+p.m_pos);

        mAdUtil.addMidAd(p);

    }

    void addPostAd(PlayerADManager.AfterInfo p){

        Log.i(TAG,"addPostAd "+p);

        mAdUtil.addPostAd(p);

    }


    /**
     * Last seek target in microseconds; skipMidAdForHistory seeds it with the resume point.
     */
    private long mSeekPositionUs = 0;
    /**
     * A backward seek makes mid groups after the target available again; a forward seek skips mid
     * groups at or before the target. Example: with mids at 600 s and 1200 s and a last seek of 0,
     * seeking to 900 s skips the 600 s group; seeking back to 300 s then re-enables both.
     */
    void updateMidAdState(long seekPositionUs){

        if(!mAdUtil.hasMidAd()){
            return;
        }
        Log.i(TAG,"updateMidAdState  seekPositionMs="+seekPositionUs/1000);

        boolean playedChanged = false;
        for(int i=0;i<mAdUtil.mAdGroups.size();i++){
            AdGroup g = mAdUtil.mAdGroups.get(i);
            if(g.mType==AD_TYPE_MID){
                if(mSeekPositionUs>seekPositionUs){
                    if(g.mStartPositionUs<=seekPositionUs){
                        continue;
                    }else{
                        adPlaybackState = adPlaybackState.withAllAdsSkippedToAvailable(i);
                        Log.i(TAG,"mark the midad from skiped to available,startPositionMs="+g.mStartPositionUs/1000);
                    }

                }
                else if(mSeekPositionUs<seekPositionUs){
                    if(g.mStartPositionUs<=seekPositionUs) {
                        Log.i(TAG,"mark the midad as skiped, startPositionMs="+g.mStartPositionUs/1000);
                        adPlaybackState = adPlaybackState.withSkippedAdGroup(i);
                    }
                    else{
                        continue;
                    }
                }else{
                    // A seek to the same position changes nothing.
                    continue;
                }
                playedChanged = true;
            }
        }

        mSeekPositionUs = seekPositionUs;
        if(playedChanged){
            updateAdPlaybackState();
        }
    }

    /**
     * Moves the pre group's start from 0 to the resume point, so the pre-roll plays where playback
     * resumes. Example: pre at 0 and mids at 600 s and 1200 s with a resume at 900 s sort as mid
     * 600, pre 900, mid 1200, and mFirstPreAdIndex becomes 1.
     */
    void seekToHistoryPosition(long histroyPositionUs){
        if(histroyPositionUs<=0 )
            return;
        mHistroyPositionUs = histroyPositionUs;
        Log.i(TAG,"seekToHistoryPosition "+histroyPositionUs+" Us");
        if(mAdUtil.mAdGroups.size()==0)
            return;
        if(mAdUtil.mAdGroups.get(0).mType==AD_TYPE_PRE){
            mAdUtil.mAdGroups.get(0).mStartPositionUs = histroyPositionUs;
            mAdUtil.sortAdGroup();
            for(int i=0;i<mAdUtil.mAdGroups.size();i++){
                if(mAdUtil.mAdGroups.get(i).mType==AD_TYPE_PRE){
                    Log.i(TAG,"the pre ad index ="+i);
                    mAdUtil.mFirstPreAdIndex = i;
                    break;
                }
            }
        }
    }
    /**
     * Skips mid groups that start at or before the resume point so they don't play on resume.
     * Because mSeekPositionUs is set to that point, a later updateMidAdState measures seeks from
     * there. This has to run after adPlaybackState exists.
     */
    void skipMidAdForHistory(){
        if(mHistroyPositionUs<=0){
            Log.i(TAG,"mHistroyPositionUs <=0, ignore");
            return;
        }
        if(!mAdUtil.hasMidAd()){
            Log.i(TAG,"don't have mid ad, ignore");
            return;
        }
        mSeekPositionUs = mHistroyPositionUs;
        for(int i=mAdUtil.mAdGroups.size()-1;i>=0;i--){
            AdGroup g = mAdUtil.mAdGroups.get(i);
            if(g.mType==AD_TYPE_POST )
                continue;


            Log.i(TAG,"check   ad="+g.mStartPositionUs+" hi="+mHistroyPositionUs);
            if((g.mStartPositionUs<=mHistroyPositionUs)&&(g.mType==AD_TYPE_MID)){
                Log.i(TAG,"mark the mid ad as skip, don't play it ;Index = "+i);
                adPlaybackState = adPlaybackState.withSkippedAdGroup(i);
                continue;
            }

        }
    }
    /**
     * Skips the entire current group, then clears currentGroupIndex so the next update detects
     * whatever plays next.
     */
    void skipCurrentAd(){
        if(currentGroupIndex!=C.INDEX_UNSET){
            Log.i(TAG,"skip Current Ads");
            adPlaybackState = adPlaybackState.withSkippedAdGroup(currentGroupIndex);
            currentGroupIndex = C.INDEX_UNSET;
            updateAdPlaybackState();
        }
    }

    /**
     * Mid groups that start beyond the real content duration can't be reached, so they are
     * skipped. The caller pushes the updated state.
     */
    void skipMidAdLongerThanDuration() {
        if(mContentDurationUs != -1L){
            for(int i=0;i<mAdUtil.mAdGroups.size();i++){
                AdGroup g = mAdUtil.mAdGroups.get(i);
                if(g.mType!=AD_TYPE_PRE&&g.mType!=AD_TYPE_POST){
                    if(g.mStartPositionUs>mContentDurationUs){
                        Log.i(TAG,"Skip the mid ad that start longer than duration, start at "+g.mStartPositionUs/1000+" Ms");
                        adPlaybackState = adPlaybackState.withSkippedAdGroup(i);
                    }
                }
            }
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {


        Log.i(TAG,"onTimelineChanged "+reason);

        // Only single-period timelines are handled; period 0 is assumed to be the whole content.
        // The empty timeline of a player stopped with a reset is passed over.
        if(timeline.getPeriodCount()==0){
            return;
        }
        // A timeline with more than one period fails this check with IllegalArgumentException.
        Assertions.checkArgument(timeline.getPeriodCount()==1);
        long durationUs = timeline.getPeriod(0, period).durationUs;
        // The duration is pushed only when it is known and has changed, which avoids repeated
        // updates on every timeline event.
        if (!(durationUs == C.TIME_UNSET || mContentDurationUs == durationUs)) {
            adPlaybackState = adPlaybackState.withContentDurationUs(durationUs);
            mContentDurationUs = durationUs;

            skipMidAdLongerThanDuration();
            updateAdPlaybackState();
        }

        if(manifest instanceof HlsManifest && !hasAdjustMidAdInsertPosition && needAdjustAdGroupPosition()){
            List<HlsMediaPlaylist.Segment> segments = ((HlsManifest)manifest).mediaPlaylist.segments;
            long[] adGroupTimesUs = mAdUtil.getAdGroupTimesUs();
            Log.e("AD-ADJUST","Origin group times = "+ Arrays.toString(adGroupTimesUs));
            // The first segment's duration serves as the grid. Example: with 6,000,000 µs
            // segments, a mid at 900,500,000 µs becomes 150 × 6,000,000 = 900,000,000 µs.
            long tmpDuration = segments.get(0).durationUs;// duration of the first segment
            // align mid ad positions to segment boundaries
            for(int i=0;i<adGroupTimesUs.length;i++){
                if(mAdUtil.mAdGroups.get(i).mType == AD_TYPE_MID)
                {
                    adGroupTimesUs[i] /= tmpDuration;
                    adGroupTimesUs[i] *= tmpDuration;
                    mAdUtil.mAdGroups.get(i).mStartPositionUs = adGroupTimesUs[i];
                }
            }

            // With no pre ad, playback jumps to the resume point rounded down to the grid. With a
            // pre ad, the pre group already sits at the resume point.
            if(mHistroyPositionUs>0&&!mAdUtil.hasPreAd()){
               long currentPosition  = mHistroyPositionUs;
               currentPosition  /= tmpDuration;
               currentPosition *= tmpDuration;
               player.seekTo(C.usToMs(currentPosition));
            }

            Log.e("AD-ADJUST","Adjust group times = "+Arrays.toString(adGroupTimesUs));
            hasAdjustMidAdInsertPosition = true;
            // Replaces all group times at once; only mid groups had their times changed by the
            // loop above.
            adPlaybackState = adPlaybackState.withAdGroupTimes(adGroupTimesUs);
            updateAdPlaybackState();
        }

        // Runs after every timeline change, so the initial ad or content state is picked up.
        updateNewTvAdStatus();

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        Log.i(TAG,"onPlayerStateChanged "+playbackState);

        switch (playbackState){
            case Player.STATE_READY:{

                // On the first READY, the countdown starts and the loader reports onPrepared(0) if
                // a pre-roll is playing, or onPrepared(1) for content.
                if(!firstLoadingFinish){
                    firstLoadingFinish  = true;
                    mHandler.removeMessages(NewTVAdsLoader.AdsLoaderHandler.UPDATE_AD_STATUS);
                    mHandler.sendEmptyMessage((NewTVAdsLoader.AdsLoaderHandler.UPDATE_AD_STATUS));

                    if(mAdUtil.hasPreAd()&&(player!=null&&player.isPlayingAd())) {
                        if (mAdsLoaderCallback != null) {
                            mAdsLoaderCallback.onPrepared(0);
                        }

                        // Uses the first ad of the first pre group; dealWithAdStartLog skips this
                        // ad so it is logged once.
                        AdInfo adInfo = mAdUtil.mAdGroups.get(mAdUtil.mFirstPreAdIndex).mAdInfos.get(0);
                        Log.i(TAG, "ADLOG start first Pre Ad N1");
                        UploadADLogClass.getInstance().adUploadLog_N1(mNewTVPlayerInfo.getSeriesContentID(),
                                mNewTVPlayerInfo.getProgramContentID(), System.currentTimeMillis()-mADStartTime,
                                adInfo.m_mid, adInfo.m_aid, adInfo.materialInfo.m_id);
                        PlayerADManager.getInstance().reportToADSystem(adInfo.m_mid,adInfo.m_aid,adInfo.materialInfo.m_id,adInfo.materialInfo.m_playTime,null);

                    } else {
                        // Content first, also after a pre-roll that never got ready: prepared once.
                        shouldCheckContentPrepareStatus = false;
                        if (mAdsLoaderCallback != null) {
                            mAdsLoaderCallback.onPrepared(1);
                        }
                    }
                }

                // Covers a pre-roll that ended before content became READY.
                if(shouldCheckContentPrepareStatus){
                    shouldCheckContentPrepareStatus = false;
                    if (mAdsLoaderCallback != null) {
                        mAdsLoaderCallback.onPrepared(1);
                    }
                }
                // Any READY means buffering resolved, so pending timeout checks are dropped.
                if(mHandler.hasMessages(NewTVAdsLoader.AdsLoaderHandler.CHECK_CONTENT_LOADING_STATUS)){
                    Log.i(TAG,"remove content timeout checking");
                    mHandler.removeMessages(NewTVAdsLoader.AdsLoaderHandler.CHECK_CONTENT_LOADING_STATUS);
                }
                if(mHandler.hasMessages(NewTVAdsLoader.AdsLoaderHandler.CHECK_AD_LOADING_STATUS)){
                    Log.i(TAG,"remove ad timeout checking");
                    mHandler.removeMessages(NewTVAdsLoader.AdsLoaderHandler.CHECK_AD_LOADING_STATUS);
                }
            }
                break;
            case Player.STATE_ENDED:{
                Log.i(TAG,"onPlayerStateChanged STATE_ENDED"+playbackState);
                if(mAdUtil.hasPostAd()){

                    // When post ads exist, sorting keeps the post group last, so this logs the
                    // finish of the final post ad.
                    AdGroup g = mAdUtil.mAdGroups.get(mAdUtil.mAdGroups.size()-1);
                    AdInfo adInfo = g.mAdInfos.get(g.mAdInfos.size()-1);
                    Log.i(TAG, "ADLOG  report last post Ad finish");
                    UploadADLogClass.getInstance().adUploadLog_N2(mNewTVPlayerInfo.getSeriesContentID(),
                            mNewTVPlayerInfo.getProgramContentID(), adInfo.materialInfo.m_playTime * 1000,
                            adInfo.m_mid, adInfo.m_aid, adInfo.materialInfo.m_id,adInfo.materialInfo.m_localCached);


                    if (mAdsLoaderCallback != null) {
                        mAdsLoaderCallback.onCompletion(2);
                    }
                }else{
                    if (mAdsLoaderCallback != null) {
                        mAdsLoaderCallback.onCompletion(1);
                    }
                }
                break;
            }
        }

    }

    @Override
    public void onPositionDiscontinuity(int reason)
    {

        Log.i(TAG,"onPositionDiscontinuity  reason="+reason);

        // Moving between ads, and between ads and content, shows up as a discontinuity, so the
        // status is recomputed here.
        updateNewTvAdStatus();
    }


    /**
     * Logs the start of the ad at currentGroupIndex and currentAdIndexInAdGroup. Any exception,
     * such as an index outside the lists after release, is caught and printed.
     */
    private void dealWithAdStartLog() {
        try {
            if (mAdUtil.mAdGroups.size()>0) {

                if(currentGroupIndex==C.INDEX_UNSET||currentAdIndexInAdGroup==C.INDEX_UNSET){
                    return;
                }

                AdInfo adInfo = mAdUtil.mAdGroups.get(currentGroupIndex).mAdInfos.get(currentAdIndexInAdGroup);
                // The first ad of the first pre group is skipped, because prepareAdsForPlayback
                // and the first STATE_READY already log its start.
                if (mAdUtil.hasPreAd() && mAdUtil.mFirstPreAdIndex== currentGroupIndex&&currentAdIndexInAdGroup==0) {
                    return;
                }
                else {
                    Log.i(TAG, "ADLOG  start the ad play adGroupIndex=" + currentGroupIndex + " AdIndexInAdGroup = " + currentAdIndexInAdGroup);

                    UploadADLogClass.getInstance().adUploadLog_N0(mNewTVPlayerInfo.getSeriesContentID(),
                            mNewTVPlayerInfo.getProgramContentID(), C.INDEX_UNSET,
                            adInfo.m_mid, adInfo.m_aid, adInfo.materialInfo.m_id,adInfo.materialInfo.m_localCached);
                    UploadADLogClass.getInstance().adUploadLog_N1(mNewTVPlayerInfo.getSeriesContentID(),
                            mNewTVPlayerInfo.getProgramContentID(), 0,
                            adInfo.m_mid, adInfo.m_aid, adInfo.materialInfo.m_id);
                    PlayerADManager.getInstance().reportToADSystem(adInfo.m_mid,adInfo.m_aid,adInfo.materialInfo.m_id,adInfo.materialInfo.m_playTime, null);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This runs before currentGroupIndex moves on, so it still points at the group of the ad that
     * just finished.
     */
    private void dealWithAdFinishLog() {
        try {

            if (mAdUtil.mAdGroups.size()>0) {

                if(currentGroupIndex==C.INDEX_UNSET||lastAdIndexInAdGroup==C.INDEX_UNSET){
                    return;
                }
                Log.i(TAG, "ADLOG  finish the ad play adGroupIndex=" + currentGroupIndex + " AdIndexInAdGroup = " + lastAdIndexInAdGroup);

                AdInfo adInfo = mAdUtil.mAdGroups.get(currentGroupIndex).mAdInfos.get(lastAdIndexInAdGroup);
                UploadADLogClass.getInstance().adUploadLog_N2(mNewTVPlayerInfo.getSeriesContentID(),
                        mNewTVPlayerInfo.getProgramContentID(), adInfo.materialInfo.m_playTime * 1000,
                        adInfo.m_mid, adInfo.m_aid, adInfo.materialInfo.m_id,adInfo.materialInfo.m_localCached);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public void setNewTVPlayerInfo(NewTVPlayerInfo mNewTVPlayerInfo) {
        this.mNewTVPlayerInfo = mNewTVPlayerInfo;
    }

    /**
     * The player must be attached. The method compares the previous and current ad state to log
     * finishes and starts, mark played ads, arm timeouts and raise callbacks.
     */
    private void updateNewTvAdStatus(){

        Log.i(TAG,"updateNewTvAdStatus "+C.getCallers(1));


        boolean wasPlayingAd = playingAd;
        playingAd = player.isPlayingAd();

        int oldPlayingAdIndexInAdGroup = currentAdIndexInAdGroup;

        if(!firstPlayingContent&&!playingAd){
            Log.i(TAG,"first time to play content playback state = "+player.getPlaybackState());
            firstPlayingContent = true;
            if(player.getPlaybackState()==Player.STATE_BUFFERING){

                Log.i(TAG,"start content timeout checking");
                mHandler.removeMessages(NewTVAdsLoader.AdsLoaderHandler.CHECK_CONTENT_LOADING_STATUS);
                mHandler.sendEmptyMessageDelayed(NewTVAdsLoader.AdsLoaderHandler.CHECK_CONTENT_LOADING_STATUS,CONTENT_TIMEOUT_MS);
            }

        }

        currentAdIndexInAdGroup = playingAd? player.getCurrentAdIndexInAdGroup():C.INDEX_UNSET;

        // This is true when moving to the next ad in a group (0 to 1) and when leaving ads (1 to
        // INDEX_UNSET).
        boolean adFinished = wasPlayingAd&&currentAdIndexInAdGroup!=oldPlayingAdIndexInAdGroup;
        Log.i(TAG,"oldPlayingAdIndexInAdGroup="+oldPlayingAdIndexInAdGroup+" currentAdIndexInAdGroup="+currentAdIndexInAdGroup);
        if (adFinished) {

            lastAdIndexInAdGroup = oldPlayingAdIndexInAdGroup;
            dealWithAdFinishLog();
            if(currentGroupIndex != C.INDEX_UNSET){

                // Marks the group's first unplayed ad as played. A value equal to count means
                // every ad in the group is already handled.
                int adIndexInAdGroup = adPlaybackState.adGroups[currentGroupIndex].getFirstAdIndexToPlay();
                if (adIndexInAdGroup != adPlaybackState.adGroups[currentGroupIndex].count) {

                    Log.i(TAG,"mark ad as played   currentGroupIndex="+currentGroupIndex+" adIndexInAdGroup="+adIndexInAdGroup);
                    adPlaybackState = adPlaybackState.withPlayedAd(currentGroupIndex,
                            adIndexInAdGroup).withAdResumePositionUs(0);
                    updateAdPlaybackState();
                }
                // Leaving ads clears the current group and keeps it in lastGroupIndex for the
                // completion checks below.
                if(!playingAd){
                    lastGroupIndex = currentGroupIndex;
                    currentGroupIndex = C.INDEX_UNSET;

                }
            }


        }

        // A new group index means a new ad break began; if it is still buffering, the ad timeout
        // is armed.
        if (playingAd&& currentGroupIndex != player.getCurrentAdGroupIndex()) {

            lastGroupIndex = currentGroupIndex;
            currentGroupIndex = player.getCurrentAdGroupIndex();
            Log.i(TAG,"current Ad group index ="+currentGroupIndex+" playback state="+player.getPlaybackState());
            if(player.getPlaybackState()==Player.STATE_BUFFERING){

                Log.i(TAG,"start ad timeout checking");
                mHandler.removeMessages(NewTVAdsLoader.AdsLoaderHandler.CHECK_AD_LOADING_STATUS);
                mHandler.sendEmptyMessageDelayed(NewTVAdsLoader.AdsLoaderHandler.CHECK_AD_LOADING_STATUS,AD_TMEOUT_MS);
            }
        }



        // Fires on entering ads and on each move to the next ad.
        if (playingAd && (!wasPlayingAd || adFinished)) {
            if(mAdsLoaderCallback!=null){
                mAdsLoaderCallback.onAdStartPlaying();
            }
            dealWithAdStartLog();
        }

        // Completion code 0 is used only for the first pre-roll group; every other group that ends
        // reports 3.
        if (wasPlayingAd&&!playingAd) {
            if(mAdUtil.hasPreAd()&&lastGroupIndex == mAdUtil.mFirstPreAdIndex){
                if (mAdsLoaderCallback != null) {
                    mAdsLoaderCallback.onCompletion(0);
                }
            }else {
                if (mAdsLoaderCallback != null) {
                    mAdsLoaderCallback.onCompletion(3);
                }
            }
        }

        if(wasPlayingAd&&!playingAd&&mAdUtil.hasPreAd()&&lastGroupIndex == mAdUtil.mFirstPreAdIndex){

            if(player.getPlaybackState()==Player.STATE_READY){
                if (mAdsLoaderCallback != null) {
                    mAdsLoaderCallback.onPrepared(1);
                }
            }else {
                shouldCheckContentPrepareStatus = true;
            }
        }

        // The XOR fires only on entering or leaving ads. The restarted countdown either begins
        // ticking or sends the hidden update.
        if((playingAd ^ wasPlayingAd)&&firstLoadingFinish){
            mHandler.removeMessages(NewTVAdsLoader.AdsLoaderHandler.UPDATE_AD_STATUS);
            mHandler.sendEmptyMessage((NewTVAdsLoader.AdsLoaderHandler.UPDATE_AD_STATUS));

        }

    }

    /**
     * Builds the playback state with ad counts and URIs; group i and ad j come straight from
     * mAdUtil, which keeps the indices aligned.
     */
    private void prepareAdsForPlayback() {
        long[] adGroupTimesUs;

        adGroupTimesUs = mAdUtil.getAdGroupTimesUs();

        adPlaybackState = new AdPlaybackState(adGroupTimesUs);
        for(int i =0;i<adPlaybackState.adGroupCount;i++){
            adPlaybackState = adPlaybackState.withAdCount(i, mAdUtil.mAdGroups.get(i).mAdInfos.size());
            for(int j=0;j<mAdUtil.mAdGroups.get(i).mAdInfos.size();j++){
                adPlaybackState = adPlaybackState.withAdUri(i, j, Uri.parse(mAdUtil.mAdGroups.get(i).mAdInfos.get(j).materialInfo.m_filePath));
            }
        }

        skipMidAdForHistory();
        updateAdPlaybackState();

        // The stamp is taken after the state is pushed; the first READY uses it to measure
        // pre-roll startup.
        mADStartTime = System.currentTimeMillis();
        if (mAdUtil.hasPreAd()) {
            AdInfo adInfo = mAdUtil.mAdGroups.get(mAdUtil.mFirstPreAdIndex).mAdInfos.get(0);
            Log.i(TAG, "ADLOG  start to play first Pre Ad");
            UploadADLogClass.getInstance().adUploadLog_N0(mNewTVPlayerInfo.getSeriesContentID(),
                    mNewTVPlayerInfo.getProgramContentID(), C.INDEX_UNSET,
                    adInfo.m_mid, adInfo.m_aid, adInfo.materialInfo.m_id,adInfo.materialInfo.m_localCached);
        }

    }

    protected boolean hasPreAd() {
        return mAdUtil.hasPreAd();

    }

    /**
     * Segment alignment is needed when mid ads exist or a resume point was set.
     */
    protected boolean needAdjustAdGroupPosition() {
        return mAdUtil.hasMidAd()||mHistroyPositionUs>0;
    }

    @Override
    public void attachPlayer(ExoPlayer player, AdsLoader.EventListener eventListener, ViewGroup adOverlayViewGroup) {

        // The player must use the main looper, since listener callbacks and the handler are
        // expected to share a thread.
        Assertions.checkArgument(player.getApplicationLooper() == Looper.getMainLooper());
        this.player = player;
        this.eventListener = eventListener;
        player.addListener(this);
        firstLoadingFinish = false;

        if (released) {
            Log.i(TAG,"player is release ignore attachPlayer");
            return;
        }

        prepareAdsForPlayback();
    }
    /**
     * Only the countdown is removed. Pending timeout checks stay queued and find player null.
     * Calling this without a prior attach throws NullPointerException.
     */
    @Override
    public void detachPlayer() {
        mHandler.removeMessages(NewTVAdsLoader.AdsLoaderHandler.UPDATE_AD_STATUS);
        player.removeListener(this);
        player = null;
        eventListener = null;
        Log.i(TAG,"detachPlayer");
    }



    /**
     * Call this after all add calls and before attachPlayer, so the group times are ordered.
     */
    void prepare()
    {
        mAdUtil.sortAdGroup();
    }

    /**
     * Does nothing while detached; attachPlayer rebuilds and pushes the state again.
     */
    private void updateAdPlaybackState() {
        if (eventListener != null) {
            eventListener.onAdPlaybackState(adPlaybackState);
        }
    }

    @Override
    public void setSupportedContentTypes(int... types) {

    }

    /**
     * Pushes AdPlaybackState.NONE, cancels every handler message and empties the lists, so later
     * index lookups land in the catch blocks.
     */
    @Override
    public void release() {
        released = true;
        adPlaybackState = AdPlaybackState.NONE;
        updateAdPlaybackState();
        mHandler.removeCallbacksAndMessages(null);
        mAdUtil.clear();
    }

    /**
     * Maps the current group type to the callback codes. Before the first READY, a pre ad counts
     * as pre-roll playing; everything else, including lookup errors, returns 1.
     */
    int getCurrentPlayingType(){
        try{
            if (currentGroupIndex>=0) {
                switch (mAdUtil.mAdGroups.get(currentGroupIndex).mType){
                    case AD_TYPE_PRE:{
                        return 0;
                    }
                    case AD_TYPE_MID:{
                        return 3;
                    }
                    case AD_TYPE_POST:{
                        return 2;
                    }
                }
            }else{
                if(mAdUtil.hasPreAd()){
                    if(!firstLoadingFinish)
                        return 0;

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Returns 4 while no ad group is current, and 1 otherwise.
     */
    int getCurrentMediaSourceType() {

        if(currentGroupIndex==C.INDEX_UNSET){
            return 4;
        }
        return 1;

    }

    // type codes: 0 pre ads, 1 content, 2 post ads, 3 mid ads
    interface AdsLoaderCallback {

        /**
         * Codes: 0 means the first pre-roll group ended, 1 means content ended with no post ads, 2
         * means content ended with post ads, and 3 means any other group ended.
         */
        void onCompletion(int type);

        /**
         * Optional; it is called whenever an ad begins, including each next ad in a group.
         */
        default void onAdStartPlaying(){};

        /**
         * Called with false and 0 when no ad plays; otherwise it gets the remaining group time,
         * refreshed every 500 ms.
         */
        void updateAdCounter(boolean visible,long reaminingMs);
        /**
         * Raised only for content that stays buffering, never for ads, which are skipped instead.
         */
        void onTimeout();
        /**
         * 0 means a pre-roll is ready at first load; 1 means content is ready.
         */
        void onPrepared(int type);


    }

    /**
     * A non-positive duration makes addMidAd drop every mid ad.
     */
    NewTVAdsLoader(int playerInfoContentDurationMs){
        mPlayerInfoContentDurationMs = playerInfoContentDurationMs;
        Log.i(TAG,"mPlayerInfoContentDurationMs  ="+mPlayerInfoContentDurationMs);
    }

}
