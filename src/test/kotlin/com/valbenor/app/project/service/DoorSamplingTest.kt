/*
 * Robolectric tests, on a 360 by 800 dp screen, of booking door sampling for a product-92 single
 * product. The common path opens the services screen and taps the card's query button to reach
 * AppointmentNowActivity. It then takes the view of its DoorSamplingFragment, picks a day on the
 * calendar strip, a slot and an address, and taps next; doorBooking wraps the first part of that
 * path. Each test checks what the screen shows and what the test server holds: the order to pay,
 * the rebook limit, a full slot, an out-of-range address, a slot left behind when the day changes,
 * a closed day and the month arrows.
 */
package com.valbenor.app.project.service

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.appointment.AppointmentNowActivity
import com.valbenor.app.project.activity.appointment.DoorSamlingAgainActivity
import com.valbenor.app.project.activity.appointment.DoorSamplingOrderDetailActivity
import com.valbenor.app.project.activity.order.OrderPayActivity
import com.valbenor.app.project.fragment.DoorSamplingFragment
import com.valbenor.app.project.view.HorizontalLineCalendarView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import testsupport.AppState
import testsupport.Screens
import testsupport.ServiceSteps
import testsupport.ServiceSteps.pickAddress
import testsupport.ServiceSteps.pickDay
import testsupport.ServiceSteps.slot
import testsupport.ServiceSteps.viewOf
import testsupport.TestBackend
import java.time.LocalDate
import java.time.YearMonth
import java.time.temporal.ChronoUnit

