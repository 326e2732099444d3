/*
 * Names two integer response codes: zero as success, and 10003.
 */
package com.elvafen.net.model

object NetConstant {
    const val SUCCESS_CODE = 0
    const val ERROR_CODE_10003 = 10003
}
