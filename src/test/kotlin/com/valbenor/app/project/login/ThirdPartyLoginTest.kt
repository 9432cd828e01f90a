/*
 * Drives every third-party log-in from the LoginActivity that MainActivity's service item opens.
 * The paths are carrier one-tap, WeChat and Alipay, and binding a phone by SMS for a WeChat
 * account the server does not know. The SDK entry points are replaced with test hooks. AuthnHelper
 * and AuthTask are told what the next call returns, and the WeChat answer is delivered to
 * WXEntryActivity through LoginSteps. The backend is seeded with tokens or bound accounts
 * beforehand. logInScreen must run first in each test because it sets main, and assertLoggedInAs
 * reads main. The last test checks that every log-in button refuses to start until the agreement
 * box is ticked.
 */
package com.valbenor.app.project.login

import android.widget.CheckBox
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import api.ApiRepository
import app.integration.UserManager
import com.alipay.sdk.app.AuthTask
import com.cmic.sso.sdk.auth.AuthnHelper
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.valbenor.app.project.MainActivity
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.login_register.BindPhoneActivity
import com.valbenor.app.project.activity.login_register.InputVerificationCodeActivity
import com.valbenor.app.project.activity.login_register.LoginActivity
import com.valbenor.app.project.activity.login_register.LoginOtherPhoneActivity
import com.valbenor.app.project.bean.request.LoginByCodeRequest
import com.valbenor.app.project.wxapi.WXEntryActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.AppState
import testsupport.LoginSteps
import testsupport.Screens
import testsupport.TestBackend

/**
 * Carrier one-tap, WeChat and Alipay log-in and binding a phone to an unknown WeChat
 * account, from LoginActivity as MainActivity's service item opens it; then the agreement box
 * every log-in button asks for.
 */
@RunWith(RobolectricTestRunner::class)
class ThirdPartyLoginTest {

    @Before
    fun freshInstall() = AppState.freshInstall()

    @After
    fun closeScreens() = Screens.closeAll()

    /**
     * Set by logInScreen on each test's launch; assertLoggedInAs reads it, so it must not be used
     * before logInScreen.
     */
    private lateinit var main: MainActivity

    /**
     * Returns LoginActivity with its agreement box set to [agreed]; the default is ticked.
     */
    private fun logInScreen(agreed: Boolean = true): LoginActivity {
        main = Screens.launch(MainActivity::class.java)
        Screens.click(main.findViewById<RelativeLayout>(R.id.rlService))
        val login = Screens.follow(main) as LoginActivity
        login.findViewById<CheckBox>(R.id.cb).isChecked = agreed
        return login
    }

    /**
     * Builds the authorization answer WeChat would send and delivers it to WXEntryActivity, which
     * must finish after handling it.
     */
    private fun wechatAuthorizes(code: String) {
        val resp = SendAuth.Resp()
        resp.errCode = 0
        resp.code = code
        // The state value matches the one the log-in request uses, so the answer is taken as a
        // log-in.
        resp.state = "wechat_login"
        val entry = LoginSteps.wechatAnswers(WXEntryActivity::class.java, resp)
        assertTrue(entry.isFinishing)
    }

    /**
     * Waits for the session, then checks the phone locally, the push alias and the phone the
     * server reports for the same session.
     */
    private fun assertLoggedInAs(phone: String) {
        Screens.until { UserManager.isLoggedIn() }
        Screens.settle()
        val user = UserManager.getUserInfo()!!
        assertEquals(phone, user.phone)
        assertEquals(user.userId.toString(), LoginSteps.pushAlias())
        // Asking the server proves its session belongs to the same phone, not only the local copy.
        assertEquals(phone, runBlocking { ApiRepository.getUserInfo().getDataOrThrow().phone })
        assertFalse(main.isFinishing)
    }