/**
 * Booking door sampling from a single-product card (AppointmentNowActivity's first tab, then
 * the order to pay), and its rules: the rebook limit (DoorSamlingAgainActivity), a full slot, an
 * address outside the service range.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class DoorSamplingTest {

    @Before
    fun freshInstall() = AppState.freshInstall()

    @After
    fun closeScreens() = Screens.closeAll()

    @Test
    fun bookingDoorSamplingLeadsToTheOrderToPay() {
        ServiceSteps.buyer("13912000201", 92)
        ServiceSteps.address("张三", "朝阳区", "建国路1号", "110105")
        val day = ServiceSteps.day(31)
        val services = ServiceSteps.openServices()

        Screens.click(services.card().findViewById(R.id.tvQuery))
        val booking = Screens.follow(services.main) as AppointmentNowActivity
        // settle lets the booking screen load its tabs and its slots before the door tab's view is
        // read.
        ServiceSteps.settle()
        // All ids below are looked up in the door tab's own view, not in the whole activity.
        val door = viewOf<DoorSamplingFragment>(booking)
        pickDay(door.findViewById(R.id.horizontalLine), day)
        Screens.click(slot(door.findViewById(R.id.recyclerView), "09:00"))
        pickAddress(booking, door.findViewById(R.id.llPleaseAdd), "张三")
        // The shown address runs province, city, district and street together; this address was
        // saved without its own city or province, and the same name appears twice before the
        // district.
        assertEquals("北京市北京市朝阳区建国路1号", door.findViewById<TextView>(R.id.tvAddress).text)
        Screens.click(door.findViewById(R.id.tvNext))
        ServiceSteps.settle()

        val order = Screens.follow(booking) as DoorSamplingOrderDetailActivity
        ServiceSteps.settle()
        // The range comes from the picked 09:00 slot and runs one hour on the same day, to 10:00.
        assertEquals("${day} 09:00:00～${day} 10:00:00", order.findViewById<TextView>(R.id.tvTime).text)
        assertEquals("¥50.00", order.findViewById<TextView>(R.id.tvPrice).text)
        val held = ServiceSteps.services().single()
        // After next, the task is booked but unpaid: status 1, substatus "102", sampling type "1",
        // and needCreatePay set.
        assertEquals(1, held.status)
        assertEquals("102", held.substatus)
        assertEquals("1", held.samplingType)
        assertEquals("$day 09:00:00", held.taskStartTime1)
        assertTrue(held.needCreatePay)

        Screens.click(order.findViewById(R.id.tvConfirm))
        // Only the start of the pay screen is checked; nextStartedActivity hands back the intent
        // without running that screen.
        assertEquals(OrderPayActivity::class.java.name, shadowOf(order).nextStartedActivity.component!!.className)
    }

    @Test
    fun aRebookUsesUpTheRebooksLeftAndTheNextIsRefused() {
        ServiceSteps.buyer("13912000202", 92)
        val home = ServiceSteps.address("李四", "东城区", "东四十条2号", "110101")
        val day = ServiceSteps.day(32)
        // arrange books the first visit directly on the server; paying its order makes the card
        // offer viewing the booking and a rebook.
        val taskId = ServiceSteps.arrange(ServiceSteps.services().single(), "1", "$day 09:00:00", "$day 10:00:00", home)
        TestBackend.server.markOrderPaid(ServiceSteps.task(taskId).orderDetail!!.id!!)
        val services = ServiceSteps.openServices()

        assertEquals("查看预约", services.card().findViewById<TextView>(R.id.tvQuery).text)
        Screens.click(services.card().findViewById(R.id.tvCancle))
        val rebook = Screens.follow(services.main) as DoorSamlingAgainActivity
        ServiceSteps.settle()
        // A paid booking shows one rebook left before any rebook is made.
        assertEquals("您的重新预约次数为1次，请确认好您的时间安排", rebook.findViewById<TextView>(R.id.tvTips).text)
        // Same day, later slot: the rebook changes only the time, from 09:00 to 14:00.
        pickDay(rebook.findViewById(R.id.horizontalLine), day)
        Screens.click(slot(rebook.findViewById(R.id.recyclerView), "14:00"))
        pickAddress(rebook, rebook.findViewById(R.id.llPleaseAdd), "李四")
        Screens.click(rebook.findViewById(R.id.tvNext))
        ServiceSteps.settle()

        assertEquals("保存成功", Screens.toast())
        assertTrue(rebook.isFinishing)
        val held = ServiceSteps.services().single()
        assertEquals("$day 14:00:00", held.taskStartTime1)
        assertEquals("103", held.substatus)
        // The rebook moves the substatus to "103" and uses up the one rebook, leaving updateNum at
        // 0.
        assertEquals(0, held.updateNum)

        services.back()
        // Dropping the rebook screen's intent lets the null check below see only what the second
        // click starts.
        ServiceSteps.forgetStarted(services.main)
        Screens.click(services.card().findViewById(R.id.tvCancle))
        // With no rebooks left, the second click shows the limit toast and starts no screen.
        assertEquals("重新预约次数已达上限,如需重新预约请联系管家", Screens.toast())
        assertNull(shadowOf(services.main).nextStartedActivity)
    }

    @Test
    fun aFullSlotCannotBePicked() {
        // Three product-92 services for one buyer: two bookings at 15:00 leave that slot with no
        // places on the test server, and the third service stays free to book.
        ServiceSteps.buyer("13912000203", 92, 92, 92)
        val home = ServiceSteps.address("王五", "西城区", "金融街3号", "110102")
        val day = ServiceSteps.day(33)
        val (first, second, free) = ServiceSteps.services()
        ServiceSteps.arrange(first, "1", "$day 15:00:00", "$day 16:00:00", home)
        ServiceSteps.arrange(second, "1", "$day 15:00:00", "$day 16:00:00", home)
        val services = ServiceSteps.openServices()

        // Card order on screen is not assumed; the free service is the only card still offering a
        // fresh booking, and single() fails unless exactly one does.
        val card = (0..2).map { services.card(it) }
            .single { it.findViewById<TextView>(R.id.tvQuery).text == "立即预约" }
        Screens.click(card.findViewById(R.id.tvQuery))
        val booking = Screens.follow(services.main) as AppointmentNowActivity
        ServiceSteps.settle()
        val door = viewOf<DoorSamplingFragment>(booking)
        pickDay(door.findViewById(R.id.horizontalLine), day)
        val full = slot(door.findViewById(R.id.recyclerView), "15:00")
        assertEquals("(剩余0人)", full.findViewById<TextView>(R.id.tvPeople).text)
        // Tapping a full slot shows a toast and does not select it, so next then asks for a slot.
        Screens.click(full)
        assertEquals("当前时间段剩余人数不足", Screens.toast())

        Screens.click(door.findViewById(R.id.tvNext))
        assertEquals("请先选择预约时段", Screens.toast())
        // The free service is found by customProductId, and its substatus is still "0", so nothing
        // was booked for it.
        assertEquals("0", ServiceSteps.services().first { it.customProductId == free.customProductId }.substatus)
    }

    @Test
    fun anAddressOutsideTheServiceRangeIsNotTaken() {
        ServiceSteps.buyer("13912000204", 92)
        // The first address is outside Beijing, with its own city and province; the second is a
        // Beijing address inside the range.
        ServiceSteps.address("赵六", "南山区", "科技园4号", "440305", city = "深圳市", province = "广东省")
        ServiceSteps.address("钱七", "海淀区", "中关村5号", "110108")
        val services = ServiceSteps.openServices()
        Screens.click(services.card().findViewById(R.id.tvQuery))
        val booking = Screens.follow(services.main) as AppointmentNowActivity
        ServiceSteps.settle()

        val door = viewOf<DoorSamplingFragment>(booking)
        val picker = ServiceSteps.openPicker(booking, door.findViewById(R.id.llPleaseAdd))
        // An out-of-range address only shows a toast and keeps the picker open, so another address
        // can be chosen.
        ServiceSteps.tapAddress(booking, picker, "赵六")
        assertEquals("该地址未在上门采样服务范围内", Screens.toast())
        assertFalse(picker.isFinishing)

        ServiceSteps.tapAddress(booking, picker, "钱七")
        // An address inside the range closes the picker and fills the door tab's address.
        assertTrue(picker.isFinishing)
        assertEquals("北京市北京市海淀区中关村5号", door.findViewById<TextView>(R.id.tvAddress).text)
    }

    /** The user's single product opened for booking: the screen and its door tab. */
    private fun doorBooking(): Pair<AppointmentNowActivity, View> {
        val services = ServiceSteps.openServices()
        Screens.click(services.card().findViewById(R.id.tvQuery))
        val booking = Screens.follow(services.main) as AppointmentNowActivity
        ServiceSteps.settle()
        return booking to viewOf<DoorSamplingFragment>(booking)
    }

    @Test
    fun aSlotPickedOnAnotherDayIsNotBooked() {
        ServiceSteps.buyer("13912000205", 92)
        ServiceSteps.address("孔九", "朝阳区", "团结湖15号", "110105")
        val day = ServiceSteps.day(48)
        val (booking, door) = doorBooking()
        pickDay(door.findViewById(R.id.horizontalLine), day)
        Screens.click(slot(door.findViewById(R.id.recyclerView), "09:00"))
        // The slot was chosen on the first day; switching to a neighbouring day already shown on
        // the strip drops that choice, so next asks for a slot again.
        ServiceSteps.pickShownDay(door.findViewById(R.id.horizontalLine), ServiceSteps.neighbour(day))
        pickAddress(booking, door.findViewById(R.id.llPleaseAdd), "孔九")

        Screens.click(door.findViewById(R.id.tvNext))
        assertEquals("请先选择预约时段", Screens.toast())
        // The service's substatus stays "0", as it was before any booking.
        assertEquals("0", ServiceSteps.services().single().substatus)
    }

    @Test
    fun aDayWithoutSlotsShowsNone() {
        ServiceSteps.buyer("13912000206", 92)
        val day = ServiceSteps.day(52)
        // The neighbouring day is closed on the test server before the booking screen opens, so
        // its slot list loads empty.
        TestBackend.server.closeDay(ServiceSteps.neighbour(day).toString())
        val door = doorBooking().second
        pickDay(door.findViewById(R.id.horizontalLine), day)
        ServiceSteps.pickShownDay(door.findViewById(R.id.horizontalLine), ServiceSteps.neighbour(day))

        // A closed day gives an adapter with no items.
        assertEquals(0, door.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }

    @Test
    fun theArrowsStartAMonthOtherThanThisOneOnItsFirstDay() {
        ServiceSteps.buyer("13912000207", 92)
        val strip = doorBooking().second.findViewById<HorizontalLineCalendarView>(R.id.horizontalLine)
        val today = LocalDate.now()
        // The strip starts in this month unless tomorrow is the 1st, in which case it starts next
        // month: on the last day of a month, the first month shown is the following one.
        val firstShown = YearMonth.from(if (today.plusDays(1).dayOfMonth == 1) today.plusMonths(1) else today)
        val thisMonthNextYear = YearMonth.from(today).plusYears(1)
        // One tap per month from the first month shown to this month next year: 12 taps when the
        // strip starts in this month, 11 when it starts in the next.
        repeat(firstShown.until(thisMonthNextYear, ChronoUnit.MONTHS).toInt()) {
            Screens.click(strip.findViewById(R.id.nextArrow))
            Thread.sleep(500) // the arrow takes one tap per half second
        }
        // The strip's date is year-month-day with no zero padding, so the 1st of month 5 ends in
        // "-5-1".
        assertEquals("${thisMonthNextYear.year}-${thisMonthNextYear.monthValue}-1", strip.getCurrentDate())

        // Going back one month also lands on that month's 1st, not on today's day of the month.
        Screens.click(strip.findViewById(R.id.prevArrow))
        val before = thisMonthNextYear.minusMonths(1)
        assertEquals("${before.year}-${before.monthValue}-1", strip.getCurrentDate())
    }
}
