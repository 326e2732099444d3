/*
 * Runs a once-per-second background poll that keeps trying to initialise TransferImpl and, once
 * that has succeeded, asks it for all task info on every tick. One shared instance owns the Timer:
 * start replaces any running timer and resets the init flag, and destroy cancels it. In sync mode
 * the task never calls init itself, so querying begins only after setInitSuccess(true) is called
 * from elsewhere.
 */
package com.obrilor.video.mobile.manage;

import java.util.Timer;
import java.util.TimerTask;

public class ProgressTimer {

    private Timer timer;

    private static final long INTERVAL = 1000L;

    private static ProgressTimer mInstance = new ProgressTimer();

    /**
     * The flags are static, so every task and the setter share them; volatile, as the Timer
     * thread reads what other threads set.
     */
    private static volatile boolean initSuccess;

    private static volatile boolean sync;

    private ProgressTimer() {
        initSuccess = false;
        sync = false;
    }

    public static ProgressTimer getInstance() {
        return mInstance;
    }

    public void start(boolean isSync) {
        sync = isSync;
        initSuccess = false;
        // Cancelling first keeps this instance to a single scheduled ProgressTask, and the delay
        // of 0 makes the first tick run at once.
        releaseTimer();
        timer = new Timer();
        timer.schedule(new ProgressTask(), 0, INTERVAL);
    }

    public void destroy() {
        releaseTimer();
    }

    private void releaseTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public static void setInitSuccess(boolean initSuccess) {
        ProgressTimer.initSuccess = initSuccess;
    }

    public static class ProgressTask extends TimerTask {

        @Override
        public void run() {
            try {
                if (!initSuccess && !sync) {
                    initSuccess = TransferImpl.getInstance().init(); // 反复init,直到成功为止
                }

                if (initSuccess) {
                    TransferImpl.getInstance().queryAllTaskInfo(true);
                }

            } catch (Exception e) {
                return;
            }
        }

    }
}
