/*
 * Wraps an Android MediaPlayer behind a HandlerThread. Public methods such as startPlayVideo,
 * startMP, pause, seekTo, reset, release and exit only queue messages, and handleMessage runs the
 * matching action on this thread in arrival order. For each video, playUrl takes the shared
 * Constants.mSemaphoreEnd permit, resolves a stream URL from VideoDataService or from the handle
 * itself depending on proxyType, and calls prepareAsync. Player callbacks arrive on the thread
 * that created the player; onPrepared queues the start and a 500 ms polling loop that caches
 * duration and position, and URL failures reach the callback as CDN_FAILED through mMainHandler.
 * releaseAction, run from release() or from completion, frees the player, stops the VDS handle and
 * returns the permit at most once per acquisition.
 */
package tv.pelbevex.icntvplayersdk.mediaplayer;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import tv.pelbevex.icntvplayersdk.Constants;
import tv.pelbevex.icntvplayersdk.NewTVPlayerInterface;
import tv.pelbevex.icntvplayersdk.PlayerConstants;
import tv.pelbevex.vds.VideoDataService;

/**
 * 本地播放器封装，异步实现
 * 
 */
public class VideoPlayerAsyncOpt extends HandlerThread implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {
	public static Semaphore mSemaphore = new Semaphore(1);

	private String TAG = "VideoPlayerAsyncOpt";
	// 0—VDS;1-CDE;2-P2P
	private int proxyType; 
	/** 播放地址获取失败时的错误码 */
	protected static final int CDN_FAILED = PlayerConstants.CDN_FAILED;

	private int mDuration;// 视频的时长
	private SurfaceView mSurfaceView;
	/**
	 * Receives every outward event and is dereferenced without null checks, so setCallback has to
	 * run before playback starts.
	 */
	private NewTVPlayerInterface callback;

	// 播放地址
	public String mPlayURL;
	// 播放地址
	public String handle;
	/** The handle that playUrl started, which releaseAction stops. */
	private String mPlayingHandle;

	/**
	 * 加载完毕
	 */
	public boolean isPrepared;
	// 是否正在播放
	private boolean isPlaying;

	/** 播放结束 */
	private boolean isOnCompletion;
	// 是否是静音
	private boolean mVideoSilent;

	/**
	 * Message codes for mHandler: each public request posts one, and handleMessage maps it to its
	 * action on this thread, so requests run in the order they were queued.
	 */
	private static final int PLAY_START = 1;
	private static final int PLAY_STOP = 2;
	private static final int PLAY_PAUSE = 3;
	private static final int PLAY_SEEKTO = 4;
	private static final int PLAY_RESET = 5;
	private static final int PLAY_RELEASE = 6;
	private static final int PLAY_PLAYURL = 7;
	/**
	 * Self-rescheduling: updateStatusAction posts it again every 500 ms until quit removes it.
	 */
	private static final int PLAY_UPDATE_STATE = 8;
	private static final int PLAY_EXIT = 9;
	private static final int PLAY_ONCOMPLATION = 10;
	private static final int PLAY_STARTPLAYVIDEO = 11;
	private static final int PLAY_SETDATASOURCE = 12;

	/**
	 * Cached by the 500 ms poll, so getCurrentPosition answers from any thread without touching
	 * the player, possibly up to one poll interval stale.
	 */
	private int mCurrentPosition;
	/**
	 * Resume point in milliseconds from startPlayVideo; startAction seeks there before the first
	 * start and then zeroes it.
	 */
	private int mHistoryPosition;

	/**
	 * Bound to this thread's looper in the constructor; quit sets it to null, after which nothing
	 * more can be queued.
	 */
	private Handler mHandler;
	/**
	 * Assigned only on the handler thread through a posted Runnable and cleared by releaseAction
	 * or quit; the null checks in the public methods read it from the caller's thread.
	 */
	public MediaPlayer mMediaPlayer;

	private SurfaceHolder mSurfaceHolder;
	/**
	 * Definition name to URL pairs filled by VideoDataService.startPlay in insertion order and
	 * handed unchanged to callback.onPrepared.
	 */
	private LinkedHashMap<String, String> definistionMap;

