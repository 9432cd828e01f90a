/*
 * Drives the app under Robolectric to check the support-chat entry points and the unread badge on
 * MainActivity. Each test starts from AppState.freshInstall and ends with Screens.closeAll, so
 * screens and logins from one test are not left for the next. The badge tests feed messages
 * through Unicorn and read the visibility and text of tvUnreadCount. The entry-point tests log in,
 * open a screen, click its contact control (through a confirm dialog where there is one), then
 * read the title the chat was opened with through MiscSteps.chatTitle on the screen that started
 * it.
 */
package com.valbenor.app.project.misc

import org.junit.After
import testsupport.ReportSteps
import android.view.View
import android.widget.TextView
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.ui.activity.ServiceMessageActivity
import com.valbenor.app.project.MainActivity
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.PhysicalExaminationPlanPdfActivity
import com.valbenor.app.project.activity.common.MemberTestCaseActivity
import com.valbenor.app.project.activity.member.MyMemberListActivity
import com.valbenor.app.project.activity.order.MemberOrderDetailActivity
import com.valbenor.app.project.activity.user.UserInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.AccountSteps
import testsupport.AppState
import testsupport.MiscSteps
import testsupport.Screens
import testsupport.Session

/**
 * Every "contact" entry opens the chat stand-in's screen through SupportChatHelper with the
 * title the code passes, and MainActivity's floating badge shows the chat's unread count.
 */
@RunWith(RobolectricTestRunner::class)
class SupportChatTest {

    /**
     * A getter, so every use asks RuntimeEnvironment for the application of the running test
     * instead of keeping one from construction time.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun freshInstall() = AppState.freshInstall()

    /**
     * JUnit runs this after every test, also after a failed one, so activities launched by one
     * test are not left open for the next.
     */
    @After
    fun closeScreens() = Screens.closeAll()

    @Test
    fun theFloatingBadgeShowsTheChatsUnreadCount() {
        val main = MiscSteps.openMain()
        val badge = main.findViewById<TextView>(R.id.tvUnreadCount)
        // With no message yet the badge is hidden, not shown with a zero.
        assertEquals(View.GONE, badge.visibility)

        // Two messages, so the badge must show their count as text, "2", and not only become
        // visible.
        Unicorn.receiveMessage()
        Unicorn.receiveMessage()
        assertEquals(View.VISIBLE, badge.visibility)
        assertEquals("2", badge.text.toString())

        // The chat's notification opens its screen (YSFOptions' notificationEntrance): all read.
        Robolectric.buildActivity(ServiceMessageActivity::class.java).setup()
        // Opening the chat screen clears the count, and the badge hides again instead of showing
        // 0.
        assertEquals(View.GONE, badge.visibility)
    }

    @Test
    fun aClosedMainScreenNoLongerFollowsTheUnreadCount() {
        // Started through AccountSteps instead of MiscSteps.openMain so the controller is kept and
        // the activity can be driven through pause, stop and destroy.
        val main = AccountSteps.start(MainActivity::class.java)
        val badge = main.get().findViewById<TextView>(R.id.tvUnreadCount)
        // The badge view is still held after destroy, so reading it below shows whether the
        // destroyed screen still reacts to the count.
        main.pause().stop().destroy()

        Unicorn.receiveMessage()
        // The visibility is captured before readAllMessages, and the assertion compares that
        // captured value.
        val shown = badge.visibility
        Unicorn.readAllMessages()
        assertEquals(View.GONE, shown)
    }

    @Test
    fun closingTheAccountFromUserInfoOpensTheChat() {
        Session.logIn("13914000201")
        val main = MiscSteps.openMineTab()
        Screens.click(main.findViewById(R.id.llUserInfo))
        // The cast to UserInfoActivity throws if the click started any other screen.
        val userInfo = Screens.follow(main) as UserInfoActivity

        Screens.click(userInfo.findViewById(R.id.rlCancelAccount))
        // The confirmation dialog is found by its fragment tag, which differs per screen:
        // finishActivity here, logoutMember in the next test.
        val confirm = Screens.dialog(userInfo, "finishActivity")
        Screens.click(confirm.requireView().findViewById(R.id.tv_confirm))

        // The chat title is read from userInfo, the screen that started the chat, not from main.
        assertEquals("管家客服", MiscSteps.chatTitle(userInfo))
    }

    @Test
    fun leavingTheMembershipFromTheMemberListOpensTheChat() {
        Session.logIn("13914000202")
        val members = Screens.launch(MyMemberListActivity::class.java, MyMemberListActivity.createIntent(app))
        Screens.settle()

        Screens.click(members.findViewById(R.id.tvLogoutMember))
        val confirm = Screens.dialog(members, "logoutMember")
        Screens.click(confirm.requireView().findViewById(R.id.tv_confirm))

        assertEquals("管家客服", MiscSteps.chatTitle(members))
    }

    @Test
    fun aPaidMemberOrderContactsTheButler() {
        Session.logIn("13914000203")
        // The paid order is seeded on the test backend for the same number that logged in above,
        // and its id is passed to the detail screen as a string.
        val orderId = testsupport.TestBackend.server.seedPaidOrder("13914000203", 201)
        val detail = Screens.launch(MemberOrderDetailActivity::class.java,
            MemberOrderDetailActivity.createIntent(app, orderId.toString()))
        val contact = detail.findViewById<TextView>(R.id.tvRightButton)
        // Waits for llPaid to show so the button text is read in the paid state, not before the
        // order has loaded.
        Screens.until { detail.findViewById<View>(R.id.llPaid).visibility == View.VISIBLE }
        assertEquals("联系管家", contact.text.toString())

        Screens.click(contact)

        assertEquals("管家客服", MiscSteps.chatTitle(detail))
    }

    @Test
    fun theMembersPlanScreenContactsCustomerService() {
        Session.logIn("13914000204")
        // Only service.taskResults goes to this screen, as JSON through the intent, instead of the
        // screen being reached from a card.
        val service = MiscSteps.serviceWithPlan("13914000204", 201, "HJ")
        ReportSteps.videosPlay() // the screen plays the plan's video
        val plan = Screens.launch(MemberTestCaseActivity::class.java,
            MemberTestCaseActivity.createIntent(app, MiscSteps.json(service.taskResults)))
        Screens.settle()

        Screens.click(plan.findViewById(R.id.tvService))

        assertEquals("管家客服", MiscSteps.chatTitle(plan))
    }

    @Test
    fun theSingleProductPlanOffersTheUpgradeThroughTheChat() {
        Session.logIn("13914000205")
        val service = MiscSteps.serviceWithPlan("13914000205", 90, "DP")
        val plan = Screens.launch(PhysicalExaminationPlanPdfActivity::class.java,
            PhysicalExaminationPlanPdfActivity.newIntent(app, MiscSteps.json(service), "2"))
        Screens.settle()
        val upgrade = plan.findViewById<TextView>(R.id.serviceButton)
        // Here serviceButton carries the upgrade label; PlanPurchaseTest expects the purchase
        // label on the same button for another service.
        assertEquals("升级会员", upgrade.text.toString())

        Screens.click(upgrade)

        // The code opens the chat twice: through SupportChatHelper and then directly.
        assertEquals("管家客服", MiscSteps.chatTitle(plan))
        assertEquals("管家客服", MiscSteps.chatTitle(plan))
    }
}
