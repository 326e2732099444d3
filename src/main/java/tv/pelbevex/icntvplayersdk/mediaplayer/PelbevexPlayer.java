/*
 * Runs one video-on-demand session inside a host FrameLayout: before, mid and after ads, a pause
 * image, float and flip overlays, and the program itself. The class is its own worker thread. The
 * constructor starts it and posts LOCK, which waits on a shared semaphore and then asks the main
 * handler to build the surfaces. Once the program surface exists, INIT runs on the worker to fetch
 * ad data, authorize and obtain a play URL through a P2P proxy or the video data service; the main
 * handler then plays before ads or the program. Player events return through
 * mPelbeVexPlayInterface, which moves work onto the main handler and chains ads and program in
 * order, while blocking work such as ad log reports and quitting stays on the worker handler.
 */
package tv.pelbevex.icntvplayersdk.mediaplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.PixelCopy;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.util.Util;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tv.pelbevex.icntvplayersdk.BasePlayer;
import tv.pelbevex.icntvplayersdk.Constants;
import tv.pelbevex.icntvplayersdk.FilletSurfaceView;
import tv.pelbevex.icntvplayersdk.NewTVPlayerInfo;
import tv.pelbevex.icntvplayersdk.NewTVPlayerInterface;
import tv.pelbevex.icntvplayersdk.OnTakeShotListener;
import tv.pelbevex.icntvplayersdk.PlayerConstants;
import tv.pelbevex.icntvplayersdk.authentication.NewTVAuthentication;
import tv.pelbevex.icntvplayersdk.been.FlipADInfo;
import tv.pelbevex.icntvplayersdk.been.FloatADInfo;
import tv.pelbevex.icntvplayersdk.playerutils.DisplayUtil;
import tv.pelbevex.icntvplayersdk.playerutils.FlipADUtil;
import tv.pelbevex.icntvplayersdk.playerutils.UploadADLogClass;
import tv.pelbevex.icntvplayersdk.playerutils.UploadVodLogClass;
import tv.pelbevex.icntvplayersdk.proxy.FunP2PVODProxyService;
import tv.pelbevex.icntvplayersdk.proxy.P2PProxySelector;
import tv.pelbevex.icntvplayersdk.proxy.XYP2PVODProxyService;
import tv.pelbevex.icntvplayersdk.report.ReportListener;
import tv.pelbevex.icntvplayersdk.utils.AesCodec;
import tv.pelbevex.vds.VideoDataService;

/**
 * Extends HandlerThread, so every instance owns the worker looper that serves mThreadHandler. UI
 * work goes through mMainHandler instead. Each instance serves a single session: release() ends
 * with quit(), so a new session needs a new instance.
 */
public class PelbevexPlayer extends HandlerThread implements BasePlayer {

    /**
     * Main-handler code that starts the program. removePicAD drops any pending copy, so an image
     * ad being taken down cannot also start the program from a stale message.
     */
    protected static final int PLAY_MOVIE					= 3000;
    /**
     * Posted from the worker during INIT with the AuthResult as its payload, so that the auth
     * listener and reportListener.onInitEvent run on the main thread rather than on the worker.
     */
    private static final int MAIN_HANDLER_FLAG_AUTH_RESULT        = 4000;                 //通知调用者鉴权结果

    private List<PelbevexAdManager.PauseInfo> pauseinInfos;
    private ImageView mPauseImageView;
    private boolean isADPlaying;
    private List<PelbevexAdManager.BeforeInfo> beforeInfos;
    private List<PelbevexAdManager.MiddleInfo> middleInfos;
    private List<PelbevexAdManager.AfterInfo> afterInfos;
    private PelbevexAdManager.AfterInfo currentAfterADInfo ;
    private PelbevexAdManager.MiddleInfo currentMiddleADInfo ;

    /**
     * Countdown in seconds for the image ad on screen. It is set from the ad's m_playTime, or 15
     * when that is zero or negative, and addADTextView lowers it by one on each tick until it goes
     * below zero and ends the image.
     */
    protected int PIC_AD_DURATION = 15;
    private String mADImageViewTag = "adImageView";
    private ImageView mSeriesPicAD;
    private String mADType;
    private TextView mTextView;
    private String mTextViewTag = "text";
    private String mTextViewDisplay = "广告剩余 ";
    private String mPlayType = "0";
    private long mDuration = 0;
    private String mColumnId = "";
    private String mSeriesContentID = "";
    private String mProgramContentID = "";
    private String mid;
    private String aid;
    private String mtid;
    private float mPrice = 0;
    private String mKey;
    private String mSecretKey = "";
    private String mDynamicKeyUrl;
    private String mLogServerAddr = "";
    private String mADServerAddr ="";
    private String mResolution = "SD";
    private String mExtend = "";
    private String mDeviceID;
    private String mAppKey;
    private String mUUID;
    private String mChannalId;
    /**
     * Map returned by PelbevexAdManager.requestADInfo. addProgram and getProxyAddressFromP2P read
     * the keys "before", "pause", "float", "flip" and "after" from it into the typed fields. It
     * stays null in local play mode, which never requests ads.
     */
    private Map<String,Object> mAdDataMap = null;//请求广告返回的数据
    private PelbevexAdManager mPelbevexAdManager = new PelbevexAdManager();

    /**
     * Index of the next ad to play in each list. The before, after and middle indices only grow.
     * On a timeout, the before or after index is set to the list size to skip whatever is left.
     * The pause index wraps back to 0.
     */
    private int beforeADIndex;
    private int middleADIndex;
    private int afterADIndex;
    private int pauseADIndex;

    private String pauseADMid;
    private String pauseADAid;
    private String pauseADMtid;

    private PelbevexAdManager.BeforeInfo currentADInfo;

    /**
     * Cache flag of the current ad material, copied from m_localCached when a before or after ad
     * starts and passed unchanged into each UploadADLogClass call.
     */
    private int localCached;//广告缓存标记

    private final String TAG = "PelbevexPlayer";
    private final String floatADImageViewTAG = "floatImageView";
    private FilletSurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private FilletSurfaceView mADSurfaceView;
    private SurfaceHolder mADSurfaceHolder;
    private final String VIEW_SURFACEVIEW_TAG = "SURFACEVIEW";
    private final String VIEW_ADSURFACEVIEW_TAG = "ADSURFACEVIEW";
    private FrameLayout mFrameLayout;
    private long mSeekLocation;
    private XYP2PVODProxyService service;
    private Context mContext;
    private String mCdnDispathURl;
    private String mADUrl;
    private String mADPosition;

    /**
     * 主线程handle
     */
    private static final int MAIN_HANDLER_START                  = 2000;

    /**
     * Main-handler codes share the base 2000. MAIN_HANDLER_START itself is also a message code,
     * the one that builds the surfaces, so new codes must not reuse any offset already taken from
     * +1 to +9.
     */
    protected static final int MAIN_HANDLER_REMOVE_AD_SURFACEVIEW           = MAIN_HANDLER_START+7;           //移除广告surfaceview
    private static final int MAIN_HANDLER_ADD_AD_SURFACEVIEW                = MAIN_HANDLER_START+6;           //添加广告surfaceview
    private static final int MIDDLE_AD_POLLING                 = MAIN_HANDLER_START + 8;
    private static  final int SHOW_MIDDLE_AD_PLAYER           = MAIN_HANDLER_START + 9;

    /**
     * Program and ad each get their own VideoPlayer, bound to separate surface holders. playUrl
     * and playADUrl release the previous instance before making a new one, so at most one of each
     * exists.
     */
    private VideoPlayer mVideoPlayer;
    private VideoPlayer mADVideoPlayer;

    private NewTVPlayerInterface callback;
    private FunP2PVODProxyService mFunP2PVODProxyService;

    private int mFrameLayoutWidth;
    private int mFrameLayoutHeight;
    private Long mADStartTime;
    private boolean reportToSensors = true;
    private NewTVPlayerInfo mPelbevexPlayerInfo;
    private boolean whetherUsingP2P;
    private boolean mVideoSilent;//true 静音播放  false 非静音播放
    private ReportListener reportListener;
    private NewTVAuthentication.PlaybackAuthListener mAuthListener;

