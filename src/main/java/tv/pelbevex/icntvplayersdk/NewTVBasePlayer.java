/*
 * Base player that resolves a playable URL in the background and then prepares the ExoPlayer
 * pieces that subclasses play with. The constructor checks its arguments, registers listeners,
 * copies settings from NewTVPlayerInfo and queues one task on a single-thread executor. That task
 * holds a shared semaphore permit while it does its work. In local mode it decrypts the stored
 * URL; otherwise it requests ad data, runs auth and picks a P2P proxy or VDS, and the result lands
 * in mContentUriString. Results reach NewTVPlayerHandler as ASYNC_AUTH_RESULT and
 * ASYNC_INIT_FINISH messages, and a non-empty URL leads to initExoPlayer. release sets
 * playerReleased under the object lock, frees the proxies, interrupts the worker, and leaves VDS
 * teardown and the permit return to a background thread.
 */
package tv.pelbevex.icntvplayersdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.NewTvLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.NewTvVodLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import tv.pelbevex.icntvplayersdk.authentication.NewTVAuthentication;
import tv.pelbevex.icntvplayersdk.been.FlipADInfo;
import tv.pelbevex.icntvplayersdk.been.FloatADInfo;
import tv.pelbevex.icntvplayersdk.playerutils.PlayerBuildHelper;
import tv.pelbevex.icntvplayersdk.proxy.FunP2PLiveProxyService;
import tv.pelbevex.icntvplayersdk.proxy.FunP2PVODProxyService;
import tv.pelbevex.icntvplayersdk.proxy.P2PProxySelector;
import tv.pelbevex.icntvplayersdk.proxy.XYP2PLiveProxyService;
import tv.pelbevex.icntvplayersdk.proxy.XYP2PVODProxyService;
import tv.pelbevex.icntvplayersdk.report.ReportListener;
import tv.pelbevex.icntvplayersdk.utils.AesCodec;
import tv.pelbevex.vds.VideoDataService;

/**
 * Subclasses implement the abstract playback methods. getDuration, getCurrentPosition and seekTo
 * here are placeholders that return 0 or do nothing, so any real values come from overrides.
 */
public abstract class NewTVBasePlayer implements BasePlayer {
    static final String TAG = "NewTVBasePlayer";
    DefaultTrackSelector trackSelector;
    /**
     * Ad data from PlayerADManager, read under the keys "pause", "float" and "flip"; it stays null
     * in local mode, because requestADInfo is not called on that path.
     */
    Map<String, Object> mPlayerInfoMap;
    DefaultRenderersFactory renderersFactory;

    //是否是真实的播放器发出准备就绪的回调
    boolean mContentPrepared;
    boolean mHasPreImageAd;
    NewTVPlayerHandler mNewTVPlayerHandler;
    /**
     * Set true only at the end of the argument checks in the constructor; release returns at once
     * while it is false.
     */
    boolean parameterOk = false;

    /**
     * Null until initExoPlayer runs; buildMediaSource passes it straight to the media source
     * factories, so it must run after initExoPlayer.
     */
    private DataSource.Factory dataSourceFactory;

    FrameLayout mFrameLayout;
    public boolean useSurfaceView;

    /**
     * Single thread, so the one asyncInit task runs off the caller's thread; release shuts it down
     * with shutdownNow and waits for it on a separate thread.
     */
    private ExecutorService mExecutorService;

    private NewTVAuthentication.PlaybackAuthListener mAuthListener;
    long mSeekLocation;
    long mPlayerStartBufferTime;
    private VideoDataService mVideoDataService;
    /**
     * Default definition passed to VDS start; replaced in the constructor by the info's resolution
     * unless that is null, "" or a single space.
     */
    String mResolution = "SD";
    /**
     * Filled by VDS startPlay with definition label to URL pairs; dealUrlByVDS picks the deliver
     * URL from it.
     */
    LinkedHashMap<String, String> mSharpnessMap;
    /**
     * Written by the worker and read by the handler and by the release thread. It stays null if
     * the worker ends early; it is null or "" when a proxy or VDS yields nothing, which the
     * handler treats as failure.
     */
    String mContentUriString = null;
    long mHistoryPositionMs;

    private XYP2PVODProxyService mXYVodService;
    private XYP2PLiveProxyService mXYLiveService;
    private FunP2PLiveProxyService mFunLiveProxyService;
    private FunP2PVODProxyService mFunP2PVODProxyService;

    /**
     * Volatile because the worker writes it and release, on another thread, reads it to interrupt
     * the worker.
     */
    private volatile Thread executorThread;
    // Whether the worker took the shared permit; release gives back only a permit taken.
    private boolean permitTaken;

