/*
 * Robolectric tests, on a 360 by 800 dp screen, of the status and substatus the backend holds
 * after an action on a service card. Each test buys a product and arranges a task through
 * ServiceSteps. It then advances the task on the test server to status 2 with substatus "2011",
 * opens the services screen and acts on the card. Afterwards it reads the task back from the
 * server. The member card is driven through its door rebook screen and the package card through
 * its confirm dialog, and the card's button afterwards is checked too.
 */
package com.valbenor.app.project.service

import android.widget.TextView
import api.ApiRepository
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.appointment.MemberAppointmentActivity
import com.valbenor.app.project.activity.appointment.SingleProductAppointmentDetailActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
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
import testsupport.ServiceSteps.pickDay
import testsupport.ServiceSteps.slot
import testsupport.TestBackend

/**
 * The status each card action sends, by the card and host it comes from (the face consultation,
 * door booking and kit actions are checked in their own tests): a member's door rebook in
 * MemberAppointmentActivity sends 1/104, a package's confirm sends 3/301 where a member's sends 2/201.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class ActionStatusTest {

    @Before
    fun freshInstall() = AppState.freshInstall()

    @After
    fun closeScreens() = Screens.closeAll()

    @Test
    fun aMembersDoorRebookSendsTheMemberStatus() {
        ServiceSteps.buyer("13912000601", 201)
        val home = ServiceSteps.address("冯二", "朝阳区", "东三环10号", "110105")
        val day = ServiceSteps.day(41)
        val later = ServiceSteps.day(42)
        // Type "1" with an address and task type "072" arranges a door visit for the member
        // service with code "HJ"; single() throws unless exactly one such service exists.
        val taskId = ServiceSteps.arrange(ServiceSteps.services("HJ").single(), "1", "$day 09:00:00",
            "$day 10:00:00", home, tasktypeCode = "072")
        // Status 2 with "2011" is the state in which the member card shows the arranged-visit text
        // and offers a rebook.
        TestBackend.server.advanceTask(taskId.toInt(), 2, "2011")
        val services = ServiceSteps.openServices()
        val card = services.member.requireView()
        assertEquals("管家已为您安排上门采样，如您有其他安排，还可以选择重新预约～",
            card.findViewById<TextView>(R.id.tvStatusDesc).text)

        Screens.click(card.findViewById(R.id.tvSelectTimes))
        val rebook = Screens.follow(services.main) as MemberAppointmentActivity
        // settle lets the rebook screen load its days and slots before one is picked.
        ServiceSteps.settle()
        assertEquals("上门采样", rebook.findViewById<TextView>(R.id.tvTitle).text)
        // The new day is one later than the arranged one, so the saved start time proves the
        // rebook replaced it: day 42 at the 14:00 slot must come back as "<day> 14:00:00".
        pickDay(rebook.findViewById(R.id.horizontalLine), later)
        Screens.click(slot(rebook.findViewById(R.id.recyclerView), "14:00"))
        ServiceSteps.pickAddress(rebook, rebook.findViewById(R.id.llPleaseAdd), "冯二")
        Screens.click(rebook.findViewById(R.id.tvNext))
        ServiceSteps.settle()

        assertEquals("保存成功", Screens.toast())
        assertTrue(rebook.isFinishing)
        val held = ServiceSteps.task(taskId)
        // From MemberAppointmentActivity the rebook is saved as status 1 with substatus "104".
        assertEquals(1, held.status)
        assertEquals("104", held.substatus)
        assertEquals("$later 14:00:00", held.taskStartTime1)

        services.back()
        // forgetStarted clears the intents started so far, so nextStartedActivity below returns
        // the one this click starts, not the rebook screen.
        ServiceSteps.forgetStarted(services.main)
        // After the rebook, the card's action button opens the single-product appointment detail
        // rather than the rebook screen again.
        Screens.click(card.findViewById(R.id.tvAction))
        assertEquals(SingleProductAppointmentDetailActivity::class.java.name,
            shadowOf(services.main).nextStartedActivity.component!!.className)
    }

    @Test
    fun aPackagesConfirmSendsThePackageStatus() {
        val order = ServiceSteps.buyer("13912000602", 301).single()
        // The package order is signed through the API before its task is arranged.
        runBlocking {
            ApiRepository.submitRightsOwnerSign(mapOf("id" to order.toString(), "rightsOwnerSign" to "签名"))
        }
        val day = ServiceSteps.day(43)
        val taskId = ServiceSteps.arrange(ServiceSteps.services().single(), "2", "$day 09:00:00", "$day 10:00:00")
        TestBackend.server.advanceTask(taskId.toInt(), 2, "2011")
        val services = ServiceSteps.openServices()
        assertEquals("确认", services.card().findViewById<TextView>(R.id.tvQuery).text)
        assertEquals("$day 09:00:00~10:00:00", services.card().findViewById<TextView>(R.id.tvDate).text)

        Screens.click(services.card().findViewById(R.id.tvQuery))
        // confirm returns the dialog's text; by the time it returns, the task has been updated on
        // the server.
        assertEquals("是否确认此次面诊?", ServiceSteps.confirm(services.single.childFragmentManager))

        val held = ServiceSteps.task(taskId)
        // The same kind of confirm from a package card gives status 3 and "301", where a member
        // card keeps status 2 and "201".
        assertEquals(3, held.status)
        assertEquals("301", held.substatus)
        assertEquals("查看地址", services.card().findViewById<TextView>(R.id.tvQuery).text)
    }
}
