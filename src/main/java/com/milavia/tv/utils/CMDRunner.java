/*
 * Polls a remote command endpoint on the main looper, waiting INTERVAL ms between polls, and
 * forwards each new command to a callback. start sets up the cache, preference and request
 * singletons with the context, creates the handler once and schedules the first poll. Each handler
 * message 0 sends a request carrying the Wi-Fi MAC, then schedules the next message. A response is
 * ignored unless its command id is above the last one handled. Otherwise the command type picks
 * which callback method gets the task id and URL.
 */
package com.milavia.tv.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.cache.FSCache;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSCMD;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.util.FSDevice;

public class CMDRunner {

    CMDRunnerCallBack mCmdRunnerCallBack;
    private final int INTERVAL = 2000;
    Context mCtx;
    private Handler handler;
    /**
     * Starting at -1 lets the first command with id 0 or higher through; after that, only strictly
     * rising ids are dispatched, so a repeated id 5 is dropped.
     */
    private int lastCmdID = -1;

    public interface CMDRunnerCallBack {
        void addVodTask(String vid, String url);
        void addLiveTask(String vid, String url);
        void play(String vid);
        void changeUrl(String vid, String url);
        void delTask(String vid);
    }

    public CMDRunner() {
    }

    public void start(Context ctx, CMDRunnerCallBack cmdRunnerCallBack) {
        mCtx = ctx;
        if (handler == null) {
            handler = new MyHandler(ctx.getMainLooper());
        }
        FSCache.getInstance().init(ctx);
        FSPreference.getInstance().init(ctx);
        FSDas.getInstance().init(ctx);
        startSyncCmd();
        mCmdRunnerCallBack = cmdRunnerCallBack;
    }

    private void startSyncCmd() {
        // Clearing pending message 0 first keeps a second start call from running two polling
        // loops side by side.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, INTERVAL);
    }

    private class MyHandler extends Handler {
        public MyHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                requestCmd();
            } catch (FSDasException e) {
                e.printStackTrace();
            }
            // Re-arms the poll even when requestCmd threw, so one FSDasException does not end
            // polling.
            handler.sendEmptyMessageDelayed(0, INTERVAL);
        }
    }

    private void requestCmd() throws FSDasException {
        FSHttpParams params = new FSHttpParams();
        params.put("mac", FSDevice.Wifi.getMacAddress(mCtx));
        FSDas.getInstance().get(FSDasReq.CMD_RUNNER, params, new FSHandler() {
            @Override
            public void onSuccess(SResp resp) {
                FSCMD cmd = (FSCMD)resp.getEntity();
                // 只处理比上次更新的命令
                if (lastCmdID >= cmd.cmdID) {
                    return;
                }
                lastCmdID = cmd.cmdID;
                String methodName = cmd.type;
                // An unrecognized type matches no case and calls nothing, yet lastCmdID has
                // already moved to its id.
                switch (methodName) {
                    case "addVod": {
                        mCmdRunnerCallBack.addVodTask(cmd.taskid, cmd.url);
                        break;
                    }
                    case "addLive": {
                        mCmdRunnerCallBack.addLiveTask(cmd.taskid, cmd.url);
                        break;
                    }
                    case "play": {
                        mCmdRunnerCallBack.play(cmd.taskid);
                        break;
                    }
                    case "changeUrl": {
                        mCmdRunnerCallBack.changeUrl(cmd.taskid, cmd.url);
                        break;
                    }
                    case "del": {
                        mCmdRunnerCallBack.delTask(cmd.taskid);
                    }
                }
            }

            @Override
            public void onFailed(EResp resp) {}
        });
    }
}
