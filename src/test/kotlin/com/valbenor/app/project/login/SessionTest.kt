/*
 * Checks the two ways a session ends. In the first, the server drops the token on its own side and
 * the app notices on its next request. In the second, the user logs out from settings after
 * confirming a dialog. Both tests wait until UserManager reports no session. Both then check that
 * the user info and the push alias are cleared and that MainActivity stays open. The second test
 * also shows that the server refuses the old token afterwards.
 */
package com.valbenor.app.project.login

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import api.ApiRepository
import app.integration.UserManager
import app.ui.UserTokenStore
import com.valbenor.app.project.MainActivity
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.login_register.LoginActivity
import com.valbenor.app.project.activity.setting.SettingActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.AppState
import testsupport.LoginSteps
import testsupport.Screens
import testsupport.Session

/** A session the server no longer knows (code 305) logs the user out; logging out. */
@RunWith(RobolectricTestRunner::class)
class SessionTest {

    @Before
    fun freshInstall() = AppState.freshInstall()

    @After
    fun closeScreens() = Screens.closeAll()

    @Test
    fun aSessionTheServerAnswers305ForIsClearedAndTheNextGateAsksToLogIn() {
        Session.logIn("13908080041")
        // Logging out through the API directly ends the session on the server only, so the app
        // still holds a token the server no longer accepts.
        runBlocking { ApiRepository.logout() }

        val main = Screens.launch(MainActivity::class.java)
        Screens.settle()
        Screens.click(main.findViewById<View>(R.id.bottomNav4))
        // Opening the fourth tab makes the app ask the server with the stale token, and the
        // refusal is what clears the local session.
        Screens.until { !UserManager.isLoggedIn() }
        Screens.settle()

        assertNull(UserManager.getUserInfo())
        // The push alias is removed along with the user, so no device alias stays bound to the old
        // account.
        assertNull(LoginSteps.pushAlias())
        assertEquals("登录过期了，请重新登录", Screens.toast())
        assertFalse(main.isFinishing)
        Screens.click(main.findViewById<RelativeLayout>(R.id.rlService))
        // With the session gone, the service item starts LoginActivity again instead of the
        // logged-in page.
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun loggingOutFromTheSettingsEndsTheSessionHereAndOnTheServer() {
        Session.logIn("13908080042")
        // The token is kept here so it can be put back after logout, to ask the server about it
        // directly.
        val token = UserTokenStore.getUserToken()
        val main = Screens.launch(MainActivity::class.java)
        Screens.settle()
        Screens.click(main.findViewById<View>(R.id.bottomNav4))
        Screens.click(main.findViewById<RelativeLayout>(R.id.rlSetting))
        val setting = Screens.follow(main) as SettingActivity
        Screens.click(setting.findViewById<TextView>(R.id.logoutButton))
        // The confirmation dialog is found by the fragment tag it is shown under on the settings
        // screen.
        val confirm = Screens.dialog(setting as FragmentActivity, "finishActivity")
        assertEquals("确认要退出登录吗?", confirm.requireView().findViewById<TextView>(R.id.tv_content).text.toString())
        Screens.click(confirm.requireView().findViewById<TextView>(R.id.tv_confirm))
        Screens.until { !UserManager.isLoggedIn() }
        Screens.settle()

        assertNull(UserManager.getUserInfo())
        assertNull(LoginSteps.pushAlias())
        assertTrue(setting.isFinishing)
        assertFalse(main.isFinishing)
        // The old token is restored locally only. Any refusal that follows therefore comes from
        // the server having ended the session.
        UserTokenStore.setUserToken(token)
        // getUserInfo throws a RuntimeException carrying the server's expired-login message
        // instead of returning data.
        val refused = assertThrows(RuntimeException::class.java) { runBlocking { ApiRepository.getUserInfo() } }
        assertEquals("登录过期了，请重新登录", refused.message)
    }
}