    /**
     * Sent by the worker when URL resolution ends, whether it succeeded or failed; the handler
     * decides by whether mContentUriString is empty.
     */
    private static final int ASYNC_INIT_FINISH = 100;
    /**
     * Carries the AuthResult object; sent only when an auth listener was supplied.
     */
    private static final int ASYNC_AUTH_RESULT = 101;

    private ReportListener reportListener;
    private boolean reportToSensors = true;

    /**
     * Holds the caller's listener and, when present, the report listener, in that order;
     * listenerProxy forwards each event to them in list order.
     */
    private List<NewTVPlayerInterface> mListeners = new ArrayList<>();
    Context mContext;
    NewTVPlayerInfo mNewTVPlayerInfo;
    /**
     * Points at listenerProxy rather than at the caller's listener, so one call here reaches every
     * entry in mListeners; release nulls it, which silences later error reports from the handler.
     */
    NewTVPlayerInterface mNewTVPlayerListener;
    private int mPlayType;
    String mSeriesContentID;
    String mProgramContentID;
    float mPrice;
    long mDuration;
    /**
     * Built in the constructor by Util.getUserAgent and sent as the User-Agent by every HTTP data
     * source made through buildHttpDataSourceFactory.
     */
    private String userAgent;
    /**
     * Either the value chosen by P2PProxySelector or NOT_USING_P2P in local mode; asyncInit
     * matches it against the play type.
     */
    private int usingP2PType;
    /**
     * Constructor flag; when false, VDS is used even if the selector returned a P2P type.
     */
    private boolean whetherUsingP2P;

    /**
     * Fans each callback out to every non-null listener in mListeners; onInfo has an empty body,
     * so it reaches none of them.
     */
    private NewTVPlayerInterface listenerProxy = new NewTVPlayerInterface() {
        @Override
        public void onInfo(int extra, int statue) {
        }

        @Override
        public void onPrepared(LinkedHashMap<String, String> map) {
            /**
             * 视频duration设置到信息里
             */
            mNewTVPlayerInfo.duration = getDuration();
            for (NewTVPlayerInterface ntvpi : mListeners) {
                if (ntvpi != null) {
                    ntvpi.onPrepared(map);
                }
            }
        }

        @Override
        public void onCompletion(int what) {
            for (NewTVPlayerInterface ntvpi : mListeners) {
                if (ntvpi != null) {
                    ntvpi.onCompletion(what);
                }
            }
        }

        @Override
        public void onBufferStart(String startBufferType) {
            for (NewTVPlayerInterface ntvpi : mListeners) {
                if (ntvpi != null) {
                    ntvpi.onBufferStart(startBufferType);
                }
            }
        }

        @Override
        public void onBufferEnd(String endBufferType) {
            for (NewTVPlayerInterface ntvpi : mListeners) {
                if (ntvpi != null) {
                    ntvpi.onBufferEnd(endBufferType);
                }
            }
        }

        @Override
        public void onError(int what, int type, String errMessage) {
            for (NewTVPlayerInterface ntvpi : mListeners) {
                if (ntvpi != null) {
                    ntvpi.onError(what, type, errMessage);
                }
            }
        }

        @Override
        public void onTimeout(int type) {
            for (NewTVPlayerInterface ntvpi : mListeners) {
                if (ntvpi != null) {
                    ntvpi.onTimeout(type);
                }
            }
        }

        @Override
        public void onAdStartPlaying() {
            for (NewTVPlayerInterface ntvpi : mListeners) {
                if (ntvpi != null) {
                    ntvpi.onAdStartPlaying();
                }
            }
        }

        @Override
        public void onBufferStart(int bufferType) {
            for (NewTVPlayerInterface ntvpi : mListeners) {
                if (ntvpi != null) {
                    ntvpi.onBufferStart(bufferType);
                }
            }
        }
    };

    /**
     * Receives the pause, float and flip ad data in requestADInfo; release frees it and sets it to
     * null.
     */
    ImageAdShower mImageAdShower;
    /**
     * Written only inside synchronized(this) in release. The proxy creators check it under the
     * same lock, and the runnables posted by the handler check it before calling release or
     * initExoPlayer.
     */
    boolean playerReleased;


