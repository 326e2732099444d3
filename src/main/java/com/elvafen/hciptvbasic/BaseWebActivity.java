package com.elvafen.hciptvbasic;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.elvafen.core.Logger;
import com.elvafen.hciptvbasic.webview.HCWebChromeClient;
import com.elvafen.hciptvbasic.webview.HCWebViewClient;
import com.elvafen.weileiottplayer.OttLoginUtil;
import com.elvafen.weileiottplayer.PublicParams;

/**
 * The WebView screen that hosts the H5 portal. When shouldAuth() is true its start runs the OTT
 * login first, and the portal loads once the login succeeds.
 */
public abstract class BaseWebActivity extends AppCompatActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        setContentView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        initWebView(mWebView);
        if (shouldAuth()) {
            startOttLogin();
        } else {
            runH5();
        }
    }

    /**
     * Runs the OTT init and device login on their worker thread. A device id means success: it
     * goes to PublicParams.DEVICEID and the app-enter log is sent from that thread; anything else
     * is the status the failure dialog shows.
     */
    protected abstract void startOttLogin();

    /**
     * Called with the status of a failed login, on the UI thread.
     */
    protected abstract void onOttLoginFailed(String status);

    /**
     * The login thread's result: the device id on success, else null, empty or an error status.
     */
    protected void handleOttLoginResult(String result) {
        boolean success = result != null && !result.isEmpty() && !result.matches("-?\\d+");
        if (success) {
            PublicParams.DEVICEID = result;
            OttLoginUtil.uploadEnter();
        }
        runOnUiThread(() -> {
            if (success) {
                onCNTVOttLoginSuccess();
            } else {
                onOttLoginFailed(result);
            }
        });
    }

    /**
     * Sets the WebView up for a page that calls native code: JavaScript and DOM storage on, the
     * HC clients, a transparent background so a video window under the page shows through, and
     * the page's bridges.
     */
    private void initWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        webView.setWebViewClient(new HCWebViewClient());
        webView.setWebChromeClient(new HCWebChromeClient());
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.addJavascriptInterface(new org.velmero.videoview.PlayerToJS(this, webView), "PlayerToJS");
        webView.addJavascriptInterface(new com.elvafen.hciptvbasic.webview.UpdateToJs(this, webView), "UpdateToJs");
        webView.addJavascriptInterface(new com.elvafen.hciptvbasic.webview.PlayerToJS(this, webView), "OttPlayer");
    }

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Loads the portal from getIndexURL().
     */
    protected void runH5() {
        String url = getIndexURL();
        Logger.d("runH5(),url:" + url);
        mWebView.loadUrl(url);
    }

    protected abstract void onCNTVOttLoginSuccess();

    protected abstract String getIndexURL();

    abstract boolean shouldAuth();

    /**
     * Sends the app-exit log off the UI thread, then finishes the screen.
     */
    public void AppExit() {
        new Thread(() -> {
            OttLoginUtil.uploadExit();
            runOnUiThread(this::finish);
        }).start();
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
