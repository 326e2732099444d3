/*
 * Rewrites playback URLs to CDN addresses chosen by a dispatch service, for both on-demand and
 * live streams. Creating the singleton starts a background HandlerThread that fetches, once, a
 * table mapping on-demand host names to replacement hosts. getVodCDNScheduleUrl looks a host up in
 * that table and queries the service per request only when it finds no match.
 * getLiveCDNScheduleUrl always asks the service, up to three times, and keeps each answer per
 * original URL as a fallback for later failures. Both tables sit in lists guarded by mLock, since
 * the handler thread writes while callers read, and every request takes its base from
 * Configuration or a built-in default.
 */
package tv.pelbevex.icntvplayersdk.proxy;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CDNScheduler {

    private static final String TAG = "CDNScheduler";

    /**
     * Paths appended to the dispatch base. The full-table query runs once on the handler thread;
     * the single-domain queries run on the caller's thread.
     */
    private final static String CDNSCHEDULER_DOMIAN_PATH = "/newtv-schedule/api/getAllVodUrl3.json?";
    private final static String CDNSCHEDULER_VOD_PATH = "/newtv-schedule/api/getVodUrl3.json?";
    private final static String CDNSCHEDULER_LIVE_PATH = "/newtv-schedule/api/getVlUrl3.json?";
    private final static String CDNSCHEDULER_DEFAULT_URL = "https://dispatch.vendor.example";
    /**
     * The only message code the callback acts on.
     */
    private final static int UPDATE_VOD_DOMAIN = 1;
    private static volatile CDNScheduler mInstance = null;
    /**
     * Number of live queries tried before the cache is consulted.
     */
    private final static int LIVE_TRY_TIMES = 3;

    /**
     * Guards mLiveCachedDomains and mCdnVodDomains, which the handler thread and calling threads
     * can reach at the same time.
     */
    private Object mLock = new Object();
    /**
     * Runs on mThread. Any exception, such as a JSON type error, is logged and swallowed so the
     * looper keeps running. Returning false lets the Handler's own handleMessage run as well, and
     * that has nothing to do here.
     */
    private Handler.Callback mHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case UPDATE_VOD_DOMAIN:
                        updateVodDomain();
                        break;
                }
            } catch (Exception e) {
                Log.w(TAG, "handleMessage got Exception msg.what=" + msg.what);
                e.printStackTrace();
            }
            return false;
        }
    };

    /**
     * Live cache holding at most one entry per original URL, each with a non-empty list.
     */
    private ArrayList<LiveCachedDomains> mLiveCachedDomains = new ArrayList<>();
    /**
     * On-demand table filled by updateVodDomain; it is only appended to, and every row has at
     * least one exchange host.
     */
    private ArrayList<VodDomains> mCdnVodDomains = new ArrayList<>();
    private Handler mHandler;
    private HandlerThread mThread = new HandlerThread(TAG);

    public static CDNScheduler getInstance() {
        if (mInstance == null) {
            synchronized (CDNScheduler.class) {
                if (mInstance == null) {
                    mInstance = new CDNScheduler();
                }
            }
        }
        return mInstance;
    }

    /**
     * The thread must start before its looper can back the Handler. The single UPDATE_VOD_DOMAIN
     * message is the only table fetch, so on-demand lookups made before it ends, or after it
     * fails, fall back to the per-request query.
     */
    private CDNScheduler() {
        mThread.start();
        mHandler = new Handler(mThread.getLooper(), mHandlerCallback);
        mHandler.sendEmptyMessage(UPDATE_VOD_DOMAIN);
    }

    /**
     * One table row: an on-demand host and the hosts that may replace it.
     */
    private class VodDomains {
        String mDomains;
        ArrayList<String> mExchangeDomains;

        VodDomains(String domain, ArrayList<String> exchangeDomains) {
            mDomains = domain;
            mExchangeDomains = exchangeDomains;
        }
    }

    /**
     * A code other than "0000", or a missing result or array, only logs. Entries with an empty
     * vodDomain, or whose exchange list has no non-empty text, are dropped, so each row added has
     * a usable choice. A failed request leaves the table empty, and nothing retries it.
     */
    private void updateVodDomain() {
        String url = Configuration.getInstance().getCdnDispatchUrl();
        if (TextUtils.isEmpty(url)) {
            url = CDNSCHEDULER_DEFAULT_URL;
        }
        url += CDNSCHEDULER_DOMIAN_PATH +
                "appKey=" + Configuration.getInstance().getAppKey() +
                "&channelId=" + Configuration.getInstance().getChannelId();

        String response = HttpRequest.httpRequest(url);
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject responseJson = new JSONObject(response);
                String code = responseJson.optString("code");
                // "0000" is the only code treated as success here and in the other two queries.
                if ("0000".equals(code)) {
                    JSONObject result = responseJson.optJSONObject("result");
                    if (result != null) {
                        JSONArray vodDomains = result.optJSONArray("vodDomains");
                        if (vodDomains != null) {
                            // getJSONObject throws if an element is not an object; the catch below
                            // then ends the loop and keeps the rows already added.
                            for (int i = 0; i < vodDomains.length(); i++) {
                                JSONObject vodDomain = vodDomains.getJSONObject(i);
                                if (vodDomain != null) {
                                    String domains = vodDomain.optString("vodDomain");
                                    if (!TextUtils.isEmpty(domains)) {
                                        // A missing "exchangeDomain" gives null, so only this
                                        // entry is skipped.
                                        JSONArray exchangeDomainArray =
                                                vodDomain.optJSONArray("exchangeDomain");
                                        if (exchangeDomainArray != null &&
                                                exchangeDomainArray.length() > 0) {
                                            ArrayList<String> eDomains = new ArrayList<>();
                                            for (int j = 0; j < exchangeDomainArray.length(); j++) {
                                                String eDomain = exchangeDomainArray.optString(j);
                                                if (!TextUtils.isEmpty(eDomain)) {
                                                    eDomains.add(eDomain);
                                                }
                                            }
                                            if (eDomains.size() > 0) {
                                                // Only the append is locked, not the parsing.
                                                synchronized (mLock) {
                                                    mCdnVodDomains.add(new VodDomains(domains, eDomains));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            Log.w(TAG, "vodDomains is null");
                        }
                    } else {
                        Log.w(TAG, "result is null");
                    }
                } else {
                    Log.w(TAG, "code is not 0000 code = " + code +
                            " msg = " + responseJson.optString("msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Asks the service for live addresses for url, sent percent-encoded as domain, and blocks the
     * calling thread for up to LIVE_TRY_TIMES requests. Fallbacks come in order: a fresh random
     * pick from the service, then a random pick from the last answer cached for this url, then url
     * unchanged.
     */
    String getLiveCDNScheduleUrl(String url) {
        String cdnUrl = Configuration.getInstance().getCdnDispatchUrl();
        if (TextUtils.isEmpty(cdnUrl)) {
            cdnUrl = CDNSCHEDULER_DEFAULT_URL;
        }
        cdnUrl += CDNSCHEDULER_LIVE_PATH +
                "appKey=" + Configuration.getInstance().getAppKey() +
                "&channelId=" + Configuration.getInstance().getChannelId() +
                "&domain=" + Uri.encode(url);
        Log.d(TAG, "getLiveCDNScheduleUrl request url=" + cdnUrl);
        // An empty response, a non-"0000" code, an empty list or a parse exception each fall
        // through to the next attempt; only a non-empty list returns.
        for (int i = 0; i < LIVE_TRY_TIMES; i++) {
            Log.i(TAG, "GetLiveUrl from interface ");
            String response = HttpRequest.httpRequest(cdnUrl);
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    String code = responseJson.optString("code");
                    if ("0000".equals(code)) {
                        JSONObject result = responseJson.optJSONObject("result");
                        if (result == null) {
                            Log.w(TAG, "get live url failed, result is null");
                            continue;
                        }
                        JSONArray ecUrlList = result.optJSONArray("ecUrlList");
                        if (ecUrlList != null && ecUrlList.length() > 0) {
                            ArrayList<String> liveUrls = new ArrayList<>();
                            for (int j = 0; j < ecUrlList.length(); j++) {
                                String liveUrl = ecUrlList.optString(j);
                                if (!TextUtils.isEmpty(liveUrl)) {
                                    liveUrls.add(liveUrl);
                                }
                            }
                            if (liveUrls.size() > 0) {
                                // Replaces, rather than merges, the cached list for this url with
                                // the latest answer.
                                synchronized (mLock) {
                                    updateCachedLiveCDN(url, liveUrls);
                                }
                                // Math.random() * 1000 lies in [0, 1000), its remainder by size
                                // lies in [0, size), and the cast truncates to 0..size-1. For
                                // example, 0.4567 gives 456.7, and 456.7 % 3 = 0.7, so index 0.
                                // liveUrls is non-empty here, so size is never zero.
                                int index = (int)((Math.random() * 1000) % liveUrls.size());
                                for (int j = 0; j < liveUrls.size(); j++) {
                                    Log.e(TAG, "Live cdn scheduler result = ["
                                            + liveUrls.get(j) + "]");
                                }
                                return liveUrls.get(index);
                            }
                        } else {
                            Log.w(TAG, "get live url failed, ecUrlList is null");
                        }
                    } else {
                        Log.w(TAG, "get live url failed , code = " + code +
                                " msg = " + responseJson.optString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Log.i(TAG, "exchange LiveUrl fail from interface, check the cache");
        // Reached after every attempt fails; null means this url never had a successful answer.
        String exchangeUrl = getCachedLiveCDNUrl(url);
        if (!TextUtils.isEmpty(exchangeUrl)) {
            Log.i(TAG, "getLiveCDNScheduleUrl from cached, url=" + exchangeUrl);
            return exchangeUrl;
        }
        Log.e(TAG, "exchange LiveUrl fail from cache, return. origin url = " + url);
        return url;
    }

    /**
     * Only the host is swapped, and path and query stay as they are. String.replace swaps each
     * occurrence of the host text anywhere in the URL. Unlike the live query, a service answer
     * here is not cached, so each table miss sends a new request on the calling thread.
     */
    String getVodCDNScheduleUrl(String orginUrl) {
        Uri uri = Uri.parse(orginUrl);
        // getHost is null for URLs with no host part, such as relative paths, and those come back
        // unchanged.
        String hostName = uri.getHost();
        Log.i(TAG, "updateVodUrl domain = " + hostName);
        if (!TextUtils.isEmpty(hostName)) {
            String exchangeHostName = getExchangeDomain(hostName);
            if (!TextUtils.isEmpty(exchangeHostName)) {
                Log.i(TAG, "get CDN domain from cached, domain=" + exchangeHostName);
                return orginUrl.replace(hostName, exchangeHostName);
            } else {
                String url = Configuration.getInstance().getCdnDispatchUrl();
                if (TextUtils.isEmpty(url)) {
                    url = CDNSCHEDULER_DEFAULT_URL;
                }
                url += CDNSCHEDULER_VOD_PATH +
                        "appKey=" + Configuration.getInstance().getAppKey() +
                        "&channelId=" + Configuration.getInstance().getChannelId() +
                        "&domain=" + hostName;
                String response = HttpRequest.httpRequest(url);
                Log.d(TAG, "updateVodUrl  response = " + response);
                if (TextUtils.isEmpty(response)) {
                    Log.w(TAG, "response is null, return original url");
                    return orginUrl;
                }
                try {
                    JSONObject responseJson = new JSONObject(response);
                    String code = responseJson.optString("code");
                    if ("0000".equals(code)) {
                        JSONObject result = responseJson.optJSONObject("result");
                        if (result == null) {
                            Log.w(TAG, "result is null");
                        } else {
                            JSONArray ecUrlList = result.optJSONArray("ecUrlList");
                            if (ecUrlList != null && ecUrlList.length() > 0) {
                                // Same random pick as the live path. If the chosen entry is empty,
                                // the code falls through and returns the original URL.
                                int index = (int)((Math.random() * 1000) % ecUrlList.length());
                                String exchangeDomain = ecUrlList.optString(index);
                                if (!TextUtils.isEmpty(exchangeDomain)) {
                                    return orginUrl.replace(hostName, exchangeDomain);
                                }
                            } else {
                                Log.w(TAG, "ecUrlList is null");
                            }
                        }
                    } else {
                        Log.w(TAG, "updateVodDomain the code is " + code +
                                " msg= " + responseJson.optString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.i(TAG, "hostName is null, return the original url");
            return orginUrl;
        }
        // Reached when the service answered without a usable domain or parsing threw.
        Log.i(TAG, "can not exchange the cdn url, return the original");
        return orginUrl;
    }

    /**
     * Last successful live answer for one original URL.
     */
    private class LiveCachedDomains {
        String mOriginalLiveUrl;
        ArrayList<String> mExchangeDomains;

        LiveCachedDomains(String LiveUrl, ArrayList<String> domains) {
            mOriginalLiveUrl = LiveUrl;
            mExchangeDomains = domains;
        }
    }

    /**
     * Removes any entry for originUrl before adding, keeping at most one per URL. The caller
     * already holds mLock, and Java monitors are reentrant, so the nested lock does not block.
     */
    private void updateCachedLiveCDN(final String originUrl, final ArrayList<String> liveUrls) {
        synchronized (mLock) {
            Iterator<LiveCachedDomains> iterator = mLiveCachedDomains.iterator();
            while (iterator.hasNext()) {
                LiveCachedDomains liveCachedDomain = iterator.next();
                if (liveCachedDomain.mOriginalLiveUrl.equals(originUrl)) {
                    iterator.remove();
                }
            }
            mLiveCachedDomains.add(new LiveCachedDomains(originUrl, liveUrls));
        }
    }

    /**
     * Picks at random from the cached list, using the same index arithmetic as the live query. The
     * list is non-empty because only non-empty answers are stored.
     */
    private String getCachedLiveCDNUrl(final String originUrl) {
        synchronized (mLock) {
            for (LiveCachedDomains liveCachedDomain : mLiveCachedDomains) {
                if (liveCachedDomain.mOriginalLiveUrl.equals(originUrl)) {
                    int index = (int)((Math.random() * 1000) % liveCachedDomain.mExchangeDomains.size());
                    return liveCachedDomain.mExchangeDomains.get(index);
                }
            }
        }
        return null;
    }

    /**
     * If the service listed the same host twice, the first matching row wins. Returns null when no
     * row matches, which includes the time before the background fetch completes.
     */
    String getExchangeDomain(String hostName) {
        ArrayList<String> eDomains;
        synchronized (mLock) {
            for (VodDomains dm : mCdnVodDomains) {
                if (dm.mDomains.equals(hostName)) {
                    eDomains = dm.mExchangeDomains;
                    int index = (int)((Math.random() * 1000) % eDomains.size());
                    return eDomains.get(index);
                }
            }
        }
        return null;
    }
}
