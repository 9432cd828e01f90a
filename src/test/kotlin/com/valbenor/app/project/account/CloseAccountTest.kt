/*
 * Follows the close-account row of the user info screen. It opens a confirmation dialog tagged
 * finishActivity, and confirming starts the customer service chat, ServiceMessageActivity, whose
 * texts are compared in full.
 */
package com.valbenor.app.project.account

import com.qiyukf.unicorn.ui.activity.ServiceMessageActivity
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.user.UserInfoActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.AppState
import testsupport.Screens
import testsupport.Session

/** Closing the account goes to customer service. */
@RunWith(RobolectricTestRunner::class)
class CloseAccountTest {

    @Before
    fun freshInstall() = AppState.freshInstall()

    @After
    fun closeScreens() = Screens.closeAll()

    @Test
    fun confirmingTheDialogOpensTheCustomerServiceChat() {
        Session.logIn("13909000401")
        val info = Screens.launch(UserInfoActivity::class.java, UserInfoActivity.newIntent(RuntimeEnvironment.getApplication()))

        Screens.click(info.findViewById(R.id.rlCancelAccount))
        val dialog = Screens.dialog(info, "finishActivity")
        // contains looks for the message among all texts collected from the dialog's view.
        assertTrue(Screens.texts(dialog.requireView()).contains("注销账号功能需要联系客服，点击确定联系客服注销账号"))
        Screens.click(dialog.requireView().findViewById(R.id.tv_confirm))

        val chat = Screens.follow(info)
        assertTrue(chat is ServiceMessageActivity)
        // The chat shows exactly two texts: a title and a notice that online service is
        // unavailable here.
        assertEquals(listOf("管家客服", "在线客服在此不可用"), Screens.texts(chat.window.decorView))
    }
}
