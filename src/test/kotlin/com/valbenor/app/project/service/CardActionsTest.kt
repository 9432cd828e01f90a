/*
 * Robolectric tests, on a 360 by 800 dp screen, of service-card actions that go through a confirm
 * dialog, and of the unpaid booking's pay countdown. unpaidDoorBooking buys product 92 and
 * arranges a door visit that stays unpaid. The other tests arrange or advance their tasks on the
 * test server directly. Each test opens the services screen, acts on a card, and then checks both
 * the card's new button text and the task the server holds. The main looper is advanced two hours
 * to run the countdown out, and the last test checks that returning to the page leaves only one
 * countdown.
 */
package com.valbenor.app.project.service

import android.os.Looper
import android.view.View
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import com.valbenor.app.project.R
import testsupport.AppState
import testsupport.Screens
import testsupport.ServiceSteps
import testsupport.TestBackend
import java.time.Duration

/**
 * The actions on a service card that end in a confirm dialog (confirming an
 * arranged appointment, cancelling an unpaid task, confirming the kit came), and the pay
 * countdown's end, which cancels as the cancel button does.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class CardActionsTest {

    @Before
    fun freshInstall() = AppState.freshInstall()

    @After
    fun closeScreens() = Screens.closeAll()

    @Test
    fun memberConfirmsTheConsultationTheButlerArranged() {
        ServiceSteps.buyer("13912000501", 201)
        val day = ServiceSteps.day(38)
        // Type "2" without an address arranges a consultation rather than a door visit; advancing
        // it to status 2 and "2011" leaves it waiting for the member's confirm.
        val taskId = ServiceSteps.arrange(ServiceSteps.services("HJ").single(), "2", "$day 09:00:00", "$day 10:00:00")
        TestBackend.server.advanceTask(taskId.toInt(), 2, "2011")
        val services = ServiceSteps.openServices()
        val card = services.member.requireView()
        assertEquals("管家已为您安排到店面诊，如您有其他安排，还可以选择重新预约～",
            card.findViewById<TextView>(R.id.tvStatusDesc).text)

        Screens.click(card.findViewById(R.id.tvAction))
        // Confirming from the member card keeps status 2 and sets substatus "201", and the button
        // switches to viewing the address.
        assertEquals("是否确认此次面诊?", ServiceSteps.confirm(services.member.childFragmentManager))

        assertEquals("查看地址", card.findViewById<TextView>(R.id.tvAction).text)
        val held = ServiceSteps.task(taskId)
        assertEquals(2, held.status)
        assertEquals("201", held.substatus)
    }

    /**
     * Returns the task id of a door booking (type "1" with an address) on the day inDays ahead,
     * left unpaid, so its card shows the pay button and the countdown.
     */
    private fun unpaidDoorBooking(phone: String, inDays: Long): String {
        ServiceSteps.buyer(phone, 92)
        val home = ServiceSteps.address("吴十", "朝阳区", "光华路8号", "110105")
        val day = ServiceSteps.day(inDays)
        return ServiceSteps.arrange(ServiceSteps.services().single(), "1", "$day 09:00:00", "$day 10:00:00", home)
    }

    @Test
    fun anUnpaidDoorBookingIsCancelledFromItsCard() {
        val taskId = unpaidDoorBooking("13912000502", 39)
        val services = ServiceSteps.openServices()
        val card = services.card()
        assertEquals("去支付", card.findViewById<TextView>(R.id.tvQuery).text)
        // A fresh booking has just under two hours left, so the text starts with "01:59:"; only
        // that prefix is checked because the seconds vary.
        assertTrue(card.findViewById<TextView>(R.id.tvCounterDown).text.startsWith("倒计时:01:59:"))

        Screens.click(card.findViewById(R.id.tvCancle))
        assertEquals("请确认是否需要取消订单?", ServiceSteps.confirm(services.single.childFragmentManager))

        assertEquals("立即预约", services.card().findViewById<TextView>(R.id.tvQuery).text)
        // Cancelling leaves the task at status -1, and the card goes back to offering a new
        // booking.
        assertEquals(-1, ServiceSteps.task(taskId).status)
    }

    @Test
    fun theEndOfThePayCountdownCancelsTheBooking() {
        val taskId = unpaidDoorBooking("13912000503", 40)
        val services = ServiceSteps.openServices()
        assertEquals(View.VISIBLE, services.card().findViewById<TextView>(R.id.tvCounterDown).visibility)

        // idleFor moves the paused main-looper clock on by two hours, running every scheduled
        // countdown tick until the timer ends; settle then lets the cancel request finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2))
        ServiceSteps.settle()

        assertEquals(-1, ServiceSteps.task(taskId).status)
        assertEquals("立即预约", services.card().findViewById<TextView>(R.id.tvQuery).text)
    }

    @Test
    fun confirmingTheKitCameMovesTheCardToSendingTheSampleBack() {
        ServiceSteps.buyer("13912000504", 92)
        val home = ServiceSteps.address("郑一", "东城区", "王府井9号", "110101")
        val taskId = ServiceSteps.arrange(ServiceSteps.services().single(), "3", addressId = home)
        // Status 3 with substatus "305" is the state in which the card shows the kit's tracking
        // number.
        TestBackend.server.advanceTask(taskId.toInt(), 3, "305")
        val services = ServiceSteps.openServices()
        val card = services.card()
        // The number shown must be expressNo1 of the task the server holds.
        assertEquals(ServiceSteps.task(taskId).expressNo1, card.findViewById<TextView>(R.id.tvLogisticsCode).text)

        Screens.click(card.findViewById(R.id.tvQuery))
        assertEquals("是否确认收货?", ServiceSteps.confirm(services.single.childFragmentManager))

        // After the confirm, the card offers booking the sample's return and a video tutorial, and
        // the task moves to substatus "306".
        assertEquals("预约寄件", services.card().findViewById<TextView>(R.id.tvQuery).text)
        assertEquals("视频教程", services.card().findViewById<TextView>(R.id.tvCancle).text)
        val held = ServiceSteps.task(taskId)
        assertEquals(3, held.status)
        assertEquals("306", held.substatus)
    }

    @Test
    fun comingBackToThePageLeavesOneCountdownRunning() {
        val taskId = unpaidDoorBooking("13912000505", 47)
        val services = ServiceSteps.openServices()
        // Going back to the page binds its cards again; if that started a second timer, both would
        // fire at the two-hour mark.
        services.back()

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2))
        ServiceSteps.settle()

        assertEquals(-1, ServiceSteps.task(taskId).status)
        // A second countdown on the card would cancel once more and be told "预约已取消".
        assertNull(Screens.toast())
    }
}
