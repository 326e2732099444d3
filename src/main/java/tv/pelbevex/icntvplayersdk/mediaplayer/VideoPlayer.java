/*
 * Wraps a VideoPlayerAsyncOpt that does the playback work. The constructor builds it, passes on
 * the proxy type and callback, and opens the URL at the resume position right away when a URL is
 * given. Every other method forwards to it, and most of them fall back to a log line and a neutral
 * value (false or 0) when it is absent. release stops, releases and then exits the worker, in that
 * order.
 */
package tv.pelbevex.icntvplayersdk.mediaplayer;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import tv.pelbevex.icntvplayersdk.NewTVPlayerInterface;

public class VideoPlayer {
	private final String TAG = "VideoPlayer";
	public VideoPlayerAsyncOpt mVideoPlayerAsyncOpt;
	private SurfaceHolder mSurfaceHolder;
	private String playURL = "";
	private int historyPosition;
	public boolean isPrepared()
	{
		if(mVideoPlayerAsyncOpt!=null)
			return mVideoPlayerAsyncOpt.isPrepared();
		return false;
	}
	/**
	 * Shorthand for the full constructor with isMainThread set to true.
	 */
	public VideoPlayer(Context mContext, String playURL, NewTVPlayerInterface ntvpi, SurfaceHolder mSurfaceHolder,int proxyType,int historyPosition) {
		this(mContext,playURL,ntvpi,mSurfaceHolder,proxyType,true,historyPosition);
	}	
	
	public VideoPlayer(Context mContext, String playURL, NewTVPlayerInterface ntvpi, SurfaceHolder mSurfaceHolder, int proxyType,boolean isMainThread,int historyPosition) {
		Log.i(TAG, "proxyType="+proxyType);
		// Created before the URL check, so a player built with an empty URL still has a worker and
		// can be given a source later through setDataSource.
		mVideoPlayerAsyncOpt = new VideoPlayerAsyncOpt("mVideoPlayerAsyncOpt.thread",isMainThread);
		mVideoPlayerAsyncOpt.setProxyType(proxyType);
		this.mSurfaceHolder = mSurfaceHolder;
		mVideoPlayerAsyncOpt.setCallback(ntvpi);
		// A null or empty URL skips opening, so playURL stays empty and historyPosition stays 0.
		if (playURL != null && !playURL.equals("")) {
			this.playURL = playURL;
			this.historyPosition = historyPosition;
			openMediaPlayer();
		} else
			Log.d(TAG, "VideoPlayer:------------------->playInfo.getPlayUrl is null !");
		
	}

	/**
	 * Hands the stored URL, surface and resume position to the worker in one call; only the
	 * constructor calls it.
	 */
	private void openMediaPlayer() {
		if (mVideoPlayerAsyncOpt != null)
			mVideoPlayerAsyncOpt.startPlayVideo(playURL, mSurfaceHolder, this.historyPosition);
	}
	public void setProxyType(int proxyType)
	{
		mVideoPlayerAsyncOpt.setProxyType(proxyType);
	}
	public void start() {
		if (mVideoPlayerAsyncOpt != null)
			mVideoPlayerAsyncOpt.startMP();
		else
			Log.i(TAG, "start----------------->else to 1");
	}

	public void pause() {
		if (mVideoPlayerAsyncOpt != null)
			mVideoPlayerAsyncOpt.pause();
		else
			Log.i(TAG, "pause----------------->else to 1");
	}

	public void setDataSource(String url) {
		if (mVideoPlayerAsyncOpt != null)
			mVideoPlayerAsyncOpt.setDataSource(url);
		else
			Log.i(TAG, "setDataSource----------------->else to 1");
	}

	public boolean isPlaying() {
		if (mVideoPlayerAsyncOpt != null) {
			return mVideoPlayerAsyncOpt.isPlaying();
		}
		Log.i(TAG, "isPlaying----------------->else to 1");
		return false;
	}
	public void stop() {
		if (mVideoPlayerAsyncOpt != null) {
			 mVideoPlayerAsyncOpt.stopMP();
		} else
			Log.i(TAG, "stop----------------->else to 1");
	}

	public int getDuration() {
		if (mVideoPlayerAsyncOpt != null) {
			return mVideoPlayerAsyncOpt.getDuration();
		}
		Log.i(TAG, "getDuration----------------->else to 1");
		// With no worker, callers get 0 here, the same value getCurrentPosition returns in that
		// case.
		return 0;

	}

	public int getCurrentPosition() {
		if (mVideoPlayerAsyncOpt != null) {
			return mVideoPlayerAsyncOpt.getCurrentPosition();
		}
		Log.i(TAG, "getCurrentPosition----------------->else to 1");
		return 0;
	}

	public void seekTo(int msec) {
		Log.i(TAG, "seekTo--------->seekTo start:" + msec);
		if (mVideoPlayerAsyncOpt != null)
			mVideoPlayerAsyncOpt.seekTo(msec);
		else
			Log.i(TAG, "seekTo----------------->else to 1");

	}

	public void release() {
		Log.i(TAG, "release--------->start");
		if (mVideoPlayerAsyncOpt != null) {
			try {
				Log.i(TAG, "release-------stop-->start");
				// Playback is stopped before the player is released and the worker exited; any
				// Exception from these steps is printed rather than thrown to the caller.
				mVideoPlayerAsyncOpt.stopMP();
				Log.i(TAG, "release-------stop-->end");
				Log.i(TAG, "release-------release-->start");
				mVideoPlayerAsyncOpt.release();
				Log.i(TAG, "release-------release-->end");
				if (mVideoPlayerAsyncOpt != null) {
					Log.i(TAG, "release: mVideoPlayerAsyncOpt != null");
					mVideoPlayerAsyncOpt.exit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		Log.i(TAG, "release--------->end");
	}

	public void setSurfaceView(SurfaceView sv){
		mVideoPlayerAsyncOpt.setSurfaceView(sv);
	}
    public void setVideoSilent(boolean mute) {
        Log.i(TAG, "setVideoSilent: " + mute);
        if (mVideoPlayerAsyncOpt != null) {
            mVideoPlayerAsyncOpt.setVideoSilent(mute);
        }
    }
}
