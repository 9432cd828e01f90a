/*
 * The settings screen ties each row to a toast, a confirm dialog, a web page or another activity,
 * and shows the version name when data is first loaded. Logout runs as a chain: the confirm dialog
 * calls observeLogout, which observes the LiveData from the lazily built view model, and
 * handleLogout then tears down the local session. onResume shows or hides the logout row from the
 * current login state. versionOrCacheText is shared: initData fills it with the version name, and
 * a cache clear overwrites it with the cache size.
 */
package com.valbenor.app.project.activity.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProvider
import integration.IntegrationUtils
import app.integration.SupportChatHelper
import app.integration.UserManager
import cn.jpush.android.api.JPushInterface
import com.valbenor.app.project.MainActivity
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.common.CommonWebView
import com.valbenor.app.project.activity.user.AboutUsActivity
import com.valbenor.app.project.view.ClearCacheDialog
import com.valbenor.app.project.view.HorizontalLineCalendarView
import listener.OnDateSelectedListener
import com.valbenor.base.BaseAct
import com.valbenor.base.dlg.MakeSureDialogFragment
import app.ui.setDebouncedClickListener
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.CacheDiskUtils
import kotlin.Result

/**
 * 系统设置
 */
class SettingActivity : BaseAct() {

    /**
     * The view model is created on first access, which only happens in observeLogout.
     * ViewModelProvider returns the same instance across configuration changes of this activity.
     */
    private val viewModel: SettingActivityViewModel by lazy {
        ViewModelProvider(this)[SettingActivityViewModel::class.java]
    }

    override fun getLayoutId(): Int = R.layout.activity_setting

    override fun initViews() {
        // 个性化服务开关
        findViewById<SwitchCompat>(R.id.personalizedSwitch).setOnCheckedChangeListener { b, ch ->
            onPersonalizedSwitchChanged(b, ch)
        }

        // 返回箭头
        findViewById<ImageView>(R.id.backButton).setDebouncedClickListener {
            finish()
        }

        // 清除缓存
        findViewById<RelativeLayout>(R.id.clearCacheItem).setDebouncedClickListener {
            // After clearing web data, the callback rewrites the text view that initData set to
            // the version name, so from then on it shows the disk cache size.
            ClearCacheDialog {
                IntegrationUtils.clearWebData(this@SettingActivity)
                ToastUtils.showShort("缓存已清除")
                findViewById<TextView>(R.id.versionOrCacheText).text = CacheDiskUtils.getInstance().cacheSize.toString()
            }.show(supportFragmentManager, "ClearCacheDialog")
        }

        // 退出登录
        findViewById<TextView>(R.id.logoutButton).setDebouncedClickListener {
            val dialog = MakeSureDialogFragment()
            dialog.setDesc("确认要退出登录吗?")
            // No request is made until the user confirms. Dismissing the dialog leaves the session
            // untouched.
            dialog.setOnConfirm { observeLogout() }
            dialog.show(supportFragmentManager, "finishActivity")
        }

        // 关于我们
        findViewById<RelativeLayout>(R.id.aboutUsItem).setDebouncedClickListener {
            startActivity(AboutUsActivity.createIntent(this@SettingActivity))
        }

        // 当天日期点击
        findViewById<TextView>(R.id.currentDateText).setDebouncedClickListener {
            // Shows whatever date string the calendar currently reports, independent of the
            // selection listener set below.
            ToastUtils.showShort(findViewById<HorizontalLineCalendarView>(R.id.calendar).getCurrentDate())
        }

        // 用户协议
        findViewById<RelativeLayout>(R.id.userAgreementItem).setDebouncedClickListener {
            startActivity(
                CommonWebView.buildIntent(
                    this@SettingActivity,
                    "https://manage.site.example/h5/#/pages/useragreement/useragreement",
                    null
                )
            )
        }

        // 隐私政策
        findViewById<RelativeLayout>(R.id.privacyPolicyItem).setDebouncedClickListener {
            startActivity(
                CommonWebView.buildIntent(
                    this@SettingActivity,
                    "https://manage.site.example/h5/#/pages/privacypolicy/privacypolicy",
                    null
                )
            )
        }

        // 日期选择
        findViewById<HorizontalLineCalendarView>(R.id.calendar).setOnDateSelected(
            object : OnDateSelectedListener {
                override fun onDateSelected(date: String) {
                    ToastUtils.showShort(date)
                }
            })
    }

    override fun initListener() {}

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.titleText).text = "系统设置"
        // This value stays until a cache clear replaces it.
        findViewById<TextView>(R.id.versionOrCacheText).text = IntegrationUtils.versionName(this)
    }

    override fun onResume() {
        // This runs on every resume, not once in initViews, so the logout row follows login
        // changes made on other screens when the user returns here.
        super.onResume()
        if (UserManager.isLoggedIn()) {
            findViewById<LinearLayout>(R.id.logoutContainer).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.logoutContainer).visibility = View.GONE
        }
    }

    /**
     * Only the checked flag matters here. It picks which of two string resources the toast shows.
     */
    private fun onPersonalizedSwitchChanged(button: CompoundButton, checked: Boolean) {
        if (checked) {
            ToastUtils.showShort(getString(R.string.personalized_service_opened))
        } else {
            ToastUtils.showShort(getString(R.string.personalized_service_closed))
        }
    }

    private fun observeLogout() {
        // Each call gets a fresh LiveData from the view model, bound to this activity's lifecycle.
        // Confirming twice therefore starts two requests and two teardowns.
        viewModel.logout().observe(this) {
            handleLogout(it)
        }
    }

    /**
     * The result is not inspected, so the same local cleanup runs whether the server call
     * succeeded or threw.
     */
    private fun handleLogout(result: Result<String>) {
        UserManager.clear()
        // Keeps only MainActivity instances open, which also closes this settings screen.
        ActivityUtils.finishOtherActivities(MainActivity::class.java)
        // Removes the JPush alias registered for this device.
        JPushInterface.deleteAlias(this, 6666)
        SupportChatHelper.logout()
    }

    companion object {
        /**
         * Builds a plain intent with no extras.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, SettingActivity::class.java)
        }
    }
}
