/*
 * Runs a one-second watchdog on one shared timer: while monitoring is on, each tick counts up, and
 * passing the limit reports a timeout to the callback. cancel tears down the timer and the shared
 * instance.
 */
package tv.pelbevex.icntvplayersdk.mediaplayer;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import tv.pelbevex.icntvplayersdk.NewTVPlayerInterface;

public class TimerClass {
	public static TimerClass timerClass;

	private NewTVPlayerInterface callback;
	private String TAG="TimerClass ";
	 Timer timer;
	private boolean mVideoMonitor=false;
	private int mVideoMonitor_Num =0;
	/**
	 * Ticks allowed before timeout; with 10, the tenth tick brings the count to 10 and the
	 * eleventh fires onTimeout, about 11 seconds after start.
	 */
	private int mVideoMonitor_Count = 10;
	public synchronized void setmVideoMonitor_Count(int videoMonitorCount) {
		this.mVideoMonitor_Count = videoMonitorCount;
	}
	public void setCallback(NewTVPlayerInterface ntvpi)
	{
		callback = ntvpi;
	}
	public static TimerClass getTimerInstance()
	{
		if(timerClass == null)
			timerClass = new TimerClass();
		return  timerClass;
	}
	private TimerClass() {
		super();
		timer = new Timer();
        // The timerTask field initializer runs before this body, so the task exists when it is
        // scheduled.
        timer.schedule(timerTask, 1,1000);    
	}
	 TimerTask timerTask = new TimerTask(){
        @Override  
        public void run() {
			// A tick and a start or close from the caller's thread take turns, so a restart is
			// never lost.
			synchronized (TimerClass.this) {
				if (mVideoMonitor) {

					if (mVideoMonitor_Num < mVideoMonitor_Count) {
						mVideoMonitor_Num++;
					} else {
						mVideoMonitor_Num = 0;
						// With no callback the count just resets and monitoring keeps cycling;
						// with one, the timeout fires once and monitoring stops.
						if(callback!=null)
						{
							Log.i(TAG, "runVideoMonitor--------->onTimeout!");
							callback.onTimeout(0);
							closeAllMonitor();
						}				
					}
				}
			}
        }
    };
	public synchronized void startVideoMonitor() {
		Log.i(TAG, "startVideoMonitor--------->start!");
		mVideoMonitor = true;
		mVideoMonitor_Num = 0;
	}
	public synchronized void closeVideoMonitor() {
		Log.i(TAG, "closeVideoMonitor--------->start!");
		mVideoMonitor = false;
		mVideoMonitor_Num = 0;
	}
	public void closeAllMonitor() {
		closeVideoMonitor();
	}
	public void cancel()
	{
		if(timerTask!=null)
		{
			timerTask.cancel();
			timerTask = null;
		}
		if(timer!=null)
		{
			timer.cancel();
			timer = null;
		}
		// The next getTimerInstance then builds a new timer, since a cancelled Timer cannot
		// schedule again.
		timerClass = null;
	}
}
