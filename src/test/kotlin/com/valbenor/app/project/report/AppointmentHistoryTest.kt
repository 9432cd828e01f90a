/*
 * Books two services for one user under Robolectric and checks the appointment list reached from
 * the Mine tab. The bookings must sit under a header for the current year, each task row must
 * carry a status label, and clicking the header must hide its task list. The same bookings are
 * then looked up in the history screen opened from the Mine tab's history icon.
 */
package com.valbenor.app.project.report

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.appointment.MyAppointmentActivity
import com.valbenor.app.project.activity.common.MyHistoryActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.AppState
import testsupport.ReportSteps
import testsupport.Screens
import java.time.Year

/** The appointment history, grouped by year under headers that fold their year away. */
@RunWith(RobolectricTestRunner::class)
class AppointmentHistoryTest {

    @Before
    fun freshInstall() = AppState.freshInstall()

    @After
    fun closeScreens() = Screens.closeAll()

    @Test
    fun myAppointmentsListTheBookingsUnderTheirYear() {
        // Both bookings use the same phone number, so they belong to one user and land under one
        // year.
        ReportSteps.bookAndReach(ReportSteps.userWith("13913000041", 92), "072", "701")
        ReportSteps.bookAndReach(ReportSteps.userWith("13913000041", 90), "072", "201")
        // The header text is built from the current year, the year the bookings above are made in.
        val year = "${Year.now()}年"

        val mine = ReportSteps.mineTab()
        Screens.click(mine.findViewById<View>(R.id.llAppointment))
        val appointments = Screens.follow(mine) as MyAppointmentActivity
        Screens.until { Screens.texts(appointments.window.decorView).contains("过敏原检测") }
        val texts = Screens.texts(appointments.window.decorView)
        assertEquals(listOf("我的预约", year, "肠道菌群检测"), texts.take(3))
        // Index 3 is not checked; the second booking's name is expected at index 4.
        assertEquals("过敏原检测", texts[4])
        val header = ReportSteps.row(appointments.findViewById<RecyclerView>(R.id.rcyMyAppointment), 0)
        val tasks = header.findViewById<RecyclerView>(R.id.rcyMyHistoryAppointment)
        // Reads, through the Robolectric shadow, which drawable resource the status icon's
        // background was created from.
        fun label(position: Int) =
            shadowOf(ReportSteps.row(tasks, position).findViewById<View>(R.id.ivStatus).background).createdFromResId
        // The first task row must show the ongoing label and the second the complete label.
        assertEquals(R.drawable.icon_label_ongoing, label(0))
        assertEquals(R.drawable.icon_label_complete, label(1))

        Screens.click(header.findViewById(R.id.llTitle))
        assertEquals(View.GONE, tasks.visibility)

        Screens.click(mine.findViewById<View>(R.id.ivHistory))
        val history = Screens.follow(mine) as MyHistoryActivity
        Screens.until { Screens.texts(history.window.decorView).contains("过敏原检测") }
        assertTrue(Screens.texts(history.window.decorView).containsAll(listOf("历史预约", year, "肠道菌群检测")))
    }
}
