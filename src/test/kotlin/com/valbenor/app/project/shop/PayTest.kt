/*
 * Checks the payment screen for one order of product 90 at 299.00. It covers choosing WeChat
 * without its app installed, paying through Alipay with the PayTask test hook, and a payment
 * answered as not paid. The tests read the server side through TestBackend: how many pay requests
 * are still open for an order, and which status list holds it.
 */
package com.valbenor.app.project.shop

import org.junit.After
import testsupport.AppState
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.order.OrderPayActivity
import com.valbenor.app.project.activity.order.SingleProductOrderDetailActivity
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
import testsupport.Screens
import testsupport.Session
import testsupport.ShopSteps
import testsupport.TestBackend

/** Paying an order through WeChat or Alipay from OrderPayActivity. */
@RunWith(RobolectricTestRunner::class)
class PayTest {

    @Before
    fun freshInstall() = AppState.freshInstall()

    @After
    fun closeScreens() = Screens.closeAll()

    private val server get() = TestBackend.server

    /** The pay screen of a new order for one unit of product 90, opened as ConfirmOrderActivity opens it. */
    private fun payScreen(phone: String, person: String): Pair<Int, OrderPayActivity> {
        Session.logIn(phone)
        // The person gets the login phone with its last digit set to 9; for example, 13910000201
        // becomes 13910000209.
        val order = ShopSteps.submitOrder(90, ShopSteps.addPerson(person, phone.dropLast(1) + "9"))
        val pay = Screens.launch(OrderPayActivity::class.java, OrderPayActivity.createIntent(
            RuntimeEnvironment.getApplication(), order.toString(), "299.00", 1))
        Screens.settle()
        return order to pay
    }

    /**
     * An order counts as unpaid while it is in the status 1 list.
     */
    private fun unpaid(order: Int) = ShopSteps.orders("1").any { it.id == order }

    @Test
    fun wechatNeedsItsAppThenAlipayPaysAndTheOrderDetailShows() {
        val (order, pay) = payScreen("13910000201", "郑七")
        assertEquals("¥299.00", pay.findViewById<TextView>(R.id.tvPayMoney).text.toString())

        Screens.click(pay.findViewById(R.id.rlPayOptionTwo))
        Screens.click(pay.findViewById(R.id.tvPay))
        ShopSteps.awaitValue("您还未安装微信客户端") { Screens.toast() }
        // One pay request was opened for the WeChat attempt and stays open.
        assertEquals(1, server.openPayRequests(order))
        assertTrue(unpaid(order))

        Screens.click(pay.findViewById(R.id.rlPayOptionOne))
        // Makes the next Alipay call answer as paid. Without it the payment comes back cancelled,
        // as the second test shows.
        PayTask.succeedNextPay()
        Thread.sleep(600) // the app ignores a second tap on the same view within 500 ms
        Screens.click(pay.findViewById(R.id.tvPay))
        ShopSteps.awaitValue(SingleProductOrderDetailActivity::class.java.name) {
            shadowOf(pay).peekNextStartedActivity()?.component?.className
        }
        assertEquals("支付成功！", Screens.toast())
        server.markOrderPaid(order) // the payment reaches the server
        val detail = Screens.follow(pay) as SingleProductOrderDetailActivity
        // A successful payment opens the order detail and closes the pay screen.
        assertTrue(pay.isFinishing)
        Screens.until { detail.findViewById<TextView>(R.id.tvOrderStatus).text.toString() == "订单完成！" }
        assertEquals("¥299.00", detail.findViewById<TextView>(R.id.tvAmount).text.toString())
        // After the server records the payment, the order is listed under status 3.
        assertEquals(listOf(order), ShopSteps.orders("3").map { it.id })
    }

    @Test
    fun anUnpaidAnswerClosesThePayRequestAndTheOrderStaysUnpaid() {
        val (order, pay) = payScreen("13910000202", "冯八")
        Screens.click(pay.findViewById(R.id.tvPay)) // Alipay, the first option
        ShopSteps.awaitValue("支付被取消") { Screens.toast() }
        // A not-paid answer closes the open pay request on the server. The order stays unpaid and
        // the pay screen stays open with nothing started.
        Screens.until { server.openPayRequests(order) == 0 }
        Screens.settle()
        assertTrue(unpaid(order))
        assertFalse(pay.isFinishing)
        assertNull(shadowOf(pay).peekNextStartedActivity())
    }
}
