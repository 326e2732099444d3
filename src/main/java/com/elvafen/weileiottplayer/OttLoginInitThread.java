/*
 * Runs SDK setup and device login on a worker thread. run() first initializes through
 * OttLoginUtil, then logs in and passes the resulting device id to the listener given at
 * construction.
 */
package com.elvafen.weileiottplayer;

import android.content.Context;

import com.elvafen.core.Logger;

public class OttLoginInitThread extends Thread {

    private Context context;
    private OnInitListener listener;

    public OttLoginInitThread(Context context, OnInitListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();
        int code = OttLoginUtil.init(context);
        // A nonzero init code is only logged, and login is still attempted.
        if (code != 0) {
            Logger.d("ott login 初始化失败，code:" + code);
        }
        try {
            String deviceId = OttLoginUtil.ottLogin();
            // The listener is called on this worker thread, not the UI thread, and with null when
            // login throws.
            listener.onResult(deviceId);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onResult(null);
        }
    }

    public interface OnInitListener {
        void onResult(String deviceId);
    }
}
