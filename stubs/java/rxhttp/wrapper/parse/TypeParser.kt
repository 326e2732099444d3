/*
 * Stand-in for RxHttp's TypeParser (rxhttp.wrapper.parse), which no registry here serves: a parser
 * of responses that keeps the type it parses into, given or read from a subclass's type argument.
 */
package rxhttp.wrapper.parse

import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import okhttp3.Response

abstract class TypeParser<T> {

    protected val types: Array<Type>

    protected constructor() {
        // Keeps the first type argument only; RxHttp's TypeParser keeps all of them.
        types = arrayOf((javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0])
    }

    constructor(type: Type) {
        types = arrayOf(type)
    }

    @Throws(IOException::class)
    abstract fun onParse(response: Response): T
}
