/*
 * Application class that turns on MultiDex, starts the utility bus plugin and sets up the Unicorn
 * customer-service SDK with the same look used in MainActivity. attachBaseContext installs
 * MultiDex before onCreate runs. onCreate initializes AppPreferences only when a stored
 * first-launch flag is true, then always calls initUnicorn, which builds its options through
 * createUnicornOptions.
 */
package com.valbenor.app.project

import com.blankj.utilcode.util.BusPlugin
import android.content.Context
import android.graphics.Color

import androidx.multidex.MultiDex

import com.valbenor.base.BaseApplication
import com.qiyukf.nimlib.sdk.StatusBarNotificationConfig
import com.qiyukf.unicorn.api.UICustomization
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFOptions
import com.qiyukf.unicorn.ui.activity.ServiceMessageActivity

import integration.UnicornImageLoader
import app.integration.UserManager

import util.AppPreferences

class MyApplication : BaseApplication() {
    private val firstLaunchKey = "is_first_lunch"

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Installed here, before onCreate, so classes from secondary dex files can be loaded
        // later.
        MultiDex.install(this)
    }

    override fun initSdk() {
        BusPlugin.init()
    }

    private fun initUnicorn() {
        Unicorn.init(
            this, "YOUR_QIYU_APP_KEY", createUnicornOptions(),UnicornImageLoader(
                applicationContext
            )
        )
    }

    private fun createUnicornOptions(): YSFOptions {
        return YSFOptions().apply {
            uiCustomization = UICustomization().apply {
                titleBackgroundResId = R.color.colorPrimary
                titleBarStyle = 1
                hideKeyboardOnEnterConsult = true
                inputTextColor = Color.parseColor("#3D4961")
                // Read once when the options are built, so the avatar is empty if no user or head
                // URL is stored at startup.
                rightAvatar = UserManager.getUserInfo()?.headUrl ?: ""
                titleCenter = true
            }
            statusBarNotificationConfig = StatusBarNotificationConfig().apply {
                notificationEntrance = ServiceMessageActivity::class.java
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // SPUtils.getBoolean returns false for a missing key, so without a stored true flag
        // AppPreferences is not initialized here.
        if (com.blankj.utilcode.util.SPUtils.getInstance().getBoolean(firstLaunchKey)) {
            AppPreferences.init(this)
        }
        initUnicorn()
    }
}
