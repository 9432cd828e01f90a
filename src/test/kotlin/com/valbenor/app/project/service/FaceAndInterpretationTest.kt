/*
 * Drives two booking flows end to end through real screens against the test backend, then checks
 * the stored task as well as the UI. Each test seeds a buyer and an arranged task through
 * ServiceSteps and opens the service page. It follows each started activity with Screens.follow
 * and calls ServiceSteps.settle after every step that loads or submits, so pending work finishes
 * before the asserts. freshInstall resets the app before each test, and closeAll tears down every
 * opened screen after it.
 */
package com.valbenor.app.project.service

import org.junit.After
import testsupport.ReportSteps
import android.view.View
import android.widget.TextView
import api.ApiRepository
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.appointment.FaceAppointmentActivity
import com.valbenor.app.project.activity.appointment.InterpretationReportActivity
import com.valbenor.app.project.activity.single_product.ProgrammeDetailActivity
import com.valbenor.app.project.bean.request.GetEmployeeScheduleRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testsupport.AppState
import testsupport.Screens
import testsupport.ServiceSteps
import testsupport.ServiceSteps.pickDay
import testsupport.ServiceSteps.slot
import testsupport.TestBackend

/** Rebooking a face consultation and booking a report interpretation. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class FaceAndInterpretationTest {

    @Before
    fun freshInstall() {
        AppState.freshInstall()
        ReportSteps.videosPlay() // the plan's video is a minute long and ready at once
    }

    @After
    fun closeScreens() = Screens.closeAll()

    @Test
    fun memberRebooksTheFaceConsultationWithoutAnAddress() {
        ServiceSteps.buyer("13912000401", 201)
        val day = ServiceSteps.day(35)
        val later = ServiceSteps.day(36)
        ServiceSteps.arrange(ServiceSteps.services("HJ").single(), "2", "$day 09:00:00", "$day 10:00:00")
        val services = ServiceSteps.openServices()
        val card = services.member.requireView()
        assertEquals("查看地址", card.findViewById<TextView>(R.id.tvAction).text)

        Screens.click(card.findViewById(R.id.tvSelectTimes))
        val face = Screens.follow(services.main) as FaceAppointmentActivity
        ServiceSteps.settle()
        assertEquals(View.GONE, face.findViewById<View>(R.id.rlAddressLayout).visibility)
        assertEquals("确定", face.findViewById<TextView>(R.id.tvNext).text)
        // Picking the following day and its 14:00 slot moves the saved start from "$day 09:00:00"
        // to "$later 14:00:00", as the asserts below check.
        pickDay(face.findViewById(R.id.horizontalLine), later)
        Screens.click(slot(face.findViewById(R.id.recyclerView), "14:00"))
        Screens.click(face.findViewById(R.id.tvNext))
        ServiceSteps.settle()

        assertEquals("保存成功", Screens.toast())
        assertTrue(face.isFinishing)
        // The rebook must keep the status, substatus and sampling type the task was arranged with,
        // change only the start time, and count exactly one update.
        val held = ServiceSteps.services("HJ").single()
        assertEquals(2, held.status)
        assertEquals("201", held.substatus)
        assertEquals("2", held.samplingType)
        assertEquals("$later 14:00:00", held.taskStartTime1)
        assertEquals(1, held.updateNum)
    }

    @Test
    fun thePlanLeadsToBookingAReportInterpretation() {
        ServiceSteps.buyer("13912000402", 92)
        val home = ServiceSteps.address("周九", "朝阳区", "朝阳路7号", "110105")
        val day = ServiceSteps.day(37)
        val taskId = ServiceSteps.arrange(ServiceSteps.services().single(), "3", addressId = home)
        // The task is advanced twice on the server so that its card shows the view-plan action
        // that cardWith looks up below.
        TestBackend.server.advanceTask(taskId.toInt(), 7, "701")
        TestBackend.server.advanceTask(taskId.toInt(), 8, "801")
        val services = ServiceSteps.openServices()

        Screens.click(services.cardWith("查看方案").findViewById(R.id.tvQuery))
        val plan = Screens.follow(services.main) as ProgrammeDetailActivity
        ServiceSteps.settle()
        Screens.click(plan.findViewById(R.id.tv_report))
        val reading = Screens.follow(plan) as InterpretationReportActivity
        ServiceSteps.settle()
        assertEquals("预约报告解读", reading.findViewById<TextView>(R.id.tvTitle).text)
        pickDay(reading.findViewById(R.id.horizontalLine), day)
        Screens.click(slot(reading.findViewById(R.id.recyclerView), "10:00"))
        Screens.click(reading.findViewById(R.id.tvNext))
        ServiceSteps.settle()

        assertEquals("预约成功", Screens.toast())
        assertTrue(reading.isFinishing)
        // The new interpretation task is read back through the API as the first entry of the first
        // page of ten, which relies on the backend listing the newest task first.
        val newest = runBlocking {
            ApiRepository.getMySamplingTasks(mapOf("pageno" to 1, "pagesize" to 10)).getDataOrThrow()
        }.first().list!!.first()
        val held = ServiceSteps.task(newest.id.toString())
        assertEquals("076", held.tasktypeCode)
        assertEquals("报告解读", held.tasktypeName)
        assertEquals("$day 10:00:00", held.taskStartTime1)
        // A surplus of 0 at 10:00 on that day's schedule shows that the booking took the slot's
        // last remaining place.
        val slots = runBlocking {
            ApiRepository.getEmployeeSchedules(GetEmployeeScheduleRequest("", day.toString(), "0301")).getDataOrThrow()
        }
        assertEquals(0, slots.single { it.startTime == "$day 10:00:00" }.surplus)
    }
}
