/*
 * Splash screen that routes the user on launch. If the stored launch flag is not set, it shows
 * UserProDialog, and confirming it opens MainActivity, saves the flag and closes this screen.
 * Otherwise it waits 500 ms, then opens MainActivity and closes. The flag is written only in the
 * dialog's confirm callback, so every launch takes the dialog path until that callback has run.
 */
package com.valbenor.app.project.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.valbenor.app.project.MainActivity
import com.valbenor.app.project.R
import com.valbenor.app.project.view.UserProDialog
import com.blankj.utilcode.util.SPUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AppStartAct : AppCompatActivity() {

    private val firstLaunchKey = "is_first_lunch"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //设置屏幕方向为unspecified，让系统根据设备物理方向自动决定
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        //设置启动布局
        setContentView(getLayoutId())
        checkFirstLaunch()

    }

    private fun getLayoutId(): Int {
        return R.layout.activity_app_start
    }


    /**
     * 首次启动判断与页面跳转
     * 核心逻辑：通过SharedPreferences判断是否首次启动，引导用户选择操作；非首次启动直接进入主页
     */
    private fun checkFirstLaunch() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.apply {
            addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        // SPUtils.getBoolean returns false for a missing key, so a fresh install with no stored
        // flag takes the dialog path.
        if (!SPUtils.getInstance().getBoolean(firstLaunchKey)) {
            showUserProDialog()
        } else {
            // lifecycleScope cancels this coroutine if the activity is destroyed during the delay,
            // so no navigation happens after that.
            lifecycleScope.launch {
                delay(500)
                val nextIntent = MainActivity.createIntent(this@AppStartAct)

                startActivity(nextIntent)
                // Finishing removes the splash from the back stack, so pressing back in
                // MainActivity does not return here.
                finish()
            }

        }
    }

    private fun showUserProDialog() {
        UserProDialog(onSureClick = {
            val nextIntent = MainActivity.createIntent(this@AppStartAct)
            startActivity(nextIntent)
            SPUtils.getInstance().put(firstLaunchKey, true)// 设置非首次启动标识
            finish()
        }).show(supportFragmentManager, "UserProDialog")
    }

}
