/*
 * Constructing CodeManage reports an API error: it toasts a non-blank message, then always throws
 * ParseException.
 */
package com.elvafen.net

import com.hjq.toast.ToastUtils
import okhttp3.Response
import rxhttp.wrapper.exception.ParseException

/*
 * 接口返回错误时：提示错误信息并抛出 ParseException
 */
class CodeManage(code: Int, msg: String, response: Response? = null) {

    init {
        if (msg.isNotBlank()) {
            ToastUtils.show(msg)
        }
        // The numeric code is passed on as text.
        throw ParseException(code.toString(), msg, response)
    }
}
