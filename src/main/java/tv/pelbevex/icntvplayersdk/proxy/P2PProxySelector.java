/*
 * Decides which P2P proxy, if any, a playback should use, as a PlayerConstants type.
 * selectP2PProxyType validates the player info, fills an empty CDN dispatch or key URL with the
 * UrlManager defaults, and writes app key, channel and both URLs into the shared Configuration
 * singleton. It then branches on play type: a mode string read from NewtvSdk for live or VOD is
 * searched for tokens that map straight to a proxy type. A dispatch mode instead fetches a
 * schedule URL from CDNScheduler and maps by the schema marker found in it. Anything unmatched
 * yields NOT_USING_P2P.
 */
package tv.pelbevex.icntvplayersdk.proxy;

import android.util.Log;

import tv.pelbevex.icntvplayersdk.NewTVPlayerInfo;
import tv.pelbevex.icntvplayersdk.PlayerConstants;
import tv.newtv.ottsdk.NewtvSdk;

/**
 * 代理类型: 2 XY点播, 3 XY直播, 4 GEEKER_YUN点播, 5 GEEKER_YUN直播, -1 不使用P2P
 */
public class P2PProxySelector {

    public static final String TAG = "P2PProxySelector";

    /**
     * Substring searched for in a CDN schedule URL to pick the XY proxy; the field is not final,
     * so reassigning it changes detection.
     */
    public static String XY_P2P_SCHEMA = "dzd01";

    /**
     * Substring searched for in a CDN schedule URL to pick the GEEKER_YUN proxy; checked only when
     * the XY marker is absent.
     */
    public static String FUN_P2P_SCHEMA = "dzd02";

    private static P2PProxySelector mInstance;

