/*
 * Drives live playback inside a given FrameLayout: an optional chain of pre-roll ads from
 * PelbevexAdManager plays first, then the live stream, with timed float and flip ads laid over it.
 * The work is split between two handlers. mThreadHandler, on this HandlerThread, runs the blocking
 * steps: the semaphore wait, the ad request, authentication, P2P or VDS URL rewriting, ad-log
 * upload and quit. mMainHandler, on the constructing thread's looper, builds the SurfaceView,
 * creates players and updates views. Start-up runs constructor, LOCK on the worker,
 * MAIN_HANDLER_START, surfaceCreated, INIT on the worker, then MAIN_HANDLER_FLAG_THREAD_PREPARE,
 * which plays the first ad or the stream.
 */
package tv.pelbevex.icntvplayersdk.mediaplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.C;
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
import tv.pelbevex.icntvplayersdk.playerutils.UploadLiveLogClass;
import tv.pelbevex.icntvplayersdk.proxy.FunP2PLiveProxyService;
import tv.pelbevex.icntvplayersdk.proxy.P2PProxySelector;
import tv.pelbevex.icntvplayersdk.proxy.XYP2PLiveProxyService;
import tv.pelbevex.icntvplayersdk.report.ReportListener;
import tv.pelbevex.vds.VideoDataService;

public class PelbevexLive extends HandlerThread implements BasePlayer {
	private final int VIDEO_TIMEOUT=60;//超时
	private final int AD_VIDEO_TIMEOUT=10;//广告超时
	private String mPlayType=String.valueOf(PlayerConstants.PLAY_TYPE_LIVE);

	/**
	 * Codes in the 1000s are only sent to mThreadHandler and handled in handleMessageThread on
	 * this worker thread.
	 */
	private final int THREAD_HANDLER_FLAG_LOCK = 1000;
	private final int THREAD_HANDLER_FLAG_INIT = 1001;
	private final int THREAD_HANDLER_FLAG_RELEASE = 1002;
	private final int THREAD_HANDLER_FLAG_REPORT_AD_LOG = 1003;


	/**
	 * Codes from 2000 up are only sent to mMainHandler and handled by mHandlerCallback, so every
	 * view change and player creation runs on that handler's thread.
	 */
	private final int MAIN_HANDLER_START = 2000;
	private final int MAIN_HANDLER_FLAG_AD_TEXT = 2001;
	private final int MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL = 2002;
	private final int MAIN_HANDLER_FLAG_AD_VIDEO_TIMEOUT = 2003;
	private final int MAIN_HANDLER_FLAG_CALLBACK_ONPREPARE = 2004;
	private final int MAIN_HANDLER_FLAG_THREAD_PREPARE = 2005;
	private final int MAIN_HANDLER_FLAG_AUTO_ONCOMPLATION = 2006;
	private final int MAIN_HANDLER_FLAG_AUTH_RESULT = 4000;//AUTH RESULT
	private final int MAIN_HANDLER_FLAG_INIT_REPORT_RESULT = 4001;//INIT REPORT RESULT


	private NewTVPlayerInfo mPelbevexPlayerInfo;
	private Context mContext;

	private TimerClass mTimerClass;
	private final String TAG = "PelbevexLive";

	private NewTVPlayerInterface callback;
	private String mKey;
	private String mDynamicKeyUrl;
	private String mDeviceID;
	private String mSeriesContentID = "";
	private String mProgramContentID = "";
	private long mDuration = 0;
	private String mColumnId = "";
	private String mResolution = "SD";
	private String mExtend = "";//拓展字段
	private String mAppKey;//拓展字段
	private String mChannalId;
	private String mUUID;
	private String mCdnDispathURl;
	private boolean mVideoSilent;//设置静音
	/**
	 * Set from the result of VideoDataService.start; addProgram still calls the service whether or
	 * not this is true.
	 */
	private boolean isVideoDataServiceInit = false;
	/**
	 * Set by onError; release then logs N22 with status 2 in place of 1.
	 */
	private boolean isErrorStatus = false;
	private boolean isInitSent = false;// INIT 只发送一次

	private VideoDataService mVideoDataService;
	
	private PelbevexAdManager mPelbevexAdManager = new PelbevexAdManager();
	private Map<String, Object> mAdDataMap = null;

	private FloatADInfo mFloatADInfo;// 浮窗广告数据
	private ImageView mFloatImageView = null;// float 广告ImageView

	private final String mTextViewDisplay = "广告剩余 ";// 广告显示的提前text
	private TextView mTextView;// 广告时展示的播放时间

	private final String floatADImageViewTAG = "floatImageView";// 浮窗广告的ImageViewTAG
	private FrameLayout mFrameLayout;
	private int mFrameLayoutWidth, mFrameLayoutHeight;
	/**
	 * True from showADPlayer until showLivePlayer. It picks the ad or live branch in onPrepared,
	 * the timeout handler, buffering logs, release and screenshots.
	 */
	private boolean isADPlaying;// 判断现在是否在播放广告
	/**
	 * Starts as the sum of all pre-roll durations. showADPlayer subtracts each finished ad, so it
	 * holds the time left from the start of the current ad, which feeds the countdown text.
	 */
	private int adDuration = 0;// 广告总时长
	/**
	 * Play time of the ad now playing, taken from its material info. It is subtracted from
	 * adDuration when the next ad starts and is reported when that ad ends.
	 */
	private int beforeDuration = 0;// 前贴广告播放的时长
	private boolean isShowFloatAD = false;// 浮窗开关广告判断

	/**
	 * Set when an ad starts playing; onPrepared subtracts it from the current time to get the ad's
	 * load time for adUploadLog_N1.
	 */
	private Long mADStartTime;// 广告开始播放的时间戳
	private VideoPlayer mVideoPlayer;
	private String mLogServerAddr = "";// 去log服务IP
	private String mADServerAddr = "";// 去AD地址IP
	private final String VIEW_SURFACEVIEW_TAG = "SURFACEVIEW";
	private List<PelbevexAdManager.BeforeInfo> beforeInfos;// 存放广告内容
	private PelbevexAdManager.BeforeInfo currentADInfo;// 当前播放的广告内容
	/**
	 * Index of the next ad to play, not the current one: showADPlayer increments it after starting
	 * an ad, so index < size means another ad remains.
	 */
	private int beforeADIndex;// 当前播放广告的角标
	/**
	 * mMainHandler is nulled at the end of release and mThreadHandler in quit; every send is
	 * guarded by a null check so late events are dropped after teardown.
	 */
	private Handler mMainHandler, mThreadHandler;

	private int localCached;// 广告缓存判断打点

	private XYP2PLiveProxyService mXYP2PLiveProxyService;

	private FunP2PLiveProxyService mFunP2PLiveProxyService;

	/**
	 * Set by P2PProxySelector during INIT. Any value other than NOT_USING_P2P makes playUrl build
	 * players with proxy type 1.
	 */
	private int usingP2PType = PlayerConstants.NOT_USING_P2P;

	private FlipADInfo mFlipADInfo;// 翻贴广告数据类
	private FlipADUtil mFlipADUtil;

	/**
	 * Constructor flag; the P2P route in INIT is taken only when this and a selected P2P type are
	 * both present.
	 */
	private boolean whetherUsingP2P;
	private long startPlayLiveTS = 0;

