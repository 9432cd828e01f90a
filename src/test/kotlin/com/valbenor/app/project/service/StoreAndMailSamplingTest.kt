/*
 * Books an in-store test and a mail-in sampling from the appointment screen, and checks the
 * empty-day and early-leave cases. bookingScreen opens the service page, taps the first card's
 * action, follows AppointmentNowActivity and switches tabs. Tab 1 holds StoreSamplingFragment and
 * tab 2 MailSamplingFragment, whose views viewOf fetches. The position comes from the
 * amap.location system properties set before each test, and noPosition clears them after each test
 * or inside one.
 */
package com.valbenor.app.project.service

import android.Manifest
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.amap.api.maps.MapView
import com.google.android.material.tabs.TabLayout
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.appointment.AppointmentNowActivity
import com.valbenor.app.project.fragment.MailSamplingFragment
import com.valbenor.app.project.fragment.StoreSamplingFragment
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
import testsupport.ServiceSteps.viewOf
import testsupport.TestBackend
import java.time.Duration

/** Booking an in-store test (the store on the map) and mail-in sampling. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class StoreAndMailSamplingTest {

    @Before
    fun freshInstall() {
        AppState.freshInstall()
        // The device stands at Tiananmen and the user lets the app locate it.
        System.setProperty("amap.location.lat", "39.908823")
        System.setProperty("amap.location.lng", "116.397470")
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    @After
    fun closeScreens() = Screens.closeAll()

    @After
    fun noPosition() {
        System.clearProperty("amap.location.lat")
        System.clearProperty("amap.location.lng")
    }

    /**
     * Calls settle after opening the screen and again after switching tabs, so each fragment has
     * loaded before its views are read.
     */
    private fun bookingScreen(tab: Int): AppointmentNowActivity {
        val services = ServiceSteps.openServices()
        Screens.click(services.card().findViewById(R.id.tvQuery))
        val booking = Screens.follow(services.main) as AppointmentNowActivity
        ServiceSteps.settle()
        Screens.click(booking.findViewById<TabLayout>(R.id.tabLayout).getTabAt(tab)!!.view)
        ServiceSteps.settle()
        return booking
    }

    @Test
    fun storeTestShowsTheStoreOnTheMapAndBooksASlot() {
        ServiceSteps.buyer("13912000301", 92)
        val day = ServiceSteps.day(34)
        val booking = bookingScreen(1)
        val store = viewOf<StoreSamplingFragment>(booking)

        assertEquals("北京市北京市朝阳区建国路88号", store.findViewById<TextView>(R.id.tvAddress).text)
        // The map spans the device's position and the store's.
        val camera = store.findViewById<MapView>(R.id.mapView).map.cameraPosition.target
        // Worked through: the latitude is (39.908823 + 39.905296) / 2 = 39.9070595 and the
        // longitude is (116.397470 + 116.470308) / 2 = 116.433889, each within 1e-6.
        assertEquals((39.908823 + 39.905296) / 2, camera.latitude, 1e-6)
        assertEquals((116.397470 + 116.470308) / 2, camera.longitude, 1e-6)

        ServiceSteps.pickDay(store.findViewById(R.id.calendarView), day)
        Screens.click(ServiceSteps.slot(store.findViewById(R.id.rvTime), "10:00"))
        Screens.click(store.findViewById(R.id.tvConfirm))
        ServiceSteps.settle()

        assertEquals("预约成功", Screens.toast())
        assertTrue(booking.isFinishing)
        // An in-store booking stores sampling type "2" with status 2 and substatus "201", the same
        // values FaceAndInterpretationTest expects after a rebook.
        val held = ServiceSteps.services().single()
        assertEquals("2", held.samplingType)
        assertEquals(2, held.status)
        assertEquals("201", held.substatus)
        assertEquals("$day 10:00:00", held.taskStartTime1)
    }

    @Test
    fun mailInSamplingSendsTheKitToThePickedAddress() {
        ServiceSteps.buyer("13912000302", 92)
        ServiceSteps.address("孙八", "朝阳区", "望京街6号", "110105")
        val booking = bookingScreen(2)
        val mail = viewOf<MailSamplingFragment>(booking)

        // The address chosen here ends up on the task as rightsOwner1, read back through the
        // service's samplingTaskId.
        ServiceSteps.pickAddress(booking, mail.findViewById(R.id.tvSelectAddress), "孙八")
        assertEquals("北京市北京市朝阳区望京街6号", mail.findViewById<TextView>(R.id.tvAddress).text)
        Screens.click(mail.findViewById(R.id.tvSubmit))
        ServiceSteps.settle()

        assertEquals("邮寄采样预约成功", Screens.toast())
        assertTrue(booking.isFinishing)
        val held = ServiceSteps.services().single()
        assertEquals("3", held.samplingType)
        assertEquals("303", held.substatus)
        assertEquals("孙八", ServiceSteps.task(held.samplingTaskId!!).rightsOwner1!!.name)
    }

    @Test
    fun aDayWithoutSlotsLeavesNoSlotToBook() {
        ServiceSteps.buyer("13912000303", 92)
        val day = ServiceSteps.day(56)
        // Only the neighbouring day is closed on the server. The chosen day keeps its slots, so
        // 10:00 can be selected first.
        TestBackend.server.closeDay(ServiceSteps.neighbour(day).toString())
        val store = viewOf<StoreSamplingFragment>(bookingScreen(1))
        ServiceSteps.pickDay(store.findViewById(R.id.calendarView), day)
        Screens.click(ServiceSteps.slot(store.findViewById(R.id.rvTime), "10:00"))
        // Switching to the closed neighbour after choosing 10:00 must empty the slot list and drop
        // the selection. Confirm then only shows the choose-a-slot toast.
        ServiceSteps.pickShownDay(store.findViewById(R.id.calendarView), ServiceSteps.neighbour(day))

        assertEquals(0, store.findViewById<RecyclerView>(R.id.rvTime).adapter!!.itemCount)
        Screens.click(store.findViewById(R.id.tvConfirm))
        assertEquals("请先选择预约时段", Screens.toast())
    }

    @Test
    fun leavingBeforeTheDeviceIsLocatedStopsLocating() {
        ServiceSteps.buyer("13912000304", 92)
        // The properties are cleared before the screen opens, so no fix exists while it is shown.
        noPosition()
        bookingScreen(1)
        Screens.closeAll()

        // A fix that came after the user left would reach the store tab's destroyed view.
        System.setProperty("amap.location.lat", "39.908823")
        System.setProperty("amap.location.lng", "116.397470")
        // Five seconds of main-looper time lets a pending location callback run. The test has no
        // assertion and passes as long as nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
    }
}
