/*
 * Covers the phone and SMS code log-in as a user reaches it from MainActivity. The path goes from
 * the service item to LoginActivity, then the other-phone screen, then the code screen. The happy
 * path reads the code the test backend issued and types it in. It checks the session, the push
 * alias and that every log-in screen finished while MainActivity stays. The other tests cover what
 * is refused: a wrong code, an empty number, a malformed number, and confirming on a code screen
 * opened for another log-in type. otherWayFrom and codeScreenFor are the shared steps, and
 * otherWayFrom also keeps the LoginActivity it passed through.
 */
package com.valbenor.app.project.login

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import api.ApiRepository
import app.integration.UserManager
import com.valbenor.app.project.MainActivity
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.login_register.InputVerificationCodeActivity
import com.valbenor.app.project.activity.login_register.LoginActivity
import com.valbenor.app.project.activity.login_register.LoginOtherPhoneActivity
import com.valbenor.base.dlg.LoadingPopup
import com.valbenor.base.widget.NoScrollViewPager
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.AppState
import testsupport.LoginSteps
import testsupport.Screens
import testsupport.TestBackend

/**
 * Log in with phone and SMS code, from MainActivity's service item; then what the SMS log-in
 * refuses: a wrong code, an empty or invalid number.
 */
@RunWith(RobolectricTestRunner::class)
class SmsLoginTest {

    @Before
    fun freshInstall() = AppState.freshInstall()

    @After
    fun closeScreens() = Screens.closeAll()

    /**
     * Set by otherWayFrom so a test can later check that the intermediate LoginActivity finished;
     * it stays null until otherWayFrom runs.
     */
    private var login: LoginActivity? = null

    /**
     * Walks from the service item through LoginActivity to the other-phone screen and returns that
     * screen.
     */
    private fun otherWayFrom(main: MainActivity): LoginOtherPhoneActivity {
        Screens.click(main.findViewById<RelativeLayout>(R.id.rlService))
        val login = Screens.follow(main) as LoginActivity
        this.login = login
        Screens.click(login.findViewById<TextView>(R.id.tvOther))
        return Screens.follow(login) as LoginOtherPhoneActivity
    }

    /**
     * Enters the number, ticks the agreement, asks for a code, and returns the code screen once
     * the backend has issued a code for that number.
     */
    private fun codeScreenFor(other: LoginOtherPhoneActivity, phone: String): InputVerificationCodeActivity {
        LoginSteps.type(other.findViewById<EditText>(R.id.etPhone), phone)
        // Without the tick, the get-code button only shows the agreement toast and starts nothing.
        other.findViewById<CheckBox>(R.id.cbAgreement).isChecked = true
        Screens.click(other.findViewById<TextView>(R.id.tvGetCode))
        val input = Screens.follow(other) as InputVerificationCodeActivity
        // The code is sent asynchronously, so the test waits until the backend holds one for this
        // phone.
        Screens.until { TestBackend.server.lastSmsCode(phone) != null }
        Screens.settle()
        return input
    }

    @Test
    fun serviceItemLeadsThroughTheSmsCodeToALoggedInMain() {
        val phone = "13908080001"
        val main = Screens.launch(MainActivity::class.java)
        val other = otherWayFrom(main)
        val input = codeScreenFor(other, phone)
        assertEquals("验证码短信发送成功", Screens.toast())
        // Right after a code is sent, the resend area is disabled.
        assertFalse(input.findViewById<View>(R.id.llResend).isEnabled)

        // The code is typed exactly as the backend issued it for this phone.
        LoginSteps.type(input.findViewById<EditText>(R.id.etCode), TestBackend.server.lastSmsCode(phone))
        Screens.click(input.findViewById<TextView>(R.id.tvConfirm))
        Screens.until { UserManager.isLoggedIn() }
        Screens.settle()

        assertEquals("登录成功", Screens.toast())
        val user = UserManager.getUserInfo()!!
        assertEquals(phone, user.phone)
        // After log-in, the push alias is the user id as a string.
        assertEquals(user.userId.toString(), LoginSteps.pushAlias())
        // LoginActivity, the other-phone screen and the code screen all close, leaving
        // MainActivity.
        assertTrue(login!!.isFinishing && other.isFinishing && input.isFinishing)
        assertFalse(main.isFinishing)
        assertEquals(phone, runBlocking { ApiRepository.getUserInfo().getDataOrThrow().phone })
        Screens.click(main.findViewById<RelativeLayout>(R.id.rlService))
        // Once logged in, the service item switches the main pager to page 2 instead of starting
        // log-in.
        assertEquals(2, main.findViewById<NoScrollViewPager>(R.id.vpContainer).currentItem)
    }

    @Test
    fun aWrongCodeShowsTheServersMessageAndStays() {
        val phone = "13908080002"
        val input = codeScreenFor(otherWayFrom(Screens.launch(MainActivity::class.java)), phone)
        val right = TestBackend.server.lastSmsCode(phone)!!
        // Picks a code guaranteed to differ from the issued one. If the backend issued 000000, the
        // test types 111111; otherwise it types 000000.
        val wrong = if (right == "000000") "111111" else "000000"

        LoginSteps.type(input.findViewById<EditText>(R.id.etCode), wrong)
        Screens.click(input.findViewById<TextView>(R.id.tvConfirm))
        Screens.until { Screens.toast() == "验证码错误" }

        // A rejected code clears the input field but keeps the user on the screen.
        assertEquals("", input.findViewById<EditText>(R.id.etCode).text.toString())
        assertFalse(input.isFinishing)
        assertFalse(UserManager.isLoggedIn())
        // The failed attempt leaves the issued code unchanged on the backend.
        assertEquals(right, TestBackend.server.lastSmsCode(phone))
    }

    @Test
    fun confirmingACodeOfAnotherLogInTypeLeavesNoSpinner() {
        val phone = "13908080004"
        // The code screen is opened directly with arguments other than the SMS log-in ones, so
        // confirming follows a different path.
        val input = Screens.launch(InputVerificationCodeActivity::class.java,
            InputVerificationCodeActivity.newIntent(RuntimeEnvironment.getApplication(), phone, "", "4", 1))
        Screens.until { TestBackend.server.lastSmsCode(phone) != null }
        Screens.settle()
        LoginSteps.type(input.findViewById<EditText>(R.id.etCode), TestBackend.server.lastSmsCode(phone))
        Screens.click(input.findViewById<TextView>(R.id.tvConfirm))
        Screens.settle()

        // Whatever that path does, the loading dialog it showed must be hidden afterwards.
        assertFalse((ShadowDialog.getLatestDialog() as LoadingPopup).isShowing)
    }

    @Test
    fun anEmptyOrInvalidNumberIsRefusedBeforeAnyCode() {
        val other = otherWayFrom(Screens.launch(MainActivity::class.java))
        other.findViewById<CheckBox>(R.id.cbAgreement).isChecked = true

        // With the number field empty, the number is refused before any request.
        Screens.click(other.findViewById<TextView>(R.id.tvGetCode))
        assertEquals("请输入手机号码", Screens.toast())

        Thread.sleep(600)
        // The number is typed with spaces, and its digits form an invalid number, so it is refused
        // as malformed.
        LoginSteps.type(other.findViewById<EditText>(R.id.etPhone), "1290 8080 003")
        Screens.click(other.findViewById<TextView>(R.id.tvGetCode))
        assertEquals("手机号码不合法", Screens.toast())

        assertNull(shadowOf(other).nextStartedActivity)
        // The backend is checked with the digits only, proving no code was requested for that
        // number.
        assertNull(TestBackend.server.lastSmsCode("12908080003"))
    }
}
