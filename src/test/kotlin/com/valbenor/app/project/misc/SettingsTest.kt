/*
 * Covers the settings screen reached from the "mine" tab, the about screen's hand-over to an app
 * store, and the reminder that MainActivity shows when notifications are off. Each test starts
 * from a fresh install. Dialogs are found by their fragment tags, and started activities are read
 * from Robolectric's shadows. Two tests change the Robolectric environment before any screen
 * opens: one makes unresolvable intents fail, the other turns notifications off.
 */
package com.valbenor.app.project.misc

import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.CookieManager
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.user.AboutUsActivity
import com.valbenor.app.project.view.ClearCacheDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.AppState
import testsupport.MiscSteps
import testsupport.Screens

/** Settings from the "mine" tab, about, and MainActivity's notification reminder. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Before
    fun freshInstall() = AppState.freshInstall()

    @After
    fun closeScreens() = Screens.closeAll()

    @Test
    fun clearingTheCacheEmptiesTheWebDataAndShowsTheSizeReadAfter() {
        val cookies = CookieManager.getInstance()
        // A cookie is set before settings open, so clearing the cache must remove it from
        // CookieManager.
        cookies.setCookie("https://manage.site.example", "session=42")
        val settings = MiscSteps.openSettings()
        assertEquals("系统设置", settings.findViewById<TextView>(R.id.titleText).text.toString())
        val cacheText = settings.findViewById<TextView>(R.id.versionOrCacheText)
        // Before clearing, versionOrCacheText reads "1.3.4"; after clearing it must read "0".
        assertEquals("1.3.4", cacheText.text.toString())
        // No one is logged in here, so the logout row is removed from layout.
        assertEquals(View.GONE, settings.findViewById<View>(R.id.logoutContainer).visibility)

        Screens.click(settings.findViewById(R.id.clearCacheItem))
        val dialog = Screens.dialog(settings, "ClearCacheDialog") as ClearCacheDialog
        Screens.click(dialog.requireView().findViewById(R.id.tvClearCache))

        assertEquals("缓存已清除", Screens.toast())
        assertNull(cookies.getCookie("https://manage.site.example"))
        assertEquals("0", cacheText.text.toString())
        // The clear-cache dialog must be dismissed and no longer registered under its tag.
        assertNull(settings.supportFragmentManager.findFragmentByTag("ClearCacheDialog"))
    }

    @Test
    fun aboutShowsTheVersionAndUpdateHandsOverToTheAppStore() {
        val settings = MiscSteps.openSettings()
        Screens.click(settings.findViewById(R.id.aboutUsItem))
        val about = Screens.follow(settings) as AboutUsActivity
        assertEquals("关于我们", about.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("当前版本：1.3.4", about.findViewById<TextView>(R.id.tvVersion).text.toString())

        Screens.click(about.findViewById(R.id.tvUpdate))
        val confirm = Screens.dialog(about, "MakeSureDialogFragment")
        assertEquals("请确认是否跳转应用商店更新示例应用?",
            confirm.requireView().findViewById<TextView>(R.id.tv_content).text.toString())
        Screens.click(confirm.requireView().findViewById(R.id.tv_confirm))

        // nextStartedActivity consumes the intent that the confirm tap started.
        val store = shadowOf(about).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(Uri.parse("market://details?id=com.valbenor.app.project"), store.data)
        // With no package set, the market URI is left to whichever installed app handles it.
        assertNull(store.`package`)
        // Kotlin's infix and binds tighter than !=, so this checks that the NEW_TASK bit is set in
        // the flags.
        assertTrue(store.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun updateWithoutAnAppStoreKeepsTheAboutPage() {
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no activity resolves, which is the case of a device without an app store.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val about = Screens.launch(AboutUsActivity::class.java)
        Screens.click(about.findViewById(R.id.tvUpdate))
        Screens.click(Screens.dialog(about, "MakeSureDialogFragment").requireView().findViewById(R.id.tv_confirm))

        assertEquals("未找到应用商店", Screens.toast())
        // The failure is answered with a toast, and the about screen is not finished.
        assertFalse(about.isFinishing)
    }

    @Test
    fun personalisedServiceSwitchToastsItsNewState() {
        val settings = MiscSteps.openSettings()
        val switch = settings.findViewById<SwitchCompat>(R.id.personalizedSwitch)
        // Each click toggles the switch, and each toast must name the new state: first on, then
        // off.
        switch.performClick()
        assertEquals("个性化推荐已开启", Screens.toast())
        switch.performClick()
        assertEquals("个性化推荐已关闭", Screens.toast())
    }

    @Test
    fun notificationsOffAreRemindedAndLeadToTheAppsSettings() {
        val notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        // Notifications are turned off before MainActivity opens, because the reminder is shown as
        // the main screen starts.
        shadowOf(notifications).setNotificationsEnabled(false)
        val main = MiscSteps.openMain()

        val reminder = Screens.dialog(main, "MakeSureDialogFragment")
        val view = reminder.requireView()
        assertEquals("检测到您未开启通知权限，无法接收到最新的服务消息!", view.findViewById<TextView>(R.id.tv_content).text.toString())
        Screens.click(view.findViewById<TextView>(R.id.tv_confirm))

        val details = shadowOf(main).nextStartedActivity
        // The action is the string value of Settings.ACTION_APPLICATION_DETAILS_SETTINGS, and the
        // data names this app's own package.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.action)
        assertEquals(Uri.fromParts("package", "com.valbenor.app.project", null), details.data)
        // The reminder dialog must be gone once confirm has sent the user to settings.
        assertFalse(reminder.isAdded)
    }

    @Test
    fun notificationsOnAreNotReminded() {
        // Notifications keep their default enabled state here, so no reminder fragment should be
        // found under its tag.
        val main = MiscSteps.openMain()
        Screens.settle(500)
        assertNull(main.supportFragmentManager.findFragmentByTag("MakeSureDialogFragment"))
    }
}
