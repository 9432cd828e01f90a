/*
 * Exercises the order list, reached from the account page of the main screen, with tabs for
 * unpaid, finished and cancelled orders. It also covers the detail screen each kind of order
 * opens, cancelling, the two-hour payment countdown and paging by ten. Orders are made in the
 * shared TestBackend server in three ways: by seeding paid orders, by submitting through
 * ShopSteps, or by booking a sampling visit whose fee becomes an order of its own. Backdating an
 * order's creation time moves it toward or past the two-hour limit. The codes passed to
 * ShopSteps.orders are used as 1 for unpaid and -1 for cancelled.
 */
package com.valbenor.app.project.shop

import org.junit.After
import testsupport.ServiceSteps
import testsupport.AppState
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import api.ApiRepository
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.valbenor.app.project.MainActivity
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.order.CancelledOrderAdapter
import com.valbenor.app.project.activity.order.FinishedOrderAdapter
import com.valbenor.app.project.activity.order.MemberOrderDetailActivity
import com.valbenor.app.project.activity.order.OrderListActivity
import com.valbenor.app.project.activity.order.OrderPayActivity
import com.valbenor.app.project.activity.order.SingleProductOrderDetailActivity
import com.valbenor.app.project.activity.order.SingleServiceOrderDetailActivity
import com.valbenor.app.project.activity.order.WaitPayOrderAdapter
import com.valbenor.app.project.bean.response.OrderDataBean
import com.valbenor.app.project.fragment.MineFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.Screens
import testsupport.Session
import testsupport.ShopSteps
import testsupport.TestBackend
import java.time.Duration

/** The order list, the detail screens, cancelling and the pay countdown; back to a main page. */
@RunWith(RobolectricTestRunner::class)
class OrdersTest {

    @Before
    fun freshInstall() = AppState.freshInstall()

    @After
    fun closeScreens() = Screens.closeAll()

    /**
     * This is a getter, so each use reads TestBackend.server as it is at that moment.
     */
    private val server get() = TestBackend.server

    /**
     * Reads the ids of the orders the list's adapter holds, in display order; an item of any other
     * type fails the cast.
     */
    private fun ids(list: RecyclerView) = ShopSteps.items(list).map { (it as OrderDataBean).id }

    /**
     * Opens the order list from the orders entry of MineFragment, so the main screen must already
     * show that fragment.
     */
    private fun orderList(main: MainActivity): OrderListActivity {
        Screens.click(ShopSteps.fragment(main, MineFragment::class.java).findViewById(R.id.llOrders))
        return Screens.follow(main) as OrderListActivity
    }

    private fun tab(list: OrderListActivity, position: Int) {
        list.findViewById<TabLayout>(R.id.tabLayout).getTabAt(position)!!.select()
        // Settles after selecting so the newly shown page can run its load.
        Screens.settle()
    }

    /**
     * A door-sampling visit booked for a paid product of a user who is no member: its visit fee is
     * an unpaid order of its own (referType 3). Answers the task id and the fee order's id.
     */
    private fun doorVisit(phone: String, person: Long): Pair<String, Int> {
        val product = server.seedPaidOrder(phone, 92)
        // The visit is booked directly through ApiRepository, blocking until the call answers; the
        // answer's data is taken as the task id.
        val task = runBlocking {
            ApiRepository.saveSamplingTask(mapOf("orderId" to product.toString(), "productId" to "92",
                "samplingType" to "1", "referType" to "1", "appuserRightsownerId1" to person.toString())).data.toString()
        }
        // The fee is found as the single unpaid order of the user, so at this point the user must
        // have no other unpaid order; the seeded product order is already paid.
        return task to ShopSteps.orders("1").single().id!!
    }