    /**
     * Every field the worker reads is set before initNewTVPlayer, which is the last step; from
     * then on the worker runs alongside the rest of construction and the caller.
     */
    NewTVBasePlayer(Context mContext, FrameLayout mFrameLayout, NewTVPlayerInfo mNewTVPlayerInfo, NewTVPlayerInterface mNewTVPlayerListener, NewTVAuthentication.PlaybackAuthListener playbackAuthListener, boolean whetherP2P) {
        // On invalid arguments the constructor returns with parameterOk false and every field
        // unset. No async init runs, and release does nothing.
        if (!checkParameter(mContext, mFrameLayout, mNewTVPlayerInfo, mNewTVPlayerListener)) {
            return;
        }
        mAuthListener = playbackAuthListener;

        whetherUsingP2P = whetherP2P;

        this.mContext = mContext;
        this.mNewTVPlayerInfo = mNewTVPlayerInfo;
        // checkParameter has already rejected a null listener, so at this point the caller's
        // listener is registered and mNewTVPlayerListener points at listenerProxy.
        if (mNewTVPlayerListener != null) {
            this.mNewTVPlayerListener = listenerProxy;
            mListeners.add(mNewTVPlayerListener);
        }
        // The report listener is added only when a sensors report bean exists. It then gets the
        // forwarded player callbacks, as well as the direct init, pause, resume, seek and release
        // events from this class.
        if (mNewTVPlayerInfo.getSensorsReportBean() != null) {
            reportListener = new ReportListener(mContext, mNewTVPlayerInfo, PlayerConstants.REPORT_TO_SENSORS);
            mListeners.add(reportListener);
        }
        this.mFrameLayout = mFrameLayout;
        Log.i(TAG, "New Player version=1.1.0 git reversion=a02a13e7");
        parameterOk = true;

        mPlayType = mNewTVPlayerInfo.getPlayType();
        mSeriesContentID = mNewTVPlayerInfo.getSeriesContentID();
        mProgramContentID = mNewTVPlayerInfo.getProgramContentID();
        mPrice = mNewTVPlayerInfo.getPrice();

        // For example, a resolution of " " or "" keeps "SD", while "HD" replaces it.
        if (mNewTVPlayerInfo.getResolution() != null && !mNewTVPlayerInfo.getResolution()
                .equals("") && !mNewTVPlayerInfo.getResolution().equals(" ")) {
            mResolution = mNewTVPlayerInfo.getResolution();
        }
        mDuration = mNewTVPlayerInfo.getDuration();

        /**
         * 初始化userAgent
         */
        userAgent = Util.getUserAgent(mContext, "ExoPlayer");
        // Start of the buffering clock, taken before any async work, so it includes auth and URL
        // resolution time.
        mPlayerStartBufferTime = System.currentTimeMillis();
        /**
         * 初始化图片广告管理器
         */
        mImageAdShower = new ImageAdShower();

        initNewTVPlayer();
    }


    /**
     * Returns false at the first null it finds, checking context, player info, layout and listener
     * in that order, and logs which one it was.
     */
    private boolean checkParameter(Context mContext, FrameLayout mFrameLayout, NewTVPlayerInfo mNewTVPlayerInfo, NewTVPlayerInterface mNewTVPlayerListener) {
        Log.i(TAG, "checkParameter: ");
        if (mContext == null) {
            Log.i(TAG, "NewTVPlayer: mContext==null");
            return false;
        }

        if (mNewTVPlayerInfo == null) {
            Log.i(TAG, "NewTVPlayer: mNewTVPlayerInfo==null");
            return false;
        }
        if (mFrameLayout == null) {
            Log.i(TAG, "NewTVPlayer: mFrameLayout==null");
            return false;
        }
        if (mNewTVPlayerListener == null) {
            Log.i(TAG, "NewTVPlayer: mNewTVPlayerListener==null");

            return false;
        }
        return true;
    }

    /**
     * new NewTVPlayerHandler() binds to the Looper of the constructing thread, so the player must
     * be built on a thread that has one; auth and init results are handled on that thread.
     */
    private void initNewTVPlayer() {

        mNewTVPlayerHandler = new NewTVPlayerHandler();
        mExecutorService = Executors.newSingleThreadExecutor();

        PlayerBuildHelper.getInstance().init(mContext.getApplicationContext());
        /**
         * 异步进行鉴权、P2P选择或VDS启动，从而获取播放地址
         */
        asyncInit();
    }

