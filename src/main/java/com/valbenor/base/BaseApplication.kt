/*
 * Runs the subclass's initSdk before initializing AppPreferences, so SDK setup must not read
 * preferences.
 */
package com.valbenor.base

import android.app.Application
import util.AppPreferences

abstract class BaseApplication : Application(){
    override fun onCreate() {
        super.onCreate()
        initSdk()
        initSharedPreferences()
    }

    abstract fun initSdk()


    fun initSharedPreferences() {
        AppPreferences.init(this, "lzq_sp001")
    }
}
