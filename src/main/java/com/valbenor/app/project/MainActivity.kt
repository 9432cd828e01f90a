/*
 * Hosts the app's five-page main screen and starts the third-party SDKs it uses. Setup runs
 * through initData in this order: SDKs, then bus registration, then the storage permission
 * callback, then the pager. The bottom navigation view and the pager keep each other in step: a
 * nav tap picks a page, and a page change checks the matching menu item. Two bus tags,
 * login_overdue and update_main_tab, let other code reset the session or switch pages, and the
 * chat SDK's unread count feeds a floating badge. The bus registration and the unread listener
 * belong to this instance and are released in onDestroy.
 */
package com.valbenor.app.project

import android.app.Application
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.RelativeLayout

import androidx.core.app.NotificationManagerCompat
import androidx.viewpager.widget.ViewPager

import cn.jpush.android.api.JPushInterface

import com.valbenor.app.project.activity.login_register.LoginActivity
import com.valbenor.app.project.adapter.FragmentAdapter
import com.valbenor.app.project.fragment.FindFragment
import com.valbenor.app.project.fragment.HomeFragment
import com.valbenor.app.project.fragment.MineFragment
import com.valbenor.app.project.fragment.ServiceFgm
import com.valbenor.app.project.fragment.ShopFragment
import com.valbenor.app.project.utils.GapBottomNavigationView
import com.valbenor.app.project.view.FloatActionView
import com.valbenor.base.BaseAct
import com.valbenor.base.BaseFgm
import com.valbenor.base.dlg.MakeSureDialogFragment
import com.valbenor.base.widget.NoScrollViewPager
import com.blankj.utilcode.util.BusUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.qiyukf.nimlib.sdk.StatusBarNotificationConfig
import com.qiyukf.unicorn.api.UICustomization
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.UnreadCountChangeListener
import com.qiyukf.unicorn.api.YSFOptions
import com.qiyukf.unicorn.ui.activity.ServiceMessageActivity
import com.tencent.bugly.crashreport.CrashReport

import integration.UnicornImageLoader
import app.integration.UserManager

import app.ui.setDebouncedClickListener

import util.AppPreferences

class MainActivity : BaseAct() {

    companion object {
        fun createIntent(context: Context) = Intent(context, MainActivity::class.java)
    }

    /**
     * Builds the chat SDK options when initUnicornSdk runs, so rightAvatar takes the signed-in
     * user's head URL at that moment, or an empty string when there is no user or no URL.
     */
    private fun createYsfOptions() = YSFOptions().apply {
        uiCustomization = UICustomization().apply {
            titleBackgroundResId = R.color.colorPrimary
            titleBarStyle = 1
            hideKeyboardOnEnterConsult = true
            inputTextColor = Color.parseColor("#3D4961")
            rightAvatar = UserManager.getUserInfo()?.headUrl ?: ""
            titleCenter = true
        }
        statusBarNotificationConfig = StatusBarNotificationConfig().apply {
            notificationEntrance = ServiceMessageActivity::class.java
        }
    }

    /**
     * Held in a field so the same instance is added in initViews and removed in onDestroy; each
     * count it receives is forwarded to the floating message view.
     */
    private val unreadCountListener = UnreadCountChangeListener { count -> onUnreadCountChanged(this, count) }

    override val confirmExit: Boolean get() {
        return true
    }

    override fun initViews() {
        // The pager moves to page 2, the ServiceFgm page, only from inside the block given to
        // checkLogin.
        findViewById<RelativeLayout>(R.id.rlService).setDebouncedClickListener {
            UserManager.checkLogin(this@MainActivity) {
                findViewById<NoScrollViewPager>(R.id.vpContainer).currentItem = 2
            }
        }

        // Passing true adds the listener; onDestroy passes false with the same instance to remove
        // it.
        Unicorn.addUnreadCountChangeListener(unreadCountListener, true)
    }

    override fun initData(arg: Bundle?) {

        initSdks()

        BusUtils.register(this@MainActivity)

        requestStoragePermission()

        initViewPager()
    }

