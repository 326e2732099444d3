/*
 * Holds logging helpers whose bodies are all empty, so every call returns without output.
 */
package org.velmero.videoview.util

object LogUtil {

    /**
     * The reified receiver lets any object call these as extensions.
     */
    inline fun <reified T : Any> T.logD(msg: String) {
    }

    inline fun <reified T : Any> T.logV(msg: String) {
    }

    inline fun <reified T : Any> T.logE(msg: String) {
    }

    inline fun <reified T : Any> T.logW(msg: String) {
    }

    inline fun <reified T : Any> T.logI(msg: String) {
    }

    fun d(msg: String) {
    }

    fun i(vararg args: Any?) {
    }

    fun w(vararg args: Any?) {
    }

}
