/*
 * Logs each JavaScript console message from the page, with its line number and source, and keeps
 * the latest one for later reads.
 */
package com.elvafen.hciptvbasic.webview;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

public class HCWebChromeClient extends WebChromeClient {

    private String TAG = "HCWebApp";

    private String errorMsg;

    @Override
    public boolean onConsoleMessage(ConsoleMessage cm) {
        errorMsg = cm.message() + " -- From line "
                + cm.lineNumber() + " of "
                + cm.sourceId();
        Log.d(TAG, errorMsg);
        // Returning true marks the message as handled by this client.
        return true;
    }

    /**
     * Null until the first console message arrives, then always the most recent message, whatever
     * its level.
     */
    public String getErrorMsg() {
        return errorMsg;
    }

}
