package tv.newtv.ottsdk.module;

import android.content.Context;

import tv.newtv.ottsdk.NewtvSdk;
import tv.newtv.ottsdk.common.TransferData;

/**
 * The OTT device login.
 */
public class OttLogin {

    private Context mContext;

    public void init(Context context) {
        mContext = context;
    }

    /**
     * @return the device id, or the native error code as text when the login fails
     */
    public String deviceLogin(int loginType) {
        TransferData result = new TransferData();
        int ret = NewtvSdk.nativeApiInterface.deviceLogin(loginType, result);
        // Success returns the TransferData result, which is null if the native side set none.
        return ret == 0 ? result.getResult() : String.valueOf(ret);
    }
}
