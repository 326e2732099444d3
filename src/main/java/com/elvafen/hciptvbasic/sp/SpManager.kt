/*
 * Reads and writes stored values through SpUtil entries chosen by name, and adds typed accessors
 * for a saved cookie and a terms-consent flag. Typed getters pass a default to get and cast the
 * returned Any to the expected type.
 */
package com.elvafen.hciptvbasic.sp

object SpManager {

    private const val settingsEntry = "settings"

    private const val dataEntry = "data_entry"

    private const val SAVE_COOKIE_KEY = "save_cookie_key"

    private const val CONSENT_AGREEMENT_KEY = "consent_agreement_KEY"

    /**
     * get sp信息
     */
    fun get(entry: String, key: String, defaultValue: Any): Any {
        return SpUtil.getEntry(entry).get(key, defaultValue)
    }

    /**
     * put sp信息
     */
    fun put(entry: String, key: String, value: Any) {
        SpUtil.getEntry(entry).put(key, value)
    }

    /**
     * put sp信息（采用异步存储）
     */
    fun putAsync(entry: String, key: String, value: Any) {
        SpUtil.getEntry(entry).putAsync(key, value)
    }

    /**
     * Empties only the settings and data entries; the cookie is kept in its own entry named by
     * SAVE_COOKIE_KEY, so it is not removed here.
     */
    fun clear() {
        SpUtil.getEntry(settingsEntry).clear()
        SpUtil.getEntry(dataEntry).clear()
    }

    /**
     * 存储cookie
     */
    fun saveCookie(cookieStr: String) {
        put(SAVE_COOKIE_KEY, SAVE_COOKIE_KEY, cookieStr)
    }

    /**
     * 获取cookie
     */
    fun getSaveCookie(): String {
        return get(SAVE_COOKIE_KEY, SAVE_COOKIE_KEY, "") as String
    }

    /**
     * 存储是否同意服务条款
     */
    fun setConsentAgreement() {
        put(settingsEntry, CONSENT_AGREEMENT_KEY, true)
    }

    /**
     * 获取是否同意服务条款
     */
    fun getConsentAgreement(): Boolean {
        return get(settingsEntry, CONSENT_AGREEMENT_KEY, false) as Boolean
    }
}
