/*
 * Drives the app's start under Robolectric. Each test begins from a fresh install through AppState
 * and closes every screen opened through Screens afterwards. The tests follow the launcher
 * AppStartAct, its agreement dialog tagged UserProDialog, the MainActivity it starts, and the
 * login redirect from a page row. Started activities are read from the Robolectric shadows'
 * recorded intents rather than by switching screens.
 */
package com.valbenor.app.project

import android.widget.RelativeLayout
import android.widget.TextView
import com.valbenor.app.project.activity.AppStartAct
import com.valbenor.app.project.activity.login_register.LoginActivity
import com.valbenor.base.widget.NoScrollViewPager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.Screens
import testsupport.AccountSteps
import testsupport.AppState
import testsupport.MiscSteps

/** Starting the app: launcher, agreement on first launch, MainActivity with its five pages. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * Resets the app state before every test, so the second-launch test depends only on its own
     * openMain call.
     */
    @Before
    fun freshInstall() = AppState.freshInstall()

    @After
    fun closeScreens() = Screens.closeAll()

    @Test
    fun freshInstallAsksForTheAgreementThenOpensTheFivePages() {
        val main = MiscSteps.openMain()
        Screens.settle()
        assertEquals(5, main.findViewById<NoScrollViewPager>(R.id.vpContainer).adapter!!.count)
    }

    @Test
    fun theAgreementOutlastsARotationAndStillOpensMain() {
        val start = AccountSteps.start(AppStartAct::class.java)
        // recreate() simulates a configuration change such as a rotation. The dialog is looked up
        // only afterwards, so it must come back with the recreated activity.
        start.recreate()
        val agreement = Screens.dialog(start.get(), "UserProDialog")
        Screens.click(agreement.requireView().findViewById<TextView>(R.id.tv_confirm))
        // Confirming must record MainActivity as the next started intent, compared by component
        // class name.
        assertEquals(MainActivity::class.java.name, shadowOf(start.get()).nextStartedActivity.component!!.className)
    }

    @Test
    fun secondLaunchGoesStraightToMain() {
        MiscSteps.openMain()
        val start = Screens.launch(AppStartAct::class.java)
        // The earlier openMain left the agreement accepted, so the relaunched start screen shows
        // no dialog.
        assertNull(start.supportFragmentManager.findFragmentByTag("UserProDialog"))
        // Polled with until rather than asserted once, because the move on to MainActivity is not
        // immediate.
        Screens.until { shadowOf(start).nextStartedActivity?.component?.className == MainActivity::class.java.name }
    }

    @Test
    fun serviceItemAsksALoggedOutUserToLogIn() {
        val main = MiscSteps.openMain()
        Screens.click(main.findViewById<RelativeLayout>(R.id.rlService))
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // The pager stays on page 0, because a logged-out tap on the service item starts
        // LoginActivity instead of switching pages.
        assertEquals(0, main.findViewById<NoScrollViewPager>(R.id.vpContainer).currentItem)
    }
}
