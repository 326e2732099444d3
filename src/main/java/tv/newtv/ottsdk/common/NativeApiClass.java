package tv.newtv.ottsdk.common;

import java.util.Map;

/**
 * The Java face of the native library "newtvsdk", which NewtvSdk loads.
 */
public class NativeApiClass implements NativeApiInterface {

    /**
     * Each native method needs a matching symbol in newtvsdk; renaming this class, its package or
     * a method makes the call throw UnsatisfiedLinkError.
     */
    @Override
    public native int init(String licenceID, String buildNo, String storeCode, String signature);

    @Override
    public native void setDebugLevel(int level);

    @Override
    public native void setData(String key, String value);

    /**
     * The int calls report 0 for success, as AD, OttLogin and AppCodeFlow read them; string
     * results come back through TransferData.
     */
    @Override
    public native int getData(String key, TransferData result);

    @Override
    public native int getServerAddress(String name, TransferData result);

    @Override
    public native void setServerAddress(Map<String, String> map);

    @Override
    public native int deviceLogin(int loginType, TransferData result);

    @Override
    public native int logUpload(int type, String record);

    @Override
    public native void logWait();

    @Override
    public native int getAD(Map<String, String> params, TransferData result);

    @Override
    public native int getLocalAd(String vid, TransferData result);

    @Override
    public native int adReport(Map<String, String> params);

    @Override
    public native int getAccessToken(String clientId, String clientSecret, String openId, String mobile, TransferData result);

    @Override
    public native int getUserId(String clientId, String clientSecret, String openId, String mobile, TransferData result);
}
