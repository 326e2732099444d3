package tv.newtv.ottsdk.module;

import java.util.Map;

import tv.newtv.ottsdk.NewtvSdk;
import tv.newtv.ottsdk.common.TransferData;

/**
 * The ad service: ad plans as JSON, and ad reports.
 */
public class AD {

    public StringBuffer getAD(Map<String, String> params) {
        TransferData result = new TransferData();
        return toBuffer(NewtvSdk.nativeApiInterface.getAD(params, result), result);
    }

    public StringBuffer getLocalAd(String vid) {
        TransferData result = new TransferData();
        return toBuffer(NewtvSdk.nativeApiInterface.getLocalAd(vid, result), result);
    }

    public int report(Map<String, String> params) {
        return NewtvSdk.nativeApiInterface.adReport(params);
    }

    private static StringBuffer toBuffer(int ret, TransferData result) {
        // Null when the native call returns nonzero or sets no result, so callers must check for
        // null.
        return ret == 0 && result.getResult() != null ? new StringBuffer(result.getResult()) : null;
    }
}