    @Test
    fun withoutTheCarrierServiceOneTapFallsBackToTheSmsLogIn() {
        val login = logInScreen()
        // No carrier token was prepared, so the one-tap button starts the SMS log-in screen
        // instead of logging in.
        Screens.click(login.findViewById<TextView>(R.id.tvPhone))
        Screens.settle()
        assertEquals(LoginOtherPhoneActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertFalse(UserManager.isLoggedIn())
    }

    @Test
    fun aCarrierTokenLogsInThePhoneItWasIssuedFor() {
        val phone = "13908080031"
        // The backend accepts this token as issued for the phone, and AuthnHelper is then told to
        // hand back the same token.
        TestBackend.server.issueCarrierToken("cmcc-token-13908080031", phone)
        val login = logInScreen()
        AuthnHelper.succeedNextLoginWith("cmcc-token-13908080031")
        Screens.click(login.findViewById<TextView>(R.id.tvPhone))

        assertLoggedInAs(phone)
        assertTrue(login.isFinishing)
    }

    @Test
    fun anUnknownCarrierTokenShowsTheServersMessageAndStaysLoggedOut() {
        val login = logInScreen()
        AuthnHelper.succeedNextLoginWith("cmcc-token-unknown")
        Screens.click(login.findViewById<TextView>(R.id.tvPhone))
        // The SDK returned a token the backend never issued, so the server refuses it and the app
        // shows this message.
        Screens.until { Screens.toast() == "本机号码认证失败，请使用其他方式登录" }
        Screens.settle()
        assertFalse(UserManager.isLoggedIn())
        assertFalse(login.isFinishing)
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun wechatLogsInTheAccountItIsBoundTo() {
        val phone = "13908080032"
        // Account type "2" is the one the WeChat test binds and the re-login request below uses;
        // "3" is used for Alipay.
        LoginSteps.boundAccount("2", "wx-code-13908080032", phone)
        val login = logInScreen()
        Screens.click(login.findViewById<TextView>(R.id.tvWechat))
        // No WeChat client exists in the test, so the button only shows this toast; the answer is
        // then delivered by hand.
        assertEquals("您还未安装微信客户端", Screens.toast())

        wechatAuthorizes("wx-code-13908080032")

        assertLoggedInAs(phone)
        assertTrue(login.isFinishing)
    }

    @Test
    fun alipayLogsInTheAccountItIsBoundTo() {
        val phone = "13908080033"
        LoginSteps.boundAccount("3", "ali-code-13908080033", phone)
        val login = logInScreen()
        // AuthTask is told to succeed with the code bound above when the Alipay button asks for
        // authorization.
        AuthTask.succeedNextAuthWith("ali-code-13908080033")
        Screens.click(login.findViewById<TextView>(R.id.tvAli))

        assertLoggedInAs(phone)
        assertTrue(login.isFinishing)
    }

    @Test
    fun anUnknownWechatAccountBindsAPhoneByItsSmsCodeAndLogsIn() {
        val phone = "13908080034"
        val login = logInScreen()
        Screens.click(login.findViewById<TextView>(R.id.tvWechat))
        wechatAuthorizes("wx-code-new-13908080034")
        // For an unbound code the app starts the bind screen asynchronously, so the test waits for
        // it.
        Screens.until { shadowOf(login).peekNextStartedActivity() != null }
        val bind = Screens.follow(login) as BindPhoneActivity
        LoginSteps.type(bind.findViewById<EditText>(R.id.etPhone), phone)
        Screens.click(bind.findViewById<TextView>(R.id.tvNext))
        val input = Screens.follow(bind) as InputVerificationCodeActivity
        Screens.until { TestBackend.server.lastSmsCode(phone) != null }
        Screens.settle()
        // On the bind path, the code screen's confirm button reads as binding a phone rather than
        // logging in.
        assertEquals("绑定手机号", input.findViewById<TextView>(R.id.tvConfirm).text.toString())

        LoginSteps.type(input.findViewById<EditText>(R.id.etCode), TestBackend.server.lastSmsCode(phone))
        Screens.click(input.findViewById<TextView>(R.id.tvConfirm))

        assertLoggedInAs(phone)
        assertTrue(login.isFinishing && bind.isFinishing && input.isFinishing)
        // Logging in again with the same WeChat code and type now needs no binding and returns the
        // bound phone.
        val again = runBlocking { ApiRepository.login(LoginByCodeRequest("2", "", "wx-code-new-13908080034")).getDataOrThrow() }
        assertEquals("0", again.needBind)
        assertEquals(phone, again.userInfo!!.phone)
    }

    @Test
    fun withoutTheAgreementTickedNoLogInStarts() {
        val login = logInScreen(agreed = false)
        // The three buttons on LoginActivity each show the tick-first toast and start nothing.
        for (button in listOf(R.id.tvWechat, R.id.tvAli, R.id.tvPhone)) {
            Screens.click(login.findViewById<TextView>(button))
            assertEquals("请先勾选协议", Screens.toast())
        }
        Screens.click(login.findViewById<TextView>(R.id.tvOther))
        val other = Screens.follow(login) as LoginOtherPhoneActivity
        LoginSteps.type(other.findViewById<EditText>(R.id.etPhone), "13908080035")
        // The other-phone screen has its own agreement box and refuses the same way.
        for (button in listOf(R.id.tvGetCode, R.id.tvWechatLogin, R.id.tvAlipayLogin)) {
            Screens.click(other.findViewById<TextView>(button))
            assertEquals("请先勾选协议", Screens.toast())
        }
        Screens.settle()
        assertNull(shadowOf(login).nextStartedActivity)
        assertNull(shadowOf(other).nextStartedActivity)
        // No SMS code was requested even though a valid number was typed.
        assertNull(TestBackend.server.lastSmsCode("13908080035"))
    }
}
