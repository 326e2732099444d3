/*
 * Stand-in for the native library "newtvsdk" (the OTT platform SDK's native side), which can't be
 * had: a Robolectric shadow of tv.newtv.ottsdk.common.NativeApiClass. It keeps set data and server
 * addresses for real. The licence check is a licence server's: init always refuses the licence id,
 * so deviceLogin fails as well. The ad service and the user centre are not rebuilt: getAD answers
 * with the plan a run or test gives (none: no ads), reports and log uploads are recorded for a test
 * to read, and the user centre issues tokens to the clients a test registers.
 */
package stubs.newtvsdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.newtv.ottsdk.common.NativeApiClass;
import tv.newtv.ottsdk.common.TransferData;

@Implements(value = NativeApiClass.class, isInAndroidSdk = false)
public class ShadowNativeApiClass {

    /** init's answer to every licence id. */
    public static final int LICENCE_REFUSED = -1001;
    /** Any call that needs a session before init has succeeded. */
    public static final int NOT_INITIALISED = -1002;
    /** A key, server name or ad that is not there. */
    public static final int NOT_FOUND = -1003;
    /** A client or login the user centre does not know. */
    public static final int UC_REFUSED = -1004;

    public static final Map<String, String> data = Collections.synchronizedMap(new HashMap<>());
    public static final Map<String, String> servers = Collections.synchronizedMap(new HashMap<>());
    /** The ad plan (JSON) getAD answers with; null means no ads. */
    public static volatile String adPlan;
    public static final Map<String, String> localAds = Collections.synchronizedMap(new HashMap<>());
    public static final List<Map<String, String>> adReports = Collections.synchronizedList(new ArrayList<>());
    public static final List<Map<String, String>> adRequests = Collections.synchronizedList(new ArrayList<>());
    /** Uploaded logs as "type:record". */
    public static final List<String> logs = Collections.synchronizedList(new ArrayList<>());
    /** clientId -> clientSecret of the clients the user centre knows. */
    public static final Map<String, String> ucClients = Collections.synchronizedMap(new HashMap<>());

    /** Forgets everything: the tests' shared rule calls it before each player test. */
    public static void reset() {
        data.clear();
        servers.clear();
        adPlan = null;
        localAds.clear();
        adReports.clear();
        adRequests.clear();
        logs.clear();
        ucClients.clear();
    }

    @Implementation
    protected int init(String licenceID, String buildNo, String storeCode, String signature) {
        return LICENCE_REFUSED;
    }

    @Implementation
    protected void setDebugLevel(int level) {
        data.put("DEBUG_LEVEL", String.valueOf(level));
    }

    @Implementation
    protected void setData(String key, String value) {
        data.put(key, value);
    }

    @Implementation
    protected int getData(String key, TransferData result) {
        return answer(data.get(key), result);
    }

    @Implementation
    protected int getServerAddress(String name, TransferData result) {
        return answer(servers.get(name), result);
    }

    @Implementation
    protected void setServerAddress(Map<String, String> map) {
        servers.putAll(map);
    }

    @Implementation
    protected int deviceLogin(int loginType, TransferData result) {
        return NOT_INITIALISED;
    }

    @Implementation
    protected int logUpload(int type, String record) {
        logs.add(type + ":" + record);
        return 0;
    }

    @Implementation
    protected void logWait() {
        // Uploads are recorded as they are handed in, so there is nothing left to wait for.
    }

    @Implementation
    protected int getAD(Map<String, String> params, TransferData result) {
        adRequests.add(new HashMap<>(params));
        return answer(adPlan, result);
    }

    @Implementation
    protected int getLocalAd(String vid, TransferData result) {
        return answer(localAds.get(vid), result);
    }

    @Implementation
    protected int adReport(Map<String, String> params) {
        adReports.add(new HashMap<>(params));
        return 0;
    }

    @Implementation
    protected int getAccessToken(String clientId, String clientSecret, String openId, String mobile, TransferData result) {
        return ucAnswer(clientId, clientSecret, openId, "token-" + clientId + "-" + openId, result);
    }

    @Implementation
    protected int getUserId(String clientId, String clientSecret, String openId, String mobile, TransferData result) {
        return ucAnswer(clientId, clientSecret, openId, "user-" + openId, result);
    }

    private static int ucAnswer(String clientId, String clientSecret, String openId, String value, TransferData result) {
        if (clientSecret == null || !clientSecret.equals(ucClients.get(clientId)) || openId == null || openId.isEmpty()) {
            return UC_REFUSED;
        }
        result.setResult(value);
        return 0;
    }

    private static int answer(String value, TransferData result) {
        if (value == null) {
            return NOT_FOUND;
        }
        result.setResult(value);
        return 0;
    }
}
