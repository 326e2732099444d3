package com.obrilor.video.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the connectivity broadcast and hands each change to its observers.
 */
public class FSNetMonitor {
    /**
     * Copy-on-write lets onReceive iterate while observers are added or cleared on other threads.
     */
    private final List<FSNetObserver> mObservers = new CopyOnWriteArrayList<>();
    private Context mContext;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no ConnectivityManager or no active network, observers get unavailable with
            // type -1.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            FSNetObserver.NetAction action = new FSNetObserver.NetAction(info != null && info.isConnected(),
                    info == null ? -1 : info.getType());
            // Runs on the thread the broadcast arrives on, the main thread since no handler is
            // given.
            for (FSNetObserver o : mObservers) o.notify(action);
        }
    };

    /**
     * Another init with the same application keeps the registration.
     */
    public synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        if (app == mContext) return;
        mContext = app;
        // Registered on the application context, so destory must unregister it from that same
        // context.
        mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void addObserver(FSNetObserver observer) {
        // An observer already present is not added again, so it is notified once per change.
        if (!mObservers.contains(observer)) mObservers.add(observer);
    }

    public synchronized void destory() {
        // Before init, or after an earlier destory, there is nothing to unregister.
        if (mContext == null) return;
        mContext.unregisterReceiver(mReceiver);
        mContext = null;
        // Observers are dropped too, so a later init starts with none.
        mObservers.clear();
    }
}
