/*
 * Shows image ads over a player's FrameLayout: a timed run of pre-roll or post-roll pictures with
 * a seconds countdown, a rotating pause picture, a float picture that appears and disappears on a
 * timer, and a flip ad handed to FlipADUtil. Callers run init first, queue items with
 * addPreImageAD or addPostImageAD, pick the kind with currentShowType and start it with
 * showImageAdIfNeeded; release tears everything down, after which the queues, handler and layout
 * are null. All timing goes through one Handler: Glide load results schedule item changes, a
 * one-second tick counts down the summed play time and ends the run, and a toggle message
 * alternates the float ad between shown and hidden. Shown ads report start, load and end events
 * through UploadADLogClass and PlayerADManager, using the mMid, mAid and mMtid fields that every
 * ad kind overwrites. Layout size changes rescale the float ad from 1920x1080 coordinates and pass
 * the new size to the flip ad.
 */
package tv.pelbevex.icntvplayersdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

import tv.pelbevex.icntvplayersdk.been.FlipADInfo;
import tv.pelbevex.icntvplayersdk.been.FloatADInfo;
import tv.pelbevex.icntvplayersdk.playerutils.FlipADUtil;
import tv.pelbevex.icntvplayersdk.playerutils.UploadADLogClass;

class ImageAdShower {
    private static final String TAG = "ImageAdShower";
    /**
     * Values for mCurrentType, also handed back through imageAdFinish; NONE_AD (0) is the reset
     * value meaning no run is selected.
     */
    static final int PRE_AD = 1;
    static final int POST_AD = 2;
    private ImageView mImageView;
    /**
     * Seconds left in the whole run: the sum of all items' play times, lowered by each failed load
     * and by one on every countdown tick; it ends at -1 after the final tick.
     */
    private int mAdDuration; //保存当前需要播放的所有图片广告时间
    private ImageAdShowCallback mCallback;
    private NewTVBasePlayer mPlayer;
    private FrameLayout mFrameLayout;
    private int mCurrentType;

    /**
     * Set when a run starts; a finished pre-roll leaves it true until removePreAdImageIfExist or
     * release clears it.
     */
    private boolean mImageAdPlaying;
    private FlipADUtil mFlipADUtil;

    /**
     * Filled by callers; showPauseImageView walks it in a cycle using mPauseAdIndex.
     */
    List<PlayerADManager.PauseInfo> pauseinInfos;
    private int mPauseAdIndex;//播放索引
    /**
     * Holds the attached pause picture; while it is set, showPauseImageView adds no other.
     */
    private ImageView mPauseImageView;

    /**
     * Ids of the ad shown last, of whatever kind; the end reports in removePauseImageView and in
     * the countdown's final tick send whatever these hold at that moment.
     */
    private String mMid; //mid
    private String mAid; //aid
    private String mMtid; //mtid
    /**
     * It sets the CHANGE_IMAGE_AD delay and is subtracted from mAdDuration if the item fails to
     * load.
     */
    private int currentDuration;//当前图片广告播放时长
    /**
     * Cache flag of the current run item, passed to its start and end log calls.
     */
    private int mLocalCached;
    /**
     * Set before a pre-roll load; onResourceReady subtracts it from the current time to log the
     * load time in milliseconds.
     */
    private long mStartBufferTime;

    private NewTVPlayerInfo mNewTVPlayerInfo;

    /**
     * Built at field initialisation with the no-arg Handler constructor, so this object must be
     * created on a thread with a Looper; every message and posted runnable runs on that thread.
     */
    private ImageAdShowerHandler mHandler = new ImageAdShowerHandler();

    /**
     * Pairs an image location with its display time in seconds.
     */
    class ImageAdInfo
    {
        int mAdDuration;
        String mImageUri;

        ImageAdInfo(String imageUri, int adDuration)
        {
            mImageUri = imageUri;
            mAdDuration = adDuration;
        }
    }
    /**
     * Run items in display order; currentImageAdIndex points into the list chosen by mCurrentType.
     */
    private ArrayList<PlayerADManager.BeforeInfo> mPreImageAdInfos = new ArrayList<>();
    private ArrayList<PlayerADManager.AfterInfo> mPostImageAdInfos = new ArrayList<>();
    private int currentImageAdIndex;

    /**
     * NONE_AD is the reset value for mCurrentType; the other three are message codes for mHandler.
     */
    private static final int NONE_AD = 0;
    private static final int UPDATE_AD_DURATION = 1;
    private static final int FLAG_AD_FLOAT_CONTROL = 2;
    private static final int CHANGE_IMAGE_AD = 3;

    /**
     * Last layout size seen by globalListener, so repositioning runs only when the size changes;
     * both start at 0, so the first non-empty layout triggers it.
     */
    private int mFrameLayoutWidth;
    private int mFrameLayoutHeight;