    /**
     * Creates the instance on first call under the class lock; later calls return the same object.
     */
    public static P2PProxySelector getInstance() {
        if (mInstance == null) {
            synchronized (P2PProxySelector.class) {
                if (mInstance == null) {
                    mInstance = new P2PProxySelector();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns NOT_USING_P2P when checkParams fails; in that case Configuration is not touched, so
     * settings from an earlier call stay in place.
     */
    public int selectP2PProxyType(NewTVPlayerInfo playerInfo) {

        if (!checkParams(playerInfo)) {
            return PlayerConstants.NOT_USING_P2P;
        }

        int playType = playerInfo.getPlayType();
        String url = playerInfo.getPlayUrl();

        Log.d(TAG, "origin url = [" + playerInfo.getPlayUrl() + "], playType = [" + getPlayTypeString(playType) + "]");

        String cdnUrl = playerInfo.getCdnDispatchURl();
        String keyUrl = playerInfo.getDynamicKeyUrl();

        // checkParams only warns about an empty CDN or key URL, so the defaults are filled in here
        // before they reach Configuration.
        cdnUrl = cdnUrl == null || "".equals(cdnUrl) ? UrlManager.DEFAULT_CDN_DISPATCH_URL : cdnUrl;
        keyUrl = keyUrl == null || "".equals(keyUrl) ? UrlManager.DEFAULT_DYNAMIC_KEY_URL : keyUrl;

        //设置配置
        Configuration.getInstance().setAppKey(playerInfo.getAppKey());
        Configuration.getInstance().setChannelId(playerInfo.getChanneId());
        Configuration.getInstance().setCdnDispatchUrl(cdnUrl);
        Configuration.getInstance().setDynamicKeyUrl(keyUrl);

        // Play type is already known to be live or VOD at this point, so the non-live branch below
        // always means VOD.
        return getBootguideP2PProxyType(playType, url);
    }

    /**
     * Rejects a missing app key or channel id, a play type other than live or VOD, and an empty
     * play URL; a missing CDN dispatch or key URL only logs a warning and still passes. playerInfo
     * must be non-null, as it is dereferenced without a check.
     */
    private boolean checkParams(NewTVPlayerInfo playerInfo) {

        if (playerInfo.getAppKey() == null || "".equals(playerInfo.getAppKey())
                || playerInfo.getChanneId() == null || "".equals(playerInfo.getChanneId())) {
            Log.e(TAG, "Error: appKey :" + playerInfo.getAppKey() + ", channelId :" + playerInfo.getChanneId());
            return false;
        }

        if (playerInfo.getPlayType() != UrlManager.PLAY_TYPE_LIVE && playerInfo.getPlayType() != UrlManager.PLAY_TYPE_VOD) {
            Log.e(TAG, "Error: playType :" + getPlayTypeString(playerInfo.getPlayType()));
            return false;
        }

        if (playerInfo.getPlayUrl() == null || "".equals(playerInfo.getPlayUrl())) {
            Log.e(TAG, "Error: url :" + playerInfo.getPlayUrl());
            return false;
        }

        if (playerInfo.getCdnDispatchURl() == null || "".equals(playerInfo.getCdnDispatchURl())
                || playerInfo.getDynamicKeyUrl() == null || "".equals(playerInfo.getDynamicKeyUrl())) {
            Log.w(TAG, "Warning: cdnDispatchURL:" + playerInfo.getCdnDispatchURl() + ",dynamicKeyUrl :" + playerInfo.getDynamicKeyUrl());
            return true;
        }

        return true;
    }

    /**
     * Tokens are tested in order "XL", "FX", "DISPATCH" with contains, so a mode value holding
     * both "XL" and "FX" picks the XY proxy. Example: live with a mode value containing "FX" gives
     * USING_GEEKER_YUN_LIVE_P2P.
     */
    private int getBootguideP2PProxyType(int playType, String url) {
        int p2pProxyType = PlayerConstants.NOT_USING_P2P;
        if (playType == UrlManager.PLAY_TYPE_LIVE) {
            // The returned address is turned into a string and searched by substring, not compared
            // exactly.
            String p2pModeValue = NewtvSdk.getInstance().getServerAddress("DZD_LIVE").toString();
            Log.i(TAG, "p2pModeValue: " + p2pModeValue);
            if (p2pModeValue.contains("XL")) {
                Log.i(TAG, "into live xl");
                p2pProxyType = PlayerConstants.USING_XY_LIVE_P2P;
            } else if (p2pModeValue.contains("FX")) {
                Log.i(TAG, "into live fx");
                p2pProxyType = PlayerConstants.USING_GEEKER_YUN_LIVE_P2P;
            } else if (p2pModeValue.contains("DISPATCH")) {
                Log.i(TAG, "into live dispatch");
                // In dispatch mode the decision moves to the schema marker inside the scheduled
                // CDN URL for this play URL.
                String cdnScheduleUrl = getCDNScheduleUrl(playType, url);
                p2pProxyType = getP2PProxyType(cdnScheduleUrl, playType);
            } else {
                // No known token: the type stays NOT_USING_P2P and playback goes straight to the
                // CDN.
                Log.i(TAG, "into live cdn");
            }
        } else {
            String p2pModeValue = NewtvSdk.getInstance().getServerAddress("DZD_VOD").toString();
            Log.i(TAG, "p2pModeValue: " + p2pModeValue);
            if (p2pModeValue.contains("XL")) {
                Log.i(TAG, "into vod xl");
                p2pProxyType = PlayerConstants.USING_XY_VOD_P2P;
            } else if (p2pModeValue.contains("FX")) {
                Log.i(TAG, "into vod fx");
                p2pProxyType = PlayerConstants.USING_GEEKER_YUN_VOD_P2P;
            } else if (p2pModeValue.contains("DISPATCH")) {
                Log.i(TAG, "into vod dispatch");
                String cdnScheduleUrl = getCDNScheduleUrl(playType, url);
                p2pProxyType = getP2PProxyType(cdnScheduleUrl, playType);
            } else {
                Log.i(TAG, "into vod cdn");
            }
        }

        Log.d(TAG, "P2P proxy type = [" + getP2PProxyTypeString(p2pProxyType) + "]");
        return p2pProxyType;
    }

    /**
     * Picks the live or VOD schedule request by play type; any non-live value is treated as VOD.
     */
    private String getCDNScheduleUrl(int playType, String url) {

        if (playType == UrlManager.PLAY_TYPE_LIVE) {
            return CDNScheduler.getInstance().getLiveCDNScheduleUrl(url);
        } else {
            return CDNScheduler.getInstance().getVodCDNScheduleUrl(url);
        }
    }

    /**
     * The XY marker is checked before the GEEKER_YUN marker; neither gives NOT_USING_P2P. Example:
     * a VOD schedule URL containing "dzd02" gives USING_GEEKER_YUN_VOD_P2P. cdnScheduleUrl must be
     * non-null.
     */
    private int getP2PProxyType(String cdnScheduleUrl, int playType) {
        int p2pProxyType = PlayerConstants.NOT_USING_P2P;
        if (cdnScheduleUrl.contains(XY_P2P_SCHEMA)) {
            if (playType == UrlManager.PLAY_TYPE_LIVE) {
                p2pProxyType = PlayerConstants.USING_XY_LIVE_P2P;
            } else {
                p2pProxyType = PlayerConstants.USING_XY_VOD_P2P;
            }
        } else if (cdnScheduleUrl.contains(FUN_P2P_SCHEMA)) {
            if (playType == UrlManager.PLAY_TYPE_LIVE) {
                p2pProxyType = PlayerConstants.USING_GEEKER_YUN_LIVE_P2P;
            } else {
                p2pProxyType = PlayerConstants.USING_GEEKER_YUN_VOD_P2P;
            }
        }
        Log.d(TAG, "P2P proxy type = [" + getP2PProxyTypeString(p2pProxyType) + "]");
        return p2pProxyType;
    }

    /**
     * Log label only; any value outside the five known constants gets a fallback text.
     */
    private String getP2PProxyTypeString(int p2pProxyType) {
        if (p2pProxyType == PlayerConstants.USING_XY_LIVE_P2P) {
            return "XY_LIVE_P2P";
        } else if (p2pProxyType == PlayerConstants.USING_XY_VOD_P2P) {
            return "XY_VOD_P2P";
        } else if (p2pProxyType == PlayerConstants.USING_GEEKER_YUN_LIVE_P2P) {
            return "GEEKER_YUN_LIVE_P2P";
        } else if (p2pProxyType == PlayerConstants.USING_GEEKER_YUN_VOD_P2P) {
            return "GEEKER_YUN_VOD_P2P";
        } else if (p2pProxyType == PlayerConstants.NOT_USING_P2P) {
            return "NOT_USING_P2P";
        } else {
            return "Not Support P2P Proxy Type";
        }
    }

    private String getPlayTypeString(int playType) {
        if (playType == UrlManager.PLAY_TYPE_VOD) {
            return "VOD";
        } else if (playType == UrlManager.PLAY_TYPE_LIVE) {
            return "LIVE";
        }
        return "Not Support Type";
    }
}
