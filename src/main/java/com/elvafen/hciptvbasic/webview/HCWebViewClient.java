/*
 * Logs when a page finishes loading and when a load error is reported, and leaves URL handling to
 * the default WebViewClient behaviour.
 */
package com.elvafen.hciptvbasic.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvafen.core.Logger;

public class HCWebViewClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Logger.d("onPageFinished");
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Uses the older four-argument error callback and only logs the description; the error
        // code and failing URL are not recorded.
        Logger.d("Oh no! " + description);
    }
}