    override fun initListener() {

    }

    override fun getLayoutId() = R.layout.activity_main

    /**
     * Runs on the main thread when the login_overdue tag is posted. It clears the stored user,
     * finishes every activity except MainActivity and deletes the JPush alias, which leaves this
     * screen as the only one open.
     */
    @BusUtils.Bus(tag = "login_overdue", threadMode = BusUtils.ThreadMode.MAIN)
    fun loginOverdue() {
        LogUtils.d("loginOverdue")
        UserManager.clear()
        com.blankj.utilcode.util.ActivityUtils.finishOtherActivities(MainActivity::class.java)
        JPushInterface.deleteAlias(this, 666)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the register call in initData and the listener added in initViews; without
        // them the bus and the chat SDK would keep a reference to a destroyed activity.
        BusUtils.unregister(this@MainActivity)
        Unicorn.addUnreadCountChangeListener(unreadCountListener, false)
    }

    override fun onResume() {
        super.onResume()
        // This check runs on every resume, so the prompt returns each time the user comes back
        // while notifications are still off.
        notificationReminder()
    }

    private fun initUnicornSdk() {
        Unicorn.init(
            application,
            "YOUR_QIYU_APP_KEY",
            createYsfOptions(),
            UnicornImageLoader(this@MainActivity.applicationContext)
        )
    }

    private fun initCrashReport() {

        val strategy = CrashReport.UserStrategy(this)
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", true, strategy)
    }

