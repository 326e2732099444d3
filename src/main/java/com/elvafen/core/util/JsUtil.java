/*
 * Runs a script in a WebView on the UI thread of the Activity behind the given context, using
 * evaluateJavascript from KITKAT on and loadUrl before it.
 */
package com.elvafen.core.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

public class JsUtil {

    public static void evaluateJavascript(Context context, final WebView webView, final String script) {
        Log.d("JsUtil", String.format("JsUtil,evaluateJavascript('%s')", script));
        // The cast comes before the null check, so a non-Activity context throws
        // ClassCastException even when webView is null.
        final Activity activity = (Activity) context;
        if (webView == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.runOnUiThread(()->{
                // 回调结果不做处理
                webView.evaluateJavascript(script, s -> {
                });
            });
        } else {
            //就采用loadUrl的方式进行处理
            activity.runOnUiThread(()-> webView.loadUrl(script));
        }
    }

}
