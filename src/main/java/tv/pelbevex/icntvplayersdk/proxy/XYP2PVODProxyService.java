/*
 * Wraps the VOD P2P SDK for one on-demand play. Like the live service it initialises the SDK and
 * builds a VOD-mode UrlManager, using the default CDN dispatch and key URLs when the player info
 * leaves them empty. Its callback records each new protected URL as queryKey, the handle used for
 * statistics and for stopping the task, and reruns urlReWrite. releaseProxyService stops the task,
 * releases the manager, then releases the SDK.
 */
package tv.pelbevex.icntvplayersdk.proxy;

import android.util.Log;

import com.onething.xyvod.WLVodSDK;

import tv.pelbevex.icntvplayersdk.NewTVPlayerInfo;

public class XYP2PVODProxyService {

    public static final String TAG = "XYP2PVODProxyService";
    /**
     * Null until the first callback; set only by the callback, never by urlReWrite.
     */
    private String queryKey;
    private UrlManager dynamicManager;

    private UrlUpdater urlUpdater = new UrlUpdater() {
        @Override
        public void updateProtectedUrl(String url) {
            Log.e(TAG, "XY p2p sdk re-write the protected url = [" + url + "]");
            // Stores the key before rewriting so statistics and stopTask refer to the newest URL;
            // the rewritten URL returned by urlReWrite is not kept.
            XYP2PVODProxyService.this.queryKey = url;
            urlReWrite();
        }
    };

    public XYP2PVODProxyService(NewTVPlayerInfo nwePlayerInfo) {

        this.initProxyService();
        if (dynamicManager == null) {
            String originUrl = nwePlayerInfo.getPlayUrl();
            Log.d(TAG, "origin url = [" + nwePlayerInfo.getPlayUrl() + "]");
            String cdnUrl = nwePlayerInfo.getCdnDispatchURl();
            String keyUrl = nwePlayerInfo.getDynamicKeyUrl();
            cdnUrl = cdnUrl == null || "".equals(cdnUrl) ? UrlManager.DEFAULT_CDN_DISPATCH_URL : cdnUrl;
            keyUrl = keyUrl == null || "".equals(keyUrl) ? UrlManager.DEFAULT_DYNAMIC_KEY_URL : keyUrl;
            dynamicManager = new UrlManager(originUrl, nwePlayerInfo.getAppKey(), nwePlayerInfo.getChanneId(),
                    cdnUrl, keyUrl, UrlManager.PLAY_TYPE_VOD, urlUpdater);
        }
    }

    private void initProxyService() {

        try {
            Log.e(TAG, "Using 网心科技 p2p sdk");
            int IResult = WLVodSDK.INIT();
            // Argument 0 turns SDK logging off, unlike the live service.
            WLVodSDK.setLogEnable(0);
            if (IResult == 0) {
                Log.e(TAG, "Init the XY sdk successfully!");
            }
        } catch (Exception e) {
            Log.e(TAG, "Init XY p2p module error");
            e.printStackTrace();
        }

    }

    /**
     * Returns "" when the manager has been released, the protected URL is null or empty, or the
     * SDK throws.
     */
    public String urlReWrite() {
        try {
            if (dynamicManager != null) {

                String dynamicUrl = dynamicManager.getRealUrl();
                String proxyUrl = "";
                if (dynamicUrl != null && !"".equals(dynamicUrl)) {
                    proxyUrl = WLVodSDK.URL_REWRITE(dynamicUrl, 3);
                }

                Log.d(TAG, "dynamicUrl = [" + dynamicUrl + "], proxyUrl = [" + proxyUrl + "]");
                return proxyUrl;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getStatistic() {
        // Passes queryKey as is, so before any callback the SDK is queried with null.
        String statistic = WLVodSDK.GET_INFO(queryKey);
        Log.e(TAG, "xyvod queryKey:" + queryKey + ", statistic:" + statistic);
        return statistic;
    }

    public void stopTask() {
        if (dynamicManager != null) {
            // The task is the last protected URL handed to the SDK (null if none was); waiting on
            // the manager here could block the releasing thread until a URL comes.
            WLVodSDK.STOP_TASK(queryKey);
        }
    }

    public String getVersion() {
        return WLVodSDK.GET_VERSION();
    }

    /**
     * Stops the task and releases the URL manager, then the VOD SDK, as the live service does.
     */
    public void releaseProxyService() {
        try {
            // stopTask needs a non-null manager, so it runs before the manager is nulled; the SDK
            // release below runs whether or not a manager remained.
            if (dynamicManager != null) {
                stopTask();
                dynamicManager.release();
                dynamicManager = null;
            }
            WLVodSDK.RELEASE();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
