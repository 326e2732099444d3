/*
 * Stand-in for RxHttp's exceptions (rxhttp.wrapper.exception), which no registry here serves: a
 * response whose status is not 2xx, and a body that can't be turned into what was asked for.
 */
package rxhttp.wrapper.exception

import java.io.IOException
import okhttp3.Response

class HttpStatusCodeException(response: Response) : IOException("${response.code} ${response.message}")

class ParseException(val errorCode: String, message: String?, response: Response?) : IOException(message)
