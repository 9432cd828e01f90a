/*
 * Checks the account page shown by MineFragment against what the test backend holds. One test
 * seeds paid orders, a signature and an avatar for a logged-in user, then waits for the page to
 * show them. Another shows that a new user with nothing seeded gets neither the signature row nor
 * the card row. A third checks that a logged-out user's rows all lead to login.
 */
package com.valbenor.app.project.account

import com.valbenor.app.project.fragment.MineFragment
import org.junit.After
import testsupport.ShopSteps
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import api.ApiRepository
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.login_register.LoginActivity
import com.valbenor.app.project.bean.request.UpdateUserInfoRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.AccountSteps
import testsupport.AppState
import testsupport.Screens
import testsupport.Session
import testsupport.TestBackend

/** The account page (MainActivity page 4, MineFragment). */
@RunWith(RobolectricTestRunner::class)
class AccountSummaryTest {

    @Before
    fun freshInstall() = AppState.freshInstall()

    @After
    fun closeScreens() = Screens.closeAll()

    @Test
    fun theLoggedInUserSeesTheirAccountAsTheServerHoldsIt() {
        val phone = "13909000101"
        Session.logIn(phone)
        val backend = TestBackend.server
        backend.seedPaidOrder(phone, 201) // the 银卡 membership, 100 points
        val order = backend.seedPaidOrder(phone, 90) // a test that needs the person's signature, 30 points
        runBlocking {
            // The signature is attached to the second order by its id, so that order must exist
            // first. The avatar URL points at the test server's base URL.
            ApiRepository.submitRightsOwnerSign(mapOf("id" to order.toString(), "rightsOwnerSign" to "files/img/sign-300x150.png"))
            ApiRepository.updateUserInfo(UpdateUserInfoRequest("", backend.baseUrl() + "files/img/avatar-96x96.png"))
        }

        val page = ShopSteps.fragment(AccountSteps.minePage(), MineFragment::class.java)
        // The page fills in after server replies, so the test waits for both the signature row and
        // the avatar image before reading any field.
        Screens.until { page.findViewById<View>(R.id.rlSignatureRecord).isShown }
        Screens.until { page.findViewById<ImageView>(R.id.ivHeader).drawable != null }

        assertEquals("用户0101", AccountSteps.text(page, R.id.tvNickname))
        assertEquals("0.00", AccountSteps.text(page, R.id.tvBalance))
        // 130 is the sum of the two seeded orders' points: 100 plus 30.
        assertEquals("130", AccountSteps.text(page, R.id.tvIntegral))
        // Only the prefix is checked, since the time itself depends on when the test runs.
        assertTrue(AccountSteps.text(page, R.id.tvLastLogin).startsWith("上次登录时间：20"))
        // the silver card: three rights of the card and one of the personal membership
        assertTrue(page.findViewById<View>(R.id.rlMemberCard).isShown)
        val rights = page.findViewById<TextView>(R.id.tvRights)
        assertEquals("尊享4项权益", rights.text.toString())
        // The rights label is drawn in the silver card's colour, checked as a parsed ARGB int.
        assertEquals(Color.parseColor("#A3B3D4"), rights.currentTextColor)
    }

    @Test
    fun withoutSignedRecordsOrCardTheirRowsStayHidden() {
        Session.logIn("13909000102")

        val page = ShopSteps.fragment(AccountSteps.minePage(), MineFragment::class.java)
        // Waiting for the nickname shows the user data has arrived. settle then lets the remaining
        // updates finish, so the hidden-row checks cannot pass merely because loading has not
        // happened yet.
        Screens.until { AccountSteps.text(page, R.id.tvNickname) == "用户0102" }
        Screens.settle()

        assertFalse(page.findViewById<View>(R.id.rlSignatureRecord).isShown)
        assertFalse(page.findViewById<View>(R.id.rlMemberCard).isShown)
        // No paid orders were seeded, so the points read 0.
        assertEquals("0", AccountSteps.text(page, R.id.tvIntegral))
    }

    @Test
    fun loggedOutTheRowsOpenTheLogIn() {
        val main = AccountSteps.minePage()
        val page = ShopSteps.fragment(main, MineFragment::class.java)
        assertEquals("登录/注册", AccountSteps.text(page, R.id.tvNickname))

        // Each row is tapped in turn. nextStartedActivity removes the recorded intent, so each
        // iteration checks the LoginActivity start caused by its own tap.
        for (row in listOf(R.id.llUserInfo, R.id.llOrders, R.id.llPoints)) {
            Screens.click(page.findViewById(row))
            assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
    }
}
