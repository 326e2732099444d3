package tv.newtv.ottsdk.common;

import java.util.Map;

/**
 * The calls into the native library; NewtvSdk reaches them through a relink proxy.
 */
public interface NativeApiInterface {

    /**
     * Only the int-returning calls can be retried by NativeApiRelinkInterceptor; void ones such as
     * setData and logWait run once.
     */
    int init(String licenceID, String buildNo, String storeCode, String signature);

    void setDebugLevel(int level);

    void setData(String key, String value);

    int getData(String key, TransferData result);

    int getServerAddress(String name, TransferData result);

    void setServerAddress(Map<String, String> map);

    int deviceLogin(int loginType, TransferData result);

    int logUpload(int type, String record);

    void logWait();

    int getAD(Map<String, String> params, TransferData result);

    int getLocalAd(String vid, TransferData result);

    int adReport(Map<String, String> params);

    int getAccessToken(String clientId, String clientSecret, String openId, String mobile, TransferData result);

    int getUserId(String clientId, String clientSecret, String openId, String mobile, TransferData result);
}
