/*
 * Stand-in for RxHttp's request builder (rxhttp.wrapper.param.RxHttp), which no registry here
 * serves: a GET request handed to OkHttp.
 */
package rxhttp.wrapper.param

import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

class RxHttp private constructor(private val url: String) {

    fun newCall(): Call = client.newCall(Request.Builder().url(url).build())

    companion object {
        private val client = OkHttpClient()

        @JvmStatic
        fun get(url: String): RxHttp = RxHttp(url)
    }
}
