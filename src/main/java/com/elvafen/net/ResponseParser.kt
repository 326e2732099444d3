/*
 * Converts an HTTP response into BaseResponse using this parser's type arguments and returns its
 * data. Any failure goes through CodeManage, whose constructor always throws, so callers get
 * either non-null data or a ParseException.
 */
package com.elvafen.net

import com.elvafen.net.model.BaseResponse
import com.elvafen.net.model.NetConstant
import java.io.IOException
import java.lang.reflect.Type
import okhttp3.Response
import rxhttp.wrapper.parse.TypeParser
import rxhttp.wrapper.utils.Converter

/*
 * 将响应解析为 BaseResponse<T>，code 非 0 或 data 为空时交给 CodeManage 处理
 */
open class ResponseParser<T> : TypeParser<T> {
    protected constructor() : super()
    constructor(type: Type) : super(type)

    @Throws(IOException::class)
    override fun onParse(response: Response): T {
        // The spread types supply the type arguments held by TypeParser, which fill BaseResponse's
        // generic parameter.
        val baseResponse: BaseResponse<T> = Converter.convertTo(response, BaseResponse::class.java, *types)
        val data: T? = baseResponse.data
        // A success code with null data still counts as a failure.
        if (baseResponse.code != NetConstant.SUCCESS_CODE || data == null) {
            CodeManage(
                baseResponse.code, baseResponse.msg ?: "", response
            )
        }
        // This line is reached only when CodeManage was not constructed, so data is non-null here.
        return data as T
    }

}
