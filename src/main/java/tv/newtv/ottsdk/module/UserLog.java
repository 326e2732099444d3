package tv.newtv.ottsdk.module;

import tv.newtv.ottsdk.NewtvSdk;

/**
 * The user log uploads.
 */
public class UserLog {

    /**
     * Returns the native return code unchanged.
     */
    public int logUpload(int type, String record) {
        return NewtvSdk.nativeApiInterface.logUpload(type, record);
    }

    /**
     * Returns once every log handed to logUpload has been sent.
     */
    public void logWait() {
        // Blocks until sending ends, so calling it on the main thread stalls the UI.
        NewtvSdk.nativeApiInterface.logWait();
    }
}