    private fun initJPush() {
        JPushInterface.setDebugMode(true)
        JPushInterface.init(this)
        // Registered on the application, so JPush onResume and onPause are reported for every
        // activity in the app, not just this one; the other callbacks do nothing.
        application.registerActivityLifecycleCallbacks(object :
                Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                }

                override fun onActivityStarted(activity: Activity) {
                }

                override fun onActivityResumed(activity: Activity) {
                    JPushInterface.onResume(activity)
                }

                override fun onActivityPaused(activity: Activity) {
                    JPushInterface.onPause(activity)
                }

                override fun onActivityStopped(activity: Activity) {
                }

                override fun onActivitySaveInstanceState(
                    activity: Activity,
                    outState: Bundle
                ) {

                }

                override fun onActivityDestroyed(activity: Activity) {
                }
            })
    }

    private fun notificationReminder() {
        val manager = NotificationManagerCompat.from(this)
        // When notifications are off, shows a confirm dialog whose button opens this app's system
        // details screen through openAppDetailsSettings.
        if (!manager.areNotificationsEnabled()) {
            MakeSureDialogFragment().apply {
                setDesc("检测到您未开启通知权限，无法接收到最新的服务消息!")
                setConfirmText("开启通知")
                setOnConfirm {
                    openAppDetailsSettings()
                }
                show(supportFragmentManager, "MakeSureDialogFragment")
            }
        }
    }

    private fun requestStoragePermission() {
        // Only the denied branch acts, by sending the user to the app settings page; a grant needs
        // no further step.
        PermissionUtils.permission("STORAGE").callback(object :
                PermissionUtils.SimpleCallback {
                override fun onDenied() {
                    PermissionUtils.launchAppDetailsSettings()
                }

                override fun onGranted() {

                }
            })
    }

    /**
     * Lets other code switch the main page by posting update_main_tab with a page index; the index
     * is used as is, and the adapter's pages are 0 to 4.
     */
    @BusUtils.Bus(tag = "update_main_tab", threadMode = BusUtils.ThreadMode.MAIN)
    fun updateTab(position: Int) {
        findViewById<NoScrollViewPager>(R.id.vpContainer).currentItem = position
        LogUtils.d(
            "updateTab"
        )
    }

    /**
     * AppPreferences is set up before the SDKs, and Unicorn.init receives its options before
     * Unicorn.initSdk is called.
     */
    private fun initSdks() {
        AppPreferences.init(this)
        initUnicornSdk()
        initJPush()
        Unicorn.initSdk()
        initCrashReport()
    }

    private fun initViewPager() {
        // This list order sets the page indexes used everywhere else: 0 Home, 1 Shop, 2
        // ServiceFgm, 3 Find, 4 Mine.
        val fragmentAdapter = FragmentAdapter(
            listOf<BaseFgm>(
                HomeFragment(),
                ShopFragment(),
                ServiceFgm(),
                FindFragment(),
                MineFragment()
            ), supportFragmentManager
        )

        findViewById<NoScrollViewPager>(R.id.vpContainer).apply{
            setScroll(false)
            adapter = fragmentAdapter
            // With five pages, a limit of 5 keeps every fragment alive once it is created instead
            // of dropping it when it goes off screen.
            offscreenPageLimit = 5
        }

        // Taps go through onBottomNavItemSelected, which maps menu ids to page indexes.
        findViewById<GapBottomNavigationView>(R.id.bnvNavigationBar)
            .setOnNavigationItemSelectedListener { item ->
                onBottomNavItemSelected(this, item)
            }

        findViewById<NoScrollViewPager>(R.id.vpContainer).addOnPageChangeListener(object :
                ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // Keeps the nav bar in step with the pager by checking the menu item at the same
                // index as the page. Each page from 0 to 4 sets a light status bar, and any other
                // position changes nothing.
                override fun onPageSelected(position: Int) {
                    findViewById<GapBottomNavigationView>(R.id.bnvNavigationBar).menu.getItem(position).isChecked =
                        true
                    when (position) {
                        0 -> com.blankj.utilcode.util.BarUtils.setStatusBarLightMode(this@MainActivity, true)
                        1 -> com.blankj.utilcode.util.BarUtils.setStatusBarLightMode(this@MainActivity, true)
                        2 -> com.blankj.utilcode.util.BarUtils.setStatusBarLightMode(this@MainActivity, true)
                        3 -> com.blankj.utilcode.util.BarUtils.setStatusBarLightMode(this@MainActivity, true)
                        4 -> com.blankj.utilcode.util.BarUtils.setStatusBarLightMode(this@MainActivity, true)
                    }
                }
            })
    }

    private fun onUnreadCountChanged(activity: MainActivity, count: Int) {
        activity.findViewById<FloatActionView>(R.id.fa_msg).setUnreadCount(count)
    }

    private fun onBottomNavItemSelected(activity: MainActivity, item: MenuItem): Boolean {
        // A value of -1 means no page change. It stays -1 for any unmatched id, and for bottomNav0
        // when the user is logged out, where LoginActivity opens instead.
        var position = -1

        // Menu ids do not match page indexes one to one: bottomNav0 opens page 2, bottomNav1 page
        // 0, bottomNav2 page 1, and bottomNav3 and bottomNav4 their own index. For example,
        // tapping bottomNav1 sets page 0, and then onPageSelected(0) checks menu item 0.
        when (item.itemId) {
            R.id.bottomNav0 -> if (UserManager.isLoggedIn()) {
                position = 2
            } else {
                activity.startActivity(LoginActivity.buildIntent(activity))
            }
            R.id.bottomNav1 -> position = 0
            R.id.bottomNav2 -> position = 1
            R.id.bottomNav3 -> position = 3
            R.id.bottomNav4 -> position = 4
        }

        if (position > -1) {
            activity.findViewById<NoScrollViewPager>(R.id.vpContainer).currentItem = position
        }

        // Returning false tells the navigation view not to mark the tapped item itself. The
        // checked state is set by onPageSelected only when the page actually changes.
        return false
    }

    /**
     * Opens the system details screen for this app by pairing the application-details settings
     * action with a package URI built from packageName. The notification dialog calls it from its
     * confirm button.
     */
    fun openAppDetailsSettings() {
        val intent = Intent()
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"

        val uri = Uri.fromParts(
            "package",
            packageName,
            null
        )
        intent.data = uri

        startActivity(intent)
    }
}
