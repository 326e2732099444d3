/*
 * Stores app key, channel id, CDN dispatch URL and key URL in the shared Configuration singleton,
 * then builds a HotlinkProtector for one original URL and play type. Callers read the current
 * protected URL through getRealUrl and end the protector with release; the UrlUpdater is handed to
 * the protector.
 */
package tv.pelbevex.icntvplayersdk.proxy;

public class UrlManager {

    /**
     * Play type codes used across the proxy package; any other value is rejected by
     * P2PProxySelector.
     */
    public static final int PLAY_TYPE_VOD = 0;
    public static final int PLAY_TYPE_LIVE = 1;
    //cdn调度地址
    public static final String DEFAULT_CDN_DISPATCH_URL = "https://cdndispatchnewtv.ottcn.com";
    //加密算法地址
    public static final String DEFAULT_DYNAMIC_KEY_URL = "https://k.cloud.ottcn.com";

    /**
     * Null after release.
     */
    private HotlinkProtector mProtector;

    /**
     * @param originUrl    加密的原始地址
     * @param appkey       播放业务Appkey
     * @param channelId    渠道id
     * @param cdnUrl       CDN调度服务地址
     * @param keyUrl       加密算法包含的秘钥参数生成URL地址
     * @param playType     UrlManager.PLAY_TYPE_LIVE 直播  UrlManager.PLAY_TYPE_VOD     点播
     * @param urlsListener 加密地址更新回调
     */
    public UrlManager(String originUrl, String appkey, String channelId, String cdnUrl,
                      String keyUrl, int playType, UrlUpdater urlsListener) {
        Configuration.getInstance().setAppKey(appkey);
        Configuration.getInstance().setChannelId(channelId);
        Configuration.getInstance().setCdnDispatchUrl(cdnUrl);
        Configuration.getInstance().setDynamicKeyUrl(keyUrl);
        mProtector = new HotlinkProtector(originUrl, urlsListener, playType);
    }


    public String getRealUrl() {
        // Returns null once release has run.
        return mProtector == null ? null : mProtector.getProtectedUrl();
    }

    /**
     * Repeated calls do nothing after the first.
     */
    public void release() {
        if (mProtector != null) {
            mProtector.release();
            mProtector = null;
        }
    }
}
