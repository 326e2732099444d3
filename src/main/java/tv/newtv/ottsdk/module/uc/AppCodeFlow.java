package tv.newtv.ottsdk.module.uc;

import tv.newtv.ottsdk.NewtvSdk;
import tv.newtv.ottsdk.common.NTException;
import tv.newtv.ottsdk.common.TransferData;

/**
 * The user centre's app-code login for one client.
 */
public class AppCodeFlow {

    private final String clientId;
    private final String clientSecret;

    public AppCodeFlow(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    public String getAccessToken(String openId, String mobile) throws NTException {
        TransferData result = new TransferData();
        // A fresh TransferData per call, so concurrent calls never share a result.
        return check(NewtvSdk.nativeApiInterface.getAccessToken(clientId, clientSecret, openId, mobile, result), result);
    }

    public String getUserId(String openId, String mobile) throws NTException {
        TransferData result = new TransferData();
        return check(NewtvSdk.nativeApiInterface.getUserId(clientId, clientSecret, openId, mobile, result), result);
    }

    private static String check(int ret, TransferData result) throws NTException {
        // Any nonzero code throws, keeping the code for getRetCode; success can still return null
        // when no result was set.
        if (ret != 0) {
            throw new NTException(ret, "user centre error " + ret);
        }
        return result.getResult();
    }
}