	/**
	 * Set on a buffering start so that a buffering end is reported only when it follows a reported
	 * start.
	 */
	private boolean isBufferStart = false;

	/**
	 * Ensures that, of the first status poll and the 3200 ms timeout armed in onPrepared, only one
	 * calls callback.onPrepared.
	 */
	private boolean isThrowOnPrepared = false;

	/**
	 * Substring looked for in the definition keys to choose the default stream.
	 */
	private final String DEFAULT_DEFINITION_FLAG = PlayerConstants.DEFAULT_DEFINITION_FLAG;
	/**
	 * 是否需要直接获取SemaphoreEnd
	 */
	private boolean mIsNeedSemaphoreEnd = true;
	/** Whether this player holds the Constants.mSemaphoreEnd permit that playUrl acquired. */
	private final AtomicBoolean mHoldsSemaphoreEnd = new AtomicBoolean();
	/**
	 * Set by onError and cleared when a new video or data source is loaded; while set,
	 * onCompletion does not report completion, so an errored video reports only the error.
	 */
	private boolean isError;

	public int getProxyType() {
		return proxyType;
	}

	public void setProxyType(int pt) {
		proxyType= pt;
	}
	public void setCallback(NewTVPlayerInterface callBack) {
		this.callback = callBack;
	}

	public boolean isPrepared() {
		return isPrepared;
	}

