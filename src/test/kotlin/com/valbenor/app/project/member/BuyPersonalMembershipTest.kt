/*
 * Drives the personal membership purchase from the service tab through MemberServiceActivity,
 * PersonalMemberActivity, ConfirmPersonalMemberOrderActivity and OrderPayActivity, checking the
 * screen text and the backend at each step. Each test logs in with its own phone number after the
 * fresh install and reaches the card screen through openMemberService or MemberSteps.identity.
 * buyTheCardShown, shown and swipe are shared so that the card on the banner's current page can be
 * compared with the card that is priced, confirmed and ordered. The second test relies on a pause
 * of more than 500 ms between two taps on the purchase button.
 */
package com.valbenor.app.project.member

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import api.ApiRepository
import com.chad.library.adapter.base.BaseQuickAdapter
import com.valbenor.app.project.MainActivity
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.member.ConfirmPersonalMemberOrderActivity
import com.valbenor.app.project.activity.member.MemberBannerAdapter
import com.valbenor.app.project.activity.member.MemberServiceActivity
import com.valbenor.app.project.activity.member.PersonalMemberActivity
import com.valbenor.app.project.activity.order.MemberOrderDetailActivity
import com.valbenor.app.project.activity.order.OrderPayActivity
import com.valbenor.app.project.bean.response.HomeSingleProducResponse
import com.valbenor.app.project.bean.response.QueryIdentityResponse
import com.valbenor.base.widget.ProgressWebView
import com.youth.banner.Banner
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.AppState
import testsupport.MemberSteps
import testsupport.Screens
import testsupport.Session
import testsupport.ShopSteps
import testsupport.TestBackend

/** Compare the membership types and buy a personal membership card. */
@RunWith(RobolectricTestRunner::class)
class BuyPersonalMembershipTest {

    @Before
    fun freshInstall() = AppState.freshInstall()

    /**
     * JUnit runs this after every test, including one that fails, so screens opened by one test
     * are not left for the next.
     */
    @After
    fun closeScreens() = Screens.closeAll()

    /** The member entry of the service page, for a logged-in user who is no member yet. */
    private fun openMemberService(): MemberServiceActivity {
        // The service tab is tapped and settled first, because ivMemberService is looked up in
        // MainActivity's own view tree only after that tab is open.
        val main = Screens.launch(MainActivity::class.java)
        Screens.click(main.findViewById(R.id.rlService))
        Screens.settle()
        Screens.click(main.findViewById(R.id.ivMemberService))
        // The cast makes the test fail with a ClassCastException if the tap led to any screen
        // other than MemberServiceActivity.
        return Screens.follow(main) as MemberServiceActivity
    }