    @Test
    fun orderTabsOpenTheDetailWhereAnUnpaidOrderIsPaidOrCancelled() {
        val phone = "13910000501"
        Session.logIn(phone)
        val paid = server.seedPaidOrder(phone, 92)
        val unpaid = ShopSteps.submitOrder(90, ShopSteps.addPerson("陈一", "13910000511"))
        val main = ShopSteps.mainOnPage(R.id.bottomNav4)
        val list = orderList(main)
        val pager = list.findViewById<ViewPager>(R.id.viewPager)
        val waiting = ShopSteps.pageList(pager, WaitPayOrderAdapter::class.java)
        // The unpaid tab lists only the submitted order; the seeded paid order shows under tab 1.
        ShopSteps.awaitValue(listOf(unpaid)) { ids(waiting) }
        tab(list, 1)
        val done = ShopSteps.pageList(pager, FinishedOrderAdapter::class.java)
        ShopSteps.awaitValue(listOf(paid)) { ids(done) }

        tab(list, 0)
        Screens.click(ShopSteps.row(waiting, 0))
        val detail = Screens.follow(list) as SingleProductOrderDetailActivity
        Screens.until { detail.findViewById<TextView>(R.id.tvProductName).text.toString() == "肠道菌群检测" }
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.llPendingPayment).visibility)
        Screens.click(detail.findViewById(R.id.tvPay))
        // nextStartedActivity takes the intent off the shadow's queue, so the pay screen is never
        // opened and the same detail goes on to cancel.
        val payIntent = shadowOf(detail).nextStartedActivity
        assertEquals(OrderPayActivity::class.java.name, payIntent.component!!.className)
        assertEquals(unpaid.toString(), payIntent.getStringExtra("orderId"))

        Screens.click(detail.findViewById(R.id.tvCancelOrder))
        Screens.click(Screens.dialog(detail, "cancelOrder").requireView().findViewById(R.id.tv_confirm))
        // Confirming the cancel dialog closes the detail. The order then appears under tab 2 with
        // the cancelled status text.
        Screens.until { detail.isFinishing }
        tab(list, 2)
        val cancelled = ShopSteps.pageList(pager, CancelledOrderAdapter::class.java)
        ShopSteps.awaitValue(listOf(unpaid)) { ids(cancelled) }
        assertEquals("已取消", ShopSteps.row(cancelled, 0).findViewById<TextView>(R.id.tvStatus).text.toString())
    }

    @Test
    fun detailScreensFollowTheOrderKindAndTheirBackButtonsShowAMainPage() {
        val phone = "13910000502"
        Session.logIn(phone)
        val person = ShopSteps.addPerson("林二", "13910000521")
        val (task, fee) = doorVisit(phone, person)
        val card = server.seedPaidOrder(phone, 201)

        val main = ShopSteps.mainOnPage(R.id.bottomNav4)
        val list = orderList(main)
        val pager = list.findViewById<ViewPager>(R.id.viewPager)
        val waiting = ShopSteps.pageList(pager, WaitPayOrderAdapter::class.java)
        ShopSteps.awaitValue(listOf(fee)) { ids(waiting) }
        Screens.click(ShopSteps.row(waiting, 0))
        val service = Screens.follow(list) as SingleServiceOrderDetailActivity
        // A fee order opens the service detail, which receives the sampling task id rather than
        // the order id.
        assertEquals(task, service.intent.getStringExtra("sampling_task_id"))
        val back = service.findViewById<TextView>(R.id.tv_cancel)
        Screens.until { back.text.toString() == "取消订单" }
        server.markOrderPaid(fee) // the detail polls every 2 s
        // Up to 10 seconds, several poll rounds, are allowed for the button text to switch once
        // the server has the fee as paid.
        Screens.until(10000) { back.text.toString() == "返回服务" }
        Screens.click(back)
        // Going back from a paid service detail shows page 2 of the main screen and closes both
        // the detail and the order list.
        assertEquals(2, ShopSteps.page(main))
        assertTrue(service.isFinishing && list.isFinishing)

        val again = orderList(main)
        tab(again, 1)
        val done = ShopSteps.pageList(again.findViewById(R.id.viewPager), FinishedOrderAdapter::class.java)
        Screens.until { ids(done).contains(card) }
        // The row is found by the position of the seeded order's id, since the finished tab also
        // holds this user's other paid orders.
        Screens.click(ShopSteps.row(done, ids(done).indexOf(card)))
        val member = Screens.follow(again) as MemberOrderDetailActivity
        val home = member.findViewById<TextView>(R.id.tvLeftButton)
        Screens.until { home.text.toString() == "返回首页" }
        Screens.click(home)
        // The member order detail's left button leads to page 0 of the main screen.
        assertEquals(0, ShopSteps.page(main))
        assertTrue(member.isFinishing)
    }

    @Test
    fun cancellingAnUnpaidVisitFeeCancelsItsBookingAndTheFee() {
        val phone = "13910000505"
        Session.logIn(phone)
        val (task, fee) = doorVisit(phone, ShopSteps.addPerson("郭五", "13910000551"))
        val service = Screens.launch(SingleServiceOrderDetailActivity::class.java,
            SingleServiceOrderDetailActivity.createIntent(RuntimeEnvironment.getApplication(), task))
        val cancel = service.findViewById<TextView>(R.id.tv_cancel)
        Screens.until { service.findViewById<TextView>(R.id.tv_order_no).text.isNotEmpty() } // the detail has loaded
        assertEquals("取消订单", cancel.text.toString())
        Screens.click(cancel)
        Screens.click(Screens.dialog(service, "cancelOrder").requireView().findViewById(R.id.tv_confirm))
        Screens.until { service.isFinishing }
        // Cancelling the fee from the service detail leaves it as the user's only cancelled order
        // and sets the booking's substatus to -1.
        assertEquals(listOf(fee), ShopSteps.orders("-1").map { it.id })
        assertEquals("-1", ServiceSteps.task(task).substatus)
    }

    @Test
    fun anUnpaidOrderIsCancelledWhenItsTwoHourCountdownEnds() {
        Session.logIn("13910000503")
        val order = ShopSteps.submitOrder(90, ShopSteps.addPerson("黄三", "13910000531"))
        server.backdateOrder(order, 119) // made 1 h 59 min ago
        val detail = Screens.launch(SingleProductOrderDetailActivity::class.java,
            SingleProductOrderDetailActivity.createIntent(RuntimeEnvironment.getApplication(), order.toString()))
        val countdown = detail.findViewById<TextView>(R.id.tvCountdown)
        Screens.until { countdown.text.isNotEmpty() }
        Screens.settle()
        assertTrue(ShopSteps.orders("1").any { it.id == order })
        // With 119 of the 120 minutes gone, the countdown shows under two minutes left, so its
        // text starts with 00:0 while the order is still unpaid.
        assertTrue(countdown.text.toString(), countdown.text.startsWith("00:0"))
        // Advancing the main looper by one minute runs the countdown past its end, which cancels
        // the order and closes the detail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        Screens.until { detail.isFinishing }
        assertEquals(listOf(order), ShopSteps.orders("-1").map { it.id })
    }

    @Test
    fun anOrderPaidWhileItsCountdownRunsIsNotCancelledWhenTheCountdownEnds() {
        val phone = "13910000507"
        Session.logIn(phone)
        val person = ShopSteps.addPerson("周七", "13910000571")
        val (task, fee) = doorVisit(phone, person)
        val order = ShopSteps.submitOrder(90, person)
        server.backdateOrder(order, 119)
        // Both orders are left one minute short of the limit, so both countdowns would end within
        // the minute idled below.
        server.backdateOrder(fee, 119)
        val app = RuntimeEnvironment.getApplication()
        val detail = Screens.launch(SingleProductOrderDetailActivity::class.java, SingleProductOrderDetailActivity.createIntent(app, order.toString()))
        val service = Screens.launch(SingleServiceOrderDetailActivity::class.java, SingleServiceOrderDetailActivity.createIntent(app, task))
        Screens.until { listOf(detail.findViewById<TextView>(R.id.tvCountdown), service.findViewById(R.id.tv_countdown)).all { it.text.isNotEmpty() } }
        Screens.settle() // both loads of the detail's start are in
        server.markOrderPaid(order)
        server.markOrderPaid(fee) // both details poll every 2 s
        // Waits until both details show the paid state: the service button switches its text and
        // the pending-payment block is hidden.
        Screens.until(10000) { service.findViewById<TextView>(R.id.tv_cancel).text.toString() == "返回服务" &&
            detail.findViewById<View>(R.id.llPendingPayment).visibility == View.GONE }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        Screens.settle()
        // When the countdowns end, no cancel is tried on a paid order. The toast checked here must
        // not appear, the service detail stays open, and the booking's substatus is not -1.
        assertNotEquals("订单当前状态不能取消", Screens.toast())
        assertFalse(service.isFinishing)
        assertNotEquals("-1", ServiceSteps.task(task).substatus)
    }

    @Test
    fun theCountdownKeepsToTheDeadlineWhenTheDetailComesBack() {
        Session.logIn("13910000508")
        val order = ShopSteps.submitOrder(90, ShopSteps.addPerson("吴八", "13910000581"))
        // The activity is built with Robolectric.buildActivity and tracked by Screens, so the test
        // holds the controller and can pause and resume the detail itself.
        val screen = Screens.track(Robolectric.buildActivity(SingleProductOrderDetailActivity::class.java,
            SingleProductOrderDetailActivity.createIntent(RuntimeEnvironment.getApplication(), order.toString())).setup())
        val countdown = screen.get().findViewById<TextView>(R.id.tvCountdown)
        // A fresh order starts with just under two hours left, so the text begins with 01:59.
        Screens.until { countdown.text.startsWith("01:59") }
        Screens.settle() // both loads of the detail's start are in
        server.backdateOrder(order, 30) // as if half an hour went by away from the screen
        screen.pause().resume()
        // After resuming, the countdown must be worked out again from the backdated creation time:
        // 120 − 30 minutes, less the few seconds already gone, leaves 01:29.
        Screens.until { countdown.text.startsWith("01:29") }
    }

    @Test
    fun cancelledOrdersShowTheirOwnQuantity() {
        Session.logIn("13910000510")
        val person = ShopSteps.addPerson("冯十", "13910000601")
        val single = ShopSteps.submitOrder(92, person, 2)
        val pack = ShopSteps.submitOrder(301, person)
        // 121 minutes is past the two-hour limit, so both orders are listed as cancelled.
        server.backdateOrder(single, 121)
        server.backdateOrder(pack, 121)
        val list = Screens.launch(OrderListActivity::class.java)
        tab(list, 2)
        val cancelled = ShopSteps.pageList(list.findViewById(R.id.viewPager), CancelledOrderAdapter::class.java)
        // The newest order is listed first, so the package comes before the single product.
        ShopSteps.awaitValue(listOf(pack, single)) { ids(cancelled) }
        // Each row shows its own order's quantity: 1 for the package, 2 for the single product
        // submitted with quantity 2.
        assertEquals(listOf("共1份", "共2份"), (0..1).map { ShopSteps.row(cancelled, it).findViewById<TextView>(R.id.tvNum).text.toString() })
    }

    @Test
    fun anOrderUnpaidForTwoHoursIsListedAsCancelled() {
        Session.logIn("13910000506")
        val person = ShopSteps.addPerson("罗六", "13910000561")
        val lapsed = ShopSteps.submitOrder(90, person)
        val fresh = ShopSteps.submitOrder(90, person)
        server.backdateOrder(lapsed, 121) // made 2 h 1 min ago
        val list = orderList(ShopSteps.mainOnPage(R.id.bottomNav4))
        val pager = list.findViewById<ViewPager>(R.id.viewPager)
        // Only the order still within two hours stays in the unpaid tab.
        ShopSteps.awaitValue(listOf(fresh)) { ids(ShopSteps.pageList(pager, WaitPayOrderAdapter::class.java)) }
        tab(list, 2)
        ShopSteps.awaitValue(listOf(lapsed)) { ids(ShopSteps.pageList(pager, CancelledOrderAdapter::class.java)) }
    }

    @Test
    fun theOrderListLoadsTenOrdersAPageAndTheNextPageOnLoadMore() {
        Session.logIn("13910000504")
        val person = ShopSteps.addPerson("何四", "13910000541")
        val orders = (1..12).map { ShopSteps.submitOrder(92, person) }
        val list = Screens.launch(OrderListActivity::class.java)
        val waiting = ShopSteps.pageList(list.findViewById(R.id.viewPager), WaitPayOrderAdapter::class.java)
        // A page holds 10 orders, so 12 orders need a second page.
        ShopSteps.awaitValue(10) { ids(waiting).size }
        val refresh = list.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // Load more is only asked for once the first load has ended and the layout is idle.
        Screens.until { refresh.state == RefreshState.None }
        refresh.autoLoadMore()
        ShopSteps.awaitValue(12) { ids(waiting).size }
        // Newest first: the last submitted order leads, so the list equals the submitted ids
        // reversed.
        assertEquals(orders.reversed(), ids(waiting))
    }

    @Test
    fun aFailedLoadMoreEndsAndIsAskedAgainAndATabShownAgainPagesFromItsStart() {
        Session.logIn("13910000509")
        val person = ShopSteps.addPerson("郑九", "13910000591")
        repeat(11) { ShopSteps.submitOrder(92, person) }
        val list = Screens.launch(OrderListActivity::class.java)
        val waiting = ShopSteps.pageList(list.findViewById(R.id.viewPager), WaitPayOrderAdapter::class.java)
        val refresh = list.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        ShopSteps.awaitValue(10) { ids(waiting).size }
        Screens.until { refresh.state == RefreshState.None }
        // failNext makes only the server's next answer on this path fail, so only the first load
        // more fails.
        server.failNext("mobile/user/getmyorders")
        refresh.autoLoadMore()
        // The failed load more must end and return the layout to idle rather than stay loading;
        // the second request then adds the 11th order.
        Screens.until { refresh.state == RefreshState.None }
        refresh.autoLoadMore()
        ShopSteps.awaitValue(11) { ids(waiting).size }
        tab(list, 1)
        tab(list, 0)
        // Showing the tab again reloads from the first page, so the list is back to 10 and the
        // next load more asks for page two again.
        ShopSteps.awaitValue(10) { ids(waiting).size }
        refresh.autoLoadMore()
        ShopSteps.awaitValue(11) { ids(waiting).size }
    }
}
