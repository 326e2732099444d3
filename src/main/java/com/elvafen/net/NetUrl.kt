/*
 * Keeps one mutable base address and switches it in three ways: by toggling between two constants,
 * by a numeric type, or to any given string.
 */
package com.elvafen.net

import com.hjq.toast.ToastUtils

object NetUrl {
    @JvmField
    var RXHTTP_BASE_URL = ""

    private const val BASE_URL = ""
    private const val BASE_URL_TEST = ""

    fun cutUrl() {
        if (RXHTTP_BASE_URL == BASE_URL_TEST) { //当前是测试，切换正式
            RXHTTP_BASE_URL = BASE_URL
            ToastUtils.show("已切换到正式域名")
        } else {
            // If the address matches neither constant, nothing changes and no toast is shown.
            if (RXHTTP_BASE_URL == BASE_URL) {//当前是正式，切换测试
                RXHTTP_BASE_URL = BASE_URL_TEST
                ToastUtils.show("已切换到测试域名")
            }
        }

    }

    fun cutUrl(type: Int) {
        // Types other than 1 or 2 leave the address unchanged.
        when (type) {
            //正式
            1 -> {
                RXHTTP_BASE_URL = BASE_URL
            }
            //测试
            2 -> {
                RXHTTP_BASE_URL = BASE_URL_TEST
            }
        }
    }

    fun cutUrl(address: String){
        RXHTTP_BASE_URL = address
    }
}
