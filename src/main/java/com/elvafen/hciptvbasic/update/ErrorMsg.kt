/*
 * Turns any Throwable into a user-facing Chinese message: unknown hosts, timeouts, refused
 * connections, HTTP status errors and parse errors each get their own text, chosen by checking the
 * type in order.
 */
package com.elvafen.hciptvbasic.update

import android.content.Context
import android.net.ConnectivityManager

import com.google.gson.JsonSyntaxException
import com.elvafen.hciptvbasic.appContext

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

import kotlinx.coroutines.TimeoutCancellationException

import rxhttp.wrapper.exception.HttpStatusCodeException
import rxhttp.wrapper.exception.ParseException

val Throwable.errorMsg: String
    get() {

        return when (this) {
            is UnknownHostException -> {
                // An unknown host is reported as no network when the active network is missing or
                // unavailable, otherwise as a temporarily unusable connection.
                return if (!isNetworkConnected(appContext)) "当前无网络，请检查你的网络设置"
                else "网络连接不可用，请稍后重试！"
            }
            is SocketTimeoutException, is TimeoutException, is TimeoutCancellationException -> return "连接超时,请稍后再试"
            is ConnectException -> return "网络不给力，请稍候重试！"
            is HttpStatusCodeException -> return "Http状态码异常 " + message//请求网络失败

            is JsonSyntaxException -> return "数据解析失败,请检查数据是否正确"
            is ParseException -> return message ?: errorCode//msg为空，显示code
            else -> return message ?: toString() // 错误信息
        }

    }

private fun isNetworkConnected(context: Context): Boolean {
    val mConnectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val mNetworkInfo = mConnectivityManager.activeNetworkInfo
    return mNetworkInfo != null && mNetworkInfo.isAvailable
}
