package com.elvafen.hciptvbasic

import android.app.Application
import android.content.Context

open class BaseApplication : Application() {

    companion object {
        lateinit var instance: Application
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Set in attachBaseContext, before onCreate, so the top-level appContext can be read
        // during early startup.
        instance = this
    }

}
