/*
 * Stand-in for RxHttp's Converter (rxhttp.wrapper.utils), which no registry here serves: turns a
 * response's JSON body into rawType<types...> with Gson.
 */
package rxhttp.wrapper.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import okhttp3.Response

object Converter {

    @JvmStatic
    fun <R> convertTo(response: Response, rawType: Type, vararg types: Type): R {
        val type = if (types.isEmpty()) rawType else TypeToken.getParameterized(rawType, *types).type
        // Always parses with a new Gson and checks no status, unlike RxHttp, which throws on a
        // failed response and uses the request's converter.
        return Gson().fromJson(response.body!!.string(), type)
    }
}
