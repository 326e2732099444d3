/*
 * Runs a script in a WebView on the owning activity's UI thread.
 */
package org.velmero.videoview.web

import android.app.Activity
import android.content.Context
import android.webkit.WebView
import org.velmero.videoview.util.LogUtil.logV

object JsUtil {
    fun evaluateJavascript(context: Context, webView: WebView?, script: String?) {
        logV("JsUtil,evaluateJavascript('%s')".format(script))

        // The context must be an Activity, because any other context throws ClassCastException
        // here.
        val activity = context as Activity
        webView ?: return
        // WebView calls must run on the UI thread, so the script is posted there.
        activity.runOnUiThread {
            webView.evaluateJavascript(script!!) {
                // the script result is ignored
            }
        }
    }
}