	/**
	 * Starts the thread at once; getLooper waits until the looper exists, or returns null if the
	 * thread is not alive, so mHandler is ready when the constructor returns. mMainHandler, a
	 * field initializer, is already bound to the constructing thread's looper by then.
	 */
	public VideoPlayerAsyncOpt(String name, boolean mIsNeedSemaphoreEnd) {
		super(name);
		this.mIsNeedSemaphoreEnd = mIsNeedSemaphoreEnd;
		Log.d(TAG, "-------init!!!");
		this.start();
		if(this.getLooper()== null){
			Log.d(TAG, "-------getlooper is null!");
		}
		mHandler = new Handler(getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				VideoPlayerAsyncOpt.this.handleMessage(msg);
			}
		};
		mDuration = 0;
	}

	@Override
	public void run() {
		super.run();
	}

	/**
	 * Reached on the handler thread through PLAY_EXIT: removes pending status polls so the loop
	 * stops, drops the handler and player references without releasing the player, then quits the
	 * looper.
	 */
	@Override
	public boolean quit() {
		Log.d(TAG, "-------quit!!!");
		if(mHandler!=null){
			Log.d(TAG, "-------quit!!!mHandler==null");
			mHandler.removeMessages(PLAY_UPDATE_STATE);
			mHandler.removeMessages(PLAY_UPDATE_STATE);
			mHandler = null;
		}
		if(mMediaPlayer!=null){
			mMediaPlayer = null;
		}
		this.interrupt();
		//完整释放资源
		return super.quit();
	}

	/**
	 * 获取当前播放位置
	 * 
	 * @return
	 */
	public int getCurrentPosition() {
		return mCurrentPosition;
	}

	/**
	 * 获取时长
	 */
	public int getDuration() {
		return mDuration;
	}

	/**
	 * 消息处理器
	 * 
	 * @param msg
	 */
	@SuppressLint("HandlerLeak")
	private void handleMessage(Message msg) {
		// Every case runs on the handler thread; PLAY_PLAYURL carries the handle in obj,
		// PLAY_SEEKTO the position in arg1, PLAY_SETDATASOURCE the URL in obj.
		switch (msg.what) {
		case PLAY_START:
			startAction();
			break;
		case PLAY_STOP:
			stopAction();
			break;
		case PLAY_PAUSE:
			pauseAction();
			break;
		case PLAY_SEEKTO:
			seekToAction(msg.arg1);
			break;
		case PLAY_RESET:
			resetAction();
			break;
		case PLAY_RELEASE:
			releaseAction();
			break;
		case PLAY_PLAYURL:
			String url = (String) msg.obj;
			playUrl(url);
			break;
		case PLAY_UPDATE_STATE:
			updateStatusAction();
			break;
		case PLAY_EXIT:
			quit();
			break;
		case PLAY_ONCOMPLATION:
			setMediaPlayerDisplay();
			break;
		case PLAY_SETDATASOURCE:
			setDataSourceAction((String) msg.obj);
		default:
			break;
		}
	}

	/**
	 * The first poll after preparation, while mDuration is still 0, reads the duration and fires
	 * callback.onPrepared once, whatever getDuration returned; later polls only refresh the
	 * position. Exceptions from a player in a bad state are swallowed so the loop keeps going.
	 */
	public synchronized void updateStatusAction() {
		try {
			if (null != mMediaPlayer && isPrepared) {
				if (0 == mDuration) {
					mDuration = this.mMediaPlayer.getDuration();
					Log.i(TAG, "updateStatusAction----------------->duration:"
							+ mDuration);
					if (!isThrowOnPrepared) {
						Log.i(TAG,
								"onPrepared---------------->get Duration throw!");
						callback.onPrepared(definistionMap);
						isThrowOnPrepared = true;
					}
				}
				mCurrentPosition = this.mMediaPlayer.getCurrentPosition();
			} else
				Log.i(TAG, "updateStatusAction----------------->else");
		} catch (Exception e) {
		}

		// Rescheduled unconditionally, even before preparation, so the loop runs until quit
		// removes it.
		mHandler.sendEmptyMessageDelayed(PLAY_UPDATE_STATE, 500);
	}

	/**
	 * 开始播放
	 */
	@SuppressLint("HandlerLeak")
	public void startMP() {
		Log.i(TAG, "startMP----------------->");
		mHandler.sendEmptyMessage(PLAY_START);
	}

	/**
	 * Runs after onPrepared or onSeekComplete queued PLAY_START; ignored until prepared and after
	 * completion.
	 */
	private void startAction() {
		if (null != mMediaPlayer && isPrepared) {
			Log.i(TAG, "startAction----------------->");
			if (isOnCompletion) {
				Log.i(TAG,
						"startAction----------------->isOnCompletion is true!");
				return;
			}
			// Example: startPlayVideo(url, holder, 30000) makes the first start seek to 30000 ms;
			// zeroing it means a start after a pause resumes in place instead of jumping back.
			if (mHistoryPosition > 0) {
				Log.i(TAG, "seek To historyPosition " + mHistoryPosition
						+ " Ms");
				this.mMediaPlayer.seekTo(mHistoryPosition);
				mHistoryPosition = 0;
			}
			this.mMediaPlayer.start();
			isPlaying = true;
		} else
			Log.i(TAG, "startAction----------------->else to");
	}

	/**
	 * 暂停播放
	 */
	public void pause() {
		if (null != mMediaPlayer) {
			Log.i(TAG, "pause----------------->");
			mHandler.sendEmptyMessage(PLAY_PAUSE);
		}
	}

	private void pauseAction() {
		// isPlaying is this wrapper's own flag, not MediaPlayer.isPlaying, so a pause that arrives
		// before startAction ran is dropped.
		if (null != mMediaPlayer && isPlaying) {
			Log.i(TAG, "pauseAction----------------->");
			if (isOnCompletion) {
				Log.i(TAG,
						"pauseAction----------------->onCompletion is true!");
				return;
			}
			this.mMediaPlayer.pause();
			isPlaying = false;
		} else
			Log.i(TAG, "pause----------------->else to");

	}

	/**
	 * Reports the flag kept by the action methods; it can lag requests still queued for the
	 * handler thread.
	 */
	public boolean isPlaying() {

		if (null != mMediaPlayer) {
			Log.i(TAG, "isPlaying----------------->isPlaying:" + isPlaying);
			return isPlaying;
		} else {
			Log.i(TAG, "isPlaying----------------->else");
			return false;
		}
	}

	public void stopMP() {
		if (null != mMediaPlayer) {
			Log.i(TAG, "stopMP----------------->");
			mHandler.sendEmptyMessage(PLAY_STOP);
		}
	}

	private void stopAction() {
		if (null != mMediaPlayer && isPlaying()) {
			Log.i(TAG, "stopAction----------------->");
			this.mMediaPlayer.stop();
			isPlaying = false;
		} else
			Log.i(TAG, "stopAction----------------->else");

	}

	/**
	 * 回收mediaPlayer，便于后面的二次使用
	 */
	public void reset() {
		Log.i(TAG, "reset----------------->");
		// The check reads mMediaPlayer from the calling thread, where it may still be the previous
		// player, or null if the posted assignment has not run yet.
		if (null != mMediaPlayer) {
			mHandler.sendEmptyMessage(PLAY_RESET);
		}
	}

	/**
	 * Returns the player to its idle state so playUrl can give it a new data source.
	 */
	private void resetAction() {
		Log.i(TAG, "resetAction----------------->threadname"
				+ currentThread().getName());
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			isPlaying = false;
		}
	}

	/**
	 * 释放mediaPlayer，凡是关闭页面或者下一个视频开始前需要将原来的释放才能进行下一个视频的加载
	 */
	public void release() {
		Log.i(TAG, "release----------------->");
		// mMediaPlayer is set on the handler thread, so releaseAction checks it there.
		if (null != mHandler) {
			mHandler.sendEmptyMessage(PLAY_RELEASE);
		}
	}

	/**
	 * Runs on the handler thread for PLAY_RELEASE, and directly on the player's callback thread
	 * from onCompletion. A stop is tried only while playing and its failure is ignored, so release
	 * still follows; listeners are then detached from this object and the VDS handle is stopped.
	 */
	private void releaseAction() {
		Log.i(TAG, "releaseAction----------------->");
		if (mMediaPlayer != null) {
			Log.i(TAG, "releaseAction: mMediaPlayer != null");
			if (isPlaying) {
				try {
					this.mMediaPlayer.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			this.mMediaPlayer.release();
			isPlaying = false;
			
			mMediaPlayer.setOnErrorListener(null);
			mMediaPlayer.setOnInfoListener(null);
			mMediaPlayer.setOnPreparedListener(null);
			mMediaPlayer.setOnSeekCompleteListener(null);
			mMediaPlayer.setOnVideoSizeChangedListener(null);
			mMediaPlayer.setOnBufferingUpdateListener(null);
			mMediaPlayer.setOnCompletionListener(null);
			mMediaPlayer.setOnPreparedListener(null);

			// Uses mPlayingHandle, set by playUrl on this thread, rather than handle, which
			// startPlayVideo overwrites on the caller's thread before the next playUrl runs.
			stopPlayUrl(mPlayingHandle);
			// Released once: a release() after completion, or a later call, finds no player.
			mMediaPlayer = null;
		} else {
			Log.i(TAG, "releaseAction: mMediaPlayer == null");
		}

		// This release pairs with the acquire in playUrl: it gives the permit back once, though
		// completion and release() may both run this.
		if (mIsNeedSemaphoreEnd && mHoldsSemaphoreEnd.getAndSet(false)) {
			Log.i(TAG, "mIsNeedSemaphoreEnd=" + mIsNeedSemaphoreEnd);
			Log.i(TAG,
					"releaseAction--------Sem----------->release mSemaphoreEnd start!");
			Constants.mSemaphoreEnd.release();
			Log.i(TAG,
					"releaseAction--------Sem----------->release mSemaphoreEnd finish!");
		} else {
			Log.i(TAG, "mIsNeedSemaphoreEnd=" + mIsNeedSemaphoreEnd);
		}

	}

	/**
	 * 重新定位播放位置
	 * 
	 * @param position
	 *            毫秒
	 */
	public void seekTo(final int position) {
		// Queues the seek with the position in arg1; dropped without any callback if no player is
		// visible from the caller.
		Log.i(TAG, "seekTo--------->seekTo start!");
		if (null != mMediaPlayer) {
			Message msg = Message.obtain();
			msg.what = PLAY_SEEKTO;
			msg.arg1=position;
			mHandler.sendMessage(msg);
		} else
			Log.i(TAG, "seekToAction----------------->else");
	}

	/**
	 * 结束线程，结束线程前一定要先执行释放
	 */
	public void exit() {
		// PLAY_EXIT is queued behind pending requests, so a release() queued earlier still runs
		// before quit.
		Log.i(TAG, "exit: ");
		mHandler.sendEmptyMessage(PLAY_EXIT);
	}

	/**
	 * Registers this object as seek listener before each seek, so onSeekComplete then queues a
	 * start and reports a buffer end; a seek before preparation or after completion does nothing.
	 */
	private void seekToAction(int position) {
		try {
			if (null != mMediaPlayer && isPrepared) {
				Log.i(TAG, "seekToAction----------------->start ");
				if (isOnCompletion) {
					Log.i(TAG,
							"pauseAction----------------->onCompletion is true!");
					return;
				}
				mMediaPlayer.setOnSeekCompleteListener(VideoPlayerAsyncOpt.this);
				mMediaPlayer.seekTo(position);
			} else
				Log.i(TAG, "seekToAction----------------->else ");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}

	}

	/**
	 * Switches to another definition URL on the same player; mDuration is zeroed here so the
	 * status poll fetches the duration again.
	 */
	public void setDataSource(String definitionUrl) {
		if (null != mMediaPlayer) {
			mDuration = 0;
			Log.i(TAG,
					"setDataSource----------------->definitionUrl:"
							+ definitionUrl);
			Message msg = Message.obtain();
			msg.what = PLAY_SETDATASOURCE;
			msg.obj = definitionUrl;
			mHandler.sendMessage(msg);
		}
	}
	/**
	 * Unlike playUrl, this takes no semaphore, skips startPlayUrl and prepares synchronously,
	 * blocking the handler thread until the stream is ready or fails. IllegalArgumentException and
	 * IOException are reported as CDN_FAILED; SecurityException and IllegalStateException are only
	 * logged.
	 */
	public void setDataSourceAction(String definitionUrl) {
		if (null != mMediaPlayer) {
			Log.i(TAG,
					"setDataSourceAction----------------->definitionUrl:"
							+ definitionUrl);
			try {
				// MediaPlayer accepts setDataSource only in the idle state, so the player is reset
				// before reconfiguring.
				mMediaPlayer.reset();
				if (mSurfaceHolder != null
						&& mSurfaceHolder.getSurface().isValid()) {
					mMediaPlayer.setDisplay(mSurfaceHolder);
				}
				mMediaPlayer.setScreenOnWhilePlaying(true);
				// 设置为音乐类型
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// 设置监听回调
				mMediaPlayer.setOnErrorListener(this);
				mMediaPlayer.setOnInfoListener(this);
				mMediaPlayer.setOnPreparedListener(this);
				mMediaPlayer.setOnSeekCompleteListener(this);
				mMediaPlayer.setOnVideoSizeChangedListener(this);
				mMediaPlayer.setOnBufferingUpdateListener(this);
				mMediaPlayer.setOnCompletionListener(this);
				mMediaPlayer.setOnPreparedListener(this);
				isOnCompletion = false;
				isError = false;
				// 数据流地址
				if (null != definitionUrl && !definitionUrl.equals("")) {
					mMediaPlayer.setDataSource(definitionUrl);
					isPrepared = false;
					mMediaPlayer.prepare();
				}

			} catch (IllegalArgumentException e) {
				Log.i(TAG,
						"setDataSourceAction----------------->IllegalArgumentException");
				e.printStackTrace();
				mMainHandler.sendEmptyMessage(CDN_FAILED);
			} catch (SecurityException e) {
				Log.i(TAG,
						"setDataSourceAction----------------->SecurityException");
				e.printStackTrace();
			} catch (IllegalStateException e) {
				Log.i(TAG,
						"setDataSourceAction----------------->IllegalStateException");
				e.printStackTrace();
			} catch (IOException e) {
				Log.i(TAG, "setDataSourceAction----------------->IOException");
				e.printStackTrace();
				mMainHandler.sendEmptyMessage(CDN_FAILED);
			}
		} else
			Log.i(TAG, "setDataSourceAction----------------->else 1");
	}

	/**
	 * Handles PLAY_ONCOMPLATION; only logs whether a player exists.
	 */
	private void setMediaPlayerDisplay() {
		if (mMediaPlayer != null) {
			Log.i(TAG, "SetMediaPlayerDisplay----------------->");
		} else
			Log.i(TAG, "SetMediaPlayerDisplay----------------->else");
		;
	}

	/**
	 * 开始播放视频
	 * 
	 * @param playUrl
	 * @param surfaceHolder
	 * @param historyPosition
	 */
	public void startPlayVideo(String playUrl, SurfaceHolder surfaceHolder,
			int historyPosition) {
		Log.i(TAG, "startPlayVideo--------->start!");
		// Flags are reset on the caller's thread before anything is queued; a null or empty URL is
		// ignored with no callback.
		if (null != playUrl && !playUrl.equals("")) {
			mHistoryPosition = historyPosition;
			handle = playUrl;
			mSurfaceHolder = surfaceHolder;
			isOnCompletion = false;
			isPlaying = false;
			isPrepared = false;
			isError = false;
			mDuration = 0;
			startPlayVideoAction();
		} else {
			Log.d(TAG, "playUrl is null");
		}
	}

	/**
	 * A fresh MediaPlayer is created on the caller's thread, whose looper then gets its events, but
	 * it becomes mMediaPlayer on the handler thread, after what was queued before: a release() of
	 * the previous video still releases that one. PLAY_RESET is queued before PLAY_PLAYURL, so the
	 * handler thread resets the player and then configures it, in that order.
	 */
	public void startPlayVideoAction() {
		
		final MediaPlayer mediaPlayer = new MediaPlayer();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mMediaPlayer = mediaPlayer;
			}
		});
		reset();
		Message msg = Message.obtain();
		msg.what = PLAY_PLAYURL;
		msg.obj = handle;
		mHandler.sendMessage(msg);
	}

	/**
	 * Runs on the handler thread for PLAY_PLAYURL. With mIsNeedSemaphoreEnd set, acquire blocks
	 * this thread until a permit is free, for example one returned by another instance's
	 * releaseAction; if interrupted, playback goes on without the permit and mHoldsSemaphoreEnd
	 * stays false, so releaseAction gives nothing back.
	 */
	public void playUrl(String handle) {
		Log.i(TAG, "playUrl--------->start!");
		this.handle = handle;
		mPlayingHandle = handle;
		try {
			if (mIsNeedSemaphoreEnd) {
				Log.i(TAG, "mIsNeedSemaphoreEnd=" + mIsNeedSemaphoreEnd);
				try {
					Log.i(TAG,
							"playUrl--------Sem----------->request mSemaphoreEnd start!");
					Constants.mSemaphoreEnd.acquire();
					mHoldsSemaphoreEnd.set(true);
					Log.i(TAG,
							"playUrl--------Sem----------->request mSemaphoreEnd finish!");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// The display is attached only if the surface already exists.
			if (mSurfaceHolder != null
					&& mSurfaceHolder.getSurface().isValid()) {
				mMediaPlayer.setDisplay(mSurfaceHolder);
			}
			mMediaPlayer.setScreenOnWhilePlaying(true);
			// 设置为音乐类型
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// 设置监听回调
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnInfoListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnSeekCompleteListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			// A null or empty result, which includes every P2P or unknown proxyType, is reported
			// as CDN_FAILED instead of being set on the player.
			mPlayURL = startPlayUrl(handle);
			// 数据流地址
			if (null != mPlayURL && !mPlayURL.equals("")) {
				mMediaPlayer.setDataSource(mPlayURL);
				Log.i(TAG, "playUrl--------->before prepare " +  mPlayURL);
				isPrepared = false;
				// Returns at once; onPrepared continues the flow by queueing the start.
				mMediaPlayer.prepareAsync();
			} else {
				Log.i(TAG, "mPlayURL == null");
				mMainHandler.sendEmptyMessage(CDN_FAILED);

			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			mMainHandler.sendEmptyMessage(CDN_FAILED);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			mMainHandler.sendEmptyMessage(CDN_FAILED);
		}
	}

	/**
	 * Tells the listener CDN_FAILED on the handler's thread (a player's main thread), where no play
	 * URL could be had before any player.
	 */
	static void postCdnFailed(Handler handler, final NewTVPlayerInterface listener) {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onError(CDN_FAILED, 0, null);
				}
			});
		}
	}

	/**
	 * Created in a field initializer, so it belongs to the thread that constructed this object;
	 * CDN_FAILED sent from the handler thread is delivered there and turned into onError with
	 * extra 0.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mMainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CDN_FAILED) {
				onError(mMediaPlayer, CDN_FAILED, 0);
			}
		}
	};
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	/**
	 * Called on the thread that created the player. Queues the start, restarts the status poll and
	 * arms a 3200 ms fallback, so callback.onPrepared still fires when the first poll has not done
	 * so in time.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.d(TAG, "onPrepared------------------->ts:" + System.currentTimeMillis());
		isPrepared = true;
		try {
			startMP();
		} catch (Exception e) {
			e.printStackTrace();
		}
		isThrowOnPrepared = false;
		mHandler.sendEmptyMessage(PLAY_UPDATE_STATE);
		// 若超时仍未拿到时长，则直接回调onPrepared
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isThrowOnPrepared) {
					Log.d(TAG,"onPrepared---------------->time out throw!");
					callback.onPrepared(definistionMap);
					isThrowOnPrepared = true;
				}
			}
		}, 3200);
	}

	/**
	 * isOnCompletion is set first so later start, pause and seek requests for this video are
	 * ignored.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d(TAG, "ts--------onCompletion----------->" +System.currentTimeMillis());
		isOnCompletion = true;
		try{
		// Completion releases the player immediately. The callback is told only when this video
		// reported no error; a new video clears isError.
		releaseAction();
		}catch(Exception e){
			Log.w(TAG, "releaseAction e="+e);
		}
		if(!isError){
			callback.onCompletion(0);
		}
	}

	/**
	 * Also reached from mMainHandler for CDN_FAILED. Returning false lets MediaPlayer call
	 * onCompletion afterwards, where isError suppresses the completion callback.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.i(TAG, "onError--------->");
		isError = true;
		callback.onError(what, extra,null);
		return false;
	}

	/**
	 * Fits the video into the SurfaceView's parent FrameLayout and publishes the fit as fractions
	 * in Constants: the axis with the larger video-to-frame ratio gets 1 and the other is scaled
	 * down. Example: a 1440x1080 video in a 1920x1080 frame gives ratios 0.75 and 1.0, so X is
	 * 0.75 and Y is 1.
	 */
	@Override
	public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
		Log.i(TAG, "onVideoSizeChanged--------->width:" + width + " height: "
				+ height);
		if (player != null && mSurfaceHolder != null
				&& mSurfaceHolder.getSurface().isValid() && mSurfaceView != null) {
			FrameLayout playerFrameLayout = (FrameLayout) mSurfaceView
					.getParent();
			if (playerFrameLayout == null) {
				Log.i(TAG, "onVideoSizeChanged: playerFrameLayout==null");
				return;
			}
			Log.i(TAG, "onVideoSizeChanged: playerFrameLayout width="
					+ playerFrameLayout.getWidth() + " height="
					+ playerFrameLayout.getHeight());
			int surfaceWidth = playerFrameLayout.getWidth();
			int surfaceHeight = playerFrameLayout.getHeight();
			float videoW = width * 1.0f / surfaceWidth;
			float videoH = height * 1.0f / surfaceHeight;

			if (videoW >= videoH) {
				Constants.mVideoProportionX = 1;
				Constants.mVideoProportionY = videoH / videoW;
			} else {
				Constants.mVideoProportionX = videoW / videoH;
				Constants.mVideoProportionY = 1;
			}
			Log.i(TAG, "onVideoSizeChanged: mVideoProportionX="
					+ Constants.mVideoProportionX + " mVideoProportionY="
					+ Constants.mVideoProportionY);
		}

	}

	/**
	 * Fires for seeks from seekToAction and for the resume seek in startAction. The buffer end is
	 * reported in both branches, but a start is queued only if the video has not completed.
	 */
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		Log.i(TAG, "onSeekComplete--------------->start");
		if (isOnCompletion) {
			Log.i(TAG, "pauseAction----------------->onCompletion is true!");
			callback.onBufferEnd(NewTVPlayerInterface.ON_BUFFER_END_TYPE_ONSEEKCOMPLETE);
			return;
		}
		startMP();
		callback.onBufferEnd(NewTVPlayerInterface.ON_BUFFER_END_TYPE_ONSEEKCOMPLETE);
	}

	/**
	 * Maps buffering start and end to onBufferStart and onBufferEnd, then forwards every info code
	 * to callback.onInfo; returning false marks the event as not handled here.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Log.i(TAG, "onInfo---what=" + what);
		
		if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
		{
			isBufferStart = true;
			callback.onBufferStart(NewTVPlayerInterface.ON_BUFFER_START_TYPE_701_STATUS);
		}
		else if(what ==  MediaPlayer.MEDIA_INFO_BUFFERING_END && isBufferStart==true)
		{
			callback.onBufferEnd(NewTVPlayerInterface.ON_BUFFER_END_TYPE_702_STATUS);
			isBufferStart = false;
		}
		
		callback.onInfo(what, extra);
		return false;
	}
	/**
	 * Resolves the handle according to proxyType. For VDS the URL is the value of the last key
	 * containing DEFAULT_DEFINITION_FLAG, or else the last entry's value: with entries A, B, C
	 * where only B's key matches, B's URL wins, and with no match it is C's. A negative return or
	 * an empty map gives null; CDE uses the handle itself; P2P and other types give an empty
	 * string.
	 */
	private String startPlayUrl(String handle){
		int startPlayReturnValue;
		String definitionkey="";
		String definitionvalue="";
		String url="";
		
		switch (proxyType) {
		case 0:
			// VDS
			// 视频开实始播放
			Log.d(TAG, "VDS------startPlay-----------playUrl>handle:"+handle);
			if (definistionMap == null)
				definistionMap = new LinkedHashMap<String, String>();
			definistionMap.clear();
			startPlayReturnValue = VideoDataService.getInstance().startPlay(
					handle, definistionMap);
			if (startPlayReturnValue < 0 || definistionMap == null
					|| definistionMap.size() == 0) {
				Log.i(TAG,"startPlay---failed---startPlayReturnValue="+startPlayReturnValue+"---definistionMap?=null:"+(definistionMap==null));
				return null;
			} else {
				for (Map.Entry<String, String> entry : definistionMap
						.entrySet()) {
					definitionkey = entry.getKey().toString();
					definitionvalue = entry.getValue().toString();
					Log.d(TAG,"VDS------startPlay----------->definistionMap  definistionkey:"
							+ definitionkey + "   definistionvalue:" + definitionvalue);
					
					if (definitionkey
							.indexOf(DEFAULT_DEFINITION_FLAG) >= 0) {
						url = definitionvalue;
					}
				}
				if(url.equals("")){
					url = definitionvalue;					
				}
			}
			break;
		case 1:
			// CDE
			url = handle;
			break;
		case 2:
			// p2p
			Log.d(TAG, "p2p-----------playUrl=" + handle);
			url = "";
			break;
		default:
			url="";
		}
		Log.d(TAG, "startPlayUrl----------------->startPlayUrl return value:"+url);
		return url;
	}
	/**
	 * Counterpart of startPlayUrl: only VDS is told to stop the handle; CDE and P2P do nothing
	 * here.
	 */
	private void stopPlayUrl(String handle){
		switch (proxyType) {
		case 0:
			// VDS
			VideoDataService.getInstance().stopPlay(handle);
			Log.d(TAG, "VDS------stopPlay-----------releaseAction>handle:"+handle);
			break;
		case 1:
			Log.d(TAG, "CDE------stopPlay-----------releaseAction>handle:"+handle);
			// CDE
			break;
		case 2:
			// p2p
			break;
		default:
		}
	}
	/**
	 * Used only to find the FrameLayout that onVideoSizeChanged measures.
	 */
	public void setSurfaceView(SurfaceView surfaceView) {
		this.mSurfaceView = surfaceView;
	}

	/**
	 * Runs directly on the caller's thread, not through the handler: true mutes both channels and
	 * false restores full volume. It affects only the current player; one created by a later
	 * startPlayVideo starts at default volume.
	 */
	public void setVideoSilent(boolean closeSilent) {
		Log.i(TAG, "setVideoSilent: ");
		if (mMediaPlayer != null) {
			if (closeSilent) {
				mMediaPlayer.setVolume(0, 0);
			} else {
				mMediaPlayer.setVolume(1, 1);
			}
		}
	}
}