    @Test
    fun comparesTheTypesThenBuysAPersonalCardForOnePerson() {
        val phone = "13911000101"
        Session.logIn(phone)
        // The person is added under the same number that is logged in, so the later owner pick can
        // find "周一".
        MemberSteps.addPeople("周一" to phone)
        val service = openMemberService()
        // Only the suffix of the web view's last loaded URL is checked, so the host part of the
        // address may vary.
        assertTrue(shadowOf(service.findViewById<ProgressWebView>(R.id.webView)).lastLoadedUrl.endsWith("pages/vipintro/vipintro"))
        val gr = MemberSteps.identity(service, "GR")
        @Suppress("UNCHECKED_CAST")
        val types = (service.findViewById<RecyclerView>(R.id.rvMemberType).adapter as BaseQuickAdapter<QueryIdentityResponse, *>).data
        // The identity adapter's data must list exactly these four team types, in this order.
        assertEquals(listOf("GR", "SVIP", "JY", "JT"), types.map { it.teamType })

        Screens.click(gr)
        val cards = Screens.follow(service) as PersonalMemberActivity
        // The price and rights checks run only after the banner holds three cards.
        Screens.until { cards.findViewById<Banner<*, *>>(R.id.vpMemberType).realCount == 3 }
        // The GR card screen shows the sale price 1999, while the amount charged later is the 999
        // shown in tvYinkaHand.
        assertEquals("1999", cards.findViewById<TextView>(R.id.tvPriceYR).text.toString())
        assertEquals("999", cards.findViewById<TextView>(R.id.tvYinkaHand).text.toString())
        assertEquals(listOf(listOf("健康档案", "长期保存")), MemberSteps.rows(cards.findViewById(R.id.innerRecyclerView)))
        assertEquals(listOf("上门采样", "到店面诊"), MemberSteps.rows(cards.findViewById(R.id.outerRecyclerView)).map { it[0] })
        // The backend's product log must hold a line that contains this phone and ends in " GR",
        // so the card screen asked for the products of the GR type for this user.
        assertTrue(TestBackend.server.productLogs().any { it.contains(phone) && it.endsWith(" GR") })

        Screens.click(cards.findViewById<TextView>(R.id.tvPurchase))
        val confirm = Screens.follow(cards) as ConfirmPersonalMemberOrderActivity
        assertTrue(confirm.findViewById<TextView>(R.id.productNameText).text.startsWith("银卡"))
        // The confirm screen carries over the 999 from tvYinkaHand, not the 1999 sale price.
        assertEquals("999", confirm.findViewById<TextView>(R.id.handselText).text.toString())
        Screens.click(confirm.findViewById<View>(R.id.addOwnerLayout))
        MemberSteps.pickPeople(confirm, "周一")
        assertEquals("周一", confirm.findViewById<TextView>(R.id.ownerNameText).text.toString())

        Screens.click(confirm.findViewById<TextView>(R.id.submitButton))
        // peekNextStartedActivity reads the started intent without consuming it, so Screens.follow
        // can still use it on the next line.
        Screens.until { shadowOf(confirm).peekNextStartedActivity() != null }
        val pay = Screens.follow(confirm) as OrderPayActivity
        // The pay screen shows the 999 handsel, formatted as "¥999.00".
        assertEquals("¥999.00", pay.findViewById<TextView>(R.id.tvPayMoney).text.toString())

        val detail = MemberSteps.pay(pay) as MemberOrderDetailActivity
        Screens.until { detail.findViewById<TextView>(R.id.tvOrderNo).text.isNotBlank() }
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.llPaid).visibility)
        assertEquals("个人会员", detail.findViewById<TextView>(R.id.tvTeamType).text.toString())
        assertEquals("¥999.00", detail.findViewById<TextView>(R.id.tvAmount).text.toString())
        // runBlocking reads the user from the API, which checks the server-side result of the
        // payment and not only what the screens show.
        val user = runBlocking { ApiRepository.getUserInfo().getDataOrThrow() }
        assertEquals("GR", user.teamType)
        assertEquals("银卡", user.userPurchased?.productName)
    }

    /** The card on the banner's current page. */
    private fun shown(banner: Banner<*, *>) = (banner.adapter as MemberBannerAdapter).getRealData(banner.currentItem)

    /** Taps 立即开通 and checks the card on the banner then is the one priced below and confirmed. */
    private fun buyTheCardShown(cards: PersonalMemberActivity): Pair<HomeSingleProducResponse, ConfirmPersonalMemberOrderActivity> {
        // The banner's card is read after the tap, and the price check below ties tvPriceYR to
        // that same card.
        Screens.click(cards.findViewById<TextView>(R.id.tvPurchase))
        val shown = shown(cards.findViewById(R.id.vpMemberType))
        assertEquals(shown.salePrice, cards.findViewById<TextView>(R.id.tvPriceYR).text.toString())
        val confirm = Screens.follow(cards) as ConfirmPersonalMemberOrderActivity
        // The !! fails the test with a NullPointerException if the shown card has no product name.
        assertTrue(confirm.findViewById<TextView>(R.id.productNameText).text.startsWith(shown.productName!!))
        return shown to confirm
    }

    /** Drags the banner's page a third of its width to the left, as a finger swipes it. */
    private fun swipe(banner: Banner<*, *>) {
        // Worked example of the gesture: x starts at 0.8 of the pager width, drops by 0.04 of the
        // width per step to 0.44 at step 9, and the ACTION_UP at step 10 lands at 0.4, so the
        // finger travels 0.4 of the width leftwards in 160 ms.
        val width = banner.viewPager2.width.toFloat()
        val y = banner.height / 2f
        // Every event shares this down time, and each event time is 16 ms after the one before.
        val start = SystemClock.uptimeMillis()
        fun touch(action: Int, step: Int) = banner.dispatchTouchEvent(
            MotionEvent.obtain(start, start + step * 16L, action, width * (0.8f - step * 0.04f), y, 0))
        touch(MotionEvent.ACTION_DOWN, 0)
        for (step in 1..9) touch(MotionEvent.ACTION_MOVE, step)
        touch(MotionEvent.ACTION_UP, 10)
        // The test goes on only once the pager is idle, so banner.currentItem already names the
        // page the swipe ended on.
        Screens.until { banner.viewPager2.scrollState == ViewPager2.SCROLL_STATE_IDLE }
    }

    @Test
    fun theCardBoughtIsTheCardOnTheBannerAtFirstShowAndAfterASwipe() {
        val phone = "13911000103"
        Session.logIn(phone)
        MemberSteps.addPeople("吴三" to phone)
        val service = openMemberService()
        Screens.click(MemberSteps.identity(service, "GR"))
        val cards = Screens.follow(service) as PersonalMemberActivity
        val banner = cards.findViewById<Banner<*, *>>(R.id.vpMemberType)
        Screens.until { banner.realCount == 3 }
        // The first confirm screen is closed so that the second purchase starts again from the
        // same card screen.
        buyTheCardShown(cards).second.finish()

        // 600 ms leaves a 100 ms margin beyond the 500 ms window.
        Thread.sleep(600) // a second tap on the same button within 500 ms is ignored
        val before = shown(banner)
        swipe(banner)
        val (card, confirm) = buyTheCardShown(cards)
        // The swipe must have moved the banner to a different product; otherwise the test fails
        // here.
        assertTrue(card.productName != before.productName)
        Screens.click(confirm.findViewById<View>(R.id.addOwnerLayout))
        MemberSteps.pickPeople(confirm, "吴三")
        Screens.click(confirm.findViewById<TextView>(R.id.submitButton))
        Screens.until { shadowOf(confirm).peekNextStartedActivity() != null }
        val pay = Screens.follow(confirm) as OrderPayActivity
        // The amount is built from the swiped card's handsel with ".00" appended, so it follows
        // whichever card was shown.
        assertEquals("¥${card.handsel}.00", pay.findViewById<TextView>(R.id.tvPayMoney).text.toString())
        // Exactly one order must be returned for the argument "1", and its title is the swiped
        // card's name.
        assertEquals(card.productName, ShopSteps.orders("1").single().orderTitle)
    }

    @Test
    fun theSvipTypeShowsTheSvipCardAndOrdersIt() {
        Session.logIn("13911000102")
        val service = openMemberService()
        Screens.click(MemberSteps.identity(service, "SVIP"))
        val cards = Screens.follow(service) as PersonalMemberActivity
        // The test waits for the price text instead of a banner count.
        Screens.until { cards.findViewById<TextView>(R.id.tvPriceYR).text.isNotBlank() }
        assertEquals(View.VISIBLE, cards.findViewById<View>(R.id.rlSVIPMember).visibility)
        // For SVIP the SVIP block shows and the GR block is removed from layout.
        assertEquals(View.GONE, cards.findViewById<View>(R.id.rlGRMember).visibility)
        assertEquals("尊享专属4项权益", cards.findViewById<TextView>(R.id.tvSeniorRights).text.toString())
        assertEquals("19999", cards.findViewById<TextView>(R.id.tvPriceYR).text.toString())

        Screens.click(cards.findViewById<TextView>(R.id.tvPurchase))
        val confirm = Screens.follow(cards) as ConfirmPersonalMemberOrderActivity
        // productTypeText shows the team type chosen on the service screen.
        assertEquals("SVIP", confirm.findViewById<TextView>(R.id.productTypeText).text.toString())
        assertEquals("9999", confirm.findViewById<TextView>(R.id.handselText).text.toString())
    }
}