    private static final int MAIN_HANDLER_FLAG_AD_TEXT          = MAIN_HANDLER_START + 1;          //广告显示剩余时间
    private static final int MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL = MAIN_HANDLER_START + 2;         //悬浮窗广告开启执行逻辑，先显示后关闭，在开启显示。。。。。
    private static final int MAIN_HANDLER_FLAG_AD_VIDEO_TIMEOUT = MAIN_HANDLER_START + 3;         //开播超时
    private static final int MAIN_HANDLER_FLAG_CALLBACK_ONPREPARE = MAIN_HANDLER_START + 4;
    private static final int MAIN_HANDLER_FLAG_THREAD_PREPARE = MAIN_HANDLER_START + 5;
    /**
     * Built by a field initializer with no Looper argument, so it binds to the looper of the
     * thread running the constructor. That must be the UI thread, because every case below touches
     * views. release() nulls it, which is why so many callers check it for null.
     */
    private Handler mMainHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what){
                case PLAY_MOVIE:
                    showVideoPlayer();
                    break;
                case MAIN_HANDLER_START:
                    initPlayerSDK();
                    break;
                case MAIN_HANDLER_FLAG_AD_TEXT:
                    String position = (String) msg.obj;
                    addADTextView(position);
                    break;
                case MAIN_HANDLER_ADD_AD_SURFACEVIEW:
                    addADSurfaceView();
                    break;
                case MAIN_HANDLER_REMOVE_AD_SURFACEVIEW:
                    removeADSurfaceView();
                    break;
                case MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL:
                    // Each FLOAT_CONTROL message flips the float ad. showFloatAD queues the next
                    // flip after the display duration and dissmissFloatAD queues one after the
                    // interval, so the show/hide loop keeps going until release clears the queue.
                    if (isShowFloatAD){
                        dissmissFloatAD();
                    }else{
                        showFloatAD();
                    }
                    break;
                case MAIN_HANDLER_FLAG_AD_VIDEO_TIMEOUT://开播监控超时
                    if (isADPlaying){
                        /**
                         * 如果 isVideoCompleted&& isStartVideo（片尾广告加载超时）则停止，否则跳过前贴广告播放节目
                         * */
                        if (isVideoCompleted && isStartVideo){
                            Log.d(TAG, "mHandler----------------- play after ad timeout!stop program!");
                            if (afterInfos!=null && afterInfos.size()>0){
                                afterADIndex = afterInfos.size();
                            }
                            if (mTimerClass!=null){
                                mTimerClass.closeVideoMonitor();
                            }
                            callback.onTimeout(NewTVPlayerInterface.AD_TIMEOUT_TYPE);
                            if (reportListener!=null){reportListener.onTimeout(NewTVPlayerInterface.AD_TIMEOUT_TYPE);}
                        } else {
                            Log.d(TAG, "mHandler-----------------play before ad timeout!play program!");
                            if (beforeInfos!=null && beforeInfos.size()>0){
                                beforeADIndex = beforeInfos.size();
                            }
                            if (mTimerClass!=null){
                                mTimerClass.closeVideoMonitor();
                            }
                            showVideoPlayer();
                        }
                    } else {
                        // No ad was playing, so the program itself failed to start in time. There
                        // is nothing to fall back to, so the timeout is only reported.
                        callback.onTimeout(NewTVPlayerInterface.VIDEO_TIMEOUT_TYPE);
                        if (reportListener!=null){reportListener.onTimeout(NewTVPlayerInterface.VIDEO_TIMEOUT_TYPE);}
                    }
                    break;
                case MAIN_HANDLER_FLAG_CALLBACK_ONPREPARE:
                    Log.i(TAG, "handleMessage: MAIN_HANDLER_FLAG_CALLBACK_ONPREPARE");
                    // Payload of the player's onPrepared, forwarded by mPelbeVexPlayInterface so
                    // that the UI and overlay setup in onPrepared runs on the main thread.
                    LinkedHashMap<String,String> definitionMap= (LinkedHashMap<String, String>) msg.obj;
                    onPrepared(definitionMap);
                    break;
                case MAIN_HANDLER_FLAG_THREAD_PREPARE:
                    // Sent once a playable URL exists, by either the video data service or a P2P
                    // proxy. From here, before ads play first if any were returned; otherwise the
                    // program starts at once.
                    if (beforeInfos!=null && beforeInfos.size()>0){
                        showBeforeADPlayer(beforeInfos);//开始播放前贴广告
                    } else {
                        showVideoPlayer();//开始播放影片
                    }
                    break;
                case MIDDLE_AD_POLLING://中插广告轮训
                    // Mid-ad polling samples the program position once a second. The window from
                    // 5000 to 6500 ms is wider than the 1000 ms step, so normal playback gets at
                    // least one sample inside it. For example, at 5200 ms it shows a toast and
                    // queues SHOW_MIDDLE_AD_PLAYER 5 s later; polling ends because only the else
                    // branch re-queues it.
                    int videoCurrentPosition = 0;
                    if (mVideoPlayer != null){
                        videoCurrentPosition = mVideoPlayer.getCurrentPosition();
                    }
                    Log.i(TAG, "handleMessageThread------------------->videoCurrentPosition="+videoCurrentPosition);
                    if (videoCurrentPosition > 5000  && videoCurrentPosition < 6500){
                        Toast.makeText(mContext,"即将进入广告",Toast.LENGTH_SHORT).show();
                        mMainHandler.sendEmptyMessageDelayed(SHOW_MIDDLE_AD_PLAYER,5000);
                    } else {//没到中插广告位置，重新开始监听
                        mMainHandler.sendEmptyMessageDelayed(MIDDLE_AD_POLLING,1000);
                    }
                    break;
                case SHOW_MIDDLE_AD_PLAYER:
                    Log.i(TAG, "SHOW_MIDDLE_AD_PLAYER");
                    showMiddleADPlayer(middleInfos);

                    break;
                case MAIN_HANDLER_FLAG_AUTH_RESULT:
                    // Delivers the result posted from INIT. The init report fires before the
                    // listener regardless of outcome, and a failed result carries the error code
                    // and message.
                    NewTVAuthentication.AuthResult result= (NewTVAuthentication.AuthResult) msg.obj;
                    if (reportListener!=null){
                        reportListener.onInitEvent();
                    }
                    if (mAuthListener!=null){
                        if(result.isAuthSuccess()){
                            //鉴权成功
                            mAuthListener.onAuthSuccess(result.getAuthorizedUrl());
                        }else{
                            mAuthListener.onAuthFailed(result.getErrorCode(),result.getErrorMessage());
                        }
                    }
                    break;
            }
            // With a Callback that returns false, Handler then calls its own handleMessage. That
            // method is not overridden here, so the return value changes nothing.
            return false;
        }
    });
    //控制视频播放的HandleThread
    public Handler mThreadHandler;
    /**
     * Worker-handler codes. LOCK and INIT order the start-up, REPORT_AD_LOG carries a map with the
     * keys lmid, laid, lmtid and lbeforeDuration, and RELEASE makes the worker call quit on
     * itself.
     */
    private static final int THREAD_HANDLER_FLAG_LOCK = 1000;
    private static final int THREAD_HANDLER_FLAG_INIT = 1001;
    private static final int THREAD_HANDLER_FLAG_RELEASE = 1002;
    private static final int THREAD_HANDLER_FLAG_REPORT_AD_LOG = 1003;
    @SuppressLint("HandlerLeak")
    public PelbevexPlayer(Context context, FrameLayout playerLayout, NewTVPlayerInfo playerInfo, NewTVPlayerInterface vodPlayerInterface, NewTVAuthentication.PlaybackAuthListener authListener,boolean whetherUsingP2P) {
        super("VodPlayerControlThread");
        // The thread must be started before getLooper is called, because HandlerThread.getLooper
        // waits for a live thread to create its looper. Without start() it would return null and
        // the worker handler could not be built.
        this.start();
        Looper looper = this.getLooper();
        if (looper==null){
            Log.d(TAG, "PelbevexMediaPlayer------------>getlooper is null!");
        }

        Log.d(TAG, "PelbevexMediaPlayer------------> play thread start");
        // Every message for this handler runs on the worker thread, so blocking calls such as the
        // ad request, authorization, semaphore waits and the video data service happen off the UI
        // thread.
        mThreadHandler =new Handler(this.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                handleMessageThread(msg);
            }
        };
        Log.i(TAG, "PelbevexPlayer ------------------->Version:2.1.19.2 Date:2018-11-21 11：54"+this+"threadName="+Thread.currentThread().getName());
        // The null checks return before LOCK is posted at the end of the constructor, so with a
        // missing playerInfo, context or callback no session starts even though the worker thread
        // is running.
        if (playerInfo==null){
            Log.i(TAG,"PelbevexPlayer:------------------->playInfo is null !");
            return;
        }
        // Start-up clock. onPrepared reports now minus this value as the program start time, so it
        // includes the semaphore wait, ad requests, authorization and every before ad.
        vodStartBufferTime = System.currentTimeMillis();
        this.mContext = context;
        if (context==null){
            Log.i(TAG,"PelbevexPlayer: mContext==null");
            return;
        }
        this.callback = vodPlayerInterface;
        if (vodPlayerInterface==null){
            Log.i(TAG,"PelbevexPlayer: callback is null");
            return;
        }
        this.mFrameLayout = playerLayout;
        this.mFrameLayoutWidth = playerLayout.getWidth();
        this.mFrameLayoutHeight = playerLayout.getHeight();
        this.mPelbevexPlayerInfo = playerInfo;
        this.whetherUsingP2P = whetherUsingP2P;
        if (playerInfo.getSensorsReportBean()!=null){
            reportListener = new ReportListener(context,mPelbevexPlayerInfo,PlayerConstants.REPORT_TO_SENSORS);
        }

        this.mAuthListener = authListener;
        currentADInfo = null;
        mSeriesContentID = mPelbevexPlayerInfo.getSeriesContentID();
        mColumnId = mPelbevexPlayerInfo.getColumnId();
        mProgramContentID = mPelbevexPlayerInfo.getProgramContentID();
        mDuration = mPelbevexPlayerInfo.getDuration();
        mPrice = mPelbevexPlayerInfo.getPrice();
        // The resolution from playerInfo is kept unless it is null, empty or a single space; in
        // those cases the default "SD" stays.
        if (mPelbevexPlayerInfo.getResolution()!=null && !mPelbevexPlayerInfo.getResolution().equals("") && !mPelbevexPlayerInfo.getResolution().equals(" ")){
            mResolution = mPelbevexPlayerInfo.getResolution();
        }
        mKey = mPelbevexPlayerInfo.getDhDecryption();
        mDynamicKeyUrl = mPelbevexPlayerInfo.getDynamicKeyUrl();

        // The decryption key goes into a static on Constants, so it is shared by everything that
        // reads Constants.key, not just this instance.
        Constants.key = mKey;
        mExtend = mPelbevexPlayerInfo.getExtend();
        mDeviceID = mPelbevexPlayerInfo.getDeviceId();
        mUUID = mPelbevexPlayerInfo.getUuid();
        mAppKey = mPelbevexPlayerInfo.getAppKey();
        mChannalId = mPelbevexPlayerInfo.getChanneId();
        mCdnDispathURl = mPelbevexPlayerInfo.getCdnDispathURl();
        mPlayType = "0";
        beforeADIndex = 0;
        pauseADIndex = 0;
        afterADIndex = 0;
        // TimerClass is a shared singleton whose callback is this instance's internal interface,
        // so start-up timeouts come back through onTimeout and MAIN_HANDLER_FLAG_AD_VIDEO_TIMEOUT.
        // release() cancels it and clears the field.
        mTimerClass = TimerClass.getTimerInstance();
        mTimerClass.setCallback(mPelbeVexPlayInterface);
        UploadVodLogClass.getInstance().setPlayId();
        // LOCK is the first worker message. The rest of start-up waits for it: lockStep, then
        // MAIN_HANDLER_START, then surfaceCreated, then INIT.
        Message.obtain(mThreadHandler,THREAD_HANDLER_FLAG_LOCK).sendToTarget();

    }

    @Override
    public void run() {
        super.run();
    }

    /**
     * Reached through RELEASE, so it runs on the worker. Pending worker messages are dropped and
     * the handler is nulled, so later senders that check for null do nothing. removeProgram runs
     * while holding mSemaphoreEnd. Releasing mSemaphoreUnit lets the next instance's lockStep
     * continue.
     */
    @Override
    public boolean quit() {
        Log.i(TAG, "quit:------------------->start!   "+Thread.currentThread().getName());
        if (mThreadHandler!=null){
            mThreadHandler.removeMessages(THREAD_HANDLER_FLAG_LOCK);
            mThreadHandler.removeMessages(THREAD_HANDLER_FLAG_INIT);
            mThreadHandler.removeMessages(THREAD_HANDLER_FLAG_RELEASE);
            mThreadHandler.removeMessages(THREAD_HANDLER_FLAG_REPORT_AD_LOG);
            mThreadHandler.removeCallbacksAndMessages(null);
            mThreadHandler = null;
        }
        try{
            Log.i(TAG, "quit:--------Sem----------->request mSemaphoreEnd start!");
            Constants.mSemaphoreEnd.acquire();
            Log.i(TAG, "quit:--------Sem----------->request mSemaphoreEnd finish!");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        VideoDataService.getInstance().removeProgram();
        Log.i(TAG, "quit:--------Sem----------->release mSemaphoreEnd start!");
        Constants.mSemaphoreEnd.release();
        Log.i(TAG, "quit:--------Sem----------->release mSemaphoreEnd finish!");
        Log.i(TAG, "quit:--------Sem----------->release mSemaphoreUnit start!"+Constants.mSemaphoreUnit);
        if (Constants.mSemaphoreUnit!=null){
            Constants.mSemaphoreUnit.release();

        } else {
            Log.i(TAG, "quit:--------Sem----------->release mSemaphoreUnit failed!");
        }
        Log.i(TAG, "quit:--------Sem----------->release mSemaphoreUnit finish!");
        return super.quit();
    }

    private void handleMessageThread(Message msg) {
        Log.i(TAG, "handleMessageThread------------------->what:"+msg.what);
        switch (msg.what){
            case THREAD_HANDLER_FLAG_LOCK:
                lockStep();
                break;
            case THREAD_HANDLER_FLAG_INIT:
                // Local mode decrypts the stored URL and skips ads, authorization and P2P
                // entirely. If decryption throws, INIT returns and nothing is ever played.
                if (this.mPelbevexPlayerInfo.isLocalPlayMode()){
                    usingP2PType = PlayerConstants.NOT_USING_P2P;
                    String realUrl = null;
                    try {
                        realUrl = AesCodec.decrypt(mPelbevexPlayerInfo.getPlayUrl());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("AesCodec", "local mode decoder authorized url exception...");
                        return;
                    }
                    if (reportListener!=null){
                        reportListener.onInitEvent();
                        Log.i(TAG, "onInitEvent...");
                    }
                    mPelbevexPlayerInfo.setPlayUrl(realUrl);
                    Log.e("AesCodec", "decoder authorized url finish");
                } else{

                    // The ad request runs first on the worker and blocks it. It fills mAdDataMap
                    // and the duration totals before any URL is prepared, so the ad lists are in
                    // place by the time THREAD_PREPARE arrives.
                    requestADInfo();//首次请求广告
                    /**
                     * 启动鉴权
                     * */
                    if (mPelbevexPlayerInfo.getAuthRequestBean()!=null){
                        // Authorization runs only when an auth request bean is present. Its result
                        // is always posted to the main handler, and a failure stops INIT before
                        // any URL is requested, so neither the proxy nor the video data service is
                        // started.
                        NewTVAuthentication.AuthResult result = NewTVAuthentication.getInstance().maybePlayAuth(mPelbevexPlayerInfo);
                        if (mMainHandler!=null){
                            Message.obtain(mMainHandler,MAIN_HANDLER_FLAG_AUTH_RESULT,result).sendToTarget();//回调给用户鉴权情况
                        }
                        //如果鉴权失败，停止播放
                        if (!result.isAuthSuccess()){
                            return;
                        }
                    }

                    //选择p2p 代理方式
                    usingP2PType = P2PProxySelector.getInstance().selectP2PProxyType(mPelbevexPlayerInfo);
                }
                // P2P is used only when the selector picks a proxy type and the constructor flag
                // allows it. Local mode always goes to the video data service path, because it
                // forces NOT_USING_P2P.
                if (usingP2PType!=PlayerConstants.NOT_USING_P2P && whetherUsingP2P){
                    //使用p2p
                    getProxyAddressFromP2P();
                } else {
                    //使用VDS
                    initVideoDataService();

                    addProgram();
                }


                break;
            case THREAD_HANDLER_FLAG_REPORT_AD_LOG:
                if (msg.obj!=null){
                    Map<String,Object> mapInfo = (Map<String, Object>) msg.obj;
                    String lmid = (String) mapInfo.get("lmid");
                    String laid = (String) mapInfo.get("laid");
                    String lmtid = (String) mapInfo.get("lmtid");
                    // Unboxing cast: every sender in this class puts a plain int under
                    // lbeforeDuration, so the value arrives as an Integer.
                    int lbeforeDuration = (int) mapInfo.get("lbeforeDuration");
                    reportBeforADLogByThread(lmid,laid,lmtid,lbeforeDuration);
                }
                break;
            case THREAD_HANDLER_FLAG_RELEASE:
                // The worker quits itself. Because RELEASE is queued after any REPORT_AD_LOG
                // messages sent earlier, those reports run first.
                quit();
                break;
        }
    }
    /**
     * Logs the play start, then blocks the worker on the shared mSemaphoreUnit. That semaphore is
     * released by the quit of an earlier instance, so a new session cannot build its surfaces
     * while an old one is still shutting down. If the semaphore is null, it proceeds at once.
     */
    private void lockStep() {
        Log.i(TAG, "lockStep----------sem--------->"+Thread.currentThread().getName());
        /**
         *   until here,Wake up the main thread
         */

        UploadVodLogClass.getInstance().vodPlayLog201T4N0_Start(mSeriesContentID, mProgramContentID, mPrice,mResolution,mDuration);
        try {
            Log.i(TAG, "lockStep--------Sem----------->request mSemaphoreUnit start!"+Constants.mSemaphoreUnit);
            if (Constants.mSemaphoreUnit!=null){
                Constants.mSemaphoreUnit.acquire();
            }
            Log.i(TAG, "lockStep--------Sem----------->request mSemaphoreUnit finish!");
            Message.obtain(mMainHandler, MAIN_HANDLER_START).sendToTarget();
        } catch (InterruptedException e) {
            Log.i(TAG, "lockStep----------sem--------->InterruptedException error");
            e.printStackTrace();
        }catch (Exception e){
            Log.i(TAG, "lockStep----------sem--------->Exception error");
            e.printStackTrace();
        }
    }

    @Override
    public boolean isADPlaying() {
        return isADPlaying;
    }


    /**
     * Requests ads on the worker, then keeps the totals for each slot. The "not yet played"
     * counters start equal to the totals and feed the image-ad countdown in addADTextView.
     */
    private void requestADInfo() {
        if (mPelbevexPlayerInfo!=null){
            String extend = "" + mExtend;
            // The program duration is sent in seconds as a string; for example, 5400000 ms becomes
            // "5400". extend is prefixed with an empty string, so a null value becomes the text
            // "null".
            mAdDataMap = mPelbevexAdManager.requestADInfo(mContext, mPlayType, "", mColumnId, mSeriesContentID, mProgramContentID, "" + mDuration / 1000, extend,mPelbevexPlayerInfo.getAdModel());
            beforeAdDuration = mPelbevexAdManager.getBeforeAdDurationTotal();//获取前贴广告时长
            middleAdDuration = mPelbevexAdManager.getMiddleAdDurationTotal();//中插广告时长
            afterAdDuration = mPelbevexAdManager.getAfterAdDurationTotal();//后贴广告时长
            notAfterADPlayedDuration = afterAdDuration;
            notBeforeADPlayedDuration = beforeAdDuration;
        } else {
            Log.d(TAG, "requestADInfo----------------->mPelbevexPlayerInfo is null!");
        }

    }

    /**
     * 添加vds 设置接口
     */

    private void addProgram() {
        // Copies the ad lists out of mAdDataMap, then has the video data service register the
        // program. It writes a local play URL into the StringBuffer, and that URL replaces the one
        // stored in playerInfo before THREAD_PREPARE is posted.
        if (mAdDataMap != null) {
            // 启动广告和暂停广告列表非空
            if (mAdDataMap.get("before") != null) {
                beforeInfos = (List<PelbevexAdManager.BeforeInfo>) mAdDataMap.get("before");
            }
            // 中插广告列表不在此处读取
            mAdDataMap.get("middle");
            if (mAdDataMap.get("pause") != null) {
                pauseinInfos = (List<PelbevexAdManager.PauseInfo>) mAdDataMap.get("pause");
            }
            if (mAdDataMap.get("float") != null) {
                mFloatADInfo = (FloatADInfo) mAdDataMap.get("float");
            }
            if (mAdDataMap.get("flip")!=null){
                mFlipADInfo = (FlipADInfo) mAdDataMap.get("flip");
                Log.i(TAG, "addProgram: mFlipADInfo="+mFlipADInfo.toString());
            }
            if (mAdDataMap.get("after") != null) {
                afterInfos = (List<PelbevexAdManager.AfterInfo>) mAdDataMap.get("after");
            }
        }

        StringBuffer stringBuffer = new StringBuffer();
        Log.d(TAG, "addProgram-------------->play program URL："+mPelbevexPlayerInfo.getPlayUrl());
        // The StringBuffer is an out-parameter. Its contents become the play URL used by
        // showVideoPlayer, so an empty result leaves an empty URL for the player.
        mVideoDataService.addProgram(mPelbevexPlayerInfo.getDhDecryption(),mPelbevexPlayerInfo.getPlayUrl(),VideoDataService.PROGRAM_TYPE_VOD,stringBuffer);
        Log.d(TAG, "addProgram-------------->play program VDS Url："+stringBuffer);
        mPelbevexPlayerInfo.setPlayUrl(stringBuffer.toString());
        if (mMainHandler!=null){
            Message.obtain(mMainHandler,MAIN_HANDLER_FLAG_THREAD_PREPARE).sendToTarget();
        }

    }

    /**
     * 准备完成的回调
     *
     * @param map
     */
    private void onPrepared(LinkedHashMap<String, String> map) {
        Log.d(TAG, "OnPrepared------------------->onPrepared");
        // Preparing counts as a successful start, so the start-up monitor is closed for ads and
        // program alike; otherwise it would still fire a timeout later.
        if (mTimerClass !=null){
            mTimerClass.closeVideoMonitor();
        }
        if (isADPlaying) {
            //获取广告真正开始播放的流程
            if (mPelbeVexPlayInterface!=null){mPelbeVexPlayInterface.onBufferEnd(NewTVPlayerInterface.ON_BUFFER_END_TYPE_AD_ONPREPARED);}

            // Ad start-up latency: mADStartTime is set when the ad was chosen, so this covers
            // surface creation and buffering. It is reported for before and after ads only.
            Long costTime = System.currentTimeMillis() - mADStartTime;
            if (mADPosition.equals("before")){
                UploadADLogClass.getInstance().adUploadLog_N1(mSeriesContentID, mProgramContentID, costTime,currentADInfo.getM_mid(),currentADInfo.getM_aid(),currentADInfo.getMaterialInfo().m_id);
            } else if (mADPosition.equals("middle")){
                //中插广告不上报
            } else if (mADPosition.equals("after")){
                UploadADLogClass.getInstance().adUploadLog_N1(mSeriesContentID, mProgramContentID, costTime,currentAfterADInfo.getM_mid(),currentAfterADInfo.getM_aid(),currentAfterADInfo.getMaterialInfo().m_id);
            }
            // Each ad gets a fresh VideoPlayer, so a mute set earlier through setVideoSilent has
            // to be reapplied to the new ad player here.
            if (mVideoSilent&&mADVideoPlayer!=null){
                Log.i(TAG, "OnPrepared: keep slient status on next ad");
                mADVideoPlayer.setVideoSilent(mVideoSilent);
            }

        } else {
            // The flip ad overlay is built when the program, not an ad, becomes prepared. Its log
            // reports go to the worker handler as REPORT_AD_LOG messages, and it checks
            // isADPlaying through the callback.
            if (mFlipADInfo!=null){
                Log.i(TAG, "OnPrepared: mFlipADInfo!=null");
                mFlipADUtil = new FlipADUtil(mContext,mFrameLayout,mFlipADInfo);
                mFlipADUtil.setFlipADCallback(new FlipADUtil.FlipADCallback() {
                    @Override
                    public void reportADLog(String lmid, String laid, String lmtid, int lbeforeDuration) {
                        if (mThreadHandler!=null){
                            Map<String,Object> paramMap = new HashMap<>();
                            paramMap.put("lmid",lmid);
                            paramMap.put("laid",laid);
                            paramMap.put("lmtid",lmtid);
                            paramMap.put("lbeforeDuration",lbeforeDuration);
                            Message.obtain(mThreadHandler,THREAD_HANDLER_FLAG_REPORT_AD_LOG,paramMap).sendToTarget();}
                    }

                    @Override
                    public boolean isADPlaying() {
                        return isADPlaying;
                    }
                });
            }
            UploadVodLogClass.getInstance().vodPlayLog201T4N7_VodStart(mSeriesContentID, mProgramContentID, mPrice, mResolution,mDuration, 0, System.currentTimeMillis() - vodStartBufferTime);
            UploadVodLogClass.getInstance().vodPlayLog201T4N18_RealDuration(mSeriesContentID, mProgramContentID, getDuration()); //上报实际时长,精度以毫秒为单位
            //如果广告没有在播放，回调正片播放，开启控制浮窗广告、暂停广告开关
            if (callback != null) {
                // The real duration is written into playerInfo before the app's onPrepared, so the
                // app can read it there.
                mPelbevexPlayerInfo.duration = getDuration();
                callback.onPrepared(map);
            }
            if (reportListener!=null){
                reportListener.onPrepared(map);
            }

            // The float ad cycle starts after the ad's start delay in seconds; for example, a
            // start of 30 queues the first toggle 30000 ms after the program is prepared.
            FloatADInfo top = mFloatADInfo;
            if (top != null){
                int delaySecond = top.getStart();
                Log.d(TAG, "OnPrepared----------------->delay"+delaySecond+"  second show float ad");
                if (mMainHandler!=null){
                    Message showFloadADmessage = Message.obtain();
                    showFloadADmessage.what = MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL;
                    mMainHandler.sendMessageDelayed(showFloadADmessage,delaySecond*1000);
                } else {
                    Log.d(TAG, "OnPrepared----------------->mMainHandler is null!");
                }

            } else {
                Log.d(TAG, "OnPrepared----------------->mFloatADInfo is null!");
            }

            //如果切换清晰度，播放器重新播放时，继续在上一次暂停点播放
            if (mChangeSharpnessPostion !=0){
                seekTo((int) mChangeSharpnessPostion);
                mChangeSharpnessPostion = 0;
            }
            if (mVideoSilent&&mVideoPlayer!=null){
                Log.i(TAG, "OnPrepared: keep slient status on ad to video");
                mVideoPlayer.setVideoSilent(mVideoSilent);
            }
            //正片准备完成之后移除ADsurfaceview
            if (mMainHandler!=null){mMainHandler.sendEmptyMessage(MAIN_HANDLER_REMOVE_AD_SURFACEVIEW);}
            }




    }

    /**
     * Both surfaces are created with the current corner radii, but only the program surface is
     * attached now. Attaching it fires surfaceCreated, which sends INIT. The ad surface is
     * attached later by addADSurfaceView.
     */
    private void initPlayerSDK() {
        mSurfaceView = new FilletSurfaceView(mContext,rx,ry);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceHolder.addCallback(mSurfaceHolderCallback);
        addSurfaceView();
        mADSurfaceView = new FilletSurfaceView(mContext,rx,ry);
        mADSurfaceHolder = mADSurfaceView.getHolder();
        mADSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mADSurfaceHolder.addCallback(mADSurfaceHolderCallback);

    }

    /**
     * start() reports success in isVideoDataServiceInit; unInitVDS only calls stop() when that
     * flag is set. A failed start is only logged, and addProgram is still called afterwards.
     */
    public void initVideoDataService() {
        Log.d(TAG, "initVideoDataService----------------->start"+
                " mDeviceID:"+mDeviceID+"  mUUID:"+mUUID+" mAppKey="+mAppKey+" mChannalId="+mChannalId+" mResolution="+mResolution);
        mVideoDataService = VideoDataService.getInstance();
        VideoDataService.getInstance().setDebugLevel(6);
        if (mVideoDataService!=null){
            isVideoDataServiceInit = mVideoDataService.start(mDeviceID, mUUID, mAppKey, mChannalId, mResolution, mCdnDispathURl,mDynamicKeyUrl);
            if (!isVideoDataServiceInit){
                Log.i(TAG, "initVideoDataService----------------->vds start failed");
            } else {
                StringBuffer stringBuffer = new StringBuffer();
                mVideoDataService.getVersion(stringBuffer);
                Log.d(TAG, "initVideoDataService----------------->VDS Version:"+stringBuffer.toString());
            }
        } else {
            Log.d(TAG, "initVideoDataService----------------->mVideoDataService getInstance is null!");
        }
    }

    private VideoDataService mVideoDataService;
    private boolean isVideoDataServiceInit;
    /**
     * Stops the service only if this instance started it successfully, so calling this without a
     * successful start is only logged.
     */
    public void unInitVDS() {
        if (mVideoDataService!=null && isVideoDataServiceInit){
            mVideoDataService.stop();
            Log.d(TAG, "VDS------stop-----------unInitVDS>");
        } else {
            Log.d(TAG, "VDS------stop-----------unInitVDS failed!>");
        }
    }

    /**
     * 下面是播放控制的方法
     */
    private void showVideoPlayer() {
        Log.i(TAG, "showVideoPlayer:------------------->start!");
        // The ad paths collapse the program surface to 0x0 while an ad plays, so the full size is
        // restored before the program is shown again.
        mSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mPelbeVexPlayInterface.onBufferStart(NewTVPlayerInterface.ON_BUFFER_START_TYPE_VIDEO);
        isADPlaying = false;
        // Arms the start-up monitor with VIDEO_TIMEOUT before the player is built; playUrl starts
        // the monitor once the player exists.
        if (mTimerClass !=null){
            mTimerClass.setmVideoMonitor_Count(VIDEO_TIMEOUT);
        }
        currentADInfo = null;
        removePicAD();
        removeADTextView();
        // These flags must be set before playback. onCompletion and the timeout handler use
        // isStartVideo and isVideoCompleted to tell before ads, mid ads and after ads apart.
        isStartVideo = true;
        isVideoCompleted = false;
        //启动片源
        playUrl(mPelbevexPlayerInfo.getPlayUrl(),mPelbevexPlayerInfo.getStartPosition());
        // Mid-ad polling starts only when a mid-ad list exists and is non-empty.
        if (middleInfos!=null && middleInfos.size()>0){
            //启动轮训，检测播放器播放到什么位置播放中插广告
            mMainHandler.sendEmptyMessage(MIDDLE_AD_POLLING);
        }
    }

    /**
     * Plays afterInfos[afterADIndex]. An image ad is loaded with Glide and shown with a per-second
     * countdown; a video ad gets its own player. Either way the float and flip overlays are
     * removed at the end, and an index past the list only removes the overlays.
     */
    private void showAfterADPlayer(List<PelbevexAdManager.AfterInfo> infolist) {
        Log.i(TAG, "showAfterADPlayer:------------------->start!");
        if (infolist!=null && infolist.size()>0){
            if (afterADIndex<infolist.size()){
                currentAfterADInfo = infolist.get(afterADIndex);
                if (currentAfterADInfo.getMaterialInfo()!=null){
                    mADPosition = "after";
                    if (currentAfterADInfo.getMaterialInfo().m_type.equals("image")){
                        isADPlaying = true;
                        mADType = "image";
                        Log.i(TAG, "after ad type is image");
                        // A play time of zero or less falls back to a 15-second image ad.
                        if (currentAfterADInfo.getMaterialInfo().m_playTime > 0){
                            PIC_AD_DURATION = currentAfterADInfo.getMaterialInfo().m_playTime;
                        }else {
                            PIC_AD_DURATION = 15;
                        }
                        Log.i(TAG, "PIC_AD_DURATION = " + PIC_AD_DURATION +"---currentADInfo.getMaterialInfo().m_playTime = "+currentAfterADInfo.getMaterialInfo().m_playTime);
                        String imageurl = currentAfterADInfo.getMaterialInfo().m_filePath;
                        mSeriesPicAD = new ImageView(mContext);
                        mSeriesPicAD.setTag(mADImageViewTag);
                        mid = currentAfterADInfo.getM_mid();
                        aid = currentAfterADInfo.getM_aid();
                        mtid = currentAfterADInfo.getMaterialInfo().m_id;
                        localCached = currentAfterADInfo.getMaterialInfo().m_localCached;
                        // Remaining after-ad time is the total minus the previous ad's length,
                        // which is why afterDuration is updated only on the next line. For
                        // example, with two ads of 10 s and 20 s (total 30): the first ad shows
                        // 30, the second shows 30 - 10 = 20.
                        notAfterADPlayedDuration = afterAdDuration - afterDuration;
                        afterDuration = infolist.get(afterADIndex).getMaterialInfo().m_playTime;

                        mADStartTime = System.currentTimeMillis();
                        // Into the ad's view, which is added once the image is ready: at the
                        // image's own size, as the view has none yet.
                        Glide.with(mContext)
                                .load(imageurl)
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        Log.i(TAG, "showAfterADPlayer---onLoadingFailed");
                                        //广告加载失败按超时处理
                                        if (mMainHandler!=null){mMainHandler.sendEmptyMessage(MAIN_HANDLER_FLAG_AD_VIDEO_TIMEOUT);}
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        Log.i(TAG, "showAfterADPlayer---onLoadingComplete");
                                        // Before the image goes on, clearSurfaceView removes the
                                        // program surface and the ad player, and releases the
                                        // program player because it has completed.
                                        clearSurfaceView();
                                        View view = mFrameLayout.findViewWithTag(mADImageViewTag);
                                        if (view != null) {
                                            mFrameLayout.removeView(view);
                                        }
                                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                        if(mSeriesPicAD != null) {
                                            mFrameLayout.addView(mSeriesPicAD, layoutParams);
                                            // Tells the app the image ad is now on screen, ending
                                            // the buffering it started for the ad.
                                            callback.onBufferEnd("picAD");
                                            View tv = mFrameLayout.findViewWithTag(mTextViewTag);
                                            if (tv != null) {
                                                mFrameLayout.removeView(tv);
                                            }
                                            addADTextView("after");
                                            // For images, the index advances only once the image
                                            // is actually shown, unlike the video branch below,
                                            // which advances right after the player is requested.
                                            afterADIndex++;
                                        }
                                        if (mPelbeVexPlayInterface!=null){
                                            mPelbeVexPlayInterface.onAdStartPlaying();
                                        }
                                        return false;
                                    }
                                }).override(Target.SIZE_ORIGINAL).into(mSeriesPicAD);
                    } else if (currentAfterADInfo.getMaterialInfo().m_type.equals("video")){
                        mADType = "video";
                        if (mPelbeVexPlayInterface!=null){mPelbeVexPlayInterface.onAdStartPlaying();}
                        mPelbeVexPlayInterface.onBufferStart(NewTVPlayerInterface.ON_BUFFER_START_TYPE_AD);//后贴广告播放开始
                        if (mTimerClass !=null){
                            mTimerClass.setmVideoMonitor_Count(AD_VIDEO_TIMEOUT);
                        }
                        Log.d(TAG, "showAfterADPlayer------------------>beforeADIndex:"+beforeADIndex);
                        mid = currentAfterADInfo.getM_mid();
                        aid = currentAfterADInfo.getM_aid();
                        mtid = currentAfterADInfo.getMaterialInfo().m_id;
                        localCached = currentAfterADInfo.getMaterialInfo().m_localCached;
                        // The countdown total is reduced by the previous ad's length, so
                        // addADTextView can show total minus played seconds. With ads of 10 s and
                        // 20 s, during the second ad at 4000 ms it shows 20 - 4 = 16.
                        afterAdDuration = afterAdDuration - afterDuration;
                        mADStartTime = System.currentTimeMillis();
                        afterDuration = infolist.get(afterADIndex).getMaterialInfo().m_playTime;

                        // Logs the ad start with position -1, then builds the ad player through
                        // playADUrl. The index advances at once so the next completion picks the
                        // following ad.
                        UploadADLogClass.getInstance().adUploadLog_N0(mSeriesContentID, mProgramContentID, -1,mid,aid,mtid,localCached);
                        playADUrl(infolist.get(afterADIndex).getMaterialInfo().m_filePath);
                        afterADIndex++;
                        View textView = mFrameLayout.findViewWithTag(mTextViewTag);
                        if (textView != null) {
                            mFrameLayout.removeView(textView);
                        }
                    }
                }
            }
        }
        //显示后贴广告后移除悬浮广告或翻牌广告
        dismissFloatAdAndClockAD();
    }

    /**
     * Hides the float ad with its shrink animation and tears down the flip overlay.
     * dissmissFloatAD still queues the next float toggle, but showFloatAD draws nothing while
     * isADPlaying is true.
     */
    private void dismissFloatAdAndClockAD() {
        Log.i(TAG, "dismissFloatAdAndClockAD: ");
        //移除悬浮广告或翻牌广告
        dissmissFloatAD();
        if (mFlipADUtil!=null){
            mFlipADUtil.removeFlipADFrameLayout();
        }
    }

    /**
     * Plays beforeInfos[beforeADIndex] as an image or a video. When the index reaches the list
     * size, the program starts instead, which is how the last before ad hands over.
     */
    private void showBeforeADPlayer(List<PelbevexAdManager.BeforeInfo> infolist) {
        Log.i(TAG, "showADPlayer:------------------->start!");
        if (infolist!=null && infolist.size()>0 && beforeADIndex<infolist.size()){
                currentADInfo = infolist.get(beforeADIndex);
                if (currentADInfo.getMaterialInfo()!=null){
                    mADPosition = "before";
                    if (currentADInfo.getMaterialInfo().m_type.equals("image")){
                        isADPlaying = true;
                        mADType = "image";
                        Log.i(TAG, "before ad type is image");
                        if (currentADInfo.getMaterialInfo().m_playTime > 0){
                            PIC_AD_DURATION = currentADInfo.getMaterialInfo().m_playTime;
                        }else {
                            PIC_AD_DURATION = 15;
                        }
                        Log.i(TAG, "PIC_AD_DURATION=" + PIC_AD_DURATION +"---currentADInfo.getMaterialInfo().m_playTime="+ currentADInfo.getMaterialInfo().m_playTime);
                        String imageurl = currentADInfo.getMaterialInfo().m_filePath;
                        // Any earlier image ad view is removed before a new ImageView is created,
                        // so successive image ads do not stack.
                        View view = mFrameLayout.findViewWithTag(mADImageViewTag);
                        if (view != null) {
                            mFrameLayout.removeView(view);
                        }
                        mSeriesPicAD = new ImageView(mContext);
                        mSeriesPicAD.setTag(mADImageViewTag);

                        mid = currentADInfo.getM_mid();
                        aid = currentADInfo.getM_aid();
                        mtid = currentADInfo.getMaterialInfo().m_id;
                        localCached = currentADInfo.getMaterialInfo().m_localCached;
                        // Same remaining-time rule as the after ads: total minus the previous ad's
                        // length, with beforeDuration updated afterwards to the current ad.
                        notBeforeADPlayedDuration = beforeAdDuration - beforeDuration;
                        beforeDuration = infolist.get(beforeADIndex).getMaterialInfo().m_playTime;

                        mADStartTime = System.currentTimeMillis();
                        // Into the ad's view, which is added once the image is ready: at the
                        // image's own size, as the view has none yet.
                        Glide.with(mContext)
                                .load(imageurl)
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        Log.i(TAG, "showADPlayer---onLoadFailed");
                                        // A before image that fails to load does not stop the
                                        // session; the program starts right away.
                                        showVideoPlayer();
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        Log.i(TAG, "showADPlayer---  onResourceReady");


                                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                        if (mSeriesPicAD != null) {
                                            mFrameLayout.addView(mSeriesPicAD, layoutParams);
                                            callback.onBufferEnd("picAD");
                                            View tv = mFrameLayout.findViewWithTag(mTextViewTag);
                                            if (tv != null) {
                                                mFrameLayout.removeView(tv);
                                            }
                                            addADTextView("before");

                                        }
                                        // The index advances even if the view is gone, so the next
                                        // completion moves past this ad.
                                        beforeADIndex++;
                                        if (mPelbeVexPlayInterface!=null){mPelbeVexPlayInterface.onAdStartPlaying();}
                                        return false;
                                    }
                                }).override(Target.SIZE_ORIGINAL).into(mSeriesPicAD);
                    } else if (currentADInfo.getMaterialInfo().m_type.equals("video")){
                        mADType = "video";
                        mPelbeVexPlayInterface.onBufferStart(NewTVPlayerInterface.ON_BUFFER_START_TYPE_AD);//前贴广告播放开始
                        if (mPelbeVexPlayInterface!=null){mPelbeVexPlayInterface.onAdStartPlaying();}
                        if (mTimerClass !=null){
                            mTimerClass.setmVideoMonitor_Count(AD_VIDEO_TIMEOUT);
                        }
                        Log.d(TAG, "showADPlayer------------------>beforeADIndex:"+beforeADIndex);
                        mid = currentADInfo.getM_mid();
                        aid = currentADInfo.getM_aid();
                        mtid = currentADInfo.getMaterialInfo().m_id;
                        localCached = currentADInfo.getMaterialInfo().m_localCached;
                        // beforeAdDuration becomes the time left including this ad, which is what
                        // the video countdown in addADTextView subtracts played seconds from.
                        beforeAdDuration = beforeAdDuration - beforeDuration;
                        mADStartTime = System.currentTimeMillis();
                        beforeDuration = infolist.get(beforeADIndex).getMaterialInfo().m_playTime;

                        UploadADLogClass.getInstance().adUploadLog_N0(mSeriesContentID, mProgramContentID, -1,mid,aid,mtid,localCached);

                        playADUrl(infolist.get(beforeADIndex).getMaterialInfo().m_filePath);
                        beforeADIndex++;
                        View textView = mFrameLayout.findViewWithTag(mTextViewTag);
                        if (textView != null) {
                            mFrameLayout.removeView(textView);
                        }

                    }
                }

        } else {
            showVideoPlayer();
        }

    }

    /**
     * Stops polling, then plays middleInfos[middleADIndex] if it is a video ad. Other material
     * types are not played here. When the list is exhausted, the paused program player is started
     * again.
     */
    private void showMiddleADPlayer(List<PelbevexAdManager.MiddleInfo> middleInfos) {
        Log.i(TAG, "showMiddleADPlayer:------------------->start!");
        mMainHandler.removeMessages(MIDDLE_AD_POLLING);//停止中插广告轮训
        // This guard decides between the next mid ad and simply resuming the program player, which
        // was paused by playADUrl.
        if (middleInfos!=null && middleInfos.size()>0 && middleADIndex<middleInfos.size()){
                currentMiddleADInfo = middleInfos.get(middleADIndex);
                if (currentMiddleADInfo.getMaterialInfo()!=null){
                    mADPosition = "middle";
                    if (currentMiddleADInfo.getMaterialInfo().m_type.equals("video")){
                        mADType = "video";
                        mPelbeVexPlayInterface.onBufferStart(NewTVPlayerInterface.ON_BUFFER_START_TYPE_AD);//中插广告播放开始
                        if (mTimerClass !=null){
                            mTimerClass.setmVideoMonitor_Count(AD_VIDEO_TIMEOUT);
                        }
                        Log.d(TAG, "showMiddleADPlayer------------------>middleADIndex:"+middleADIndex);
                        mid = currentMiddleADInfo.getM_mid();
                        aid = currentMiddleADInfo.getM_aid();
                        mtid = currentMiddleADInfo.getMaterialInfo().m_id;
                        middleAdDuration = middleAdDuration - middleDuration;
                        mADStartTime = System.currentTimeMillis();
                        middleDuration = middleInfos.get(middleADIndex).getMaterialInfo().m_playTime;

                        UploadADLogClass.getInstance().adUploadLog_N0(mSeriesContentID, mProgramContentID, -1,mid,aid,mtid,localCached);

                        playADUrl(middleInfos.get(middleADIndex).getMaterialInfo().m_filePath);
                        middleADIndex++;
                        View textView = mFrameLayout.findViewWithTag(mTextViewTag);
                        if (textView != null) {
                            mFrameLayout.removeView(textView);
                        }

                    }
                }

        } else {
                if (mVideoPlayer!=null){
                    mVideoPlayer.start();
                }
        }
    }

    /**
     * Shows one pause image at a time, centred at two thirds of the layout. It logs the ad to the
     * server and to the worker, records the position for the end report, and moves round-robin
     * through the list.
     */
    private void showPauseImageView(int currentPosition) {
        Log.i(TAG, "showPauseImageView----------------->start");
        //在isPauseStatus设为true后再去加载图片，以防视频被快速暂停后多次加载images
        if (pauseinInfos!=null && pauseinInfos.size()>0 && pauseADIndex<pauseinInfos.size()){
                /**
                 * 开启暂停广告后，先隐藏前贴广告的文字提示在显示暂停图片
                 * */
                removeADTextView();
                if (mPauseImageView==null) {


                    mPauseImageView = new ImageView(mContext);
                    // Integer division comes first: 1920x1080 gives 640*2 by 360*2, that is
                    // 1280x720, and a width of 100 gives 33*2 = 66.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mFrameLayout.getWidth()/3*2, mFrameLayout.getHeight()/3*2);
                    layoutParams.gravity = Gravity.CENTER;
                    PelbevexAdManager.PauseInfo info  = pauseinInfos.get(pauseADIndex);
                    Log.i(TAG, "showPauseImageView----------------->pauseinInfos size:" + pauseinInfos.size());
                    Glide.with(mContext).load(info.getImageUrl()).into(mPauseImageView);
                    mFrameLayout.addView(mPauseImageView, layoutParams);
                    Log.d(TAG, "showPauseImageView-----------------report ad：(PELBEVEX vod pause ad)>mid："+ info.getM_mid()+"   aid:"+info.getM_aid()+
                            "    mtid:"+ info.getM_id()+"  mSeriesContentID:"+mSeriesContentID+"   mProgramContentID:"+mProgramContentID);
                    if (mThreadHandler!=null){
                        Map map = new HashMap<String,Object>();
                        map.put("lmid",info.getM_mid());
                        map.put("laid",info.getM_aid());
                        map.put("lmtid",info.getM_id());
                        map.put("lbeforeDuration",0);
                        Message.obtain(mThreadHandler,THREAD_HANDLER_FLAG_REPORT_AD_LOG,map).sendToTarget();
                    }

                    // The pause position in ms is kept for removePauseImageView, which reports it
                    // with the same mid, aid and mtid when the image is taken down.
                    pauseADShowTime = currentPosition;//记录暂停广告出现的时间，准备时间差上报使用
                    pauseADMid = info.getM_mid();
                    pauseADAid = info.getM_aid();
                    pauseADMtid = info.getM_id();
                    /**
                     * 广告暂停动作上报
                     */
                    UploadADLogClass.getInstance().adUploadLog_N0(mSeriesContentID, mProgramContentID, currentPosition,pauseADMid,pauseADAid,pauseADMtid,localCached);
                    Log.d(TAG, "showPauseImageView----------------->pause ad log: mid:"+info.getM_mid()+"    aid:"+info.getM_aid()+"   id:"+info.getM_id());
                    info.setShow(true);
                    pauseADIndex++;
                }
                // Wraps to the first pause ad, so with three ads successive pauses show ads 0, 1,
                // 2, 0 and so on.
                if (pauseADIndex==pauseinInfos.size()){
                    pauseADIndex = 0;
                }
        } else {
            Log.i(TAG, "showPauseImageView----------------->failed");
        }
    }

    /**
     * Removes the pause image, if one is shown, and reports its end using the position and ids
     * saved when it was shown. Resume, seek and seek completion all call this.
     */
    private void removePauseImageView() {
        if (mFrameLayout==null ){return;}
        if (mFrameLayout!=null&&mPauseImageView!=null){
            mFrameLayout.removeView(mPauseImageView);
            mPauseImageView = null;

            if (pauseinInfos!=null && pauseinInfos.size()>0){
                if (pauseADIndex<pauseinInfos.size()){
                    PelbevexAdManager.PauseInfo info  = pauseinInfos.get(pauseADIndex);
                    UploadADLogClass.getInstance().adUploadLog_N2(mSeriesContentID, mProgramContentID, pauseADShowTime,pauseADMid,pauseADAid,pauseADMtid,localCached);
                }
            }
        }

    }



    /**
     * Ignored while an ad is playing. Otherwise it clears the pause image and resumes a prepared
     * program; the pause-end log and resume event fire only when pauseVideo had set isPauseStatus.
     */
    @Override
    public void startVideo() {
        if (isADPlaying) {
            Log.i(TAG, "startVideo---isADPlaying==true");
            return;
        }
        removePauseImageView();
        if (mVideoPlayer != null && mVideoPlayer.isPrepared()) {
            isADPlaying = false;
            mVideoPlayer.start();
            if (isPauseStatus) {
                long playDuration;
                if (mVideoPlayer != null) {
                    playDuration = mVideoPlayer.getCurrentPosition();
                } else {
                    playDuration = 0;
                }
                UploadVodLogClass.getInstance().vodPlayLog201T4N2_PauseEnd(mSeriesContentID, mProgramContentID, mPrice, mResolution,mDuration, playDuration);
                isPauseStatus = false;
                if (reportListener!=null){
                    reportListener.onResumeEvent();
                }
            }
        }
    }

    /**
     * Only a prepared program can switch source; otherwise the call does nothing and no position
     * is saved.
     */
    @Override
    public void setDataSource(String path) {
        if (mVideoPlayer != null && mVideoPlayer.isPrepared()) {
            mVideoPlayer.setDataSource(path);
            // The position is saved after the source changes; onPrepared seeks back to it once the
            // new source is ready.
            mChangeSharpnessPostion = mVideoPlayer.getCurrentPosition();
        }
    }

    /**
     * Pausing is refused during ads. The isPauseStatus check means a second pause neither shows
     * another pause ad nor logs again until startVideo clears it.
     */
    @Override
    public void pauseVideo() {
        if (isADPlaying) {
            Log.i(TAG, "------------->play ad can not pause");
            return;
        }
        if (mVideoPlayer != null && mVideoPlayer.isPrepared()) {
            Log.i(TAG, "------------->pause start");
            mVideoPlayer.pause();
            if (!isPauseStatus) {
                isPauseStatus = true;
                showPauseImageView(mVideoPlayer.getCurrentPosition());
                UploadVodLogClass.getInstance().vodPlayLog201T4N12_PauseStart(mSeriesContentID, mProgramContentID, mPrice, mResolution,mDuration, mVideoPlayer.getCurrentPosition());
                if (reportListener!=null){
                    reportListener.onPauseEvent();
                }
            }
        }

    }

    /**
     * Reports false during ads even if the program player is still playing, so callers see only
     * program playback.
     */
    @Override
    public boolean isPlaying() {
        if (mVideoPlayer != null && !isADPlaying) {
            return mVideoPlayer.isPlaying();
        } else {
            Log.i(TAG, "isPlaying----------------->player is null!");
            return false;
        }
    }

    /**
     * Stops a prepared program only; the ad player is not touched.
     */
    public void stopVideo() {
        if (mVideoPlayer != null && mVideoPlayer.isPrepared()) {
            mVideoPlayer.stop();
        }
    }

    /**
     * Returns 0 when the program is not prepared or the player throws, so callers cannot tell that
     * apart from a zero-length program.
     */
    @Override
    public int getDuration() {
        if (mVideoPlayer != null && mVideoPlayer.isPrepared()) {
            try {
                return mVideoPlayer.getDuration();
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        if (mVideoPlayer != null && mVideoPlayer.isPrepared()) {
            try {
                return mVideoPlayer.getCurrentPosition();
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Ignored during ads. The seek-start log is written even if the player is not prepared.
     * mSeekLocation is kept for the seek-end log in onBufferEnd, and every exception is caught and
     * only printed.
     */
    @Override
    public void seekTo(long time) {

        Log.i(TAG, "seekTo--------->seekTo start!");
        if (isADPlaying) {
            return;
        }
        Log.i(TAG, "seek to milliseconds= " + time + "second");
        try {
            removePauseImageView();
            UploadVodLogClass.getInstance().vodPlayLog201T4N11_SeekStart(mSeriesContentID, mProgramContentID, mPrice, mResolution,mDuration, time);
            if (mVideoPlayer != null && mVideoPlayer.isPrepared()) {
                Log.i(TAG, "seekTo----------------->start!");
                mVideoPlayer.seekTo((int) time);
                Log.i(TAG, "seekTo----------------->end!");
            }
            mSeekLocation = time;
            if (reportListener!=null){
                reportListener.onSeekEvent(getCurrentPosition(),time);
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }catch (Exception e){

        }

    }

    /**
     * Releases any ad player and the old program player before building a new one on the program
     * surface, so only one program player and no ad player remain.
     */
    private void playUrl(String playUrl,int startPosotion) {
        Log.i(TAG, "playUrl--------->start!");

        View videoView = mFrameLayout.findViewWithTag("video");
        if (videoView != null) {
            mFrameLayout.removeView(videoView);
        }

        if (mADVideoPlayer != null) {
            Log.i(TAG, "playUrl: mADVideoPlayer!=null");
            mADVideoPlayer.release();
            mADVideoPlayer = null;
        }

        if (mVideoPlayer != null) {
            Log.i(TAG, "playUrl--------->mVideoPlayer!=null");
            mVideoPlayer.release();
            mVideoPlayer = null;
        }

        // The P2P branch passes 1 and 0 where the video data service branch passes 0 and the
        // requested start position.
        if (usingP2PType != PlayerConstants.NOT_USING_P2P){
            //非VDS代理
            mVideoPlayer = new VideoPlayer(mContext, playUrl, mPelbeVexPlayInterface, mSurfaceHolder, 1, 0);
        } else {
            //VDS走法
            mVideoPlayer = new VideoPlayer(mContext, playUrl, mPelbeVexPlayInterface, mSurfaceHolder, 0, startPosotion);
        }
        mVideoPlayer.setSurfaceView(mSurfaceView);

        // The start-up monitor begins only after the player exists; onPrepared closes it, and the
        // timeout handler reacts if it fires first.
        if (mTimerClass !=null){mTimerClass.startVideoMonitor();}

    }

    /**
     * Remembers the ad URL for whichever path creates the ad player, releases the old ad player
     * and pauses the program. The ad surface is then attached 100 ms later on the main handler.
     */
    private void playADUrl(String playUrl) {
        Log.i(TAG, "playADUrl--------->start!");
        mADUrl = playUrl;
        View videoView = mFrameLayout.findViewWithTag("video");
        if (videoView != null) {
            mFrameLayout.removeView(videoView);
        }

        if (mADVideoPlayer != null) {
            Log.i(TAG, "playUrl: mADVideoPlayer!=null");
            mADVideoPlayer.release();
            mADVideoPlayer = null;
        }

        // The program player is released only after the program has completed, that is for after
        // ads. For a mid ad it is kept so the program can resume when the ad ends.
        if (isVideoCompleted  && mVideoPlayer!=null){
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
        // pauseVideo runs before isADPlaying is set, because pauseVideo returns early while an ad
        // is flagged. This keeps a mid ad from playing over the program.
        pauseVideo();
        isADPlaying =true;
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addADSurfaceView();
            }
        },100);
    }

    /**
     * Used before an after-ad image is shown. It removes the program surface and any ad player,
     * and releases the program player only once the program has completed.
     */
    private void clearSurfaceView(){
        View videoView = mFrameLayout.findViewWithTag(VIEW_SURFACEVIEW_TAG);
        if (videoView != null) {
            mFrameLayout.removeView(videoView);
        }
        if (mADVideoPlayer != null) {
            Log.i(TAG, "playUrl: mADVideoPlayer!=null");
            mADVideoPlayer.release();
            mADVideoPlayer = null;
        }

        if (isVideoCompleted){
            if (mVideoPlayer!=null){
                mVideoPlayer.release();
                mVideoPlayer = null;
            }
        }


    }
    /**
     * Public way for the app to take down the pause image; it also sends the pause-ad end report.
     */
    public void removePauseAD(){
        removePauseImageView();
    }

    /**
     * Ends the session. It reports any interrupted ad or the program end, releases proxies, the
     * timer, overlays, players, surfaces and the main handler, and finally asks the worker to
     * quit. It is synchronized so two callers cannot run the teardown at once.
     */
    @Override
    public synchronized void release() {
        Log.i(TAG, "release------------------------>start"+this);
        int currentDuration = 0;
        if (isADPlaying){
            if (mADVideoPlayer != null){
                currentDuration = mADVideoPlayer.getCurrentPosition();
            }
        } else {
            if (mVideoPlayer != null){
                currentDuration = mVideoPlayer.getCurrentPosition();
            }

        }

        // A before ad is interrupted when the program has not started, and an after ad when the
        // program has completed. A mid ad meets neither condition, so its interruption is not
        // reported.
        if (isADPlaying()){
            if (!isStartVideo){
                Log.i(TAG, "release--------->play before ad interrupt report ad log duration:"+currentDuration+"  mid:"+mid+"  " +
                        "aid:"+aid+"  mtid:"+mtid);
                Log.d(TAG, "release-----------------report ad (PELBEVEX vod before ad interrupt)>mid："+ mid+"   aid:"+aid+
                        "    mtid:"+ mtid+"  mSeriesContentID:"+mSeriesContentID+"   mProgramContentID:"+mProgramContentID);
                if (mThreadHandler!=null){
                    Map map = new HashMap<String,Object>();
                    map.put("lmid",mid);
                    map.put("laid",aid);
                    map.put("lmtid",mtid);
                    // The worker report takes seconds: 7400 ms becomes 7. The server log on the
                    // next lines takes the raw ms.
                    map.put("lbeforeDuration",currentDuration/1000);
                    Message.obtain(mThreadHandler,THREAD_HANDLER_FLAG_REPORT_AD_LOG,map).sendToTarget();
                }
                Log.i(TAG, "release--------->play before ad interrupt report ad log!");
                UploadADLogClass.getInstance().adUploadLog_N2(mSeriesContentID, mProgramContentID, currentDuration, mid, aid, mtid, localCached);
                Log.i(TAG, "release--------->play before ad interrupt report ad log end!");
            }
            if (isVideoCompleted && isStartVideo){
                Log.i(TAG, "release--------->play after ad interrupt report ad log duration:"+currentDuration+"  mid:"+mid+"  " +
                        "aid:"+aid+"  mtid:"+mtid);
                Log.d(TAG, "release-----------------report ad (PELBEVEX vod after ad interrupt)>mid："+ mid+"   aid:"+aid+
                        "    mtid:"+ mtid+"  mSeriesContentID:"+mSeriesContentID+"   mProgramContentID:"+mProgramContentID);
                if (mThreadHandler!=null){
                    Map map = new HashMap<String,Object>();
                    map.put("lmid",mid);
                    map.put("laid",aid);
                    map.put("lmtid",mtid);
                    map.put("lbeforeDuration",currentDuration/1000);
                    Message.obtain(mThreadHandler,THREAD_HANDLER_FLAG_REPORT_AD_LOG,map).sendToTarget();
                }
                Log.i(TAG, "release--------->play after ad interrupt report ad log!");
                UploadADLogClass.getInstance().adUploadLog_N2(mSeriesContentID, mProgramContentID, currentDuration, mid, aid, mtid, localCached);
                Log.i(TAG, "release--------->play after ad interrupt report ad log end!");
            }
        } else {
            // The last argument is chosen by branch: 1 when a program player exists and neither
            // completion nor error was flagged, 0 when the program completed without error, and 2
            // in every other case.
            if (mVideoPlayer != null && !isCompletionStatus && !isErrorStatus){
                UploadVodLogClass.getInstance().vodPlayLog201T4N3_VodEnd(mSeriesContentID, mProgramContentID, mPrice, mResolution,mDuration, currentDuration,1);
            } else if (isCompletionStatus && !isErrorStatus){
                UploadVodLogClass.getInstance().vodPlayLog201T4N3_VodEnd(mSeriesContentID, mProgramContentID, mPrice, mResolution,mDuration, currentDuration,0);
            } else {

                UploadVodLogClass.getInstance().vodPlayLog201T4N3_VodEnd(mSeriesContentID, mProgramContentID, mPrice, mResolution,mDuration, currentDuration,2);
                }
        }
        if (reportListener!=null){reportListener.onReleaseEvent();}
        if (service!=null){
            service.releaseProxyService();
            service = null;
        }
        if (mFunP2PVODProxyService!=null){
            mFunP2PVODProxyService.releaseProxyService();
            mFunP2PVODProxyService = null;
        }
        if (mTimerClass !=null){
            mTimerClass.closeAllMonitor();
            mTimerClass.cancel();
            mTimerClass = null;
        }
        if (mFlipADUtil!=null){mFlipADUtil.release();}
        removeADTextView();
        removePauseImageView();
        removePicAD();
        if (mFrameLayout!=null && mFloatImageView!=null){
            mFloatImageView.setImageDrawable(null);
            mFrameLayout.removeView(mFloatImageView);
            mFloatImageView = null;
        }
        mSurfaceHolder = null;
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
        removeSurfaceView();
        mADSurfaceHolder = null;
        if (mADVideoPlayer != null) {
            mADVideoPlayer.stop();
            mADVideoPlayer.release();
            mADVideoPlayer = null;
        }
        removeADSurfaceView();
        // The main handler is cleared and nulled before RELEASE is sent, so no countdown, polling
        // or float toggle can run after teardown. Null checks elsewhere turn later posts into
        // no-ops.
        if (mMainHandler!=null){
            mMainHandler.removeCallbacksAndMessages(null);
            mMainHandler = null;
        }
        if (mThreadHandler!=null){
            // RELEASE goes behind the REPORT_AD_LOG messages queued above, so those reports are
            // processed before quit drops the queue.
            Message.obtain(mThreadHandler,THREAD_HANDLER_FLAG_RELEASE).sendToTarget();
        }
    }

    /**
     * 线程工具方法
     */
    private void reportBeforADLogByThread(String lmid, String laid, String lmtid, int lbeforeDuration) {
        Log.d(TAG, "reportBeforADLogByThread------------------>lmid:"+lmid+" laid:"+laid+"  lmtid:"+lmtid+"   lbeforeDuration:"+lbeforeDuration);
        mPelbevexAdManager.reportBeforADLog(lmid,laid,lmtid,lbeforeDuration);
    }

    /**
     * 广告位置 after  before  middle
     */
    private void addADTextView(String position) {

        // When no ad is playing, nothing is shown and no new tick is queued, so the countdown
        // stops by itself after the program starts.
        if (isADPlaying) { // 处在广告播放流程中
            Message message = Message.obtain();
            if (mADType.equals("video")) {
                int currentPosition = 0;
                if (mADVideoPlayer != null) {
                    currentPosition = mADVideoPlayer.getCurrentPosition();
                }
                message.what = MAIN_HANDLER_FLAG_AD_TEXT;
                if (position.equals("before")){
                    // For example, beforeAdDuration 30 with the ad player at 12000 ms shows 30 -
                    // 12 = 18.
                    message.arg1 = beforeAdDuration - (currentPosition / 1000);
                } else if (position.equals("middle")){
                    message.arg1 = middleAdDuration - (currentPosition / 1000);
                } else if (position.equals("after")){
                    message.arg1 = afterAdDuration - (currentPosition / 1000);
                }
                message.obj = position;
            } else if (mADType.equals("image")) {
                message.what = MAIN_HANDLER_FLAG_AD_TEXT;
                if (position.equals("after")) {
                    message.arg1 = notAfterADPlayedDuration;
                    notAfterADPlayedDuration--;
                    PIC_AD_DURATION--;
                    message.obj = position;
                    if (PIC_AD_DURATION < 0) {
                        mPelbeVexPlayInterface.onCompletion(0);
                        return;
                    }
                } else if (position.equals("before")) {
                    message.arg1 = notBeforeADPlayedDuration;
                    notBeforeADPlayedDuration--;
                    PIC_AD_DURATION--;
                    message.obj = position;
                    if (PIC_AD_DURATION < 0) {
                        mPelbeVexPlayInterface.onCompletion(0);
                        return;
                    }
                }
            }
            // A negative remaining time is shown as 0, which happens once played seconds exceed
            // the computed remainder.
            if (message.arg1 < 0) {
                message.arg1 = 0;
            }

            // The text view is looked up by tag, so a view left by the previous ad is reused and
            // only its text changes.
            mTextView = (TextView) mFrameLayout.findViewWithTag(mTextViewTag);
            if (mFrameLayout.findViewWithTag(mTextViewTag) == null) {
                mTextView = new TextView(mContext);
                mTextView.setTag(mTextViewTag);
                mTextView.setText(mTextViewDisplay + message.arg1 + " 秒");
                mTextView.setTextColor(Color.WHITE);
                mTextView.setTextSize(24);
                mTextView.setBackgroundColor(Color.BLACK);
                mTextView.setAlpha(0.6f);
                mTextView.setPadding(15, 5, 15, 5);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.RIGHT;
                layoutParams.topMargin = 20;
                layoutParams.rightMargin = 60;
                mFrameLayout.addView(mTextView, layoutParams);
            } else {
                mTextView.setText(mTextViewDisplay + message.arg1 + " 秒");
            }

            Log.e(TAG, "msg current position::" + message.arg1);
            if (mMainHandler!=null){
                // Removing before re-sending keeps exactly one tick pending, even when
                // addADTextView is called again from a surface callback or a new ad.
                mMainHandler.removeMessages(MAIN_HANDLER_FLAG_AD_TEXT);
                mMainHandler.sendMessageDelayed(message, 1000);
            }

        }
    }

    /**
     * Cancels the pending tick first, so the countdown cannot re-add the view after it is removed.
     */
    private void removeADTextView() {
        Log.i(TAG, "removeADTextView--------------->start!");
        if (mMainHandler!=null){
            mMainHandler.removeMessages(MAIN_HANDLER_FLAG_AD_TEXT);
        }
        if (mTextView != null && mFrameLayout != null) {
            mFrameLayout.removeView(mTextView);
            mTextView = null;
        }
    }

    /**
     * 移除广告图片
     */
    private void removePicAD(){
        Log.i(TAG, "removePicAD--------------->start!");
        if (mMainHandler!=null){
            mMainHandler.removeMessages(PLAY_MOVIE);
        }
        if (mFrameLayout != null && mSeriesPicAD != null) {
            Log.i(TAG, "removePicAD---mFrameLayout!=null && this.mFrameLayout.findViewWithTag(seriespicad) != null");
            mFrameLayout.removeView(mSeriesPicAD);
            mSeriesPicAD = null;
        }else {
            Log.i(TAG, "removePicAD---mFrameLayout!=null---" + (mFrameLayout != null));
        }
    }

    /**
     * Attaches the program surface at full size under a fixed tag; an earlier view with that tag
     * is removed first, so a second call replaces it.
     */
    private void addSurfaceView(){
        Log.i(TAG, "addSurfaceView");
        View videoView = mFrameLayout.findViewWithTag(VIEW_SURFACEVIEW_TAG);
        if (videoView != null) {
            mFrameLayout.removeView(videoView);
        }
        mSurfaceView.setTag(VIEW_SURFACEVIEW_TAG);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mFrameLayout.addView(mSurfaceView, layoutParams);
    }
    /**
     * surfaceCreated does not fire again for an ad surface that is already attached, so in that
     * case the ad player is built here directly. Otherwise the surface is attached and the ad
     * callback builds the player once the surface exists. Both paths collapse the program surface
     * to 0x0 and start the countdown.
     */
    private void addADSurfaceView() {
        Log.i(TAG, "addADSurfaceView");

        if (mFrameLayout.findViewWithTag(VIEW_ADSURFACEVIEW_TAG)!=null){
            // 广告surfaceview已添加，直接创建广告播放器
            mADVideoPlayer = new VideoPlayer(mContext, mADUrl,mPelbeVexPlayInterface,mADSurfaceHolder, 0, true,0);
            if (mTimerClass !=null){mTimerClass.startVideoMonitor();}
            mSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(0,0));
            addADTextView(mADPosition);
        }else {
            // 添加后在surfaceCreated回调中创建广告播放器
            mADSurfaceView.setTag(VIEW_ADSURFACEVIEW_TAG);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mFrameLayout.addView(mADSurfaceView, layoutParams);
        }

    }



    /**
     * Removes the program surface by its tag; if it is not present nothing happens.
     */
    private void removeSurfaceView(){
        Log.i(TAG, "removeSurfaceView");
        if (mFrameLayout != null) {
            View adView = mFrameLayout.findViewWithTag(VIEW_SURFACEVIEW_TAG);
            if (adView != null) {
                mFrameLayout.removeView(adView);
            }
        }
    }
    private void removeADSurfaceView() {
        Log.i(TAG, "removeADSurfaceView");
        if (mFrameLayout != null) {
            View adView = mFrameLayout.findViewWithTag(VIEW_ADSURFACEVIEW_TAG);
            if (adView != null) {
                mFrameLayout.removeView(adView);
            }
        }

    }



    /**
     * 悬浮窗开关方法
     */
    private ImageView mFloatImageView = null;
    private FloatADInfo mFloatADInfo;
    private boolean isShowFloatAD = false;
    private boolean isPauseStatus = false; //用于标记暂停状态对暂停广告开关回调
    private FlipADInfo mFlipADInfo;
    private FlipADUtil mFlipADUtil;

    /**
     * The next toggle, which hides the ad, is queued before the isADPlaying check. So during ads
     * the show is skipped and retried every display duration, without drawing, until ads end.
     */
    private void showFloatAD() {
        Log.i(TAG, "showFloatAD: ");
        Message message = Message.obtain();
        message.what = MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL;
        if (mMainHandler!=null){
            // The display duration is in seconds; a duration of 10 hides the ad 10000 ms later.
            mMainHandler.sendMessageDelayed(message,mFloatADInfo.getDuration()*1000); //展示时长后关闭
        }
        if (isADPlaying) {
            Log.i(TAG, "showFloatAD: isADPlaying is true");
            return;
        }
        if (mFloatImageView==null) {
            // The view is created once and reused; later shows only replay the grow animation and
            // bring it to the front.
            mFloatImageView = loadFloatImageView(mFloatADInfo.getPathurl());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mFloatADInfo.getW(), mFloatADInfo.getH());
            layoutParams.leftMargin = mFloatADInfo.getX();
            layoutParams.topMargin = mFloatADInfo.getY();
            mFrameLayout.addView(mFloatImageView, layoutParams);
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(300);
            scaleAnimation.setFillAfter(true);
            mFloatImageView.setAnimation(scaleAnimation);
            mFloatImageView.bringToFront();
        } else {
            mFloatImageView.clearAnimation();
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(300);
            scaleAnimation.setFillAfter(true);
            mFloatImageView.setAnimation(scaleAnimation);
            mFloatImageView.bringToFront();
        }

        isShowFloatAD = true;

        Log.d(TAG, "showFloatAD----------------->open float ad delay "+mFloatADInfo.getDuration()+" second close!");

        if (mThreadHandler!=null){
            Log.d(TAG, "showFloatAD-----------------report ad：(PELBEVEX vod float ad)>mid："+ mFloatADInfo.getMid()+"   aid:"+mFloatADInfo.getAid()+
                    "    mtid:"+ mFloatADInfo.getMtid()+"  mSeriesContentID:"+mSeriesContentID+"   mProgramContentID:"+mProgramContentID);
            Map map = new HashMap<String,Object>();
            map.put("lmid",mFloatADInfo.getMid());
            map.put("laid",mFloatADInfo.getAid());
            map.put("lmtid",mFloatADInfo.getMtid());
            // For float ads the duration field carries the display length in seconds.
            map.put("lbeforeDuration",mFloatADInfo.getDuration());
            Message.obtain(mThreadHandler,THREAD_HANDLER_FLAG_REPORT_AD_LOG,map).sendToTarget();
        } else {
            Log.d(TAG, "showFloatAD-----------------mThreadHandler is null");
        }

    }

    /**
     * Maps the float ad's screen-space box onto the current layout size, adding 0.5 to round. For
     * example, with a 1920x1080 screen and a 960x540 layout, w=300 and x=100 become a width of 150
     * and a left margin of 50.
     */
    private void refreshFloatADPosition(int fw, int fH) {
        if (mFloatImageView!=null && mFloatADInfo!=null && mContext!=null){
            int vWidth = (int) (mFloatADInfo.getW() * 1.0f * fw / DisplayUtil.getScreenWidth(mContext) + 0.5);
            int vHeight = (int) (mFloatADInfo.getH() * 1.0f * fH / DisplayUtil.getScreenHeight(mContext) + 0.5);
            float pw = fw*1.0f/(DisplayUtil.getScreenWidth(mContext)*1.0f);
            float ph = fH*1.0f/(DisplayUtil.getScreenHeight(mContext)*1.0f);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(vWidth, vHeight);
            layoutParams.leftMargin = (int) ((mFloatADInfo.getX()*1.0f)*pw+0.5);
            layoutParams.topMargin = (int) ((mFloatADInfo.getY()*1.0f)*ph+0.5);
            layoutParams.width = vWidth;
            layoutParams.height = vHeight;
            mFloatImageView.setLayoutParams(layoutParams);
            Log.i(TAG, "refreshFloatADPosition4 fw:"+fw+"   fH:"+fH+"   vWidth:"+vWidth+"    vHeight:"+vHeight+
                    "   pw:"+pw+"   ph:"+ph+"   leftMargin:"+layoutParams.leftMargin+"    topMargin: "+layoutParams.topMargin);
        }
    }

    /**
     * Plays a shrink animation and queues the next show after the interval. The view stays
     * attached, kept at zero scale by fillAfter. With no view yet, nothing is queued, so the cycle
     * then relies on showFloatAD's own rescheduling.
     */
    private void dissmissFloatAD() {
        if (mFloatImageView != null) {
            mFloatImageView.clearAnimation();
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(300);
            scaleAnimation.setFillAfter(true);
            mFloatImageView.setAnimation(scaleAnimation);
            isShowFloatAD = false;
            Log.d(TAG, "dissmissFloatAD-----------------FloatAD>close float ad delay "+mFloatADInfo.getInterval()+" second start!");
            Message message = Message.obtain();
            message.what = MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL;
            if (mMainHandler!=null){
                mMainHandler.sendMessageDelayed(message,mFloatADInfo.getInterval()*1000); //间隔时长展示
            }
        }
    }

    /**
     * Returns the ImageView at once; Glide fills it later. Once the image is ready, a main-thread
     * post rescales it to the layout. An empty path yields a blank view.
     */
    private ImageView loadFloatImageView(String path) {
        if (mContext==null){
            return null;
        }
        ImageView imageView = new ImageView(mContext);
        if (!path.equals("")) {
            Glide.with(mContext).load(Uri.parse(path))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (mMainHandler!=null){
                                mMainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mFrameLayout != null && mFloatImageView != null && mContext!=null){
                                            refreshFloatADPosition(mFrameLayout.getWidth(),mFrameLayout.getHeight()); //异步修正
                                        }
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
     * 每次播放公共的参数
     */
    private boolean isVideoCompleted = false; //正片播放完成后设为true
    /**
     * Set by showVideoPlayer. Together with isVideoCompleted it tells onCompletion and the timeout
     * handler whether a finished ad was a before, mid or after ad.
     */
    private boolean isStartVideo = false; //是否已开始播放正片

    /**
     * Program position in ms when the current pause image appeared, sent in the pause-ad end
     * report.
     */
    private int pauseADShowTime = 0;

    private static final int AD_VIDEO_TIMEOUT = 10;//开播监控，广告至少应在10s内开播，否则判定超时
    private static final int VIDEO_TIMEOUT = 60;//开播监控，视频至少60s开播，否则判定超时
    /**
     * Length in seconds of the ad now playing in each slot. It is subtracted from the slot total
     * when the next ad starts and used in the completion reports, multiplied by 1000 for the
     * server log.
     */
    private int beforeDuration = 0;
    private int afterDuration = 0;
    private int middleDuration = 0;
    private int beforeAdDuration = 0;//获取的3种广告的总时长
    private int middleAdDuration = 0;
    private int afterAdDuration = 0;
    private long vodStartBufferTime = 0;
    /**
     * Seconds left for image-ad countdowns, decremented once per tick in addADTextView.
     */
    private int notAfterADPlayedDuration = 0;
    private int notBeforeADPlayedDuration = 0;
    /**
     * 播放状态
     */
    private boolean isCompletionStatus = false; //是否播放结束
    private boolean isErrorStatus = false; //是否播放错误
    /**
     * Guards INIT so it is sent only on the first surfaceCreated of the program surface.
     */
    private boolean isInitSent = false; //INIT 只发送一次
    /**
     * 弱网监控使用
     */
    private TimerClass mTimerClass;

    /**
     * 播放器回调的处理
     */
    private NewTVPlayerInterface mPelbeVexPlayInterface = new NewTVPlayerInterface() {

        //准备播放，回调已存在视频信息
        @Override
        public void onPrepared(LinkedHashMap<String, String> definitionMap) {
            // Player callbacks may arrive off the UI thread, so prepare is handed to the main
            // handler along with its definition map.
            if (mMainHandler!=null){
                Message message = Message.obtain();
                message.what = MAIN_HANDLER_FLAG_CALLBACK_ONPREPARE;
                message.obj = definitionMap;
                mMainHandler.sendMessage(message);
            }
        }

        // Completion for both players, and for image ads through addADTextView. Branches are tried
        // in order: more before ads; a mid ad once the program has started; more after ads once it
        // has completed. Otherwise it handles the end of the before ads, the end of the after ads,
        // the end of a mid ad, or the end of the program.
        @Override
        public void onCompletion(int what) {

            //完成情况：1.视频播放完成 2.广告播放完成
            if (beforeInfos != null && beforeInfos.size() > 0 && beforeADIndex < beforeInfos.size()) {
                /**
                 * 上报前贴播放进度
                 */
                if (mThreadHandler != null){
                    Log.d(TAG, "reportBeforeADLog-----------------report ad：(PELBEVEX before ad)>mid："+ mid+"   aid:"+aid+
                            "    mtid:"+ mtid+"  mSeriesID:"+mSeriesContentID+"   mProgramID:"+mProgramContentID);
                    Map map = new HashMap<String,Object>();
                    map.put("lmid",mid);
                    map.put("laid",aid);
                    map.put("lmtid",mtid);
                    map.put("lbeforeDuration",beforeDuration);
                    Message.obtain(mThreadHandler,THREAD_HANDLER_FLAG_REPORT_AD_LOG,map).sendToTarget();
                    // The worker report takes seconds and the server log takes ms, so a 15-second
                    // ad logs 15000.
                    UploadADLogClass.getInstance().adUploadLog_N2(mSeriesContentID, mProgramContentID, beforeDuration*1000, mid, aid, mtid, localCached);
                }
                /**
                 * 播放下一个前贴广告
                 * */
                showBeforeADPlayer(beforeInfos);
            } else if (isStartVideo && middleInfos!=null && middleInfos.size()>0 && middleADIndex<middleInfos.size()){
                if (mThreadHandler != null){
                    Log.d(TAG, "reportMiddleADLog-----------------report ad：(PELBEVEX middle ad)>mid："+ mid+"   aid:"+aid+
                            "    mtid:"+ mtid+"  mSeriesID:"+mSeriesContentID+"   mProgramID:"+mProgramContentID);
                    Map map = new HashMap<String,Object>();
                    map.put("lmid",mid);
                    map.put("laid",aid);
                    map.put("lmtid",mtid);
                    map.put("lbeforeDuration",middleAdDuration);
                    Message.obtain(mThreadHandler,THREAD_HANDLER_FLAG_REPORT_AD_LOG,map).sendToTarget();
                    UploadADLogClass.getInstance().adUploadLog_N2(mSeriesContentID, mProgramContentID, middleAdDuration*1000, mid, aid, mtid, localCached);
                }
                /**
                 * 播放中插广告
                 * */
                showMiddleADPlayer(middleInfos);
            } else if (isVideoCompleted && afterInfos!=null && afterInfos.size()>0&&afterADIndex<afterInfos.size()){

                /**
                 * 播放后贴广告
                 * */
                if (mThreadHandler != null){
                    Log.d(TAG, "reportAfterADLog-----------------report ad：(PELBEVEX after ad)>mid："+ mid+"   aid:"+aid+
                            "    mtid:"+ mtid+"  mSeriesID:"+mSeriesContentID+"   mProgramID:"+mProgramContentID);
                    Map map = new HashMap<String,Object>();
                    map.put("lmid",mid);
                    map.put("laid",aid);
                    map.put("lmtid",mtid);
                    map.put("lbeforeDuration",afterAdDuration);
                    Message.obtain(mThreadHandler,THREAD_HANDLER_FLAG_REPORT_AD_LOG,map).sendToTarget();
                    UploadADLogClass.getInstance().adUploadLog_N2(mSeriesContentID, mProgramContentID, afterAdDuration*1000, mid, aid, mtid, localCached);
                }
                showAfterADPlayer(afterInfos);

            } else {
                /**
                 * 还未播放节目说明是前贴广告播放完成，上报后开始播放节目
                 * */
                if (!isStartVideo){
                    if (mThreadHandler != null){
                        Log.d(TAG, "reportBeforADLog-----------------report ad：(PELBEVEX before ad)>mid："+ mid+"   aid:"+aid+
                                "    mtid:"+ mtid+"  mSeriesID:"+mSeriesContentID+"   mProgramID:"+mProgramContentID);
                        Map map = new HashMap<String,Object>();
                        map.put("lmid",mid);
                        map.put("laid",aid);
                        map.put("lmtid",mtid);
                        map.put("lbeforeDuration",beforeDuration);
                        Message.obtain(mThreadHandler,THREAD_HANDLER_FLAG_REPORT_AD_LOG,map).sendToTarget();
                        UploadADLogClass.getInstance().adUploadLog_N2(mSeriesContentID, mProgramContentID, beforeDuration*1000, mid, aid, mtid, localCached);
                    }
                    if (callback!=null){callback.onCompletion(NewTVPlayerInterface.PRE_AD_TYPE);}
                    if (reportListener!=null){reportListener.onCompletion(NewTVPlayerInterface.PRE_AD_TYPE);}
                    showVideoPlayer();
                } else {
                    if (isVideoCompleted) {
                        if (callback!=null){
                            callback.onCompletion(NewTVPlayerInterface.POST_AD_TYPE);
                        }
                        if (reportListener!=null){reportListener.onCompletion(NewTVPlayerInterface.POST_AD_TYPE);}
                    } else {
                        // Program started but not completed while an ad was playing means a mid ad
                        // ended. isADPlaying is cleared before startVideo, because startVideo
                        // returns early while it is set.
                        if (isADPlaying) {
                            //广告播放完成，继续播放视频
                            removePicAD();
                            removeADTextView();
                            isADPlaying = false;
                            startVideo();
                            //退出广告的surfaceView
                            if (mADVideoPlayer!=null){
                                mADVideoPlayer.release();
                            }
                            if (mMainHandler!=null){mMainHandler.sendEmptyMessage(MAIN_HANDLER_REMOVE_AD_SURFACEVIEW);}

                        }
                        else {
                            // The program itself finished. The completion flag also drives the end
                            // status in release(), and after ads get their turn before the app
                            // sees content completion.
                            isCompletionStatus = true;
                            isVideoCompleted = true;
                            if (afterInfos != null && afterInfos.size() > 0 && afterADIndex < afterInfos.size()) {
                                showAfterADPlayer(afterInfos);
                            } else {
                                if (callback != null) {
                                    callback.onCompletion(NewTVPlayerInterface.CONTENT_TYPE);
                                }
                                if (reportListener!=null){reportListener.onCompletion(NewTVPlayerInterface.CONTENT_TYPE);}
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onError(int what, int extra, String volInfor) {
            // The error flag makes release() log the program end with the error status instead of
            // completed or interrupted.
            isErrorStatus = true;
            callback.onError(what, extra, volInfor);
            if (reportListener!=null){reportListener.onError(what, extra, volInfor);}
        }


        @Override
        public void onInfo(int what, int extra) {
            callback.onInfo(what, extra);

        }

        @Override
        public void onBufferStart(String msg) {
            Log.d(TAG, "mPelbeVexPlayInterface-------------------onBufferStart>");

            // The app gets both the raw message and a type. Only before and after ads map to ad
            // types, so a mid ad is reported as CONTENT_TYPE.
            if (callback!=null){
                callback.onBufferStart(msg);
                if (reportListener!=null){reportListener.onBufferStart(msg);}
                int type = NewTVPlayerInterface.CONTENT_TYPE;
                if (isADPlaying){
                    if ("before".equals(mADPosition)){
                        type = NewTVPlayerInterface.PRE_AD_TYPE;
                    } else if ("after".equals(mADPosition)){
                        type = NewTVPlayerInterface.POST_AD_TYPE;
                    }
                }
                callback.onBufferStart(type);
                if (reportListener!=null){reportListener.onBufferStart(type);}
            }
            // Buffering is logged only for the 701 status while the program, not an ad, is
            // playing.
            if (msg.equals(NewTVPlayerInterface.ON_BUFFER_START_TYPE_701_STATUS) && isPlaying() && !PelbevexPlayer.this.isADPlaying){
                /**
                 * 监控片源缓冲时长
                 *
                 */
                long position;
                if (mVideoPlayer != null) {
                    position = mVideoPlayer.getCurrentPosition();
                } else {
                    position = 0;
                }
                UploadVodLogClass.getInstance().vodPlayLog201T4N13_BufferStart(mSeriesContentID, mProgramContentID, mPrice, mResolution,mDuration, position);
            }

        }

        @Override
        public void onBufferEnd(String msg) {
            Log.d(TAG, "mPelbeVexPlayInterface-------------------onBufferEnd>");
            // A finished seek clears the pause image and logs the seek end using the target saved
            // by seekTo.
            if (msg.equals(NewTVPlayerInterface.ON_BUFFER_END_TYPE_ONSEEKCOMPLETE)){
                removePauseImageView();
                UploadVodLogClass.getInstance().vodPlayLog201T4N1_SeekEnd(mSeriesContentID, mProgramContentID, mPrice, mResolution,mDuration, mSeekLocation);
            }
            if ( msg.equals(NewTVPlayerInterface.ON_BUFFER_END_TYPE_702_STATUS) && isPlaying() && !PelbevexPlayer.this.isADPlaying){
                long position;
                if (mVideoPlayer != null) {
                    position = mVideoPlayer.getCurrentPosition();
                } else {
                    position = 0;
                }
                UploadVodLogClass.getInstance().vodPlayLog201T4N4_BufferEnd(mSeriesContentID, mProgramContentID, mPrice, mResolution,mDuration, position);
            }
            if (callback!=null) {callback.onBufferEnd(msg);}
            if (reportListener!=null){reportListener.onBufferEnd(msg);}
        }

        @Override
        public void onTimeout(int type) {
            // Timeouts from TimerClass are moved to the main handler, where the AD_VIDEO_TIMEOUT
            // case decides between skipping ads and reporting.
            Log.d(TAG, "onTimeout--------VideoMonitor-----------start!isADPlaying:"+isADPlaying);
            if (mMainHandler!=null){
                mMainHandler.sendEmptyMessage(MAIN_HANDLER_FLAG_AD_VIDEO_TIMEOUT);//开播超时
            }
        }

        @Override
        public void onAdStartPlaying() {
            if (callback!=null){callback.onAdStartPlaying();}

        }
    };



    SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(TAG, "mSurfaceHolderCallback---------------> surfaceCreated start!");
            if (mThreadHandler!=null && !isInitSent){
                Log.i(TAG, "mSurfaceHolderCallback---------------> surfaceCreated mThreadHandler send THREAD_HANDLER_FLAG_INIT!");
                // The surface must exist before the player can be built, so INIT starts only after
                // surfaceCreated, and once: a surface made again (the app back from the
                // background) is bound to the player in surfaceChanged.
                isInitSent = true;
                Message.obtain(mThreadHandler,THREAD_HANDLER_FLAG_INIT).sendToTarget();
            } else {
                Log.i(TAG, "mSurfaceHolderCallback---------------> surfaceCreated mThreadHandler is null or INIT was sent!!");
            }

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.i(TAG, "surfaceChanged---------------->start! format:"+format+"  width:"+width+"   height:"+height);

            // When the surface is rebuilt, the existing program player is bound to it again here,
            // because surfaceCreated will not resend INIT. The overlays are then resized to the
            // layout's new size.
            if (mVideoPlayer != null && mVideoPlayer.mVideoPlayerAsyncOpt != null && mVideoPlayer.mVideoPlayerAsyncOpt.mMediaPlayer != null) {
                if (holder.getSurface().isValid()){
                    try {
                        mVideoPlayer.mVideoPlayerAsyncOpt.mMediaPlayer.setDisplay(holder);
                    }catch (Exception e){
                        Log.w(TAG, "setDisplay in surfaceChanged e=" + e);
                    }

                }
            }

            if (mMainHandler != null){
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshFloatADPosition(mFrameLayout.getWidth(),mFrameLayout.getHeight());
                    }
                });

            }
            if (mFlipADUtil!=null){
                mFlipADUtil.refreshFlipADPosition(mFrameLayout.getWidth(),mFrameLayout.getHeight());
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i(TAG, "surfaceDestroyed---------------->start!");
        }
    };

    SurfaceHolder.Callback mADSurfaceHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(TAG, "mADSurfaceHolderCallback---------------> surfaceCreated start!");

            // The ad player starts only once its surface exists; the order playADUrl, then
            // addADSurfaceView, then surfaceCreated guarantees that. An ad surface made again
            // (the app back from the background) keeps its player, bound in surfaceChanged.
            if (mADVideoPlayer != null) {
                return;
            }
            mADVideoPlayer = new VideoPlayer(mContext, mADUrl, mPelbeVexPlayInterface,mADSurfaceHolder, 0, true,0);
            if (mTimerClass !=null){mTimerClass.startVideoMonitor();} //开始播放在做缓冲监控，
            // While the ad plays, the program surface is collapsed to 0x0; showVideoPlayer
            // restores it.
            mSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(0,0));
            addADTextView(mADPosition);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.i(TAG, "mADSurfaceHolderCallback---surfaceChanged---------------->start! format:"+format+"  width:"+width+"   height:"+height);

            // Rebinds a rebuilt ad surface to the existing ad player, following the same guard
            // chain as the program surface.
            if (mADVideoPlayer != null && mADVideoPlayer.mVideoPlayerAsyncOpt != null && mADVideoPlayer.mVideoPlayerAsyncOpt.mMediaPlayer != null) {
                if (holder.getSurface().isValid()){
                    mADVideoPlayer.mVideoPlayerAsyncOpt.mMediaPlayer.setDisplay(holder);
                }
            }

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i(TAG, "mADSurfaceHolderCallback---surfaceDestroyed---------------->start!");
        }
    };


    /**
     * 圆角半径
     * */
    float rx = 0.0f;
    /**
     * Corner radii in effect when initPlayerSDK creates the surfaces. setVideoFilletRadius updates
     * them and any surfaces that already exist.
     */
    float ry = 0.0f;

    /**
     * 得到P2P 内部的数据统计形式
     */
    private int usingP2PType = PlayerConstants.NOT_USING_P2P;
    /**
     * Returns null unless the proxy service this method reads from was started for this session.
     */
    public String getGeekerYunP2PStatistic(){
        if (mFunP2PVODProxyService!=null){
            return mFunP2PVODProxyService.getStatistic();
        } else {
            return null;
        }
    }


    /**
     * Program position in ms saved by setDataSource and consumed once by onPrepared; 0 means there
     * is no pending seek.
     */
    private int mChangeSharpnessPostion;


    //得到点播的代理服务地址
    private void getProxyAddressFromP2P() {
        // Copies the ad lists the same way addProgram does, then rewrites the URL through the
        // chosen proxy. A proxy type with no branch ends in CDN_FAILED.
        if (mAdDataMap != null) {
            // 启动广告和暂停广告列表非空
            if (mAdDataMap.get("before") != null) {
                beforeInfos = (List<PelbevexAdManager.BeforeInfo>) mAdDataMap.get("before");
            }
            // 中插广告列表不在此处读取
            mAdDataMap.get("middle");
            if (mAdDataMap.get("pause") != null) {
                pauseinInfos = (List<PelbevexAdManager.PauseInfo>) mAdDataMap.get("pause");
            }
            if (mAdDataMap.get("float") != null) {
                mFloatADInfo = (FloatADInfo) mAdDataMap.get("float");
            }

            if (mAdDataMap.get("flip") != null){
                mFlipADInfo = (FlipADInfo) mAdDataMap.get("flip");
                Log.i(TAG, "addProgram: mFlipADInfo="+mFlipADInfo.toString());
            }
            if (mAdDataMap.get("after") != null) {
                afterInfos = (List<PelbevexAdManager.AfterInfo>) mAdDataMap.get("after");
            }

        }

        if (usingP2PType == PlayerConstants.USING_GEEKER_YUN_VOD_P2P){ //使用极客云
            dealUrlByGeekP2P();
        } else if (usingP2PType == PlayerConstants.USING_XY_VOD_P2P){//使用迅游云代理
            dealUrlByP2P();
        } else {
            VideoPlayerAsyncOpt.postCdnFailed(mMainHandler, mPelbeVexPlayInterface);
        }

    }

    /**
     * The rewritten URL replaces the stored one and THREAD_PREPARE follows, the same hand-off as
     * the video data service path. The service is kept so release() can free it.
     */
    private void dealUrlByP2P() {
        service = new XYP2PVODProxyService(mPelbevexPlayerInfo);
        String url = service.urlReWrite();
        // An empty rewritten URL ends in CDN_FAILED.
        if (url != null && !"".equals(url) && mMainHandler != null) {
            mPelbevexPlayerInfo.setPlayUrl(url);
            Message.obtain(mMainHandler, MAIN_HANDLER_FLAG_THREAD_PREPARE).sendToTarget();

        } else {
            VideoPlayerAsyncOpt.postCdnFailed(mMainHandler, mPelbeVexPlayInterface);
        }
    }

    /**
     * 极客云代理
     */
    private void dealUrlByGeekP2P() {
        // The proxy is initialized before its URL is rewritten. The empty-URL rule is the same as
        // in dealUrlByP2P.
        mFunP2PVODProxyService = new FunP2PVODProxyService(mContext, mPelbevexPlayerInfo);
        mFunP2PVODProxyService.initProxyService();
        String url = mFunP2PVODProxyService.urlReWrite();
        if (url != null && !"".equals(url) && mMainHandler != null) {
            mPelbevexPlayerInfo.setPlayUrl(url);
            Message.obtain(mMainHandler, MAIN_HANDLER_FLAG_THREAD_PREPARE).sendToTarget();
        } else {
            VideoPlayerAsyncOpt.postCdnFailed(mMainHandler, mPelbeVexPlayInterface);
        }
    }

    /**
     * 1 fills the window, 2 scales it by the proportions in Constants, and 3 makes it 4:3 from the
     * height, so a height of 1080 gives a width of 1440. Any other value keeps the current size
     * but still centres the surface.
     */
    @Override
    public void setVideoSize(int size) {
        Log.i(TAG, "setVideoSize: ");
        FrameLayout.LayoutParams videoLayoutParams = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();
        videoLayoutParams.gravity = Gravity.CENTER;
        switch (size){
            case 1:
                //填充播放窗
                videoLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                videoLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                break;
            case 2:
                //原比例展示
                videoLayoutParams.width = (int) (mFrameLayout.getWidth() * Constants.mVideoProportionX);
                videoLayoutParams.height = (int) (mFrameLayout.getHeight() * Constants.mVideoProportionY);
                break;
            case 3:
                //四比三
                videoLayoutParams.width = mFrameLayout.getHeight() * 4 / 3;
                videoLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                break;
        }
        mSurfaceView.setLayoutParams(videoLayoutParams);
    }

    /**
     * The flag is stored as well, because each new ad or program player is created later and
     * onPrepared reapplies it.
     */
    @Override
    public void setVideoSilent(boolean value) {
        Log.i(TAG, "setVideoSilent: "+value);
        mVideoSilent = value;
        if (mADVideoPlayer!=null){
            mADVideoPlayer.setVideoSilent(value);
        }
        if (mVideoPlayer!=null){
            mVideoPlayer.setVideoSilent(value);
        }

    }

    /**
     * Stored for surfaces created later in initPlayerSDK and applied now to any that already
     * exist.
     */
    @Override
    public void setVideoFilletRadius(float rx, float ry) {
        this.rx = rx;
        this.ry = ry;
        if (mSurfaceView!=null){
            mSurfaceView.setFilletRadius(rx,ry);
        }
        if (mADSurfaceView!=null){
            mADSurfaceView.setFilletRadius(rx,ry);
        }
    }

    /**
     * Only the program can be captured. It fails during ads and on SDK versions below 24, where
     * PixelCopy is not available, and a null listener makes the call return without doing
     * anything.
     */
    @Override
    public void takeScreenShot(OnTakeShotListener listener) {
        Log.w(TAG, "Using vod media player, take screen shot!");
        if (listener == null) {
            return;
        }
        if (!isADPlaying()) {
            if (Util.SDK_INT >= 24) {
                Log.w(TAG, "Using surfaceView api >= 24, Using CopyPixels to take screen shot");
                takeShot(listener);
            } else {
                listener.onTakeShotFailed();
                Log.w(TAG, "Using surfaceView api < 24, Not support copy pixels from SurfaceView");
            }
        } else {
            Log.w(TAG, "The AD is playing, can't take screen shot");
            listener.onTakeShotFailed();
        }
    }

    private void takeShot(final OnTakeShotListener listener) {
        SurfaceView surfaceView = getSurfaceView();
        if (surfaceView != null) {
            // The bitmap matches the program surface size. The surface must be laid out, because
            // createBitmap rejects zero width or height.
            final Bitmap bitmap = Bitmap.createBitmap(surfaceView.getWidth(), surfaceView.getHeight(), Bitmap.Config.ARGB_8888);
            Log.d(TAG, "Bitmap width :" + bitmap.getWidth() + ", height = " + bitmap.getHeight());
            // The copy result is delivered on its own thread, which quits once it has it.
            final HandlerThread thread = new HandlerThread("PixelCopier");
            thread.start();
            PixelCopy.request(surfaceView, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
                @Override
                public void onPixelCopyFinished(int copyResult) {
                    thread.quitSafely();
                    if (copyResult == PixelCopy.SUCCESS) {
                        Log.e(TAG, "Success to copy pixels");
                        listener.onTakeShotSuccess(bitmap);
                    } else {
                        Log.w(TAG, "Failed to copy pixels");
                        listener.onTakeShotFailed();
                    }
                }
            }, new Handler(thread.getLooper()));
        } else {
            Log.w(TAG, "SurfaceView is null");
            listener.onTakeShotFailed();
        }
    }

    /**
     * Always the program surface, never the ad surface, so screenshots show program frames only.
     */
    private SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

}
