/*
 * Checks that every agreement or privacy link in the app opens the web page screen with the
 * expected URL. It also checks how that page closes. Links are tapped on the start dialog, the
 * log-in screen, the other-phone log-in screen and the settings screen, in that order. Screens are
 * reached through MainActivity's service item and its fourth bottom tab. pageOpenedBy reads back
 * the URL from each screen that the tapped link started.
 */
package com.valbenor.app.project.login

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.RelativeLayout
import android.widget.TextView
import com.valbenor.app.project.MainActivity
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.AppStartAct
import com.valbenor.app.project.activity.common.CommonWebView
import com.valbenor.app.project.activity.login_register.LoginActivity
import com.valbenor.app.project.activity.login_register.LoginOtherPhoneActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.AppState
import testsupport.LoginSteps
import testsupport.Screens

/** The agreement and privacy links of every screen that has them open their page. */
@RunWith(RobolectricTestRunner::class)
class AgreementPagesTest {

    @Before
    fun freshInstall() = AppState.freshInstall()

    @After
    fun closeScreens() = Screens.closeAll()

    /** The URL the page [from] opened has loaded. */
    private fun pageOpenedBy(from: Activity): String {
        // Screens.follow gives the screen that [from] started, so the cast fails if a tapped link
        // opened anything but the web page.
        val page = Screens.follow(from) as CommonWebView
        // The Robolectric shadow records the last URL passed to the WebView, which is how the test
        // sees the page without loading it.
        return shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl
    }

    @Test
    fun aPageClosesOnBackOrOnItsFinishLinkOnly() {
        val page = Screens.launch(CommonWebView::class.java, CommonWebView.buildIntent(
            RuntimeEnvironment.getApplication(), "https://manage.site.example/h5/#/pages/useragreement/useragreement"))
        // A volume key press must not count as a way out, so the page stays open.
        page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        assertFalse(page.isFinishing)
        // opened with no service, the finish link only closes the page
        val web = page.findViewById<WebView>(R.id.webView)
        // The two-argument shouldOverrideUrlLoading is deprecated in the platform, hence the
        // suppression.
        @Suppress("DEPRECATION")
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://manage.site.example/h5/#/pages/done?app_page=back_to_finish"))
        assertTrue(page.isFinishing)
    }

    @Test
    fun everyAgreementAndPrivacyLinkOpensItsPage() {
        // On a fresh install the start screen shows the user-agreement dialog, found by its
        // fragment tag.
        val start = Screens.launch(AppStartAct::class.java)
        val dialogText = Screens.dialog(start, "UserProDialog").requireView().findViewById<TextView>(R.id.tvPro)
        // Both links sit in the same TextView, so each is tapped by its visible text.
        LoginSteps.tapLink(dialogText, "<<示例健康用户协议>>")
        assertEquals("https://manage.health.example/h5/#/pages/useragreement/useragreement", pageOpenedBy(start))
        LoginSteps.tapLink(dialogText, "<<示例健康隐私策略>>")
        assertEquals("https://manage.health.example/h5/#/pages/privacypolicy/privacypolicy", pageOpenedBy(start))

        // With no session, the service item on MainActivity leads to LoginActivity.
        val main = Screens.launch(MainActivity::class.java)
        Screens.click(main.findViewById<RelativeLayout>(R.id.rlService))
        val login = Screens.follow(main) as LoginActivity
        LoginSteps.tapLink(login.findViewById(R.id.tvAgreement), "《星禾用户协议》")
        // The log-in screen expects a different pair of pages from the start dialog. The
        // other-phone screen below expects the same pair as the start dialog.
        assertEquals("https://manage.portal.example/h5/#/pages/useragreement/useragreement", pageOpenedBy(login))
        LoginSteps.tapLink(login.findViewById(R.id.tvAgreement), "《星禾隐私策略》")
        assertEquals("https://manage.portal.example/h5/#/pages/privacypolicy/privacypolicy", pageOpenedBy(login))

        Screens.click(login.findViewById<TextView>(R.id.tvOther))
        val other = Screens.follow(login) as LoginOtherPhoneActivity
        LoginSteps.tapLink(other.findViewById(R.id.tvAgreement), "《星桥用户协议》")
        assertEquals("https://manage.health.example/h5/#/pages/useragreement/useragreement", pageOpenedBy(other))
        LoginSteps.tapLink(other.findViewById(R.id.tvAgreement), "《星桥隐私策略》")
        assertEquals("https://manage.health.example/h5/#/pages/privacypolicy/privacypolicy", pageOpenedBy(other))

        // The fourth bottom tab holds the settings row, and settings shows each page as a row
        // instead of a link.
        Screens.click(main.findViewById<View>(R.id.bottomNav4))
        Screens.click(main.findViewById<RelativeLayout>(R.id.rlSetting))
        val setting = Screens.follow(main)
        Screens.click(setting.findViewById<RelativeLayout>(R.id.userAgreementItem))
        assertEquals("https://manage.site.example/h5/#/pages/useragreement/useragreement", pageOpenedBy(setting))
        Screens.click(setting.findViewById<RelativeLayout>(R.id.privacyPolicyItem))
        assertEquals("https://manage.site.example/h5/#/pages/privacypolicy/privacypolicy", pageOpenedBy(setting))
    }
}
