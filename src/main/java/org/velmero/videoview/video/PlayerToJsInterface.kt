/*
 * Declares player controls for page scripts. @JavascriptInterface makes each method callable from
 * JavaScript once an implementing object is added to a WebView, and each returns an Int status.
 */
package org.velmero.videoview.video

import android.webkit.JavascriptInterface

interface PlayerToJsInterface {
    @JavascriptInterface
    fun change(changeParamJson: String?): Int

    @JavascriptInterface
    fun getCurrentPlayTime(): Int

    @JavascriptInterface
    fun getDuration(): Int

    @JavascriptInterface
    fun getPlayerStatus(): Int

    @JavascriptInterface
    fun pause(): Int

    /**
     * The page passes its parameters as a nullable JSON string.
     */
    @JavascriptInterface
    fun play(playParamJson: String?): Int

    @JavascriptInterface
    fun resume(): Int

    @JavascriptInterface
    fun seek(msec: Int): Int

    @JavascriptInterface
    fun stop(): Int

}