    /**
     * Runs on the handler's thread once a non-empty URL exists. It builds the data source factory
     * that buildMediaSource needs, renderers with extension renderers turned off, and an adaptive
     * track selector with default parameters.
     */
    void initExoPlayer() {
        if (reportListener != null) {
            reportListener.onInitEvent();
        }
        dataSourceFactory = buildDataSourceFactory();
        renderersFactory = new DefaultRenderersFactory(mContext,
                DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);
        DefaultTrackSelector.Parameters trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();
        trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory());
        trackSelector.setParameters(trackSelectorParameters);
    }

    /**
     * 异步对URL进行解析
     */
    private void asyncInit() {
        // Queued once per player; the single-thread executor runs it off the constructing thread,
        // so the blocking auth, P2P and VDS calls never run on the handler's thread.
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Recorded first, so release can interrupt the worker even while it waits in
                    // acquire.
                    executorThread = Thread.currentThread();
                    if (Constants.mSemaphoreUnit != null) {
                        try {
                            Log.e("SyncRequest", "Acquire Semaphore");
                            // Blocks until another player's release thread returns the shared
                            // permit, so only one player at a time runs auth, P2P selection or VDS
                            // setup. Interrupted by release, the worker stops without the permit,
                            // and release then gives none back.
                            Constants.mSemaphoreUnit.acquire();
                            permitTaken = true;

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    Log.e("SyncRequest", "Acquire Semaphore success");

                    // In local mode, ad requests, auth and P2P selection are skipped, and the
                    // stored URL is decrypted and then handed to VDS below.
                    if (mNewTVPlayerInfo.isLocalPlayMode()) {
                        //-1: 不使用P2P SDK
                        usingP2PType = PlayerConstants.NOT_USING_P2P;
                        //解析URL
                        String playURL = mNewTVPlayerInfo.getPlayUrl();
                        // AesCodec.decrypt turns the stored play URL into the one VDS is given.
                        String formatURL = AesCodec.decrypt(playURL);
                        if (reportListener != null) {
                            reportListener.onInitEvent();
                        }
                        // Written back into the player info because dealUrlByVDS reads the URL
                        // from there, not from this local.
                        mNewTVPlayerInfo.setPlayUrl(formatURL);
                        Log.e("AesCodec", "local mode decoder authorized url:" + formatURL);
                    } else {
                        // Ad data is fetched before auth, so the image ad shower has its data even
                        // when auth then fails.
                        requestADInfo();
                        /**
                         * 这里先对播放权限进行鉴权，如果鉴权失败就会回调给开发者一个接口，提示开发者鉴权失败的信息；
                         * 鉴权成功之后就会对p2p的选择和调用，从而获取到播放地址
                         */
                        if (mNewTVPlayerInfo.getAuthRequestBean() != null) {
                            // A blocking auth call on the worker thread; its result goes to the
                            // handler so the auth listener is called on the handler's thread.
                            NewTVAuthentication.AuthResult authResult = NewTVAuthentication.getInstance().maybePlayAuth(mNewTVPlayerInfo);
                            if (mNewTVPlayerHandler != null && mAuthListener != null) {
                                Message.obtain(mNewTVPlayerHandler, ASYNC_AUTH_RESULT, authResult).sendToTarget();
                            }
                            // On failed auth the worker stops here. The auth listener hears
                            // onAuthFailed; with none, ASYNC_INIT_FINISH with no URL reports error
                            // 10001 to the player listener.
                            if (!authResult.isAuthSuccess()) {
                                if (mNewTVPlayerHandler != null && mAuthListener == null)
                                    Message.obtain(mNewTVPlayerHandler, ASYNC_INIT_FINISH).sendToTarget();
                                return;
                            }
                        }
                        // Runs only after auth passed or when no auth request bean exists.
                        usingP2PType = P2PProxySelector.getInstance().selectP2PProxyType(mNewTVPlayerInfo);
                    }

                    //playType: 0 点播, 1 直播; usingP2PType: 2/3 XY点播/直播, 4/5 Geeker点播/直播
                    if (usingP2PType != PlayerConstants.NOT_USING_P2P && whetherUsingP2P) {
                        if (mNewTVPlayerInfo.playType == PlayerConstants.PLAY_TYPE_LIVE && usingP2PType == PlayerConstants.USING_XY_LIVE_P2P) {
                            mContentUriString = dealUrlByXYLiveSDK();
                            if (mNewTVPlayerHandler != null)
                                Message.obtain(mNewTVPlayerHandler, ASYNC_INIT_FINISH).sendToTarget();
                        } else if (mNewTVPlayerInfo.playType == PlayerConstants.PLAY_TYPE_LIVE && usingP2PType == PlayerConstants.USING_GEEKER_YUN_LIVE_P2P) {
                            mContentUriString = dealUrlByGeekerLiveSDK();
                            if (mNewTVPlayerHandler != null)
                                Message.obtain(mNewTVPlayerHandler, ASYNC_INIT_FINISH).sendToTarget();
                        } else if (mNewTVPlayerInfo.playType == PlayerConstants.PLAY_TYPE_VOD && usingP2PType == PlayerConstants.USING_XY_VOD_P2P) {
                            mContentUriString = dealUrlByXYVODSDK();
                            if (mNewTVPlayerHandler != null)
                                Message.obtain(mNewTVPlayerHandler, ASYNC_INIT_FINISH).sendToTarget();
                        } else if (mNewTVPlayerInfo.playType == PlayerConstants.PLAY_TYPE_VOD && usingP2PType == PlayerConstants.USING_GEEKER_YUN_VOD_P2P) {
                            mContentUriString = dealUrlByGeekerVODSDK();
                            if (mNewTVPlayerHandler != null)
                                Message.obtain(mNewTVPlayerHandler, ASYNC_INIT_FINISH).sendToTarget();
                        } else {
                            // A type that does not fit the play type goes through VDS.
                            initVideoDataService();
                            mContentUriString = dealUrlByVDS();
                            if (mNewTVPlayerHandler != null)
                                Message.obtain(mNewTVPlayerHandler, ASYNC_INIT_FINISH).sendToTarget();
                        }
                    } else {
                        initVideoDataService();
                        mContentUriString = dealUrlByVDS();
                        if (mNewTVPlayerHandler != null)
                            Message.obtain(mNewTVPlayerHandler, ASYNC_INIT_FINISH).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("SyncRequest", "Thread interrupt exception! exception = [" + e.getClass().getSimpleName() + "]");
                    // Setup failed with no URL: the handler reports error 10001 and releases.
                    if (mNewTVPlayerHandler != null)
                        Message.obtain(mNewTVPlayerHandler, ASYNC_INIT_FINISH).sendToTarget();
                }
            }
        });
    }

    /**
     * 使用XY的点播P2P SDK处理URL
     */
    private String dealUrlByXYVODSDK() {
        // Under the lock that release sets playerReleased with: a released player creates no
        // proxy, and one created before release is there for release to let go.
        synchronized (this) {
            if (playerReleased) return null;
            mXYVodService = new XYP2PVODProxyService(mNewTVPlayerInfo);
        }
        Log.e(TAG, "Using XY p2p sdk version = [" + mXYVodService.getVersion() + "]");
        // The proxy's rewritten URL becomes the content URI; a null or empty result sends the
        // handler down the error path.
        return mXYVodService.urlReWrite();
    }


    /**
     * Returns "" when no XY VOD proxy exists or release has already cleared it.
     */
    private String getXYVodStatistic() {
        return mXYVodService != null ? mXYVodService.getStatistic() : "";
    }

    /**
     * 使用XY的直播P2P SDK处理URL
     */
    private String dealUrlByXYLiveSDK() {
        // The rewritten URL from the P2P proxy becomes the content URI, and the proxy is kept for
        // statistics and later release. Created as in dealUrlByXYVODSDK.
        synchronized (this) {
            if (playerReleased) return null;
            mXYLiveService = new XYP2PLiveProxyService(mContext, mNewTVPlayerInfo);
        }
        Log.e(TAG, "Using XY p2p sdk version = [" + mXYLiveService.getVersion() + "]");
        return mXYLiveService.urlReWrite();
    }

    /**
     * 使用Geeker的直播P2P SDK处理URL
     */
    private String dealUrlByGeekerLiveSDK() {
        synchronized (this) {
            if (playerReleased) return null;
            mFunLiveProxyService = new FunP2PLiveProxyService(mContext, mNewTVPlayerInfo);
        }
        // Starts as "" so the method returns empty rather than null when no proxy is available.
        String playURL = "";
        // The null check fails only when release has let the new proxy go meanwhile.
        if (mFunLiveProxyService != null) {
            Log.e(TAG, "Using geeker yun p2p sdk");
            mFunLiveProxyService.initProxyService();
            playURL = mFunLiveProxyService.urlReWrite();
        }
        return playURL;
    }

    /**
     * 使用Geeker的点播P2P SDK处理URL
     */
    private String dealUrlByGeekerVODSDK() {
        // Same release guard and lock as the other proxy creators.
        synchronized (this) {
            if (playerReleased) return null;
            mFunP2PVODProxyService = new FunP2PVODProxyService(mContext, mNewTVPlayerInfo);
        }
        String playURL = "";
        if (mFunP2PVODProxyService != null) {
            Log.e(TAG, "Using geeker yun p2p sdk");
            mFunP2PVODProxyService.initProxyService();
            playURL = mFunP2PVODProxyService.urlReWrite();
        }
        return playURL;
    }

    private String getGeekerYunP2PLiveStatistic() {
        return mFunLiveProxyService != null ? mFunLiveProxyService.getStatistic() : "";
    }

    private String getGeekerYunP2PVODStatistic() {
        return mFunP2PVODProxyService != null ? mFunP2PVODProxyService.getStatistic() : "";
    }

    /**
     * 获取p2p相关的数据
     */
    public String getP2PStatistic() {
        if (this.mXYVodService != null) {
            Log.d(TAG, "xyvod statistic...");
            return getXYVodStatistic();
        } else if (this.mXYLiveService != null) {
            Log.d(TAG, "xylive statistic...");
            return "";
        } else if (this.mFunP2PVODProxyService != null) {
            Log.d(TAG, "fsvod statistic...");
            return getGeekerYunP2PVODStatistic();
        } else if (this.mFunLiveProxyService != null) {
            Log.d(TAG, "fslive statistic...");
            return getGeekerYunP2PLiveStatistic();
        }
        return "";
    }

    /**
     * 初始VDS服务
     */
    private void initVideoDataService() {
        Log.i(TAG, "initVideoDataService: ");
        mVideoDataService = VideoDataService.getInstance();
        /**
         * 设置VDS本地日志级别
         */
        VideoDataService.getInstance().setDebugLevel(6);

        if (mVideoDataService != null) {
            boolean startReturnValue = mVideoDataService.start(mNewTVPlayerInfo.getDeviceId(),
                    mNewTVPlayerInfo.getUuid(), mNewTVPlayerInfo.getAppKey(),
                    mNewTVPlayerInfo.getChanneId(), mResolution,
                    mNewTVPlayerInfo.getCdnDispatchURl(), mNewTVPlayerInfo.getDynamicKeyUrl());

            if (startReturnValue == false) {
                Log.i(TAG, "initVideoDataService----------------->vds start failed");
            } else {
                //获取版本号
                StringBuffer versionString = new StringBuffer();
                mVideoDataService.getVersion(versionString);
                Log.i(TAG, "initVideoDataService----------------->VDS Version:" + versionString.toString());
            }
        } else {
            Log.d(TAG, "initVideoDataService----------------->mVideoDataService getInstance is null!");
        }
    }

    /**
     * 停止VDS服务
     */
    private void unInitVDS() {
        if (mVideoDataService == null) {
            Log.d(TAG, "VDS------stop-----------unInitVDS failed!>");
            return;
        } else {
            mVideoDataService.stop();
            Log.d(TAG, "VDS------stop-----------unInitVDS>");
        }
    }

    /**
     * 请求广告信息
     */
    private void requestADInfo() {
        Log.i(TAG, "requestADInfo: ");
        mPlayerInfoMap = PlayerADManager.getInstance().requestADInfo(mNewTVPlayerInfo);
        if (mPlayerInfoMap != null) {
            try {
                //pause广告数据解析
                if (mPlayerInfoMap.get("pause") != null) {
                    mImageAdShower.pauseinInfos = (List) mPlayerInfoMap.get("pause");
                }
                //float广告数据解析
                if (mPlayerInfoMap.get("float") != null) {
                    mImageAdShower.mFloatADInfo = (FloatADInfo) mPlayerInfoMap.get("float");
                }
                //flip广告数据解析
                if (mPlayerInfoMap.get("flip") != null) {
                    mImageAdShower.mFlipADInfo = (FlipADInfo) mPlayerInfoMap.get("flip");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 处理URL, 调用VDS解析数据
     */
    private String dealUrlByVDS() {
        Log.i(TAG, "dealUrlByVDS: ");
        StringBuffer vdsUriStringBuffer = new StringBuffer();
        Log.i(TAG, "dealUrlByVDS-------------->before addProgram URL：" + mNewTVPlayerInfo.getPlayUrl());
        //102: 点播, 103: 直播
        int contentType;
        // Any play type other than VOD is registered with VDS as live.
        if (mNewTVPlayerInfo.getPlayType() == PlayerConstants.PLAY_TYPE_VOD) {
            contentType = VideoDataService.PROGRAM_TYPE_VOD;
        } else {
            contentType = VideoDataService.PROGRAM_TYPE_LIVE;
        }
        mVideoDataService.addProgram(mNewTVPlayerInfo.getDhDecryption(),
                mNewTVPlayerInfo.getPlayUrl(), contentType,
                vdsUriStringBuffer);
        Log.i(TAG, "dealUrlByVDS-------------->after addProgram Url：" + vdsUriStringBuffer.toString());

        mSharpnessMap = new LinkedHashMap<>();
        int startPlayReturnValue = mVideoDataService.startPlay(vdsUriStringBuffer.toString(), mSharpnessMap);
        String deliverURL = "";

        if (startPlayReturnValue < 0 || mSharpnessMap == null || mSharpnessMap.size() == 0) {
            Log.i(TAG, "dealUrlByVDS---failed---startPlayReturnValue=" + startPlayReturnValue +
                    "---mSharpnessMap==null");
            return null;
        } else {
            //拿到分配给客户端的URL等信息
            String definistionkey = "";
            String definistionvalue = "";
            Iterator iter = mSharpnessMap.entrySet().iterator();
            // Every entry is visited, so the last key containing DEFAULT_DEFINITION_FLAG wins.
            // With keys k1, k2, k3 and only k2 containing the flag, k2's URL is returned; if none
            // contains it, k3's URL is used as the last value seen.
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                definistionkey = entry.getKey().toString();
                definistionvalue = entry.getValue().toString();
                Log.d(TAG, "dealUrlByVDS----------->definistionMap  definistionkey:" +
                        definistionkey + "   definistionvalue:" + definistionvalue);
                if (definistionkey.indexOf(PlayerConstants.DEFAULT_DEFINITION_FLAG) >= 0) {
                    deliverURL = definistionvalue;
                }
            }
            if (TextUtils.isEmpty(deliverURL)) {
                deliverURL = definistionvalue;
            }
            Log.i(TAG, "dealUrlByVDS: result=" + deliverURL);
            return deliverURL;
        }
    }

    /**
     * Returns a {@link DataSource.Factory}.
     */
    public DataSource.Factory buildDataSourceFactory() {
        return new DefaultDataSourceFactory(mContext, buildHttpDataSourceFactory());
    }

    /**
     * Returns a {@link HttpDataSource.Factory}.
     */
    public HttpDataSource.Factory buildHttpDataSourceFactory() {
        return new DefaultHttpDataSourceFactory(userAgent);
    }

    /**
     * 根据URI类型创建MediaSource，HLS按直播/点播使用不同的加载错误处理策略
     */
    MediaSource buildMediaSource(Uri uri, boolean isLive) {
        int type = Util.inferContentType(uri);
        switch (type) {
            case C.TYPE_HLS:
                if (isLive) {
                    return new HlsMediaSource.Factory(dataSourceFactory)
                            .setLoadErrorHandlingPolicy(new NewTvLoadErrorHandlingPolicy())
                            .createMediaSource(uri);
                }
                return new HlsMediaSource.Factory(dataSourceFactory)
                        .setLoadErrorHandlingPolicy(new NewTvVodLoadErrorHandlingPolicy())
                        .createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * Matches the EXTENSION_RENDERER_MODE_OFF that initExoPlayer passes to the renderers factory.
     */
    boolean useExtensionRenderers() {
        return false;
    }

    @Override
    public void pauseVideo() {
        if (reportListener != null) {
            reportListener.onPauseEvent();
        }
    }

    @Override
    public void startVideo() {
        if (reportListener != null) {
            reportListener.onResumeEvent();
        }
    }

    /**
     * Passes both the target position and the previous seek location to the report listener.
     */
    public void seekToForReport(long positionMs, long mSeekLocation) {
        if (reportListener != null) {
            reportListener.onSeekEvent(positionMs, mSeekLocation);
        }
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    public void seekTo(long positionMs) {
    }

    @Override
    public abstract void setDataSource(String url);

    @Override
    public abstract void setVideoSize(int flag);

    @Override
    public void release() {
        Log.i(TAG, "release Player");
        if (!parameterOk) {
            return;
        }
        if (reportListener != null) {
            reportListener.onReleaseEvent();
        }
        synchronized (this) {
            playerReleased = true;
        }
        mNewTVPlayerListener = null;
        mAuthListener = null;
        mContext = null;

        if (mImageAdShower != null) {
            mImageAdShower.release();
            mImageAdShower = null;
        }

        if (null != mXYVodService) {
            mXYVodService.releaseProxyService();
            mXYVodService = null;
            Log.e(TAG, "Release xy vod p2p sdk service successfully");
        }

        if (null != mXYLiveService) {
            mXYLiveService.releaseProxyService();
            mXYLiveService = null;
            Log.e(TAG, "Release xy live p2p sdk service successfully");
        }

        if (null != mFunLiveProxyService) {
            mFunLiveProxyService.releaseProxyService();
            mFunLiveProxyService = null;
            Log.e(TAG, "Release geeker live p2p sdk service successfully");
        }

        if (null != mFunP2PVODProxyService) {
            mFunP2PVODProxyService.releaseProxyService();
            mFunP2PVODProxyService = null;
            Log.e(TAG, "Release geeker vpd p2p sdk service successfully");
        }
        Log.e("SyncRequest", "Begin shut down single thread pool");

        // Wakes a worker blocked in acquire, which then returns without the permit; shutdownNow
        // also interrupts running tasks and drops any queued one.
        if (executorThread != null) {
            Log.e("SyncRequest", "Cancel the request!");
            executorThread.interrupt();
        }
        mExecutorService.shutdownNow();
        Log.e("SyncRequest", "End shut down single thread pool");

        // VDS teardown and the semaphore release run on a new thread, so blocking VDS calls do not
        // stall the caller. It first waits for the interrupted worker to end, so it sees the VDS
        // that the worker started and whether it took the permit. A permit taken is handed back
        // even when VDS was never started, which lets the next player's async init proceed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits with no practical time limit, so a worker stuck in a blocking call
                    // that ignores interrupts also holds up VDS teardown and the permit return.
                    mExecutorService.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // A started VDS is stopped and its program removed even when no URL came of it;
                // stopPlay needs the URL.
                if (mVideoDataService != null) {
                    Log.d("SyncRequest", "VDS begin to stop play.");
                    //通知VDS停止播放某一节目流
                    if (mContentUriString != null)
                        mVideoDataService.stopPlay(mContentUriString);
                    mContentUriString = null;
                    Log.d("SyncRequest", "VDS end to stop play.");
                    Log.d("SyncRequest", "VDS begin to remove program.");
                    //将之前添加的节目停止并移除
                    mVideoDataService.removeProgram();
                    Log.d("SyncRequest", "VDS end to remove program.");

                    Log.d("SyncRequest", "VDS begin to stop.");
                    //停止VDS服务
                    mVideoDataService.stop();
                    Log.d("SyncRequest", "VDS end to stop.");
                }

                //释放同步请求使用的信号变量
                if (Constants.mSemaphoreUnit != null && permitTaken) {
                    Log.e("SyncRequest", "Release semaphore");
                    Constants.mSemaphoreUnit.release();
                }
                Log.e("SyncRequest", "Release semaphore success");
            }
        }).start();
    }

    @Override
    public abstract void setVideoSilent(boolean silent);

    @Override
    public abstract boolean isPlaying();

    @Override
    public abstract boolean isADPlaying();

    public abstract NewTVPlayerInfo getPlayerInfo();

    /**
     * Handles both message types on the constructing thread's Looper; the two checks are
     * independent, so each message follows just one of the branches.
     */
    class NewTVPlayerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == ASYNC_AUTH_RESULT) {
                NewTVAuthentication.AuthResult authResult = (NewTVAuthentication.AuthResult) msg.obj;
                if (mAuthListener != null) {
                    if (authResult.isAuthSuccess()) {
                        mAuthListener.onAuthSuccess(authResult.getAuthorizedUrl());
                    } else {
                        mAuthListener.onAuthFailed(authResult.getErrorCode(), authResult.getErrorMessage());
                    }
                }
            }
            if (msg.what == ASYNC_INIT_FINISH) {
                Log.e("SyncRequest", "receive ASYNC_INIT_FINISH message");
                // Both null and "" count as failure; for example, a Geeker proxy skipped after
                // release leaves "" and ends here.
                if (TextUtils.isEmpty(mContentUriString)) {
                    Log.i(TAG, "handleMessage: mNewTVPlayerInfo.getPlayUrl() is empty");
                    if (mNewTVPlayerListener != null) {
                        mNewTVPlayerListener.onError(PlayerConstants.CDN_FAILED, 0, null);
                    }
                    // Posted so that release runs after handleMessage returns; the guard skips it
                    // when release has already run, for example from the caller.
                    mNewTVPlayerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!playerReleased) {
                                release();
                            }
                        }
                    });
                } else {
                    // Posted for the same reason; a release that happens between the post and the
                    // run stops initExoPlayer from building anything.
                    mNewTVPlayerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!playerReleased) {
                                initExoPlayer();
                            }
                        }
                    });
                }

            }
        }
    }

    //广告方法
    void addPostImageAd(PlayerADManager.AfterInfo afterInfos) {
    }

    /**
     * Like addPostImageAd, these ad hooks have empty bodies in this class and nothing here calls
     * them; any behaviour comes from a subclass override.
     */
    void addPostAd(PlayerADManager.AfterInfo afterInfos) {
    }

    void addPreImageAd(PlayerADManager.BeforeInfo beforeInfos) {
    }

    void addPreAd(PlayerADManager.BeforeInfo beforeInfos) {
    }

    void addMidAd(PlayerADManager.MiddleInfo middleInfos) {
    }
}
