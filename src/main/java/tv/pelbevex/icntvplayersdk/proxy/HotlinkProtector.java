/*
 * Produces a time-limited signed version of a media URL on a dedicated handler thread. The
 * constructor posts GET_URL, which resolves the URL through CDNScheduler (live or VOD by type) and
 * starts a CHECK_URL_VALID loop. Each due check fetches a dynamic key, signs the URL with an MD5
 * of key, path and expiry time, stores the result and passes it to the UrlUpdater. Callers block
 * in getProtectedUrl until a first signed URL, an error or release; mLock guards the fields shared
 * between the handler thread and those callers. release ends the loop and the thread.
 */
package tv.pelbevex.icntvplayersdk.proxy;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.google.android.exoplayer2.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotlinkProtector {

    private static final String TAG = "HotlinkProtecter";
    /**
     * Kept five minutes shorter than the validity below, so a new URL is issued before the
     * previous one expires.
     */
    private static final int URL_UPDATE_INTERVAL_S = 25 * 60; // 25分钟更新一次token
    private static final int URL_VALID_DURATION_S = 30 * 60; // 30分钟
    private static final String DYNAMIC_KEY_PATH = "/newtv-schedule/safetyChain/getKeyByPlatformId";
    private static final String DYNAMIC_KEY_DEFAULT_URL = "https://key-service.example";

    private Uri mUri;
    private HandlerThread mThread;
    private Handler mHandler;
    private String mOriginalUrl;
    private long mUpdateIntervalS;
    private long mUpdateValidDurationS;
    /**
     * Time of the last signing as given by TimeUpdater; it starts at 0, so the first check
     * compares the whole current time against the interval.
     */
    private long mLastUpdateTime;
    private String mUrlStr;
    private String mProtectedUrl;
    /**
     * Set by the first successful signing and never cleared, so later getProtectedUrl calls return
     * at once with the newest URL.
     */
    private boolean mUrlIsValid;
    private boolean mReleased;
    /**
     * Set when no CDN URL or no key could be obtained and cleared by the next successful signing;
     * while it is set, getProtectedUrl returns null.
     */
    private boolean mError;
    /**
     * Guards the handoff of mProtectedUrl and the three flags between the handler thread and
     * callers of getProtectedUrl and release.
     */
    private Object mLock = new Object();
    private UrlUpdater mUpdateCallback;
    private int mType;//类型 0:VOD 1:LIVE

    private static final int GET_URL = 1;
    private static final int CHECK_URL_VALID = 2;

    /**
     * Runs on mThread, so the URL lookup and every signing happen off the caller's thread and one
     * at a time; GET_URL runs once and sets the mUrlStr and mUri that each later check relies on.
     */
    private Handler.Callback mHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case GET_URL:
                        mUrlStr = getCDNScheduleUrl();
                        // If no CDN URL is returned, no check is scheduled, and the error flag
                        // releases getProtectedUrl, which returns null.
                        if (TextUtils.isEmpty(mUrlStr)) {
                            Log.e(TAG, "url is null, error");
                            synchronized (mLock) {
                                mError = true;
                                mLock.notify();
                            }
                            return false;
                        }
                        mUri = Uri.parse(mUrlStr);
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(CHECK_URL_VALID);
                        }
                        break;

                    case CHECK_URL_VALID:
                        checkUpdateUrl();
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                // Exceptions are logged and swallowed so the handler thread keeps running;
                // returning false lets Handler fall through to its own handleMessage, which does
                // nothing here.
                Log.w(TAG, "handleMessage got Exception msg.what=" + msg.what);
                e.printStackTrace();
            }
            return false;
        }
    };

    public HotlinkProtector(String url, UrlUpdater updaterCallback, int type) {
        this(url, URL_UPDATE_INTERVAL_S, URL_VALID_DURATION_S, updaterCallback, type);
    }

    public HotlinkProtector(String url, long intervalS, long validDurationS, UrlUpdater updaterCallback, int type) {
        mOriginalUrl = url;
        mUpdateIntervalS = intervalS;
        mUpdateValidDurationS = validDurationS;
        mLastUpdateTime = 0;
        mUpdateCallback = updaterCallback;
        mType = type;
        Log.d(TAG, "Async get the url");
        // The thread has to be started before getLooper so the handler can bind to it; posting
        // GET_URL lets the constructor return without waiting for any network call.
        mThread = new HandlerThread(TAG);
        mThread.start();
        mHandler = new Handler(mThread.getLooper(), mHandlerCallback);
        mHandler.sendEmptyMessage(GET_URL);
    }

    private String getCDNScheduleUrl() {
        // Any type other than UrlManager.PLAY_TYPE_LIVE is resolved through the VOD scheduler.
        if (mType == UrlManager.PLAY_TYPE_LIVE) {//live
            return CDNScheduler.getInstance().getLiveCDNScheduleUrl(mOriginalUrl);
        } else {//vod
            return CDNScheduler.getInstance().getVodCDNScheduleUrl(mOriginalUrl);
        }
    }

    /**
     * Signs when more than mUpdateIntervalS has passed since mLastUpdateTime and then reschedules;
     * otherwise it waits out the rest of the interval, but never less than 10*1000. Each path
     * removes the queued check first, so only one CHECK_URL_VALID is ever pending.
     */
    private void checkUpdateUrl() {
        long updateinterval = TimeUpdater.getInstance().getTime() - mLastUpdateTime;
        if (updateinterval > mUpdateIntervalS) {
            // Stamped before signing, so a failed key fetch still waits a full interval before the
            // next attempt.
            mLastUpdateTime = TimeUpdater.getInstance().getTime();
            doUpdateUrl();
            //doUpdateUrl会设置mUrlIsValid=true,
            // 让getProtectedUrl的等待退出,给中间件返回url。
            // 这里还是要继续post下一次更新消息
            if (mHandler != null) {
                mHandler.removeMessages(CHECK_URL_VALID);
                mHandler.sendEmptyMessageDelayed(CHECK_URL_VALID, mUpdateIntervalS + 10 * 1000L);
            }
        } else {
            if (mHandler != null) {
                mHandler.removeMessages(CHECK_URL_VALID);
                mHandler.sendEmptyMessageDelayed(CHECK_URL_VALID, Math.max(mUpdateIntervalS - updateinterval, 10 * 1000L));
            }
        }
    }

    private void doUpdateUrl() {
        Log.i(TAG, "doUpdateUrl");
        // Only the path of the scheduled URL goes into the hash; host and query do not.
        String path = mUri.getPath();
        String key = getDynamicKey();
        if (TextUtils.isEmpty(key)) {
            Log.e(TAG, "getDynamicKey   is null, return");
            // When no key is available, the error flag releases getProtectedUrl, which then
            // returns null until a later key signs the URL.
            synchronized (mLock) {
                mLock.notify();//退出
                mError = true;
            }
            return;
        }
        // 新的有效期(下次需要更新的时间)
        long validTime = TimeUpdater.getInstance().getTime() + mUpdateValidDurationS;
        // Example: with the time at 1000 and the default duration 1800, validTime is 2800 and the
        // hash input is key + path + "2800"; the URL then gains ?f3tm=2800&f3key=<hex hash>, or &
        // in place of ? when it already has a query.
        String md5String = key + path + validTime;
        String md5 = md5(md5String);
        String newUrl = TextUtils.isEmpty(mUri.getQuery()) ? ( mUrlStr + "?f3tm=" + validTime + "&f3key=" + md5)
                : (mUrlStr + "&f3tm=" + validTime + "&f3key=" + md5);
        // Publishing under the lock and notifying wakes a caller blocked in getProtectedUrl; the
        // callback then runs outside the lock, on the handler thread.
        synchronized (mLock) {
            mProtectedUrl = newUrl;
            mUrlIsValid = true;
            mError = false;
            mLock.notify();
        }
        Log.d(TAG, "Update protected url = [" + mProtectedUrl + "]");
        if (mUpdateCallback != null) {
            mUpdateCallback.updateProtectedUrl(mProtectedUrl);
        }
    }

    /**
     * Hex-encodes each digest byte as two digits, so a byte 0x0a becomes "0a" and the result is 32
     * characters; empty input or a missing MD5 provider yields an empty string, and getBytes uses
     * the platform default charset.
     */
    private static String md5(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(str.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                String s = Integer.toHexString(b & 0xff);
                if (s.length() == 1) {
                    s = "0" + s;
                }
                sb.append(s);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Falls back to the last key saved in Configuration when the response is empty, its code is
     * not "0000", the key array is missing or empty, the first key is empty, or the request
     * throws. A new key is saved for later fallbacks; if saving fails it is only logged and the
     * key is still returned.
     */
    private String getDynamicKey() {
        String lastKey = Configuration.getInstance().getHotlinkKey();
        String key;

        String url = Configuration.getInstance().getDynamicKeyUrl();
        if (TextUtils.isEmpty(url)) {
            // 如果没有设置，使用默认url
            url = DYNAMIC_KEY_DEFAULT_URL;
        }
        // The base (configured or default) plus a fixed path, with app key and channel ID taken
        // from Configuration, not from the caller.
        url += DYNAMIC_KEY_PATH + "?appKey=" + Configuration.getInstance().getAppKey()
                + "&channelId=" + Configuration.getInstance().getChannelId();
        Log.i(TAG, "GetDynamicKey url=" + url);
        try {
            String resp = HttpRequest.httpRequest(url);
            if (TextUtils.isEmpty(resp)) {
                Log.w(TAG, "GetDynamicKey response is null, use last key");
                return lastKey;
            }

            JSONObject jsonObject = new JSONObject(resp);
            String code = jsonObject.optString("code");
            if (!"0000".equals(code)) {
                String msg = jsonObject.optString("msg");
                Log.e(TAG, "GetDynamicKey error, code=" + code + " msg = " + msg);
                return lastKey;
            }

            JSONArray keys = jsonObject.optJSONArray("key");
            if(keys == null || keys.length() <= 0){
                Log.e(TAG, "GetDynamicKey key array is null");
                return lastKey;
            }
            key = keys.optString(0);
            if (TextUtils.isEmpty(key)) {
                Log.e(TAG, "GetDynamicKey key array is null");
                return lastKey;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return lastKey;
        }
        try {
            Configuration.getInstance().setHotlinkKey(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    /**
     * The loop re-checks the flags because wait can return spuriously; an interrupt is logged and
     * the wait resumes. An error returns null even when an older signed URL exists, and a release
     * before any signing returns the still-null mProtectedUrl.
     */
    public String getProtectedUrl() {
        synchronized (mLock) {
            while (!mReleased && !mUrlIsValid && !mError) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if(mError) {
                return null;
            }
        }
        return mProtectedUrl;
    }

    /**
     * Sets the flag under the lock first, so any blocked getProtectedUrl returns. Pending messages
     * are then cleared so no further signing is scheduled, and the thread ends.
     */
    public void release() {
        synchronized (mLock) {
            mReleased = true;
            mLock.notify();
        }
        if (mHandler != null) {
            // Passing null removes every pending message, and the nulled field makes the
            // callback's null checks skip any further rescheduling.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mThread != null) {
            try{
                // quit stops the looper and discards the messages still queued, without running
                // them.
                mThread.quit();
            } catch (Exception e){
                e.printStackTrace();
            }
            mThread = null;
        }
    }
}
