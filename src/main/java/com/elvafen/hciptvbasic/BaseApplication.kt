/*
 * Keeps a static reference to the running application, assigned in attachBaseContext so it exists
 * before onCreate, and initialises ToastUtils on creation.
 */
package com.elvafen.hciptvbasic

import android.app.Application
import android.content.Context
import com.hjq.toast.ToastUtils

open class BaseApplication : Application() {

    companion object {
        lateinit var instance: Application
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        instance = this
    }

    override fun onCreate() {
        super.onCreate()
        ToastUtils.init(this)
    }

}
