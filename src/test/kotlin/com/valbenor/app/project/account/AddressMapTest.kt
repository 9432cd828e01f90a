/*
 * Covers choosing an address on the map screen and saving it, in both the add flow and the edit
 * flow of the address form. setUp places the device at a fixed position through the amap.location
 * system properties and grants location permissions; noPosition clears those properties. One test
 * calls noPosition directly so the map starts without a fix. pickOnTheMap ties together the form,
 * the map activity and the returned result. The tests then check the form fields, the saved list
 * and the type-2 rights owners held by the server.
 */
package com.valbenor.app.project.account

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.address.CreateAddressActivity
import com.valbenor.app.project.activity.address.MapActivity
import com.valbenor.app.project.activity.address.SelectAddressActivity
import com.valbenor.app.project.bean.SuggestionAddressBean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import testsupport.AccountSteps
import testsupport.AppState
import testsupport.Screens
import testsupport.Session
import java.time.Duration

/**
 * An address added or edited by picking a place on the map (AMap stand-ins: the device's
 * position, the geocoder and the POI search over their place list).
 */
@RunWith(RobolectricTestRunner::class)
class AddressMapTest {

    @Before
    fun setUp() {
        AppState.freshInstall()
        // the device stands at Tian'anmen and lets the app locate it
        System.setProperty("amap.location.lat", "39.908823")
        System.setProperty("amap.location.lng", "116.397470")
        // The location permissions are granted on the application shadow before any screen opens,
        // so the map can locate the device.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    @After
    fun noPosition() {
        System.clearProperty("amap.location.lat")
        System.clearProperty("amap.location.lng")
    }

    @After
    fun closeScreens() = Screens.closeAll()

    private fun addressList(): ActivityController<SelectAddressActivity> =
        AccountSteps.start(SelectAddressActivity::class.java,
            SelectAddressActivity.createIntent(RuntimeEnvironment.getApplication(), "", 0))

    /** Opens the map from [tap] on the address form, lets [onMap] choose a row, and hands the place back. */
    private fun pickOnTheMap(form: Activity, tap: Int, onMap: (Activity, RecyclerView) -> String) {
        Screens.click(form.findViewById(tap))
        // peekNextStartedActivity leaves the intent recorded in the shadow. The same intent is
        // later handed to returnResult to deliver the map's answer.
        val request = shadowOf(form).peekNextStartedActivity()
        val map = AccountSteps.follow(form).get()
        val places = map.findViewById<RecyclerView>(R.id.rvAddress)
        // onMap returns the label of the row to tap; that row must already be shown in places.
        val chosen = onMap(map, places)
        Screens.click(AccountSteps.row(places, chosen))
        AccountSteps.returnResult(form, request, map)
    }

    private fun saveAs(form: Activity, name: String, phone: String) {
        AccountSteps.type(form, R.id.etName, name)
        AccountSteps.type(form, R.id.etPhone, phone)
        Screens.click(form.findViewById(R.id.addressSave))
        // The form finishes only after the save completes, so the success toast is read once
        // isFinishing turns true.
        Screens.until { form.isFinishing }
        assertEquals("修改成功", Screens.toast())
    }

    @Test
    fun anAddressPickedOnTheMapIsSavedWithItsPosition() {
        Session.logIn("13909000801")
        val addresses = addressList()
        Screens.click(addresses.get().findViewById(R.id.tvAdd))
        val form = AccountSteps.follow(addresses.get()).get()

        pickOnTheMap(form, R.id.addressLlArea) { map, places ->
            // located: the place at the device's position
            Screens.until { AccountSteps.shows(places, "天安门") }
            // the user moves the map to the Bund
            map.findViewById<MapView>(R.id.mapView).map.moveCamera(CameraUpdateFactory.changeLatLng(LatLng(31.240099, 121.490317)))
            Screens.until { AccountSteps.shows(places, "外滩") }
            // and searches by keyword
            AccountSteps.type(map, R.id.etPoi, "西湖")
            Screens.click(map.findViewById(R.id.ivSearch))
            Screens.until { AccountSteps.shows(places, "西湖") }
            "西湖"
        }
        // The form is filled from the last, searched place, not from the located or moved
        // positions shown earlier.
        assertEquals("浙江省杭州市西湖区", AccountSteps.text(form, R.id.etProvince))
        assertEquals("龙井路1号", AccountSteps.text(form, R.id.etDetailAddress))
        saveAs(form, "吴七", "13909000802")

        AccountSteps.backTo(addresses)
        val list = addresses.get().findViewById<RecyclerView>(R.id.rvData)
        Screens.until { AccountSteps.shows(list, "浙江省杭州市西湖区龙井路1号") }
        // single() also asserts that exactly one type-2 owner exists, so the add created no
        // duplicate.
        val held = AccountSteps.rightsOwners(2).single()
        // The coordinates and adCode come from the picked place, which is why they differ from the
        // device position set in setUp.
        assertEquals(listOf("吴七", "13909000802", "30.242865", "120.148755", "330106"),
            listOf(held.name, held.phone, held.lat, held.lng, held.adCode))
    }

    @Test
    fun aPlacePickedWithoutItsDistrictIsNotSaved() {
        Session.logIn("13909000821")
        val form = AccountSteps.start(CreateAddressActivity::class.java,
            CreateAddressActivity.createIntent(RuntimeEnvironment.getApplication(), null)).get()
        // Tapping the area row records the map request. receiveResult answers it directly with the
        // key addressItem, without ever opening the map.
        Screens.click(form.findViewById(R.id.addressLlArea))
        // The third constructor argument is null, which matches the place without a district named
        // by the test.
        val place = SuggestionAddressBean("北京市", "北京市", null, "东长安街1号")
        shadowOf(form).receiveResult(shadowOf(form).nextStartedActivity, Activity.RESULT_OK, Intent().putExtra("addressItem", place))
        AccountSteps.type(form, R.id.etName, "王九")
        AccountSteps.type(form, R.id.etPhone, "13909000822")
        Screens.click(form.findViewById(R.id.addressSave))
        // The save is refused with a toast asking to identify the province, city and district
        // first.
        assertEquals("请先识别当前的省市区", Screens.toast())
    }

    @Test
    fun theMapLeftBeforeItsFirstFixLocatesNoMore() {
        // The position is cleared before the map opens, so the map starts with no fix.
        noPosition()
        val map = AccountSteps.start(MapActivity::class.java, MapActivity.createIntent(RuntimeEnvironment.getApplication()))
        // The map goes through pause, stop and destroy before any position exists.
        map.pause().stop().destroy()
        // the device finds its position, at the Bund, only after the map was left
        System.setProperty("amap.location.lat", "31.240099")
        System.setProperty("amap.location.lng", "121.490317")
        // Six seconds of main-looper time let any delayed location work run. The camera must still
        // not sit at the newly set latitude, within 1e-6.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertNotEquals(31.240099, map.get().findViewById<MapView>(R.id.mapView).map.cameraPosition.target.latitude, 1e-6)
    }

    @Test
    fun anAddressEditedOnTheMapIsUpdated() {
        Session.logIn("13909000811")
        // Seeds one address directly with a district and adCode that the map edit is expected to
        // replace.
        AccountSteps.savedAddress("郑八", "13909000812", "北京市", "北京市", "东城区", "东长安街1号", "110101")
        val addresses = addressList()
        val list = addresses.get().findViewById<RecyclerView>(R.id.rvData)
        Screens.until { AccountSteps.shows(list, "北京市北京市东城区东长安街1号") }
        Screens.click(AccountSteps.row(list, "北京市北京市东城区东长安街1号").findViewById(R.id.ivEdit))
        val form = AccountSteps.follow(addresses.get()).get()
        // The edit form opens with the province, city and district joined in one field.
        assertEquals("北京市北京市东城区", AccountSteps.text(form, R.id.etProvince))

        // This flow opens the map from the province field rather than the area row, so both taps
        // that open it are exercised.
        pickOnTheMap(form, R.id.etProvince) { map, places ->
            Screens.until { AccountSteps.shows(places, "天安门") }
            AccountSteps.type(map, R.id.etPoi, "北京南站")
            Screens.click(map.findViewById(R.id.ivSearch))
            Screens.until { AccountSteps.shows(places, "北京南站") }
            "北京南站"
        }
        assertEquals("北京市北京市丰台区", AccountSteps.text(form, R.id.etProvince))
        saveAs(form, "郑八", "13909000812")

        AccountSteps.backTo(addresses)
        Screens.until { AccountSteps.shows(list, "北京市北京市丰台区永外大街车站路12号") }
        val held = AccountSteps.rightsOwners(2).single()
        // The district, coordinates and adCode of the same record changed, and single() confirms
        // no second address was created.
        assertEquals(listOf("丰台区", "39.865195", "116.378545", "110106"), listOf(held.area, held.lat, held.lng, held.adCode))
    }
}
