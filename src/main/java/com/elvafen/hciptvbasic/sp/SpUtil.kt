package com.elvafen.hciptvbasic.sp

import android.content.Context
import android.content.SharedPreferences
import com.elvafen.hciptvbasic.BaseApplication

/**
 * One SharedPreferences file per entry name, holding Boolean, Int, Long, Float and String values.
 */
class SpUtil private constructor(name: String) {

    private val sp: SharedPreferences = BaseApplication.instance.getSharedPreferences(name, Context.MODE_PRIVATE)

    companion object {
        @JvmStatic
        fun getEntry(name: String): SpUtil = SpUtil(name)
    }

    /**
     * Reads the value of the default's type; a missing key gives the default.
     */
    fun get(key: String, defaultValue: Any): Any = when (defaultValue) {
        is Boolean -> sp.getBoolean(key, defaultValue)
        is Int -> sp.getInt(key, defaultValue)
        is Long -> sp.getLong(key, defaultValue)
        is Float -> sp.getFloat(key, defaultValue)
        else -> sp.getString(key, defaultValue.toString()) ?: defaultValue
    }

    /**
     * Written at once (commit).
     */
    fun put(key: String, value: Any) {
        edit(key, value).commit()
    }

    /**
     * Written in the background (apply).
     */
    fun putAsync(key: String, value: Any) {
        edit(key, value).apply()
    }

    fun clear() {
        sp.edit().clear().commit()
    }

    private fun edit(key: String, value: Any): SharedPreferences.Editor {
        val editor = sp.edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        return editor
    }
}
