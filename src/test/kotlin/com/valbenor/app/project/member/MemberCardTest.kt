/*
 * Checks MyMemberCardActivity for a member who has a seeded paid order and for a logged-in user
 * who is not a member. The first test reaches the card through the "mine" tab. The second builds
 * it with no intent. Both keep their Robolectric controller in cardScreen, so closeCard can take
 * it through pause, stop and destroy, separately from the screens that Screens closes.
 */
package com.valbenor.app.project.member

import android.view.View
import android.widget.TextView
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.member.MemberServiceActivity
import com.valbenor.app.project.activity.user.MyMemberCardActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import testsupport.AppState
import testsupport.MemberSteps
import testsupport.ShopSteps
import testsupport.Screens
import testsupport.Session
import testsupport.TestBackend
import java.time.LocalDate

/** My member card, its rights and validity date. */
@RunWith(RobolectricTestRunner::class)
class MemberCardTest {

    /** The card screen watches the stored user while it lives, so it is closed after the test. */
    private var cardScreen: ActivityController<MyMemberCardActivity>? = null

    @Before
    fun freshInstall() = AppState.freshInstall()

    @After
    fun closeScreens() = Screens.closeAll()

    @After
    fun closeCard() {
        // The safe calls skip the teardown when a test failed before the card was built, and each
        // lifecycle call returns the same controller for the next one.
        cardScreen?.pause()?.stop()?.destroy()
    }

    @Test
    fun myCardShowsItsStyleRightsAndValidityAndLinksToTheMembershipTypes() {
        val phone = "13911000301"
        Session.logIn(phone)
        // The paid order is seeded before the main screen opens, so the "mine" tab loads with the
        // membership already in place.
        TestBackend.server.seedPaidOrder(phone, 202)
        val main = ShopSteps.mainOnPage(R.id.bottomNav4)
        val cardRow = main.findViewById<View>(R.id.rlMemberCard)
        // The rights text is checked only after the card row is on screen.
        Screens.until { cardRow.isShown }
        assertEquals("尊享4项权益", main.findViewById<TextView>(R.id.tvRights).text.toString())

        Screens.click(cardRow)
        // nextStartedActivity takes the intent that the row tap started, and the card screen is
        // built from it with the extras it carries.
        cardScreen = Robolectric.buildActivity(MyMemberCardActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val card = cardScreen!!.get()
        Screens.settle()
        assertEquals("个人会员●金卡", card.findViewById<TextView>(R.id.tvMemberTitle).text.toString())
        // LocalDate.toString gives the yyyy-MM-dd form, so the screen must show exactly one year
        // from today's date, written in that form.
        assertEquals("有效期至" + LocalDate.now().plusYears(1), card.findViewById<TextView>(R.id.tvValidDate).text.toString())
        assertEquals(listOf("健康档案"), MemberSteps.rows(card.findViewById(R.id.rvInner)).map { it[0] })
        assertEquals(listOf("上门采样", "到店面诊"), MemberSteps.rows(card.findViewById(R.id.rvOuter)).map { it[0] })
        // This card has no exclusive rights, so that list is removed from layout.
        assertEquals(View.GONE, card.findViewById<View>(R.id.rvExclusive).visibility)

        Screens.click(card.findViewById<TextView>(R.id.tvMemberService))
        // The !! fails the test if the started intent names no component.
        assertEquals(MemberServiceActivity::class.java.name, shadowOf(card).nextStartedActivity.component!!.className)
    }

    @Test
    fun aUserWhoIsNoMemberSeesTheCardWithNoValidityDate() {
        Session.logIn("13911000302")
        // The screen is built with no intent, straight from a login that has no order.
        cardScreen = Robolectric.buildActivity(MyMemberCardActivity::class.java).setup()
        Screens.settle()
        // With no membership the validity text stays empty rather than showing a date.
        assertEquals("", cardScreen!!.get().findViewById<TextView>(R.id.tvValidDate).text.toString())
    }
}