	/**
	 * Internal listener handed to each VideoPlayer and to TimerClass. It forwards events to the
	 * app callback and reportListener, and uses completions and timeouts to move along the ad
	 * chain.
	 */
	private NewTVPlayerInterface mPelbeVexPlayInterface = new NewTVPlayerInterface() {

		@Override
		public void onPrepared(LinkedHashMap<String, String> obj) {
			// The event is handed to the main handler so onPrepared touches views on the UI
			// thread. After release nulls mMainHandler, the event is dropped.
			if (mMainHandler != null) {
				Message message = Message.obtain();
				message.what = MAIN_HANDLER_FLAG_CALLBACK_ONPREPARE;
				message.obj = obj;
				mMainHandler.sendMessage(message);
			}
		}

		@Override
		public void onCompletion(int what) {
			Log.d(TAG,
					"onCompletion------------------->" + currentThread().getName());
			// beforeADIndex already points past the ad that just ended, so this branch runs only
			// while another ad is left; it reports the finished ad and starts the next one.
			if (beforeInfos != null && beforeInfos.size() > 0 && beforeADIndex < beforeInfos.size()) {
				if (mThreadHandler != null) {
					Log.d(TAG,
							"onCompletion-----------------report ad：(PELBEVEX before ad)>mid："
									+ mid + "   aid:" + aid + "    mtid:" + mtid
									+ "  mSeriesContentID:" + mSeriesContentID
									+ "   mProgramContentID:" + mProgramContentID);
					// The same ad is reported twice: the map goes to the worker for
					// PelbevexAdManager, and adUploadLog_N2 gets a duration 1000 times the one in
					// the map, e.g. a 15 play time gives 15000.
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("lmid", mid);
					map.put("laid", aid);
					map.put("lmtid", mtid);
					map.put("lbeforeDuration", beforeDuration);
					Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_REPORT_AD_LOG, map)
							.sendToTarget();

					UploadADLogClass.getInstance()
							.adUploadLog_N2(mSeriesContentID, mProgramContentID,
									beforeDuration * 1000, mid, aid, mtid,
									localCached);
				}

				showADPlayer(beforeInfos);
			} else {
				// The ad log is for the last pre-roll ad; the live stream's own end has none.
				if (mThreadHandler != null && isADPlaying) {
					Log.d(TAG,
							"onCompletion-----------------report ad：(PELBEVEX before ad)>mid："
									+ mid + "   aid:" + aid + "    mtid:" + mtid
									+ "  mSeriesContentID:" + mSeriesContentID
									+ "   mProgramContentID:" + mProgramContentID);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("lmid", mid);
					map.put("laid", aid);
					map.put("lmtid", mtid);
					map.put("lbeforeDuration", beforeDuration);
					Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_REPORT_AD_LOG, map)
							.sendToTarget();

					UploadADLogClass.getInstance().adUploadLog_N2(mSeriesContentID,
							mProgramContentID, beforeDuration * 1000, mid, aid,
							mtid,
							localCached);
				}

				// This branch is also reached when the live stream itself completes;
				// showLivePlayer then plays the stream URL again.
				if (callback != null) {
					callback.onCompletion(NewTVPlayerInterface.PRE_AD_TYPE);
				}

				if (reportListener != null) {
					reportListener.onCompletion(NewTVPlayerInterface.PRE_AD_TYPE);
				}

				showLivePlayer();
			}
		}

		@Override
		public void onError(int what, int extra, String msg) {
			Log.d(TAG,
					"mPelbeVexPlayInterface-------------------onError>what:"
							+ what + " extra:" + extra + "  msg:" + msg);
			// Marks the session as failed so release reports N22 with status 2.
			isErrorStatus = true;
			callback.onError(what, extra, msg);

			if (reportListener != null) {
				reportListener.onError(what, extra, msg);
			}
		}

		@Override
		public void onInfo(int what, int extra) {
			callback.onInfo(what, extra);
		}

		@Override
		public void onBufferStart(String typeString) {
			Log.d(TAG, "mPelbeVexPlayInterface-------------------onBufferStart>typeString:" + typeString);

			// Only live buffering is logged as N28; buffering during ads is not.
			if (typeString.equalsIgnoreCase(NewTVPlayerInterface.ON_BUFFER_START_TYPE_701_STATUS) && !isADPlaying) {
				UploadLiveLogClass.getInstance()
						.liveUploadLog_N28(mPelbevexPlayerInfo.getSeriesContentID(),
								mPelbevexPlayerInfo.getPrice(), mResolution);
			}
			if (callback != null) {
				callback.onBufferStart(typeString);
				// 1：直播缓冲，0：广告缓冲
				int bufferType = !isADPlaying ? NewTVPlayerInterface.CONTENT_TYPE : NewTVPlayerInterface.PRE_AD_TYPE;
				callback.onBufferStart(bufferType);
			}

			if (reportListener != null) {
				reportListener.onBufferStart(typeString);
			}
		}

		@Override
		public void onBufferEnd(String typeString) {
			Log.d(TAG, "mPelbeVexPlayInterface-------------------onBufferEnd>typeString:" + typeString);

			// Mirrors onBufferStart: a 702 end during live playback is logged as N23.
			if (typeString.equalsIgnoreCase(NewTVPlayerInterface.ON_BUFFER_END_TYPE_702_STATUS) && !isADPlaying) {
				UploadLiveLogClass.getInstance()
						.liveUploadLog_N23(mPelbevexPlayerInfo.getSeriesContentID(),
								mPelbevexPlayerInfo.getPrice(), mResolution);
			}
			if (callback != null) {
				callback.onBufferEnd(typeString);
			}

			if (reportListener != null) {
				reportListener.onBufferEnd(typeString);
			}

		}

		@Override
		public void onTimeout(int type) {
			Log.d(TAG, "onTimeout--------VideoMonitor-----------start!");

			// Posted to the main handler, where the ad or live branch of the timeout is chosen.
			if (mMainHandler != null) {
				mMainHandler.sendEmptyMessage(MAIN_HANDLER_FLAG_AD_VIDEO_TIMEOUT);
			}
		}

		@Override
		public void onAdStartPlaying() {
			if (callback != null) {
				callback.onAdStartPlaying();
			}
		}

	};
	/**
	 * Runs on mMainHandler's thread; returning false lets the Handler's own handleMessage run
	 * after it.
	 */
	private Handler.Callback mHandlerCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case MAIN_HANDLER_START:
					// Second start-up step, posted by lockStep after the semaphore is acquired;
					// building the SurfaceView leads to surfaceCreated and INIT.
					initPlayerSDK();

					break;
				case MAIN_HANDLER_FLAG_AD_TEXT:// 展示前贴广告的时间text
					addADTextView();
					break;
				case MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL:
					// Float-ad toggle: each message flips the ad shown or hidden, and the opposite
					// step schedules the next message, forming a show and hide cycle.
					if (isShowFloatAD) {
						dissmissFloatAD();
					} else {
						showFloatAD();
					}
					break;
				case MAIN_HANDLER_FLAG_CALLBACK_ONPREPARE:
					onPrepared((LinkedHashMap<String, String>) msg.obj);
					break;
				case MAIN_HANDLER_FLAG_THREAD_PREPARE:
					// Posted by addProgram or a P2P URL rewrite once the play URL is final; ads go
					// first when any were returned.
					if (beforeInfos != null && beforeInfos.size() > 0) {
						showADPlayer(beforeInfos);
					} else {
						showLivePlayer();
					}
					break;
				case MAIN_HANDLER_FLAG_AD_VIDEO_TIMEOUT:
					if (isADPlaying) {
						Log.d(TAG, "mHandler-----------------play ad timeout!play program!");
						//如果超时则去掉所有广告，直接播放直播
						if(beforeInfos != null && beforeInfos.size() > 0){
							// Moving the index to the end makes showADPlayer and onCompletion
							// treat the chain as finished, so a stuck ad skips every remaining ad,
							// not just itself.
							beforeADIndex = beforeInfos.size();
						}

						if (mTimerClass != null) {
							mTimerClass.closeVideoMonitor();
						}
						showLivePlayer();
					} else {
						// A timeout on live playback is not retried here; it is only passed to the
						// app and reportListener.
						callback.onTimeout(NewTVPlayerInterface.VIDEO_TIMEOUT_TYPE);
						if (reportListener != null) {
							reportListener.onTimeout(NewTVPlayerInterface.VIDEO_TIMEOUT_TYPE);
						}
					}

					break;
				case MAIN_HANDLER_FLAG_AUTO_ONCOMPLATION:
					if (callback != null) {
						callback.onCompletion(0);
						// Runs only when a callback exists; release then tears down this player
						// from the main handler.
						release();
					}
					break;

				case MAIN_HANDLER_FLAG_AUTH_RESULT:
					// onInitEvent is reported whatever the auth outcome; the auth listener then
					// gets success with the authorized URL or the error code and message.
					NewTVAuthentication.AuthResult authResult = (NewTVAuthentication.AuthResult) msg.obj;
					if (reportListener != null) {
						reportListener.onInitEvent();
					}
					if(mAuthListener != null) {
						if(authResult.isAuthSuccess()){
							mAuthListener.onAuthSuccess(authResult.getAuthorizedUrl());
						}else{
							mAuthListener.onAuthFailed(authResult.getErrorCode(), authResult.getErrorMessage());
						}
					}
					break;
			}
			return false;
		}
	};

	private ReportListener reportListener;
	NewTVAuthentication.PlaybackAuthListener mAuthListener;

	/**
	 * Drives start-up and re-binding from the surface lifecycle; nothing here is torn down on
	 * surfaceDestroyed.
	 */
	SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.i(TAG,
					"mSurfaceHolderCallback-----surfaceDestroyed--->start!");
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {

			Log.i(TAG,
					"mSurfaceHolderCallback---------------> surfaceCreated start!");
			// A surface is needed before the stream can start, so INIT goes to the worker only
			// after it exists, and once: a surface made again (the app back from the background)
			// is bound to the player in surfaceChanged. mThreadHandler is null once quit has run,
			// and then nothing starts.
			if (mThreadHandler != null && !isInitSent) {
				Log.i(TAG,
						"mSurfaceHolderCallback---------------> surfaceCreated mThreadHandler send THREAD_HANDLER_FLAG_INIT!");
				isInitSent = true;
				Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_INIT)
						.sendToTarget();

			} else {
				Log.i(TAG,
						"mSurfaceHolderCallback---------------> surfaceCreated mThreadHandler is null or INIT was sent!!");
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
								   int height) {

			Log.i(TAG,
					"surfaceChanged---------------->start! format:" + format + "  width:" + width + "   height:" + height);

			// Each new VideoPlayer is built with the holder, but after the surface changes the
			// current media player must be pointed at the holder again; this happens only when the
			// surface is valid.
			if (mVideoPlayer != null && mVideoPlayer.mVideoPlayerAsyncOpt != null
					&& mVideoPlayer.mVideoPlayerAsyncOpt.mMediaPlayer != null && holder.getSurface().isValid()) {
					mVideoPlayer.mVideoPlayerAsyncOpt.mMediaPlayer
							.setDisplay(holder);

			}

			if (mMainHandler != null) {
				// Posted so the frame layout's current width and height are read on the main
				// handler after the resize, then used to rescale the float ad.
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						refreshFloatADPosition(mFrameLayout.getWidth(), mFrameLayout.getHeight());
					}
				});
			}

		}
	};

	
	
	/**
	 * Corner radii stored until initPlayerSDK builds the FilletSurfaceView; set by
	 * setVideoFilletRadius.
	 */
	float rx,ry;
	private FilletSurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * Ids of the current pre-roll ad, kept so completion, interrupt and flip reports still name
	 * the ad after currentADInfo changes.
	 */
	private String mid;
	private String aid;
	private String mtid;




	/**
	 * Must be called on a thread with a Looper, since mMainHandler binds to the caller's looper
	 * and its handlers touch views. Construction starts the worker thread and queues LOCK; nothing
	 * plays until then.
	 */
	public PelbevexLive(Context mContext, FrameLayout mFrameLayout,
					 NewTVPlayerInfo mPelbevexPlayerInfo, NewTVPlayerInterface callback, NewTVAuthentication.PlaybackAuthListener listener, boolean usingP2P) {
		super("LivePlayerControlThread");
		mMainHandler = new Handler(mHandlerCallback);
		// The thread must be started before getLooper, which waits for the looper of a started
		// HandlerThread.
		this.start(); // 创建线程
		if (getLooper() == null) {
			Log.d(TAG, "PelbevexLive------------>getlooper is null!");
		}
		whetherUsingP2P = usingP2P;

		Log.d(TAG, "PelbevexLive------------> play thread start work");

		mThreadHandler = new Handler(this.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handleMessageThread(msg);
			}
		};

		Log.i(TAG, "PelbevexLive ------------------->Version:2.1.19.2 Date:2018-11-21 11\uff1a54"
				+ this);
		// Early returns here leave the worker thread running with no LOCK queued, so playback
		// never starts.
		if (mPelbevexPlayerInfo == null) {
			Log.i(TAG,
					"PelbevexLive:------------------->playInfo is null !");
			return;
		} 

		this.mContext = mContext;
		if (this.mContext == null) {
			Log.i(TAG,
					"PelbevexPlayer: mContext==null");
			return;
		}
		this.callback = callback;
		if (this.callback == null) {
			Log.i(TAG,
					"PelbevexPlayer: callback is null");
			return;
		}

		// 取出frameLayout对象
		this.mFrameLayout = mFrameLayout;
		// Sizes read now can be 0 if the layout has not been measured; float-ad placement later
		// reads the layout's live size.
		mFrameLayoutWidth = mFrameLayout.getWidth();
		mFrameLayoutHeight = mFrameLayout.getHeight();

		// 取出ICNTVPlayerInfo信息
		this.mPelbevexPlayerInfo = mPelbevexPlayerInfo;

		if (mPelbevexPlayerInfo.getSensorsReportBean() != null){
			// reportListener exists only when a sensors report bean is supplied; every later use
			// checks for null.
			reportListener = new ReportListener(mContext, mPelbevexPlayerInfo , PlayerConstants.REPORT_TO_SENSORS);
		}

		this.mAuthListener = listener;

		currentADInfo = null;
		beforeADIndex = 0;

		mKey = this.mPelbevexPlayerInfo.getDhDecryption();
		mDynamicKeyUrl = this.mPelbevexPlayerInfo.getDynamicKeyUrl();
		// Constants.key is static, so this key is shared with any other code that reads it.
		Constants.key = mKey;
		mDeviceID = this.mPelbevexPlayerInfo.getDeviceId();
		mSeriesContentID = this.mPelbevexPlayerInfo.getSeriesContentID();
		mColumnId = this.mPelbevexPlayerInfo.getColumnId();
		mProgramContentID = this.mPelbevexPlayerInfo.getProgramContentID();
		mDuration = this.mPelbevexPlayerInfo.getDuration();
		// A null, empty or single-space resolution keeps the default SD.
		if (this.mPelbevexPlayerInfo.getResolution() == null || this.mPelbevexPlayerInfo.getResolution().equals("") ||  this.mPelbevexPlayerInfo.getResolution().equals(" ")){
		}else{
			mResolution = this.mPelbevexPlayerInfo.getResolution();
		}
		mExtend = this.mPelbevexPlayerInfo.getExtend();
		mUUID = this.mPelbevexPlayerInfo.getUuid();
		mAppKey = this.mPelbevexPlayerInfo.getAppKey();
		mChannalId = this.mPelbevexPlayerInfo.getChanneId();
		mCdnDispathURl = this.mPelbevexPlayerInfo.getCdnDispathURl();
		mPlayType = String.valueOf(PlayerConstants.PLAY_TYPE_LIVE);//设置当前为直播类型
		// TimerClass is a shared instance; setCallback routes its timeouts to this player's
		// internal listener.
		mTimerClass = TimerClass.getTimerInstance();
		mTimerClass.setCallback(mPelbeVexPlayInterface);// 引入超时回调接口

		UploadLiveLogClass.getInstance().setPlayId();

		currentADInfo = null;
		beforeADIndex = 0;

		if (mThreadHandler != null) {
			// First step of the start-up sequence; lockStep may block the worker on the shared
			// semaphore.
			Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_LOCK).sendToTarget();
		}
		
		// Start of the live start-up delay that onPrepared reports through liveUploadLog_N24.
		startPlayLiveTS = System.currentTimeMillis();
	}
	
	/**
	 * Runs on the main handler after lockStep; uses the rx and ry stored so far for the corners.
	 */
	private void initPlayerSDK() {
		mSurfaceView = new FilletSurfaceView(mContext,rx,ry);
		// 给SurfaceView赋值
		mSurfaceHolder = mSurfaceView.getHolder();
		// The holder callback is registered before the view is attached, so surfaceCreated cannot
		// be missed.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceHolder.addCallback(mSurfaceHolderCallback);
		addSurfaceView();	
	}

	@Override
	public boolean quit() {
		if (mThreadHandler != null) {
			mThreadHandler.removeMessages(THREAD_HANDLER_FLAG_LOCK);
			mThreadHandler.removeMessages(THREAD_HANDLER_FLAG_INIT);
			mThreadHandler.removeMessages(THREAD_HANDLER_FLAG_RELEASE);
			mThreadHandler.removeMessages(THREAD_HANDLER_FLAG_REPORT_AD_LOG);
			mThreadHandler = null;
		}

		try {
			Log.i(TAG,
					"quit:--------Sem----------->request mSemaphoreEnd start!");
			// removeProgram runs between acquire and release of mSemaphoreEnd, so it does not
			// overlap other holders of that semaphore.
			Constants.mSemaphoreEnd.acquire();
			Log.i(TAG,
					"quit:--------Sem----------->request mSemaphoreEnd finish!");
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		VideoDataService.getInstance().removeProgram();

		Log.i(TAG, "quit:--------Sem----------->release mSemaphoreEnd start!");
		Constants.mSemaphoreEnd.release();
		Log.i(TAG,
				"quit:--------Sem----------->release mSemaphoreEnd finish!");

		Log.i(TAG,
				"quit:--------Sem----------->release mSemaphoreUnit start!" + Constants.mSemaphoreUnit);
		if (Constants.mSemaphoreUnit != null) {
			// Hands back the permit lockStep took, letting a worker waiting in lockStep proceed.
			Constants.mSemaphoreUnit.release();
		} else {
			Log.i(TAG,
					"quit:--------Sem----------->release mSemaphoreUnit failed!");
		}
		Log.i(TAG,
				"quit:--------Sem----------->release mSemaphoreUnit finish!");
		return super.quit();
	}

	@Override
	public int getCurrentPosition() {
		int currentPosition = 0;

		if (mVideoPlayer != null && mVideoPlayer.isPrepared()) {
			try {
				currentPosition = mVideoPlayer.getCurrentPosition();
			} catch (Exception e) {
			}
		}
		return currentPosition;
	}

	@Override
	public synchronized void release() {

		C.getCallers(10);
		Log.i(TAG,
				"release------------------------>start");

		// 播放广告时被中断，上报广告日志
		if (isADPlaying()) {

			// Position is in milliseconds; the worker map gets it divided by 1000 while
			// adUploadLog_N2 gets it unchanged, e.g. 7400 gives 7 and 7400.
			int duration = getCurrentPosition();

			Log.i(TAG,
					"release--------->play ad interrupt report ad log duration:" + duration + "  mid:" + mid + "  aid:" + aid + "  mtid:" + mtid);

			Log.d(TAG,
					"release-----------------report ad (PELBEVEX live before ad interrupt)>mid："
							+ mid + "   aid:" + aid + "    mtid:" + mtid
							+ "  mSeriesContentID:" + mSeriesContentID
							+ "   mProgramContentID:" + mProgramContentID);
			if (mThreadHandler != null) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("lmid", mid);
				map.put("laid", aid);
				map.put("lmtid", mtid);
				map.put("lbeforeDuration", duration / 1000);
				Message
						.obtain(mThreadHandler, THREAD_HANDLER_FLAG_REPORT_AD_LOG, map)
						.sendToTarget();
			}

			Log.i(TAG,
					"release--------->play ad interrupt report ad log!");

			UploadADLogClass.getInstance().adUploadLog_N2(mSeriesContentID,
					mProgramContentID, duration, mid, aid,
					mtid,
					localCached);

			Log.i(TAG,
					"release--------->play ad interrupt report ad log!");
		} else {
			// N22 carries status 1 when a player exists and no error was seen, otherwise 2.
			if (mVideoPlayer != null && isErrorStatus == false) {
				UploadLiveLogClass.getInstance().liveUploadLog_N22(
						mPelbevexPlayerInfo.getSeriesContentID(), 1,
						mPelbevexPlayerInfo.getPrice(), mResolution);
			} else {
				UploadLiveLogClass.getInstance().liveUploadLog_N22(
						mPelbevexPlayerInfo.getSeriesContentID(), 2,
						mPelbevexPlayerInfo.getPrice(), mResolution);
			}
		}
		if (reportListener != null) {
			reportListener.onReleaseEvent();
		}

		if (mXYP2PLiveProxyService != null) {
			mXYP2PLiveProxyService.releaseProxyService();
			Log.e(TAG, "Release xy live p2p sdk service successfully");
		}
		if (mFunP2PLiveProxyService != null) {
			mFunP2PLiveProxyService.releaseProxyService();
			Log.e(TAG, "Release geeker yun live p2p sdk service successfully");
		}

		// 关闭所有的超时检测
		if (mTimerClass != null) {
			// The timer is shared, so all monitors are closed and the timer cancelled before the
			// reference is dropped.
			mTimerClass.closeAllMonitor();
			mTimerClass.cancel();
			mTimerClass = null;
		}

		if (mFlipADUtil != null) {
			mFlipADUtil.release();
		}

		// Also removes pending countdown messages so the ad text is not rebuilt.
		removeADTextView();

		if (mFrameLayout != null) {
			// 清空mFloatImageView的ImageView循环对象封装Glide框架
			if (mFloatImageView != null) {
				mFloatImageView.setImageDrawable(null);
				mFrameLayout.removeView(mFloatImageView);
				mFloatImageView = null;
			}
		}

		mSurfaceHolder = null;
		if (mVideoPlayer != null) {
			mVideoPlayer.release();
			mVideoPlayer = null;

		}

		removeSurfaceView();

		if (mMainHandler != null) {
			// Clears pending countdown, float toggles, timeouts and auto-completion before the
			// handler is dropped.
			mMainHandler.removeCallbacksAndMessages(null);
			mMainHandler = null;
		}

		// 销毁线程

		if (mThreadHandler != null) {
			// Queued behind any ad-log message sent above, so that report runs on the worker
			// before quit removes the remaining messages.
			Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_RELEASE).sendToTarget();
		}
	}

	/**
	 * Worker step for LOCK. It waits for a permit of the shared mSemaphoreUnit, which quit
	 * returns, logs N21 and then posts MAIN_HANDLER_START.
	 */
	private void lockStep() {
		Log.i(TAG,
				"lockStep----------sem--------->" + this.currentThread().getName());
		// 上锁，等待解锁后执行
		try {
			Log.i(TAG,
					"lockStep--------Sem----------->request mSemaphoreUnit start!" + Constants.mSemaphoreUnit);
			// When the semaphore is null, start-up goes on without waiting.
			if (Constants.mSemaphoreUnit != null) {
				Constants.mSemaphoreUnit.acquire();
			}

			Log.i(TAG,
					"lockStep--------Sem----------->request mSemaphoreUnit finish!");
			UploadLiveLogClass.getInstance().liveUploadLog_N21(
					mPelbevexPlayerInfo.getSeriesContentID(),
					mPelbevexPlayerInfo.getPrice(), mResolution);

			if (mMainHandler != null) {
				Message.obtain(mMainHandler, MAIN_HANDLER_START).sendToTarget();
			}

		} catch (InterruptedException e) {
			Log.i(TAG,
					"lockStep----------sem--------->InterruptedException error");
			e.printStackTrace();
		} catch (Exception e) {
			Log.i(TAG,
					"lockStep----------sem--------->Exception error");
			e.printStackTrace();
		}
	}

	/**
	 * Fills mAdDataMap and adDuration on the worker. mDuration is passed in seconds as text, e.g.
	 * 3600000 becomes "3600".
	 */
	private void requestADInfo() {
		if (mPelbevexPlayerInfo != null) {
			String extend = "";
			extend += mExtend;
			mAdDataMap = mPelbevexAdManager.requestADInfo(mContext,
					mPlayType, "", mColumnId, mSeriesContentID, mProgramContentID,
					(mDuration / 1000) + "", extend, mPelbevexPlayerInfo.getAdModel());
			adDuration = mPelbevexAdManager.getBeforeAdDurationTotal();// 获取前贴广告总时长
		} else {
			Log.d(TAG,
					"requestADInfo----------------->mPelbevexPlayerInfo is null!");
		}
	}

	/**
	 * Runs on the worker for the P2P route: reads the ad data like addProgram, then rewrites the
	 * play URL through the selected proxy service instead of VDS.
	 */
	private void getProxyAddressFromLiveP2P() {
		if (mAdDataMap != null) {
			if (mAdDataMap.get("before_live") != null) {
				beforeInfos = (List<PelbevexAdManager.BeforeInfo>) mAdDataMap
						.get("before_live");
			}
			if (mAdDataMap.get("float") != null) {
				mFloatADInfo = (FloatADInfo) mAdDataMap
						.get("float");
				// A float ad with an empty image path is dropped, so onPrepared schedules no float
				// cycle.
				if (mFloatADInfo.getPathurl().equals("")) {
					mFloatADInfo = null;
				}
			}

			// 翻贴广告信息
			if (mAdDataMap.get("flip") != null) {
				mFlipADInfo = (FlipADInfo) mAdDataMap
						.get("flip");
				Log.i(TAG,
						"addProgram: mFlipADInfo=" + mFlipADInfo.toString());
			}
		}

		// 根据P2P类型改写播放地址
		if (usingP2PType == PlayerConstants.USING_GEEKER_YUN_LIVE_P2P) {
			dealUrlByGeekerLiveP2P();
		} else if (usingP2PType == PlayerConstants.USING_XY_LIVE_P2P) {
			dealUrlByXYLiveP2P();
		} else {
			// A P2P type other than the two handled reports failure through postCdnFailed, and
			// nothing is posted to start playback.
			VideoPlayerAsyncOpt.postCdnFailed(mMainHandler, mPelbeVexPlayInterface);
		}

	}

	/**
	 * Get proxy address using p2p
	 */
	private void getProxyAddressFromP2P() {

		if (mAdDataMap != null) {
			if (mAdDataMap.get("before_live") != null) {
				beforeInfos = (List<PelbevexAdManager.BeforeInfo>) mAdDataMap
						.get("before_live");
			}
			if (mAdDataMap.get("float") != null) {
				mFloatADInfo = (FloatADInfo) mAdDataMap
						.get("float");
				if (mFloatADInfo.getPathurl().equals("")) {
					mFloatADInfo = null;
				}
			}

			// 翻贴广告信息
			if (mAdDataMap.get("flip") != null) {
				mFlipADInfo = (FlipADInfo) mAdDataMap
						.get("flip");
				Log.i(TAG,
						"addProgram: mFlipADInfo=" + mFlipADInfo.toString());
			}
		}
	}

	/**
	 *
	 *	XY live p2p using
	 */
	private void dealUrlByXYLiveP2P() {
		// The service is kept in a field so release can shut it down.
		mXYP2PLiveProxyService = new XYP2PLiveProxyService(mContext,mPelbevexPlayerInfo);
		String newUrl = mXYP2PLiveProxyService.urlReWrite();
		// Only a non-empty rewritten URL replaces the play URL and starts playback; otherwise
		// failure is reported through postCdnFailed.
		if (newUrl != null && !"".equals(newUrl)) {
			if (mMainHandler != null) {
				mPelbevexPlayerInfo.setPlayUrl(newUrl);
				Message.obtain(mMainHandler, MAIN_HANDLER_FLAG_THREAD_PREPARE)
						.sendToTarget();
			}
		} else {
			VideoPlayerAsyncOpt.postCdnFailed(mMainHandler, mPelbeVexPlayInterface);
		}
	}

	/**
	 *  GEEKER LivP2p using
	 */
	private void dealUrlByGeekerLiveP2P() {
		mFunP2PLiveProxyService = new FunP2PLiveProxyService(mContext,mPelbevexPlayerInfo);
		// Unlike the XY route, this service is initialised before the URL is rewritten.
		mFunP2PLiveProxyService.initProxyService();
		String  newUrl = mFunP2PLiveProxyService.urlReWrite();

		if (newUrl != null && !"".equals(newUrl)) {
			if (mMainHandler != null) {
				mPelbevexPlayerInfo.setPlayUrl(newUrl);
				Message.obtain(mMainHandler, MAIN_HANDLER_FLAG_THREAD_PREPARE)
						.sendToTarget();
			}
		} else {
			VideoPlayerAsyncOpt.postCdnFailed(mMainHandler, mPelbeVexPlayInterface);
		}
	}

	/**
	 *
	 *  get geeker yun p2p statistic data
	 *
	 */
	public String getGeekerYunP2PStatistic() {

		// Returns null when the Geeker route was not used.
		if(mFunP2PLiveProxyService != null){
			return mFunP2PLiveProxyService.getStatistic();
		}else{
			return null;
		}
	}

	// 取出广告信息，并通过VDS转换节目播放地址
	private void addProgram() {
		// Runs on the worker for the VDS route. It reads pre-roll, float and flip data, then
		// replaces the play URL with the one VDS writes into the buffer, and posts THREAD_PREPARE.
		if (mAdDataMap != null) {
			// 取前贴片广告信息
			if (mAdDataMap.get("before_live") != null) {
				beforeInfos = (List<PelbevexAdManager.BeforeInfo>) mAdDataMap
						.get("before_live");
			}

			// 取浮窗广告信息
			if (mAdDataMap.get("float") != null) {
				mFloatADInfo = (FloatADInfo) mAdDataMap
						.get("float");
				if (mFloatADInfo.getPathurl().equals("")) {
					mFloatADInfo = null;
				}
			}

			// 翻贴广告信息
			if (mAdDataMap.get("flip") != null) {
				mFlipADInfo = (FlipADInfo) mAdDataMap
						.get("flip");
				Log.i(TAG,
						"addProgram: mFlipADInfo=" + mFlipADInfo.toString());
			}
		}
		StringBuffer url = new StringBuffer();
		Log.d(TAG,
				"addProgram-------------->play program URL："
						+ mPelbevexPlayerInfo.getPlayUrl());

		// Needs mVideoDataService from initVideoDataService, which INIT always calls just before
		// this.
		mVideoDataService.addProgram(mKey, mPelbevexPlayerInfo.getPlayUrl(),VideoDataService.PROGRAM_TYPE_LIVE, url);

		Log.d(TAG,
				"addProgram-------------->play program VDS Url："
						+ url);
		mPelbevexPlayerInfo.setPlayUrl(url.toString());

		if (mMainHandler != null) {
			Message.obtain(mMainHandler, MAIN_HANDLER_FLAG_THREAD_PREPARE)
					.sendToTarget();
		}
	}

	// 播放器显示状态
	private void showLivePlayer() {

		// Clearing the ad flag first makes addADTextView stop and gives later events the live
		// branch.
		isADPlaying = false;
		if (mTimerClass != null) {
			// Live playback gets the longer monitor count of 60 in place of the ad count of 10.
			mTimerClass.setmVideoMonitor_Count(VIDEO_TIMEOUT);
		}

		currentADInfo = null;
		removeADTextView();
		playUrl(mPelbevexPlayerInfo.getPlayUrl(), 0);

	}

	/**
	 * Posts a message after mDuration milliseconds that makes the main handler call
	 * onCompletion(0) and release; nothing is posted when mDuration is 0 or less.
	 */
	private void autoOnComplation() {
		Log.i(TAG,
				"autoOnComplation--------------->mDuration:" + mDuration);
		if (mDuration > 0) {
			if (mMainHandler != null) {
				Message msg = Message.obtain();
				msg.what = MAIN_HANDLER_FLAG_AUTO_ONCOMPLATION;
				mMainHandler.sendMessageDelayed(msg, mDuration);
			}
		}
	}

	/**
	 * Every call tears down the current player and builds a new one on the shared surface holder.
	 * When a P2P type is in use, proxy type 1 (the URL as given) is passed in place of proxyType.
	 */
	private void playUrl(String url, int proxyType) {
		Log.i(TAG,
				"playUrl--------->start!");
		// A view tagged video is removed; the surface view itself carries VIEW_SURFACEVIEW_TAG and
		// stays.
		View oldVideo = mFrameLayout.findViewWithTag("video");
		if (oldVideo != null) {
			mFrameLayout.removeView(oldVideo);
		}
		if(mVideoPlayer!=null){
			Log.i(TAG,
					"playUrl--------->mVideoPlayer!=null");
			mVideoPlayer.release();
			mVideoPlayer = null;
		}
		// playProgram
		if (usingP2PType != PlayerConstants.NOT_USING_P2P) { // use p2p sdk
			mVideoPlayer = new VideoPlayer(this.mContext, url, mPelbeVexPlayInterface, mSurfaceHolder, 1, 0);
		} else { // do not use p2p sdk
			mVideoPlayer = new VideoPlayer(this.mContext, url, mPelbeVexPlayInterface, mSurfaceHolder, proxyType, 0);
		}
		
		// Each new player is given the shared surface view.
		mVideoPlayer.setSurfaceView(this.mSurfaceView);

		if (mTimerClass != null) {
			// Starts the timeout monitor. onPrepared closes it, and otherwise onTimeout fires
			// after the configured count.
			mTimerClass.startVideoMonitor();
		}

	}

	@Override
	public void setDataSource(String dataSource) {
		// Ignored until the player is prepared.
		if (mVideoPlayer != null && mVideoPlayer.isPrepared()) {
			mVideoPlayer.setDataSource(dataSource);
		}
	}

	@Override
	public boolean isPlaying() {
		return false;
	}

	@Override
	public void setVideoSize(int size) {
	}

	@Override
	public void seekTo(long nPosition) {
	}

	@Override
	public int getDuration() {
		return 0;
	}

	/**
	 * Runs from initPlayerSDK; an older view with the same tag is removed first so only one
	 * surface is in the layout.
	 */
	private void addSurfaceView() {
		// 首先检查有没有surfaceView的存在
		View oldVideo = mFrameLayout.findViewWithTag(VIEW_SURFACEVIEW_TAG);
		if (oldVideo != null) {
			mFrameLayout.removeView(oldVideo);
		}

		mSurfaceView.setTag(VIEW_SURFACEVIEW_TAG);
		mFrameLayout.addView(mSurfaceView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

	}

	private void removeSurfaceView() {
		if (mFrameLayout != null) {
			View oldVideo = mFrameLayout.findViewWithTag(VIEW_SURFACEVIEW_TAG);
			if (oldVideo != null) {
				mFrameLayout.removeView(oldVideo);
			}
		}
	}

	/**
	 * Runs on the main handler for both ads and live. It closes the timeout monitor, then either
	 * logs the ad's load time or sets up flip and float ads and tells the app the stream is ready.
	 */
	private void onPrepared(LinkedHashMap<String, String> obj) {

		Log.d(TAG,
				"mPelbeVexPlayInterface-------------------onPrepared>isADPlaying:" + isADPlaying);

		if (mTimerClass != null) {
			mTimerClass.closeVideoMonitor();
		}

		if (isADPlaying) {
			if (callback != null) {
				callback.onBufferEnd(NewTVPlayerInterface.ON_BUFFER_END_TYPE_AD_ONPREPARED);
			}
			// Load time of the ad in milliseconds, from showADPlayer to this callback.
			Long duration = System.currentTimeMillis() - mADStartTime;

			UploadADLogClass.getInstance().adUploadLog_N1(mSeriesContentID,
					mProgramContentID, duration, currentADInfo.getM_mid(),
					currentADInfo.getM_aid(), currentADInfo.getMaterialInfo().m_id);
		} else {
			// 初始化FlipUtil 如果存在翻贴数据再进行操作

			if (mFlipADInfo != null) {
				Log.i(TAG, "OnPrepared: mFlipADInfo!=null");
				// A new FlipADUtil is made each time live playback prepares; it is released in
				// release.
				mFlipADUtil = new FlipADUtil(mContext, mFrameLayout, mFlipADInfo);
				mFlipADUtil.setFlipADCallback(new FlipADUtil.FlipADCallback() {

					// 打点回调
					@Override
					public void reportADLog(String mid,String aid,String mtid, int lbeforeDuration) {
						reportBeforADLogByThread(mid + "", aid + "", mtid + "", lbeforeDuration);
					}

					@Override
					public boolean isADPlaying() {
						// Lets the flip-ad helper read whether an ad is playing at call time.
						return PelbevexLive.this.isADPlaying;
					}
				});// 添加Flip广告的回调接口
			}

			// Start-up delay of the live stream in milliseconds from construction, logged as N24.
			long livePlayDelay = System.currentTimeMillis() - startPlayLiveTS;
			UploadLiveLogClass.getInstance().liveUploadLog_N24(
					mPelbevexPlayerInfo.getSeriesContentID(),
					mPelbevexPlayerInfo.getPrice(), mResolution, livePlayDelay);
			
			Log.d(TAG,
					"mPelbeVexPlayInterface-------------------onPrepared>");
			if (callback != null) {
				// 因为传入url变成了addProgram之后的url地址，所以还是需要在这里设置Duration

				mPelbevexPlayerInfo.duration = this.getDuration();
				callback.onPrepared(obj);
			}

			if (reportListener != null) {
				reportListener.onPrepared(obj);
			}
			// 播放成功之后显示浮窗广告
			if (mFloatADInfo != null) {

				// Start delay of the float ad in seconds, e.g. 5 posts the first toggle after 5000
				// ms.
				int s = mFloatADInfo.getStart();
				// 延迟
				Log.d(TAG,
						"mHandler----------------->delay " + s + "  second show float ad");
				if (mMainHandler != null) {
					Message msg = Message.obtain();
					msg.what = MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL;
					mMainHandler.sendMessageDelayed(msg, s * 1000);
				}
			}
		}

		// OnPrepare 方法回调是重新启动的播放器，所以要重新设置播放器的状态
		if (mVideoSilent && mVideoPlayer != null) {
			Log.i(TAG, "OnPrepared: keep slient status on video changed");
			mVideoPlayer.setVideoSilent(mVideoSilent);
		}
	}
	
	/**
	 * Runs on the worker for queued reports, or on the flip helper's calling thread when it
	 * reports directly.
	 */
	private void reportBeforADLogByThread(String lmid, String laid, String lmtid,
			int lbeforeDuration) {

		Log.d(TAG,
				"reportBeforADLogByThread------------------>lmid:" + lmid + " laid:" + laid + "  lmtid:" + lmtid + "   lbeforeDuration:" + lbeforeDuration);

		mPelbevexAdManager.reportBeforADLog(lmid, laid, lmtid, lbeforeDuration);
	}

	@Override
	public void startVideo() {
	}

	@Override
	public void pauseVideo() {
	}

	@Override
	public boolean isADPlaying() {
		return isADPlaying;
	}

	/**
	 * show AD content
	 */
	private void showADPlayer(List<PelbevexAdManager.BeforeInfo> beforInfos) {
		// Buffering start and ad start are signalled before the next player is built, so the app
		// sees ad buffering at once.
		mPelbeVexPlayInterface.onBufferStart(NewTVPlayerInterface.ON_BUFFER_START_TYPE_AD);
		mPelbeVexPlayInterface.onAdStartPlaying();
		isADPlaying = true;

		Log.d(TAG,
				"showADPlayer------------------>beforeADIndex:" + beforeADIndex);
		if (mTimerClass != null) {
			mTimerClass.setmVideoMonitor_Count(AD_VIDEO_TIMEOUT);
		}

		// 数据加载判断
		if (beforInfos != null && beforInfos.size() > 0 && beforeADIndex < beforInfos.size()) {
			currentADInfo = beforInfos.get(beforeADIndex);
			mid = currentADInfo.getM_mid();
			aid = currentADInfo.getM_aid();
			mtid = currentADInfo.getMaterialInfo().m_id;
			localCached = currentADInfo.getMaterialInfo().m_localCached;

			// Removes the previous ad's time from the remaining total. With ads of 15 and 10, the
			// first call leaves 25 and the second leaves 10.
			adDuration = adDuration - beforeDuration;
			mADStartTime = System.currentTimeMillis();

			beforeDuration = beforInfos.get(beforeADIndex).getMaterialInfo().m_playTime;// 记录每个广告播放的时长
			// N0 logs the ad start; -1 is passed as its duration.
			UploadADLogClass.getInstance().adUploadLog_N0(mSeriesContentID,
					mProgramContentID, -1, mid, aid, mtid, localCached);
			playUrl(beforInfos.get(beforeADIndex).getMaterialInfo().m_filePath, 0);

			beforeADIndex++;
		} else {
			showLivePlayer();
		}

		// 清除text 添加新text
		View oldText = mFrameLayout.findViewWithTag(mTextViewTag);
		if (oldText != null) {
			mFrameLayout.removeView(oldText);
		}

		addADTextView();
	}

	private String mTextViewTag = "text";

	/**
	 * 前贴片广告时间类及handler
	 */
	private void addADTextView() {
		if (mVideoPlayer != null && isADPlaying) {
			// 获取广告播放的进度
			Message message = Message.obtain();
			int currentPosition = mVideoPlayer.getCurrentPosition();// 返回当前视频播放的位置
			message.what = MAIN_HANDLER_FLAG_AD_TEXT;
			// Remaining seconds for the whole pre-roll: 8 s into the first of ads 15 and 10 gives
			// 25 - 8 = 17.
			message.arg1 = adDuration - currentPosition / 1000;
			if (message.arg1 < 0) {
				message.arg1 = 0;// 做广告播放进度的兼容
			}

			mTextView = (TextView) mFrameLayout.findViewWithTag(mTextViewTag);
			// The view is built once and then only its text is updated on later ticks.
			if (mFrameLayout.findViewWithTag(mTextViewTag) == null) {

				mTextView = new TextView(mContext);
				mTextView.setTag(mTextViewTag);
				mTextView.setText(mTextViewDisplay + message.arg1 + " 秒");
				mTextView.setTextColor(Color.WHITE);
				mTextView.setTextSize(24);
				mTextView.setBackgroundColor(Color.BLACK);
				mTextView.setAlpha(0.6f);
				mTextView.setPadding(15, 5, 15, 5);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.RIGHT;
				lp.topMargin = 20;
				lp.rightMargin = 60;
				mFrameLayout.addView(mTextView, lp);

			} else {
				mTextView.setText(mTextViewDisplay + message.arg1 + " 秒");
			}

			if (mMainHandler != null) {
				mMainHandler.sendMessageDelayed(message, 500);
			}
		}
	}

	private void removeADTextView() {
		Log.i(TAG,
				"removeADTextView--------->start!");
		if (mMainHandler != null) {
			// Removing queued ticks stops the countdown loop before the view is dropped.
			mMainHandler.removeMessages(MAIN_HANDLER_FLAG_AD_TEXT);
		}
		if (mTextView != null && mFrameLayout != null) {
			mFrameLayout.removeView(mTextView);
			mTextView = null;
		}
	}

	/**
	 * float ad
	 */
	private void showFloatAD() {
		if (mFloatImageView == null) {
			mFloatImageView = this.loadFloatImageView(mFloatADInfo.getPathurl());

			// 设置浮窗显示的位置和大小
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					mFloatADInfo.getW(), mFloatADInfo.getH());
			params.leftMargin = mFloatADInfo.getX();
			params.topMargin = mFloatADInfo.getY();
			// 设置浮窗初始化大小

			mFrameLayout.addView(mFloatImageView, params);

			ScaleAnimation sa = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			sa.setDuration(300);
			sa.setFillAfter(true);
			mFloatImageView.setAnimation(sa);
			// 置顶view
			mFloatImageView.bringToFront();
		} else {
			mFloatImageView.clearAnimation();
			ScaleAnimation sa = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			sa.setDuration(300);
			sa.setFillAfter(true);
			mFloatImageView.setAnimation(sa);
		}
		isShowFloatAD = true;

		Log.d(TAG,
				"showFloatAD----------------->open float ad delay" + mFloatADInfo.getDuration() + " second close");
		Message msg = Message.obtain();
		msg.what = MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL;
		if (mMainHandler != null) {
			mMainHandler.sendMessageDelayed(msg, mFloatADInfo.getDuration() * 1000);
		}

		if (mThreadHandler != null) {
			Log.d(TAG,
					"showFloatAD-----------------report ad：(PELBEVEX live float ad)>mid："
							+ mFloatADInfo.getMid() + "   aid:" + mFloatADInfo.getAid()
							+ "    mtid:" + mFloatADInfo.getMtid()
							+ "  mSeriesContentID:" + mSeriesContentID
							+ "   mProgramContentID:" + mProgramContentID);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("lmid", mFloatADInfo.getMid());
			map.put("laid", mFloatADInfo.getAid());
			map.put("lmtid", mFloatADInfo.getMtid());
			map.put("lbeforeDuration", mFloatADInfo.getDuration());// 根据广告展示的事件来上传相应几率数据
			Message.obtain(mThreadHandler, THREAD_HANDLER_FLAG_REPORT_AD_LOG, map)
					.sendToTarget();
		}
	}

	/**
	 * Rescales the float ad, whose size and position are given in screen pixels, to the layout
	 * size. With a 1920x1080 screen and a 960x540 layout, w 300 becomes 150 and x 100 becomes 50;
	 * the added 0.5 rounds.
	 */
	private void refreshFloatADPosition(int fw, int fH) {

		if (mFloatImageView != null && mFloatADInfo != null && mContext != null) {
			int vWidth = 0, vHeight = 0;
			vWidth = (int) (mFloatADInfo.getW() * 1.0f * fw / DisplayUtil.getScreenWidth(mContext) + 0.5);
			vHeight = (int) (mFloatADInfo.getH() * 1.0f * fH / DisplayUtil.getScreenHeight(mContext) + 0.5);
			float pw = fw * 1.0f / (DisplayUtil.getScreenWidth(mContext) * 1.0f);
			float ph = fH * 1.0f / (DisplayUtil.getScreenHeight(mContext) * 1.0f);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(vWidth, vHeight);
			lp.leftMargin = (int) (mFloatADInfo.getX() * 1.0f * pw + 0.5);
			lp.topMargin = (int) (mFloatADInfo.getY() * 1.0f * ph + 0.5);
			lp.width = vWidth;
			lp.height = vHeight;

			mFloatImageView.setLayoutParams(lp);

			Log.i(TAG,
					"refreshFloatADPosition fw:" + fw + "   fH:" + fH + "   vWidth:" + vWidth + "    vHeight:" + vHeight + "   pw:" + pw + "   ph:" + ph + "   leftMargin:" + lp.leftMargin + "    topMargin: " + lp.topMargin);
		}
	}

	/**
	 * Plays the shrink animation, keeps the view in place and schedules the next showing after
	 * getInterval seconds.
	 */
	private void dissmissFloatAD() {

		if (mFloatImageView != null) {
			mFloatImageView.clearAnimation();
			ScaleAnimation sa = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			sa.setDuration(300);
			sa.setFillAfter(true);
			mFloatImageView.setAnimation(sa);

			isShowFloatAD = false;
			Log.d(TAG,
					"dissmissFloatAD-----------------FloatAD>close float ad delay " + mFloatADInfo.getInterval() + " second start!");

			Message msg = Message.obtain();
			msg.what = MAIN_HANDLER_FLAG_AD_FLOAT_CONTROL;
			if (mMainHandler != null) {
				mMainHandler.sendMessageDelayed(msg, mFloatADInfo.getInterval() * 1000);
			}
		}
	}

	/**
	 * Runs on the worker thread for LOCK, INIT, RELEASE and REPORT_AD_LOG messages.
	 */
	private void handleMessageThread(Message msg) {
		
		switch (msg.what) {
			case THREAD_HANDLER_FLAG_LOCK:
				lockStep();
				break;
			case THREAD_HANDLER_FLAG_INIT:
				
				// 发送广告请求
				requestADInfo();
				// Auth runs only when a request bean is supplied. The result is always posted to
				// the main handler, and a failure stops INIT before any URL is prepared, so
				// nothing plays.
				if (mPelbevexPlayerInfo.getAuthRequestBean() != null){
					NewTVAuthentication.AuthResult result = NewTVAuthentication.getInstance().maybePlayAuth(mPelbevexPlayerInfo);
					if (mMainHandler != null) {
						Message.obtain(mMainHandler, MAIN_HANDLER_FLAG_AUTH_RESULT ,result).sendToTarget();
					}
					if (!result.isAuthSuccess()){
						return;
					}
				}

				// 获取P2P类型
				usingP2PType = P2PProxySelector.getInstance().selectP2PProxyType(mPelbevexPlayerInfo);
				// p2p加速状态下判断如何调用线程
				if (usingP2PType != PlayerConstants.NOT_USING_P2P && whetherUsingP2P) {
					// The P2P route needs both a selected proxy type and the constructor flag;
					// otherwise VDS converts the URL.
					getProxyAddressFromLiveP2P();
				} else {

					// 初始化VDS
					initVideoDataService();
					addProgram();

				}
				break;
			case THREAD_HANDLER_FLAG_RELEASE:
				quit();
				break;
			case THREAD_HANDLER_FLAG_REPORT_AD_LOG:// 在子线程中上报广告日志
				if (msg.obj != null) {
					Map<String, Object> map = (Map<String, Object>) msg.obj;
					// Keys and types match the maps built at each report site; lbeforeDuration is
					// always boxed as an Integer there.
					reportBeforADLogByThread((String) map.get("lmid"),
							(String) map.get("laid"), (String) map.get("lmtid"),
							(Integer) map.get("lbeforeDuration"));
				}
				break;
		}	

	}

	/**
	 * Returns null without a context. An empty path yields an ImageView with no image.
	 */
	private ImageView loadFloatImageView(String path) {

		if (mContext == null) {
			return null;
		}

		final ImageView imageView = new ImageView(mContext);

		if (!path.equals("")) {

			RequestListener<Drawable> listener = new RequestListener<Drawable>() {

				@Override
				public boolean onLoadFailed(final GlideException e, final Object model,
											final Target<Drawable> target, final boolean isFirstResource) {
					return false;
				}

				@Override
				public boolean onResourceReady(final Drawable resource, final Object model,
											   final Target<Drawable> target, final DataSource dataSource, final boolean isFirstResource) {
					// Once the image has loaded, the float ad is rescaled on the main handler
					// while the layout and view still exist.
					if (mMainHandler != null) {
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (mFrameLayout != null && mFloatImageView != null && mContext != null) {
									refreshFloatADPosition(mFrameLayout.getWidth(),
											mFrameLayout.getHeight());
								}
							}
						});
					}
					return false;
				}
			};

			Glide.with(mContext)
					.load(Uri.parse(path))
					.listener(listener)
					.into(imageView);
		}
		return imageView;
	}

	@Override
	public void setVideoSilent(boolean enable) {
		Log.i(TAG, "setVideoSilent: " + enable);
		// Remembered so onPrepared can apply it to each new player.
		this.mVideoSilent = enable;
		if(this.mVideoPlayer != null) {
			this.mVideoPlayer.setVideoSilent(enable);
		}
	}

	@Override
	public void setVideoFilletRadius(float rx, float ry) {
		// Before initPlayerSDK runs these only set the starting radius; afterwards they are also
		// applied to the existing view.
		this.rx = rx;
		this.ry = ry;
		if(mSurfaceView!=null){
			mSurfaceView.setFilletRadius(rx, ry);
		}
	}

	@Override
	public void takeScreenShot(final OnTakeShotListener listener) {

		Log.w(TAG, "Using live media player, can't take screen shot!");

		if(listener == null) {
			return;
		}
		// A screenshot needs live playback and API 24 or higher, because PixelCopy on a
		// SurfaceView needs API 24; every failure case calls onTakeShotFailed.
		if(!isADPlaying()) {
			if (Util.SDK_INT >= 24) {
				Log.w(TAG, "Using surfaceView api < 24, Using CopyPixels to take screen shot");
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
		SurfaceView surfaceTmp = getSurfaceView();
		if (surfaceTmp != null) {
			// The bitmap is capped at 960x540 and shrinks to the surface when it is smaller, e.g.
			// a 1280x720 surface gives 960x540 and PixelCopy scales into it.
			int width = 960;
			int height = 540;
			if (surfaceTmp.getWidth() < width) {
				width = surfaceTmp.getWidth();
			}
			if (surfaceTmp.getHeight() < height) {
				height = surfaceTmp.getHeight();
			}
			final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// 创建一个HandlerThread并启动它，拷贝结束后退出
			final HandlerThread handlerThread = new HandlerThread("PixelCopier");
			handlerThread.start();
			// 初始化Handler对象
			Handler handler = new Handler(handlerThread.getLooper());
			// PixelCopy.OnPixelCopyFinishedListener
			PixelCopy.OnPixelCopyFinishedListener copyListener = new PixelCopy.OnPixelCopyFinishedListener() {
				@Override
				public void onPixelCopyFinished(int result) {
					handlerThread.quitSafely();
					if (result == PixelCopy.SUCCESS) {
						Log.e(TAG, "Success to copy pixels");
						listener.onTakeShotSuccess(bitmap);
					} else {
						Log.w(TAG, "Failed to copy pixels");
						listener.onTakeShotFailed();
					}
				}
			};
			// 截取SurfaceView
			PixelCopy.request(surfaceTmp,bitmap,copyListener, handler );
		} else {
			Log.w(TAG, "SurfaceView is null");
			listener.onTakeShotFailed();
		}
	}

	private SurfaceView getSurfaceView() {
		return mSurfaceView;
	}

	/**
	 * Starts the shared VideoDataService with the device, app and CDN values from the player info;
	 * only on success is its version read and logged.
	 */
	private void initVideoDataService() {
		Log.d(TAG,
				"initVideoDataService----------------->start mDeviceID:" + mDeviceID + "  mUUID:" + mUUID + " mAppKey=" + mAppKey + " mChannalId=" + mChannalId + " mResolution=" + mResolution);
		mVideoDataService = VideoDataService.getInstance();
		VideoDataService.getInstance().setDebugLevel(6);
		if (mVideoDataService != null) {
			// 启动VDS服务
			isVideoDataServiceInit = mVideoDataService.start(
					mDeviceID, mUUID,
					mAppKey, mChannalId,
					mResolution, mCdnDispathURl,
					mDynamicKeyUrl);

			if (!isVideoDataServiceInit) {
				Log.i(TAG,
						"initVideoDataService----------------->vds start failed");
			} else {
				StringBuffer buffer = new StringBuffer();
				mVideoDataService.getVersion(buffer);
				Log.d(TAG,
						"initVideoDataService----------------->VDS Version:" + buffer.toString());
			}
		} else {
			Log.d(TAG,
					"initVideoDataService----------------->mVideoDataService getInstance is null!");
		}

	}
}
