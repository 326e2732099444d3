/*
 * Exposes APK download, cancel and install actions to page JavaScript in a WebView, and reports
 * download events both to an optional native UpdateListener and to the page by evaluating global
 * JavaScript functions. A download runs as a coroutine in the hosting activity's lifecycleScope,
 * and RxHttp streams the file into a download folder under the app's external files path. Its Job
 * is kept so cancelDownloadApk can stop it. Each progress, error and success event goes to the
 * listener first and then to the page through the companion's format strings. Exceptions thrown
 * while starting a call are printed and not passed on.
 */
package com.elvafen.hciptvbasic.webview

import android.content.Context
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.PathUtils
import com.elvafen.core.util.JsUtil
import com.elvafen.hciptvbasic.update.UpdateUtil
import com.elvafen.hciptvbasic.update.errorMsg
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import rxhttp.toFlow
import rxhttp.wrapper.param.RxHttp
import java.io.File

class UpdateToJs(private val context: Context, private val webView: WebView) {

    /**
     * Native mirror of the three page callbacks; each method runs just before the matching
     * JavaScript function is evaluated.
     */
    interface UpdateListener {
        fun onDownloadProgress(progress: Int, currentSize: Long, totalSize: Long)
        fun onDownloadError(msg: String)
        fun onDownloadSuccess(apkPath: String)
    }

    /**
     * Only one listener is held, and it is read at each event, so replacing it or setting null
     * takes effect even during a running download.
     */
    private var listener: UpdateListener? = null

    fun setListener(listener: UpdateListener?) {
        this.listener = listener
    }

    private val fileFactory by lazy { PathUtils.getExternalAppFilesPath() }

    private val downloadDir = "download"

    /**
     * Holds only the latest download; a second downloadApk call overwrites it without cancelling
     * the first, so cancelDownloadApk then stops only the newer one.
     */
    private var downloadApkJob: Job? = null

    @JavascriptInterface
    fun downloadApk(sourceUrl: String) {
        Log.d("UpdateToJs", "downloadApk, sourceUrl=$sourceUrl")
        // With the default name, the file is saved as the files path plus /download/base.apk.
        downloadApk(sourceUrl, "base")
    }

    @JavascriptInterface
    fun downloadApk(sourceUrl: String, apkName: String) {
        Log.d("UpdateToJs", "downloadApk, sourceUrl=$sourceUrl, apkName=$apkName")
        try {
            // An activity context is required because its lifecycleScope launches the coroutine,
            // which also ends the job when the activity is destroyed.
            if (context is AppCompatActivity) {
                downloadApkJob = context.lifecycleScope.launch {
                    // Only the name's last part is used, so the file stays inside the download folder.
                    RxHttp.get(sourceUrl).toFlow("${fileFactory}/${downloadDir}/${File(apkName).name}.apk") {
                        val progress = it.progress
                        val currentSize = it.currentSize
                        val totalSize = it.totalSize
                        listener?.onDownloadProgress(
                            it.progress,
                            it.currentSize,
                            it.totalSize
                        )
                        // Numbers are inserted unquoted, e.g. 42, 1024, 2048 gives
                        // javascript:onDownloadProgress(42,1024,2048).
                        val format = String.format(
                            JS_EVENT_DOWNLOAD_PROGRESS,
                            progress,
                            currentSize,
                            totalSize
                        )
                        JsUtil.evaluateJavascript(
                            context, webView, format
                        )
                    }
                        .catch {
                            // A failure in the request or file write ends the flow here, so
                            // collect does not run for it; the message is escaped because it goes
                            // inside quotes.
                            listener?.onDownloadError(it.errorMsg)
                            val format = String.format(
                                JS_EVENT_DOWNLOAD_ERROR,
                                escapeJs(it.errorMsg)
                            )
                            JsUtil.evaluateJavascript(
                                context, webView, format
                            )
                        }
                        .collect {
                            // Receives the saved file's path, which the page can later pass to
                            // installApp.
                            listener?.onDownloadSuccess(it)
                            val format = String.format(
                                JS_EVENT_DOWNLOAD_SUCCESS,
                                escapeJs(it)
                            )
                            JsUtil.evaluateJavascript(
                                context, webView, format
                            )
                        }
                }
            } else {
                Log.d(
                    "UpdateToJs",
                    "sourceUrl=$sourceUrl, apkName=$apkName, download error: context is not from AppCompatActivity"
                )
                // This fixed message has no quotes or backslashes, so it is inserted without
                // escaping.
                listener?.onDownloadError("context is not from AppCompatActivity")
                JsUtil.evaluateJavascript(
                    context, webView, String.format(
                        JS_EVENT_DOWNLOAD_ERROR,
                        "context is not from AppCompatActivity"
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun cancelDownloadApk() {
        Log.d("UpdateToJs", "cancelDownloadApk")
        try {
            downloadApkJob?.cancel()
            downloadApkJob = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun installApp(path: String) {
        Log.d("UpdateToJs", "installApp, path=$path")
        try {
            // Installing is left to UpdateUtil; failures are only printed, so the page gets no
            // result either way.
            UpdateUtil.installApp(context, path)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        private const val JS_EVENT_DOWNLOAD_PROGRESS =
            "javascript:onDownloadProgress(%s,%s,%s)"
        private const val JS_EVENT_DOWNLOAD_ERROR =
            "javascript:onDownloadError('%s')"
        private const val JS_EVENT_DOWNLOAD_SUCCESS =
            "javascript:onDownloadSuccess('%s')"

        // Makes a value safe to place inside a single-quoted JS string literal
        private fun escapeJs(value: String): String =
            value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
    }
}
