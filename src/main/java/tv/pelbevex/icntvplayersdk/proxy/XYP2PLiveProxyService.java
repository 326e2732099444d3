/*
 * Wraps the live P2P SDK for one live stream. The constructor initialises the SDK, then builds a
 * live-mode UrlManager, using the default CDN dispatch and key URLs when the player info leaves
 * them empty. Each new protected URL reported through the callback is pushed into the SDK with
 * updateM3u8Url. urlReWrite turns the current protected URL into the SDK's proxy URL for the
 * player. releaseProxyService drops the manager first, then releases the SDK.
 */
package tv.pelbevex.icntvplayersdk.proxy;

import android.content.Context;
import android.util.Log;

import com.onething.xylive.XYLiveSDK;

import tv.pelbevex.icntvplayersdk.NewTVPlayerInfo;

public class XYP2PLiveProxyService {

    public static final String TAG = "XYP2PLiveProxyService";
    private Context context;
    private UrlManager dynamicManager;

    /**
     * Passes each refreshed protected URL straight to the SDK so the running stream switches to
     * it.
     */
    private UrlUpdater urlUpdater = new UrlUpdater() {
        @Override
        public void updateProtectedUrl(String url) {
            Log.e(TAG, "XY live p2p sdk re-write the protected url = [" + url + "]");
            XYLiveSDK.updateM3u8Url(url);
        }
    };

    public XYP2PLiveProxyService(Context context, NewTVPlayerInfo nwePlayerInfo) {
        this.context = context;
        this.initProxyService();
        if (dynamicManager == null) {
            String originUrl = nwePlayerInfo.getPlayUrl();
            Log.d(TAG, "origin url = [" + nwePlayerInfo.getPlayUrl() + "]");
            String cdnUrl = nwePlayerInfo.getCdnDispatchURl();
            String keyUrl = nwePlayerInfo.getDynamicKeyUrl();
            cdnUrl = cdnUrl == null || "".equals(cdnUrl) ? UrlManager.DEFAULT_CDN_DISPATCH_URL : cdnUrl;
            keyUrl = keyUrl == null || "".equals(keyUrl) ? UrlManager.DEFAULT_DYNAMIC_KEY_URL : keyUrl;
            dynamicManager = new UrlManager(originUrl, nwePlayerInfo.getAppKey(), nwePlayerInfo.getChanneId(),
                    cdnUrl, keyUrl, UrlManager.PLAY_TYPE_LIVE, urlUpdater);
        }
    }

    /**
     * Failures are caught and logged, so construction goes on to build the URL manager even if the
     * SDK did not initialise; a nonzero init result is only left unlogged.
     */
    private void initProxyService() {

        try {
            Log.e(TAG, "Using 网心科技 p2p live sdk");
            int IResult = XYLiveSDK.init();
            // Argument 1 turns SDK logging on.
            XYLiveSDK.setLogEnable(1);
            if (IResult == 0) {
                Log.e(TAG, "Init the XY live sdk successfully!");
            }
        } catch (Exception e) {
            Log.e(TAG, "Init XY live p2p module error");
            e.printStackTrace();
        }

    }

    /**
     * Returns "" when the manager has been released, the protected URL is null or empty, or the
     * SDK throws; callers must treat "" as no playable URL.
     */
    public String urlReWrite() {
        try {
            if (dynamicManager != null) {

                String dynamicUrl = dynamicManager.getRealUrl();
                String proxyUrl = "";
                if (dynamicUrl != null && !"".equals(dynamicUrl)) {
                    proxyUrl = XYLiveSDK.playUrlRewrite(dynamicUrl);
                }

                Log.d(TAG, "dynamicUrl = [" + dynamicUrl + "],\n proxyUrl = [" + proxyUrl + "]");
                return proxyUrl;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getVersion() {
        return XYLiveSDK.getVersion();
    }

    public void releaseProxyService() {
        try {
            // The manager is released and nulled before the SDK, so a later urlReWrite returns ""
            // instead of calling into a released SDK.
            if (dynamicManager != null) {
                dynamicManager.release();
                dynamicManager = null;
            }
            int ret = XYLiveSDK.release();
            if (ret == 0) {
                Log.e(TAG, "Release 网心科技 p2p live sdk service successfully");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
