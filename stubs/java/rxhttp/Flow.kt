/*
 * Stand-in for RxHttp's download as a Flow (rxhttp.toFlow), which no registry here serves: OkHttp
 * fetches the file on an IO thread into destPath; progress is reported on the collector's context
 * whenever the percentage changes, then the flow emits destPath.
 */
package rxhttp

import java.io.File
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import rxhttp.wrapper.exception.HttpStatusCodeException
import rxhttp.wrapper.param.RxHttp

class Progress(val progress: Int, val currentSize: Long, val totalSize: Long)

fun RxHttp.toFlow(destPath: String, progress: suspend (Progress) -> Unit): Flow<String> = flow {
    flow {
        newCall().await().use { response ->
            if (!response.isSuccessful) throw HttpStatusCodeException(response)
            val body = response.body!!
            val total = body.contentLength()
            val file = File(destPath)
            file.parentFile?.mkdirs()
            file.outputStream().use { out ->
                val input = body.byteStream()
                val buffer = ByteArray(8192)
                var current = 0L
                var last = -1
                while (true) {
                    val n = input.read(buffer)
                    if (n < 0) break
                    out.write(buffer, 0, n)
                    current += n
                    val percent = if (total > 0) (current * 100 / total).toInt() else 0
                    if (percent != last) emit(Progress(percent, current, total))
                    last = percent
                }
            }
        }
    }.flowOn(Dispatchers.IO).collect { progress(it) }
    emit(destPath)
}

private suspend fun Call.await(): Response = suspendCancellableCoroutine { cont ->
    cont.invokeOnCancellation { cancel() }
    enqueue(object : Callback {
        override fun onResponse(call: Call, response: Response) = cont.resume(response)
        override fun onFailure(call: Call, e: IOException) = cont.resumeWithException(e)
    })
}