    /**
     * Set by release; the Glide callbacks and updateAdCounter check it because a load can finish
     * after teardown.
     */
    private boolean mReleased;
    private final String floatADImageViewTAG = "floatImageView";
    private ImageView mFloatImageView = null;
    private String mTextViewTag = "text";
    FloatADInfo mFloatADInfo = null;//悬浮广告信息
    FlipADInfo mFlipADInfo = null ;
    /**
     * The FLAG_AD_FLOAT_CONTROL message reads it to choose between hiding and showing.
     */
    private boolean isShowFloatAD = false;//悬浮广告展示状态
    /**
     * Countdown label, created lazily by updateAdCounter; it is removed when a run starts or
     * finishes, when updateAdCounter gets a zero count, and by release.
     */
    private TextView mCounterView ;

    /**
     * Run events for the caller. Only the pre-roll path calls onImageAdStartPlaying,
     * onImageAdBufferStart and onImageAdBufferEnd; both paths call imageAdFinish with the type
     * that just ended.
     */
    interface ImageAdShowCallback
    {
        void onImageAdBufferStart();
        void onImageAdBufferEnd();
        void imageAdFinish(int type);
        default void onImageAdStartPlaying() {
        }
    }
    /**
     * Must run before the other methods, which use the layout and context stored here; the layout
     * listener registered here stays until release removes it.
     */
    void init(FrameLayout frameLayout, Context context, ImageAdShowCallback callback, NewTVBasePlayer player)
    {
        mContext = context;
        mFrameLayout = frameLayout;
        mCallback = callback;
        mPlayer = player;
        mNewTVPlayerInfo = player.getPlayerInfo();
        mReleased = false;
        mFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalListener);
    }

    /**
     * Items queue in call order and stay queued across runs; only release clears them.
     */
    void addPreImageAD(PlayerADManager.BeforeInfo beforeInfo)
    {
        mPreImageAdInfos.add(beforeInfo);
    }

    void addPostImageAD(PlayerADManager.AfterInfo afterInfo)
    {
        mPostImageAdInfos.add(afterInfo);
    }

    /**
     * Chooses the queue showImageAdIfNeeded plays; any value other than PRE_AD or POST_AD makes it
     * return false.
     */
    void currentShowType(int showAdType)
    {
        mCurrentType = showAdType;
    }

    /**
     * Returns true once the first image load has been started, without waiting for the image;
     * false when the type is unset or its queue is empty.
     */
    boolean showImageAdIfNeeded()
    {
        Log.i(TAG, "showImageAdIfNeeded");
        if(mCurrentType != PRE_AD && mCurrentType != POST_AD)
        {
            Log.i(TAG, "Wrong ad type, return");
            return false;
        }

        switch (mCurrentType)
        {
            case PRE_AD:
                return showPreImageADIfNeeded();
            case POST_AD:
                return showPostImageADIfNeeded();
            default:
                return false;
        }
    }

    /**
     * Shows item currentImageAdIndex of the pre-roll queue. One ImageView tagged seriespicad is
     * reused for every item: Glide swaps its drawable, and the tag tells the callbacks whether the
     * view is already attached. The item's ids, play time and cache flag overwrite the shared
     * fields first, so the callbacks and later reports use this item's values.
     */
    private void doUpdatePreImageAd() {
        if(mImageView == null)
        {
            mImageView = new ImageView(mContext);
            mImageView.setTag("seriespicad");
        }
        PlayerADManager.BeforeInfo beforeInfo = mPreImageAdInfos.get(currentImageAdIndex);
        Log.i(TAG, "show the preimage ad index currentImageAdIndex="+currentImageAdIndex+" m_filePath="+beforeInfo.materialInfo.m_filePath);
        mMid = beforeInfo.m_mid;
        mAid = beforeInfo.m_aid;
        mMtid = beforeInfo.materialInfo.m_id;
        currentDuration = beforeInfo.materialInfo.m_playTime;
        mLocalCached = beforeInfo.materialInfo.m_localCached;
        // The view is added once its image is ready, so Glide gets no size from it: the image's own.
        Glide.with(mContext).load(beforeInfo.materialInfo.m_filePath).override(Target.SIZE_ORIGINAL).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // A failed item's seconds are taken off the total so the countdown still ends on
                // time. The next item is then shown right away instead of after its slot. A load
                // that ends after release() finds the handler and the layout gone: it is dropped.
                Log.i(TAG, "onLoadFailed " + " " + beforeInfo.materialInfo.m_filePath);
                if(mReleased) return false;
                mAdDuration -= currentDuration;
                mHandler.sendEmptyMessage(CHANGE_IMAGE_AD);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Same release guard as the failure path.
                if(mReleased) return false;
                FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                // Only the first image that loads attaches the view, starts the one-second
                // countdown and ends buffering; later items find the tag in the layout and only
                // replace the picture.
                if((mImageView != null) && (mFrameLayout.findViewWithTag("seriespicad") == null)) {
                    Log.i(TAG, "load the first Image ad success " + currentImageAdIndex);
                    mFrameLayout.addView(mImageView, imageLayoutParams);
                    mHandler.sendEmptyMessage(UPDATE_AD_DURATION);
                    if(mCallback != null) {
                        mCallback.onImageAdBufferEnd();
                    }
                }
                // Each loaded item schedules the next after its own play time, e.g. 5000 ms for
                // m_playTime 5, while the countdown runs separately.
                mHandler.sendEmptyMessageDelayed(CHANGE_IMAGE_AD, currentDuration * 1000);

                //展示出来之后,才统计加载时间
                if(mNewTVPlayerInfo != null){
                    // N1 carries the load time: now minus mStartBufferTime.
                    UploadADLogClass.getInstance().adUploadLog_N1(mNewTVPlayerInfo.getSeriesContentID(),mNewTVPlayerInfo.getProgramContentID(),System.currentTimeMillis()-mStartBufferTime,mMid,mAid,mMtid);
                    PlayerADManager.getInstance().reportToADSystem(mMid,mAid,mMtid,beforeInfo.materialInfo.m_playTime,"");
                }
                return false;
            }
        }).into(mImageView);

        //加载前开始计时
        mStartBufferTime = System.currentTimeMillis();

        // N0 marks the item's start at the player's current position.
        if(mPlayer!= null && mNewTVPlayerInfo != null){
            UploadADLogClass.getInstance().adUploadLog_N0(mNewTVPlayerInfo.getSeriesContentID(),mNewTVPlayerInfo.getProgramContentID(),mPlayer.getCurrentPosition(),mMid,mAid,mMtid,mLocalCached);
        }
    }

    /**
     * Post-roll counterpart of doUpdatePreImageAd with the same reused view and failure handling;
     * it calls neither onImageAdBufferEnd nor any other start callback.
     */
    private void doUpdatePostImageAd() {
        if(mImageView == null)
        {
            mImageView = new ImageView(mContext);
            mImageView.setTag("seriespicad");
        }
        PlayerADManager.AfterInfo afterInfo = mPostImageAdInfos.get(currentImageAdIndex);
        Log.i(TAG, "show the postimage ad index currentImageAdIndex="+currentImageAdIndex+" m_filePath="+afterInfo.materialInfo.m_filePath);
        mMid = afterInfo.m_mid;
        mAid = afterInfo.m_aid;
        mMtid = afterInfo.materialInfo.m_id;
        currentDuration = afterInfo.materialInfo.m_playTime;
        mLocalCached = afterInfo.materialInfo.m_localCached;
        // As for the pre-roll: the view is added once the image is ready.
        Glide.with(mContext).load(afterInfo.materialInfo.m_filePath).override(Target.SIZE_ORIGINAL).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // As in the pre-roll: drop the failed item's seconds from the total and move on at
                // once.
                if(mReleased) return false;
                mAdDuration -= currentDuration;
                mHandler.sendEmptyMessage(CHANGE_IMAGE_AD);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if(mReleased) return false;
                FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                // First loaded image attaches the view and starts the countdown.
                if((mImageView != null) && (mFrameLayout.findViewWithTag("seriespicad") == null)) {
                    Log.i(TAG, "load the first Post Image ad success");
                    mFrameLayout.addView(mImageView, imageLayoutParams);
                    mHandler.sendEmptyMessage(UPDATE_AD_DURATION);
                }
                mHandler.sendEmptyMessageDelayed(CHANGE_IMAGE_AD, currentDuration * 1000);
                //展示出来之后,才统计加载时间
                if(mNewTVPlayerInfo != null){
                    UploadADLogClass.getInstance().adUploadLog_N1(mNewTVPlayerInfo.getSeriesContentID(),mNewTVPlayerInfo.getProgramContentID(),System.currentTimeMillis()-mStartBufferTime,mMid,mAid,mMtid);
                    PlayerADManager.getInstance().reportToADSystem(mMid,mAid,mMtid,afterInfo.materialInfo.m_playTime,"");
                }
                return false;
            }
        }).into(mImageView);

        if(mPlayer!= null && mNewTVPlayerInfo != null){
            UploadADLogClass.getInstance().adUploadLog_N0(mNewTVPlayerInfo.getSeriesContentID(),mNewTVPlayerInfo.getProgramContentID(),mPlayer.getCurrentPosition(),mMid,mAid,mMtid,mLocalCached);
        }

    }

    /**
     * Starts a pre-roll run from item 0. Example: play times 5 and 10 give mAdDuration 15, so the
     * label counts 15 down to 1 and the run ends 15 seconds after the first image appears, while
     * CHANGE_IMAGE_AD swaps to the second image at 5 s.
     */
    private boolean showPreImageADIfNeeded() {
        Log.i(TAG, "showPreImageADIfNeeded: ");
        if(mPreImageAdInfos.size() == 0)
        {
            Log.i(TAG, "No Image Ad for type=" + mCurrentType);
            return false;
        }

        mImageAdPlaying = true;
        mAdDuration = 0;
        for(int i=0; i<mPreImageAdInfos.size(); i++)
        {
            mAdDuration += mPreImageAdInfos.get(i).materialInfo.m_playTime;
        }
        currentImageAdIndex = 0;

        // A label left from an earlier run is removed so the first tick builds a fresh one.
        if(mCounterView != null)
        {
            mFrameLayout.removeView(mCounterView);
            mCounterView = null;
        }

        // Buffer start is reported before the load; the first loaded image, or the all-failed path
        // in the handler, reports its end.
        if(mCallback != null)
        {
            mCallback.onImageAdStartPlaying();
            mCallback.onImageAdBufferStart();
        }
        doUpdatePreImageAd();
        Log.i(TAG, "start Load Image Ad type="+mCurrentType);
        return true;
    }

    /**
     * Same setup as showPreImageADIfNeeded, but reports no start or buffering events to the
     * callback.
     */
    private boolean showPostImageADIfNeeded() {
        Log.i(TAG, "showPostImageADIfNeeded: ");
        if(mPostImageAdInfos.size() == 0)
        {
            Log.i(TAG, "No Image Ad for type=" + mCurrentType);
            return false;
        }

        mImageAdPlaying = true;
        mAdDuration = 0;
        for(int i=0; i<mPostImageAdInfos.size(); i++)
        {
            mAdDuration += mPostImageAdInfos.get(i).materialInfo.m_playTime;
        }
        currentImageAdIndex = 0;

        if(mCounterView != null)
        {
            mFrameLayout.removeView(mCounterView);
            mCounterView = null;
        }
        Log.i(TAG, "start Load Image Ad type="+mCurrentType);
        doUpdatePostImageAd();
        return true;
    }


    /**
     * Stored by init and cleared by release; views and Glide requests are built from it.
     */
    private Context mContext;
    /**
     * 暂停广告展示位
     */
    void showPauseImageView(int showAdType){

        // Adds the next pause picture centred at two thirds of the layout size. Division comes
        // first: a width of 1000 gives 1000/3*2 = 666. Nothing happens when the list is empty,
        // init has not run or a pause picture is already shown.
        if(pauseinInfos != null && pauseinInfos.size() > 0){
            //广告位展示
            if(mFrameLayout == null || mPauseImageView != null){
                return;
            }

            Log.i(TAG, "showPauseImageView");

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    mFrameLayout.getWidth() / 3 * 2,
                    mFrameLayout.getHeight() / 3 * 2);
            layoutParams.gravity = Gravity.CENTER;

            PlayerADManager.PauseInfo pauseInfo = pauseinInfos.get(mPauseAdIndex);

            mMid = pauseInfo.m_mid;
            mAid = pauseInfo.m_aid;
            mMtid = pauseInfo.m_id;

            mPauseImageView = new ImageView(mContext);
            Glide.with(mContext).load(pauseInfo.getImageUrl()).into(mPauseImageView);
            mFrameLayout.addView(mPauseImageView,layoutParams);
            // The index wraps after the last entry: with three entries the pictures go 0, 1, 2, 0.
            mPauseAdIndex++;
            if(mPauseAdIndex == pauseinInfos.size()){
                mPauseAdIndex = 0;
            }
            if(mPlayer != null && mNewTVPlayerInfo != null){
                // Start and load are logged together with a load time of 0, and the ad system gets
                // duration 0, without waiting for Glide.
                UploadADLogClass.getInstance().adUploadLog_N0(mNewTVPlayerInfo.getSeriesContentID(),mNewTVPlayerInfo.getProgramContentID(),mPlayer.getCurrentPosition(),mMid,mAid,mMtid,0);

                UploadADLogClass.getInstance().adUploadLog_N1(mNewTVPlayerInfo.getSeriesContentID(),mNewTVPlayerInfo.getProgramContentID(),0,mMid,mAid,mMtid);
                PlayerADManager.getInstance().reportToADSystem(mMid,mAid,mMtid,0,"");
            }
        }
    }

    /**
     * Detaches the pause picture and logs its end with the current shared ids; with no picture
     * shown it does nothing, so extra calls change nothing.
     */
    void removePauseImageView(){

        if(mFrameLayout == null || mPauseImageView == null){
            return;
        }

        Log.i(TAG, "removePauseImageView");
        mFrameLayout.removeView(mPauseImageView);
        mPauseImageView = null;
        if(mPlayer != null && mNewTVPlayerInfo != null){
            UploadADLogClass.getInstance().adUploadLog_N2(mNewTVPlayerInfo.getSeriesContentID(),mNewTVPlayerInfo.getProgramContentID(),mPlayer.getCurrentPosition(),mMid,mAid,mMtid,0);
        }
    }

    boolean isImageAdPlaying()
    {
        return mImageAdPlaying;
    }

    /**
     * When isPreAd is true, the image view, the playing flag and
     * mCurrentType are kept. The callback receives the type as it was before any reset.
     */
    private void finishImageAdShow(boolean isPreAd) {

        // The callback runs before any view is removed, while mCurrentType still holds the
        // finished type.
        if(mCallback != null)
            mCallback.imageAdFinish(mCurrentType);

        if(mCounterView != null && mFrameLayout != null)
        {
            mFrameLayout.removeView(mCounterView);
            mCounterView = null;
        }
        if(!isPreAd) {
            mImageAdPlaying = false;
            if (mImageView != null && mFrameLayout != null) {
                mFrameLayout.removeView(mImageView);
                mImageView = null;
            }
            mCurrentType = NONE_AD;
        }
    }

    /**
     * Clears what a finished pre-roll leaves: its picture stays on screen and isImageAdPlaying
     * returns true until this runs.
     */
    void removePreAdImageIfExist()
    {
        mImageAdPlaying = false;
        if(mImageView != null && mFrameLayout != null)
        {
            mFrameLayout.removeView(mImageView);
            mImageView = null;
        }
    }



    /**
     * One countdown tick: mAdDuration is in seconds, so it is turned into the milliseconds
     * updateAdCounter expects, and the next tick is posted one second later.
     */
    private void updateImageAdCounterView()
    {
        updateAdCounter(true, mAdDuration*1000);
        if(mHandler != null) {
            mHandler.sendEmptyMessageDelayed(UPDATE_AD_DURATION, 1000);
        }
    }


    /**
     * 悬浮广告和翻页广告开启定时展示
     */
    void startShowFloatADIfNeeded(){
        // Reads mFloatADInfo and mFlipADInfo, so callers set them first. The first float toggle
        // comes getStart() seconds later; each call posts its own toggle and builds a new
        // FlipADUtil over the layout.
        if(mFloatADInfo != null){

            Log.i(TAG, "start to show Float AD after " + mFloatADInfo.getStart()+ " Seconds");
            if(mHandler != null) {
                mHandler.sendEmptyMessageDelayed(FLAG_AD_FLOAT_CONTROL, mFloatADInfo.getStart()*1000);
            }
        } else {
            Log.i(TAG, "mFloatADInfo is null, no FloatADInfo");
        }
        if(mFlipADInfo != null && mContext != null && mFrameLayout != null){
            mFlipADUtil = new FlipADUtil(mContext,mFrameLayout,mFlipADInfo);
            mFlipADUtil.setFlipADCallback(new FlipADUtil.FlipADCallback() {
                @Override
                public void reportADLog(String mid, String aid, String mtid, int duration) {
                    // The flip ad's duration goes to the ad system as the report's location.
                    PlayerADManager.getInstance().reportToADSystem(mid,aid,mtid,duration,"");
                }

                @Override
                public boolean isADPlaying() {

                    // With no player the flip ad treats no ad as playing.
                    if(mPlayer != null){
                        Log.i(TAG, "    mFlipADUtil check  isADPlaying: "+mPlayer.isADPlaying());
                        return mPlayer.isADPlaying();
                    }
                    return false;
                }
            });
        }
    }

    /**
     *  请求图片并创建悬浮广告位
     */
    private ImageView loadFloatImageView(String imageUrl) {

        // Returns null when init has not run or release has cleared the context. With an empty
        // path no request is made and the view stays blank.
        if(mContext == null){
            return null;
        }
        final ImageView imageView = new ImageView(mContext);
        if (!imageUrl.equals("")) {
            Glide.with(mContext).load(Uri.parse(imageUrl))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // The rescale goes through mHandler so it runs on the handler's thread
                            // after this callback returns; it checks the fields again because
                            // release may have cleared them.
                            if (mHandler != null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mFrameLayout == null || mFloatImageView == null)
                                            return;
                                        Log.i(TAG, "onResourceReady");
                                        refreshFloatADPosition(mFrameLayout.getWidth(), mFrameLayout.getHeight());
                                    }
                                });

                            }
                            return false;
                        }
                    }).into(imageView);
        }


        return imageView;
    }

    /**
     * 根据定时器开始展示广告位
     */
    private void showFloatAD(){
        Log.i(TAG, "showFloatAD: ");

        // The next toggle, a hide after getDuration() seconds, is posted before any early return,
        // so the cycle goes on even when the ad is skipped; a skip leaves isShowFloatAD false, so
        // that toggle tries to show again.
        if(mHandler != null) {
            mHandler.sendEmptyMessageDelayed(FLAG_AD_FLOAT_CONTROL, mFloatADInfo.getDuration() * 1000);
        }
        if(mPlayer != null && mPlayer.isADPlaying()){
            //广告正在播放则不展示悬浮广告
            Log.i(TAG, "showFloatAD: isADPlaying is true");
            return;
        }
        if(mFrameLayout == null){
            return ;
        }

        //悬浮第一次展示时加载图片,后续复用
        if(mFloatImageView == null){
            // The view is built once and kept in the layout: hiding only scales it down, so later
            // shows replay the grow animation on the same view.
            mFloatImageView = loadFloatImageView(mFloatADInfo.getPathurl());
            if(mFloatImageView == null){
                return;
            }

            // Raw 1920x1080 values are used at first; refreshFloatADPosition rescales them when
            // the picture loads or the layout size changes.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mFloatADInfo.getW(),mFloatADInfo.getH());
            layoutParams.leftMargin = mFloatADInfo.getX();
            layoutParams.topMargin = mFloatADInfo.getY();

            mFrameLayout.addView(mFloatImageView,layoutParams);


            //动画
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f,1,0.1f,1,
                    Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // Grows from 10% to full size around its centre in 300 ms; setFillAfter keeps the end
            // state, and bringToFront puts it above every view already in the layout.
            scaleAnimation.setDuration(300);
            scaleAnimation.setFillAfter(true);
            mFloatImageView.setAnimation(scaleAnimation);
            mFloatImageView.bringToFront();
            Log.i(TAG, "show float Ad First");
        }else {
            //清除动画
            mFloatImageView.clearAnimation();


            ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f,1,0.1f,1,
                    Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

            scaleAnimation.setDuration(300);
            scaleAnimation.setFillAfter(true);
            mFloatImageView.setAnimation(scaleAnimation);
            mFloatImageView.bringToFront();
            Log.i(TAG, "show float Ad");
        }

        // Start and load are logged together with a load time of 0.
        if(mPlayer != null && mNewTVPlayerInfo != null){
            UploadADLogClass.getInstance().adUploadLog_N0(mNewTVPlayerInfo.getSeriesContentID(),mNewTVPlayerInfo.getProgramContentID(),mPlayer.getCurrentPosition(),mFloatADInfo.getMid() ,mFloatADInfo.getAid(),mFloatADInfo.getMtid(),0);

            UploadADLogClass.getInstance().adUploadLog_N1(mNewTVPlayerInfo.getSeriesContentID(),mNewTVPlayerInfo.getProgramContentID(),0,mFloatADInfo.getMid() ,mFloatADInfo.getAid(),mFloatADInfo.getMtid());
            PlayerADManager.getInstance().reportToADSystem(mFloatADInfo.getMid(),mFloatADInfo.getAid(),mFloatADInfo.getMtid(),0,"");
        }

        isShowFloatAD = true;
    }

    /**
     * Fires on every layout pass; the size compare limits the rescale to real size changes, and it
     * does nothing once the layout reference is gone.
     */
    ViewTreeObserver.OnGlobalLayoutListener globalListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {

            if(mFrameLayout == null){
                return;
            }
            if(mFrameLayoutWidth != mFrameLayout.getWidth() || mFrameLayoutHeight != mFrameLayout.getHeight()){
                mFrameLayoutWidth = mFrameLayout.getWidth();
                mFrameLayoutHeight = mFrameLayout.getHeight();

                Log.i(TAG, "onGlobalLayout");
                refreshFloatADPosition(mFrameLayout.getWidth(),mFrameLayout.getHeight());
                if(mFlipADUtil != null){
                    mFlipADUtil.refreshFlipADPosition(mFrameLayout.getWidth(),mFrameLayout.getHeight());
                }
            }

        }
    };

    /**
     * Maps the float ad's 1920x1080 rectangle onto a w by h layout, rounding by adding 0.5 before
     * truncation. Example: w=1280, h=720 with W=300, H=200, X=1500, Y=100 gives width 200, height
     * 133 (133.33+0.5 truncated), left 1000 and top 67. It does nothing until the float view and
     * its info both exist.
     */
    private void refreshFloatADPosition(int w, int h){

        if(mContext == null || mFrameLayout == null){
            return;
        }

        if(mFloatImageView == null || mFloatADInfo == null){
            return;
        }

        int vWidth = (int) (mFloatADInfo.getW() * 1f * w / 1920  + 0.5);
        int vHeight = (int)(mFloatADInfo.getH() * 1f * h / 1080 + 0.5) ;

        Log.i(TAG, "  mFloatADInfo.getW="+mFloatADInfo.getW()+" mFloatADInfo.getH"+mFloatADInfo.getH());
        float pw = w*1f / 1920;
        float ph = h*1f / 1080;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(vWidth, vHeight);
        layoutParams.leftMargin = (int)(mFloatADInfo.getX() * 1f * pw + 0.5) ;
        layoutParams.topMargin = (int)(mFloatADInfo.getY() * 1f * ph + 0.5) ;
        layoutParams.width = vWidth;
        layoutParams.height = vHeight;
        mFloatImageView.setLayoutParams(layoutParams);

        Log.i(TAG, "refreshFloatADPosition fw:" + w + "   fH:" + h +
                "   vWidth:" + vWidth + "    vHeight:" + vHeight +
                "   pw:" + pw + "   ph:" + ph +
                "   leftMargin:" + layoutParams.leftMargin + "    topMargin: " + layoutParams.topMargin);

    }

    /**
     * 根据定时器关闭广告位
     */
    private void dissmissFloatAD(){


        // Shrinks the float view to nothing in 300 ms and holds it there with setFillAfter while
        // it stays attached, logs the end, marks it hidden and posts the next show after
        // getInterval() seconds. So the ad shows for getDuration() and stays hidden for
        // getInterval() seconds.
        if(mFrameLayout == null){
            return ;
        }

        if(mFloatImageView != null){

            Log.i(TAG, "dissmissFloatAD begin");

            mFloatImageView.clearAnimation();

            ScaleAnimation scaleAnimation = new ScaleAnimation(1f,0f,1f,0f,
                    Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(300);
            scaleAnimation.setFillAfter(true);
            mFloatImageView.setAnimation(scaleAnimation);

            if(mPlayer != null && mNewTVPlayerInfo != null){
                UploadADLogClass.getInstance().adUploadLog_N2(mNewTVPlayerInfo.getSeriesContentID(),mNewTVPlayerInfo.getProgramContentID(),mPlayer.getCurrentPosition(),mFloatADInfo.getMid() ,mFloatADInfo.getAid(),mFloatADInfo.getMtid(),0);
            }
            isShowFloatAD = false;

            Log.d(TAG, "dissmissFloatAD-----------------FloatAD>close float ad delay " + mFloatADInfo.getInterval() + " second start!");
            if(mHandler != null) {
                mHandler.sendEmptyMessageDelayed(FLAG_AD_FLOAT_CONTROL, mFloatADInfo.getInterval() * 1000);
            }
        }


    }

    /**
     * Stops every timer, detaches the run, counter and float views, releases the flip ad and
     * unregisters the layout listener. Expects init to have run, as the layout is used without a
     * null check. The pause picture is not removed here.
     */
    void release()
    {
        mPreImageAdInfos.clear();
        mPreImageAdInfos = null;

        mPostImageAdInfos.clear();
        mPostImageAdInfos = null;

        mFloatADInfo = null;
        mFlipADInfo = null;
        pauseinInfos = null;
        isShowFloatAD = false;

        mHandler.removeMessages(UPDATE_AD_DURATION);
        mHandler.removeMessages(CHANGE_IMAGE_AD);
        mHandler.removeMessages(FLAG_AD_FLOAT_CONTROL);

        // This also drops the float rescale runnable posted from loadFloatImageView.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;

        if(mImageView != null) {
            mFrameLayout.removeView(mImageView);
            mImageView = null;
        }
        if(mCounterView != null)
        {
            mFrameLayout.removeView(mCounterView);
            mCounterView = null;
        }
        if(mFloatImageView != null){
            mFloatImageView.setImageDrawable(null);
            mFrameLayout.removeView(mFloatImageView);
            mFloatImageView = null;
        }
        if(mFlipADUtil != null){
            mFlipADUtil.release();
            mFlipADUtil = null;
        }

        // Unregistered before the layout reference is cleared; otherwise the layout would keep
        // this listener, and with it this object, referenced.
        mFrameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(globalListener);
        globalListener = null;

        mFrameLayout = null;
        if(mPlayer != null) mPlayer = null;
        if(mNewTVPlayerInfo != null) mNewTVPlayerInfo = null;
        if(mCallback != null) mCallback = null;
        if(mContext != null) mContext = null;

        mCurrentType = NONE_AD;
        mImageAdPlaying = false;
        mReleased = true;
    }


    /**
     * Runs every timer of the class: the countdown, the float toggle and the change to the next
     * run item.
     */
    @SuppressLint("HandlerLeak")
    class ImageAdShowerHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Example: a total of 3 ticks as 3, 2, 1 one second apart, then at 0 the run
                // finishes and the end is logged with the last item's ids. The zero branch posts
                // no further tick, and the decrement after it leaves -1, which the clamp turns
                // back into 0 if another tick arrives.
                case UPDATE_AD_DURATION: {
                    Log.i(TAG, " Current Image Ad duration " +mAdDuration);
                    if (mAdDuration < 0) {
                        mAdDuration = 0;
                    }
                    if (mAdDuration == 0) {
                        // A pre-roll finish keeps its picture on screen; a post-roll finish
                        // removes it and resets the type.
                        finishImageAdShow((mCurrentType == PRE_AD));
                        if(mPlayer != null && mNewTVPlayerInfo != null){
                            UploadADLogClass.getInstance().adUploadLog_N2(mNewTVPlayerInfo.getSeriesContentID(),mNewTVPlayerInfo.getProgramContentID(),mPlayer.getCurrentPosition(),mMid,mAid,mMtid,mLocalCached);
                        }
                    } else {
                        updateImageAdCounterView();
                    }
                    mAdDuration--;
                    break;
                }
                // Each branch posts the following toggle itself, so one message keeps the
                // show/hide cycle going.
                case FLAG_AD_FLOAT_CONTROL: {
                   if(isShowFloatAD){
                       //展示悬浮,进行关闭
                       dissmissFloatAD();
                   }else {
                       //没有展示悬浮,进行展示
                       showFloatAD();
                   }
                    break;
                }
                // The sequence ends only when the UPDATE_AD_DURATION countdown reaches 0. Going
                // past the last item starts that countdown only if no image of the list loaded.
                case CHANGE_IMAGE_AD:
                    currentImageAdIndex++;
                    if(mCurrentType == PRE_AD && currentImageAdIndex < mPreImageAdInfos.size())
                        doUpdatePreImageAd();
                    else if(mCurrentType == POST_AD && currentImageAdIndex < mPostImageAdInfos.size())
                        doUpdatePostImageAd();
                    else if(mFrameLayout.findViewWithTag("seriespicad") == null) {
                        if(mCurrentType == PRE_AD && mCallback != null) {
                            mCallback.onImageAdBufferEnd();
                        }
                        sendEmptyMessage(UPDATE_AD_DURATION);
                    }
                    break;
                default:
                    break;
            }

        }


    }

    /**
     * 更新广告位信息
     * @param needShow 是否展示
     * @param leftSecond 剩余时长
     */
    void updateAdCounter(boolean needShow,long leftSecond){
        //mReleased 为true时，停止展示广告计数器
        if(mReleased){
            return;
        }
        if(mCounterView == null){
            initCounterView();
        }
        if(mCounterView == null){
            return;
        }
        // leftSecond is read as milliseconds: 15000 shows 15. The cast applies to leftSecond
        // before the division.
        int second = (int)leftSecond / 1000;
        if(needShow && second > 0){
            mCounterView.setVisibility(View.VISIBLE);
            mCounterView.bringToFront();
            mCounterView.setText("广告剩余 " + second + " 秒");
        }else {
            // A count of 0 or less, or needShow false, hides and detaches the label; the next call
            // builds a new one.
            mCounterView.setVisibility(View.INVISIBLE);
            if( mCounterView != null) {
                mFrameLayout.removeView(mCounterView);
                mCounterView = null;
            }
        }
    }

    /**
     * 关闭悬浮广告和翻页广告
     */
    void dismissFloatAndClockAd(){
        // The float ad is hidden only if it is showing, since dissmissFloatAD also schedules the
        // next show. Its pending hide is dropped first, so one show/hide cycle goes on.
        Log.i(TAG, "dismissFloatAndClockAd");
        if(isShowFloatAD) {
            mHandler.removeMessages(FLAG_AD_FLOAT_CONTROL);
            dissmissFloatAD();
        }
        if(mFlipADUtil != null){
            mFlipADUtil.removeFlipADFrameLayout();
        }
    }


    /**
     * Places a semi-transparent label at the top right, 20 px down and 60 px in, with white 24 sp
     * text on black; it starts invisible until updateAdCounter fills it. Without a context or
     * layout it builds nothing, and updateAdCounter then returns.
     */
    private void initCounterView(){
        if(mContext != null && mFrameLayout != null){
            mCounterView = new TextView(mContext);
            mCounterView.setTextColor(Color.WHITE);
            mCounterView.setTag(mTextViewTag);
            mCounterView.setTextSize(24);
            mCounterView.setBackgroundColor(Color.BLACK);
            mCounterView.setAlpha(0.6f);
            mCounterView.setPadding(15,5,15,5);
            mCounterView.setVisibility(View.INVISIBLE);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.RIGHT;
            layoutParams.topMargin = 20;
            layoutParams.rightMargin = 60;
            mFrameLayout.addView(mCounterView, layoutParams);
            Log.i(TAG, "initCounter View");
        }
    }
}
