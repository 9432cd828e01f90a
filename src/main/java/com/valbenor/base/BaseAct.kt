/*
 * Registers each subclass activity with ActivityStackManager, sets a pan soft-input mode and
 * drives a fixed setup order: inflate getLayoutId, then initData, initViews and initListener. It
 * owns one lazily built loading popup, which showLoading, updateLoadingMessage and dismissLoading
 * all work on, and dismisses it on destroy. When a subclass overrides confirmExit to true, the
 * back key asks for confirmation and then finishes every activity.
 */
package com.valbenor.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import anim.AnimationType
import com.valbenor.base.dlg.LoadingPopup
import com.valbenor.base.dlg.MakeSureDialogFragment
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import loading.LoadingStyle
import manager.ActivityStackManager
import popup.PopupFactory

abstract class BaseAct : AppCompatActivity() {
    open val statusBarEnabled = true
    open val confirmExit = false
    open val adjustable = true


    /**
     * Null until the first showLoading; until then dismissLoading and updateLoadingMessage do
     * nothing.
     */
    private var loadingPopup: LoadingPopup? = null

    fun dismissLoading() {
        loadingPopup?.dismiss()
    }

    fun updateLoadingMessage(message: String) {
        loadingPopup?.setMessage(message)
    }

    fun showLoading() {
        if (loadingPopup == null) {
            // Built once and reused afterwards. Its width is capped at half the screen, e.g. 540
            // px on a 1080 px-wide screen, and neither back nor an outside tap closes it.
            loadingPopup = PopupFactory.Builder(this).dismissOnBackPressed(false).dismissOnTouchOutside(false)
                .maxWidth(ScreenUtils.getScreenWidth() / 2)
                .popupAnimation(AnimationType.NoAnimation)
                .asCustom(LoadingPopup(this)) as LoadingPopup
            loadingPopup?.setStyle(LoadingStyle.DEFAULT)
        }
        loadingPopup?.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStackManager.getInstance().addActivity(this)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // Goes through the overridden setContentView, so the keyboard fix runs before initData;
        // subclasses can look up views from initData onwards.
        setContentView(getLayoutId())
        initData(savedInstanceState)
        initViews()
        initListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        dismissLoading()
        ActivityStackManager.getInstance().removeActivity(this)
    }

    abstract fun getLayoutId(): Int
    abstract fun initData(savedInstanceState: Bundle?)
    abstract fun initViews()
    open fun initListener(){

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (confirmExit){
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                val dialogFragment = MakeSureDialogFragment()
                dialogFragment.setDesc("确认要退出系统吗?")
                dialogFragment.setOnConfirm { ActivityUtils.finishAllActivities() }
                dialogFragment.show(supportFragmentManager,"finishActivity")
            }
            // Returned for every key while confirmExit is true, so the default back handling never
            // runs and back never finishes the activity directly.
            true
        }else{
            super.onKeyDown(keyCode, event)
        }
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        if (statusBarEnabled)
        KeyboardUtils.fixAndroidBug5497(this)
    }

    override fun setContentView(view: View?) {
        super.setContentView(view)
        if (statusBarEnabled)
        KeyboardUtils.fixAndroidBug5497(this)
    }

    override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
        super.setContentView(view, params)
        if (statusBarEnabled)
        KeyboardUtils.fixAndroidBug5497(this)
    }
}
