/*
 * Keeps an offset between a server clock and the device clock so callers get server-aligned epoch
 * seconds. The eagerly created singleton starts its own HandlerThread and queues a first update at
 * once. Each update fetches JSON through HttpRequest, stores server time minus local time, wakes a
 * waiting reader, and reschedules itself: ten minutes later on success, one second later on
 * failure. getTime blocks up to five seconds for the first successful sync, then adds the offset
 * to the local clock.
 */
package tv.pelbevex.icntvplayersdk.proxy;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.google.android.exoplayer2.util.Log;

import org.json.JSONObject;

public class TimeUpdater {

    private static final String TAG = "TimeUpdater";
    private static final String TIME_URL = "http://clock.ottcn.com/getClock.json";

    private static TimeUpdater mInstance = new TimeUpdater();

    /**
     * Set true after the first successful sync and never reset, so later failures keep the last
     * known offset.
     */
    private volatile boolean isTimeValid;
    /**
     * Written on the handler thread and read on caller threads; volatile makes the new offset
     * visible without taking the lock.
     */
    private volatile long timeDiffMs = 0;
    private HandlerThread mThread;
    private Handler mHandler;
    /**
     * Monitor pairing the wait in getTime with the notify after a successful update.
     */
    private Object mLock = new Object();
    private final static int UPDATE_TIME = 0x01;


    private TimeUpdater() {
        Log.i(TAG, "new TimeUpdater");
        mThread = new HandlerThread("TimeUpdate");
        mThread.start();
        mHandler = new Handler(mThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == UPDATE_TIME) {
                    updateTime();
                }
                return false;
            }
        });
        mHandler.sendEmptyMessage(UPDATE_TIME);
    }

    private void updateTime() {

        long serverTime = getServerTime();
        // A value of -1 from a failed fetch, or 0, counts as failure. Example: serverTime 1000500
        // with local 1000000 stores an offset of 500 ms.
        if (serverTime > 0) {
            synchronized (mLock) {
                isTimeValid = true;
                timeDiffMs = serverTime - System.currentTimeMillis();
                mLock.notify();
            }
            mHandler.sendEmptyMessageDelayed(UPDATE_TIME, 10 * 60 * 1000);
        } else {
            mHandler.sendEmptyMessageDelayed(UPDATE_TIME, 1000);
        }

        Log.i(TAG, "updateTime serverTime=" + serverTime);
    }


    /**
     * 从服务器更新时间
     *
     * @return 获取到的服务器时间, 异常则返回-1
     */
    private long getServerTime() {
        try {
            // A non-empty time URL from Configuration overrides the built-in one.
            String url = Configuration.getInstance().getTimeUrl();
            String timeJson = HttpRequest.httpRequest(TextUtils.isEmpty(url) ? TIME_URL : url);
            if (TextUtils.isEmpty(timeJson)) {
                Log.i(TAG, "get time from server error, response is null");
                return -1;
            }
            JSONObject jsonObject = new JSONObject(timeJson);
            String statusCode = jsonObject.optString("statusCode");
            // Only status "0000" is accepted; a missing "serviceTime" yields -1, which schedules a
            // retry after one second.
            if ("0000".equals(statusCode)) {
                JSONObject response = jsonObject.optJSONObject("response");
                if (response != null) {
                    return response.optLong("serviceTime", -1);
                } else {
                    Log.e(TAG, "get time from server error, response is null");
                }
            } else {
                String message = jsonObject.optString("message");
                Log.e(TAG, "get time from server error state=" + statusCode + " message=" + message);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    public static TimeUpdater getInstance() {
        return mInstance;
    }

    public long getTime() {
        // make sure time sync with server, else wait
        if (!isTimeValid) {
            synchronized (mLock) {
                if (!isTimeValid) {
                    try {
                        mLock.wait(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Integer division truncates to whole seconds: 1700000000999 ms becomes 1700000000.
        return (System.currentTimeMillis() + timeDiffMs) / 1000;
    }
}
