/*
 * Runs the address form's smart fill end to end in Robolectric, starting from a fresh install with
 * a logged-in session. The test opens the address list, adds an address, types one line holding a
 * name, a phone and an address, and taps recognize. It waits for the name field to change, checks
 * how the line was split across the fields, and saves. It then checks the saved record through
 * AccountSteps and returns to the list to find the joined address.
 */
package com.valbenor.app.project.account

import androidx.recyclerview.widget.RecyclerView
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.address.SelectAddressActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.AccountSteps
import testsupport.AppState
import testsupport.Screens
import testsupport.Session

/** Smart-fill of the address form from pasted text, through the address-recognition service. */
@RunWith(RobolectricTestRunner::class)
class SmartFillTest {

    @Before
    fun freshInstall() = AppState.freshInstall()

    @After
    fun closeScreens() = Screens.closeAll()

    @Test
    fun smartFillTakesTheAddressApartFromPastedText() {
        Session.logIn("13909000901")
        val addresses = AccountSteps.start(SelectAddressActivity::class.java,
            SelectAddressActivity.createIntent(RuntimeEnvironment.getApplication(), "", 0))
        Screens.click(addresses.get().findViewById(R.id.tvAdd))
        // The form is whatever screen the add button on the address list started.
        val form = AccountSteps.follow(addresses.get()).get()

        AccountSteps.type(form, R.id.etOcrAddress, "张三 13909000902 北京市朝阳区建国路88号1号楼")
        Screens.click(form.findViewById(R.id.addressBaiduSb))
        // The name field is the one waited on; the other fields are read only after it changes.
        Screens.until(10000) { AccountSteps.text(form, R.id.etName) == "张三" }

        assertEquals("识别成功", Screens.toast())
        // The province field holds province, city and district joined, so a municipality appears
        // twice.
        assertEquals(listOf("北京市北京市朝阳区", "建国路88号1号楼", "张三", "13909000902"),
            listOf(R.id.etProvince, R.id.etDetailAddress, R.id.etName, R.id.etPhone).map { AccountSteps.text(form, it) })
        Screens.click(form.findViewById(R.id.addressSave))
        Screens.until { form.isFinishing }
        val held = AccountSteps.rightsOwners(2).single()
        // The saved record keeps only the district as area, the street part as addr, and a
        // six-digit area code.
        assertEquals(listOf("朝阳区", "建国路88号1号楼", "110105"), listOf(held.area, held.addr, held.adCode))

        AccountSteps.backTo(addresses)
        val list = addresses.get().findViewById<RecyclerView>(R.id.rvData)
        // The list row shows the province field text followed directly by the detail address.
        Screens.until { AccountSteps.shows(list, "北京市北京市朝阳区建国路88号1号楼") }
    }
}
