/*
 * Checks the change-phone screens, opened by explicit intents. ModifyPhoneNumActivity shows the
 * logged-in number and leads to UpdatePhoneNumActivity, whose get-code button counts down on the
 * main looper. UpdateMyPhoneActivity shares that layout but does nothing when its button is
 * tapped. Time is advanced through the main-looper shadow rather than by real waiting.
 */
package com.valbenor.app.project.account

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.user.ModifyPhoneNumActivity
import com.valbenor.app.project.activity.user.UpdateMyPhoneActivity
import com.valbenor.app.project.activity.user.UpdatePhoneNumActivity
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
import testsupport.AccountSteps
import testsupport.AppState
import testsupport.Screens
import testsupport.Session
import java.time.Duration

/** The change-phone screens (nothing opens them; no code is sent, the button counts down). */
@RunWith(RobolectricTestRunner::class)
class ChangePhoneTest {

    @Before
    fun freshInstall() = AppState.freshInstall()

    @After
    fun closeScreens() = Screens.closeAll()

    @Test
    fun theChangePhoneScreensShowTheNumberAndTheCodeButtonCountsDown() {
        val phone = "13909000501"
        Session.logIn(phone)
        val app = RuntimeEnvironment.getApplication()
        val modify = Screens.launch(ModifyPhoneNumActivity::class.java, Intent(app, ModifyPhoneNumActivity::class.java))
        assertEquals("当前手机号码为 $phone", AccountSteps.text(modify, R.id.tvCurrentPhone))

        Screens.click(modify.findViewById(R.id.tvChangePhone))
        val update = Screens.follow(modify)
        assertTrue(update is UpdatePhoneNumActivity)
        assertEquals("当前手机号：$phone", AccountSteps.text(update, R.id.tv_phone_num))
        val getCode = update.findViewById<TextView>(R.id.tv_get_verify_code)
        Screens.click(getCode)
        // The countdown label starts at 60, and the button is disabled the moment it is clicked.
        assertEquals("重新获取 (60)", getCode.text.toString())
        assertFalse(getCode.isEnabled)
        // Advancing 30 seconds of looper time leaves 60 − 30 = 30 on the label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals("重新获取 (30)", getCode.text.toString())
        // A further 31 seconds makes 61 in all, past the 60-second countdown, so the button is
        // enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertTrue(getCode.isEnabled)

        // the other screen with that layout opens with it and does nothing
        val other = Screens.launch(UpdateMyPhoneActivity::class.java, Intent(app, UpdateMyPhoneActivity::class.java))
        val otherButton = other.findViewById<TextView>(R.id.tv_get_verify_code)
        val label = otherButton.text.toString()
        Screens.click(otherButton)
        // The label is unchanged after the click, so this screen starts no countdown.
        assertEquals(label, otherButton.text.toString())
    }
}
