package com.elvafen.net.model

/**
 * Description:公共的ResultBean,包含请求 code,msg 字段
 */
data class BaseResponse<T>(
        val data: T,
        val code: Int,
        val msg: String = ""
)
