package com.elvafen.hciptvbasic

import android.app.Application

/**
 * Appcontext
 */
val appContext: Application by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { BaseApplication.instance }
