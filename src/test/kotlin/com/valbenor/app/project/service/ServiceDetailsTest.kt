/*
 * Checks the details and address screens reached from single-product cards, plus the map
 * navigation screen with its distance and hand-over. Before each test the device position is
 * placed in the amap.location system properties and the location permissions are granted.
 * noPosition clears those properties after each test and is also called inside a test so it starts
 * without a fix. Tests arrange tasks through ServiceSteps, open the service page, tap a card found
 * by its action label and follow the activity it starts.
 */
package com.valbenor.app.project.service

import android.Manifest
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.amap.api.maps.MapView
import com.google.gson.Gson
import org.robolectric.RuntimeEnvironment
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.appointment.SingleProductAppointmentDetailActivity
import com.valbenor.app.project.activity.common.MapNavigationActivity
import com.valbenor.app.project.activity.single_product.LookUpAddressActivity
import com.valbenor.app.project.bean.response.MyServiceResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import testsupport.AppState
import testsupport.Screens
import testsupport.ServiceSteps
import testsupport.TestBackend
import java.time.Duration
import kotlin.math.cos
import kotlin.math.sqrt

/**
 * A booking's details and addresses from its card, the way to the store with its distance
 * and the hand-over to the AMap app, and copying the kit's tracking number.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class ServiceDetailsTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun freshInstall() {
        AppState.freshInstall()
        // The device stands at Tiananmen and the user lets the app locate it.
        System.setProperty("amap.location.lat", "39.908823")
        System.setProperty("amap.location.lng", "116.397470")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    @After
    fun closeScreens() = Screens.closeAll()

    @After
    fun noPosition() {
        System.clearProperty("amap.location.lat")
        System.clearProperty("amap.location.lng")
    }

    @Test
    fun theDoorBookingsDetailsAndTheMailBookingsAddress() {
        // Two purchases give two cards. Destructuring services() assigns the first to the door
        // booking and the second to mail, so the order the backend returns them in decides which
        // is which.
        ServiceSteps.buyer("13912000701", 92, 92)
        val home = ServiceSteps.address("陈三", "朝阳区", "团结湖路11号", "110105")
        val day = ServiceSteps.day(44)
        val (door, mail) = ServiceSteps.services()
        val doorTask = ServiceSteps.arrange(door, "1", "$day 09:00:00", "$day 10:00:00", home)
        // The door task's order is marked paid on the server before the page is opened, through
        // the order id held on the task.
        TestBackend.server.markOrderPaid(ServiceSteps.task(doorTask).orderDetail!!.id!!)
        ServiceSteps.arrange(mail, "3", addressId = home)
        val services = ServiceSteps.openServices()

        Screens.click(services.cardWith("查看预约").findViewById(R.id.tvQuery))
        val details = Screens.follow(services.main) as SingleProductAppointmentDetailActivity
        ServiceSteps.settle()
        assertEquals("采样", details.findViewById<TextView>(R.id.tvTaskType).text)
        assertEquals("北京市北京市朝阳区团结湖路11号", details.findViewById<TextView>(R.id.tvAddress).text)
        assertEquals("陈三", details.findViewById<TextView>(R.id.tvName).text)
        // The end time shows only its clock part, so a booking from 09:00:00 to 10:00:00 reads
        // "$day 09:00:00～10:00:00".
        assertEquals("$day 09:00:00～10:00:00", details.findViewById<TextView>(R.id.tvTime).text)

        // The mail card is followed from the main activity again after the details screen, and its
        // address screen shows the owner1 block filled from the arranged address.
        Screens.click(services.cardWith("查看地址").findViewById(R.id.tvQuery))
        val addresses = Screens.follow(services.main) as LookUpAddressActivity
        ServiceSteps.settle()
        assertEquals(View.VISIBLE, addresses.findViewById<View>(R.id.ll_owner1_address).visibility)
        assertEquals("北京市北京市朝阳区团结湖路11号", addresses.findViewById<TextView>(R.id.tv_owner1_address).text)
        assertEquals("陈三", addresses.findViewById<TextView>(R.id.tv_owner1_name).text)
    }

    @Test
    fun theWayLeftBeforeItsFirstFixLocatesNoMore() {
        noPosition()
        // An empty JSON object gives a response with every field at its default, which is enough
        // to build the navigation intent.
        val service = Gson().fromJson("{}", MyServiceResponse::class.java)
        val way = Screens.track(Robolectric.buildActivity(MapNavigationActivity::class.java,
            MapNavigationActivity.buildIntent(app, service)).setup())
        // The screen is torn down while no position exists, because noPosition cleared the
        // properties above.
        way.pause().stop().destroy()
        // the device finds its position, at the Bund, only after the screen was left
        System.setProperty("amap.location.lat", "31.240099")
        System.setProperty("amap.location.lng", "121.490317")
        // Six seconds of main-looper time lets any pending location request run against the new
        // position. The camera must still not sit at the Bund's latitude, within 1e-6.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertNotEquals(31.240099, way.get().findViewById<MapView>(R.id.mapView).map.cameraPosition.target.latitude, 1e-6)
    }

    @Test
    fun theWayToTheStoreAndTheKitsTrackingNumber() {
        ServiceSteps.buyer("13912000702", 92, 92)
        val home = ServiceSteps.address("褚四", "西城区", "西单12号", "110102")
        val day = ServiceSteps.day(45)
        val (store, mail) = ServiceSteps.services()
        ServiceSteps.arrange(store, "2", "$day 10:00:00", "$day 11:00:00")
        val kitTask = ServiceSteps.arrange(mail, "3", addressId = home)
        // The kit task is moved to 3/"305" so that its card offers the confirm-receipt action used
        // at the end of the test.
        TestBackend.server.advanceTask(kitTask.toInt(), 3, "305")
        // The AMap app is installed.
        val amap = ComponentName("com.autonavi.minimap", "com.autonavi.map.activity.NewMapActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(amap)
        shadowOf(app.packageManager).addIntentFilterForActivity(amap, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("androidamap")
        })
        val services = ServiceSteps.openServices()

        Screens.click(services.cardWith("查看地址").findViewById(R.id.tvQuery))
        val way = Screens.follow(services.main) as MapNavigationActivity
        ServiceSteps.settle()
        assertEquals("朝阳健康检测中心", way.findViewById<TextView>(R.id.deptNameText).text)
        assertEquals("北京市北京市朝阳区建国路88号", way.findViewById<TextView>(R.id.addressTextView).text)
        // Tiananmen to the store (AMap's place of 建国路88号), by an equirectangular estimate.
        val meanLat = Math.toRadians((39.908823 + 39.905296) / 2)
        val dLat = Math.toRadians(39.905296 - 39.908823)
        val dLng = Math.toRadians(116.470308 - 116.397470) * cos(meanLat)
        // Worked through: the mean latitude is about 39.907°, dLat about -6.16e-5 rad, and dLng
        // about 1.271e-3 rad times cos 0.767. That gives about 9.77e-4 rad, or about 6.23 km. The
        // shown text, such as "6.23km", must match within 0.01 once its km suffix is removed.
        val km = 6371.0088 * sqrt(dLat * dLat + dLng * dLng)
        val shown = way.findViewById<TextView>(R.id.distanceText).text.toString()
        assertEquals(km, shown.removeSuffix("km").toDouble(), 0.01)

        Screens.click(way.findViewById(R.id.navigateButton))
        // The hand-over must name the AMap package and the androidamap scheme, and carry the store
        // address as its keyword query parameter.
        val handOver = shadowOf(way).nextStartedActivity
        assertEquals("com.autonavi.minimap", handOver.`package`)
        assertEquals("androidamap", handOver.data!!.scheme)
        assertEquals("北京市北京市朝阳区建国路88号", handOver.data!!.getQueryParameter("keyword"))

        val kit = services.cardWith("确认收货")
        // The kit card's tvCancle button copies the task's expressNo1 to the clipboard.
        Screens.click(kit.findViewById(R.id.tvCancle))
        val copied = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(ServiceSteps.task(kitTask).expressNo1, copied.getItemAt(0).text.toString())
    }
}
