/*
 * Tests the saved-address list, SelectAddressActivity, in two roles. Opened from the user info
 * screen, it only lists and deletes. Opened with a store id and a mode of 1, it acts as a picker
 * that refuses addresses outside the store's service area and returns one inside. twoAddresses
 * seeds one address for each case, and inside and outside hold their joined texts as the list rows
 * show them.
 */
package com.valbenor.app.project.account

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.address.SelectAddressActivity
import com.valbenor.app.project.activity.user.UserInfoActivity
import com.valbenor.app.project.bean.response.RightsOwnerResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.AccountSteps
import testsupport.AppState
import testsupport.Screens
import testsupport.Session

/** The saved addresses (rights owners of type 2), listed, deleted and picked. */
@RunWith(RobolectricTestRunner::class)
class AddressesTest {

    @Before
    fun freshInstall() = AppState.freshInstall()

    @After
    fun closeScreens() = Screens.closeAll()

    private val inside = "北京市北京市东城区东长安街1号"
    private val outside = "北京市北京市丰台区永外大街车站路12号"

    private fun twoAddresses() {
        // the centre of store 1 serves 朝阳区, 东城区, 西城区 and 海淀区
        AccountSteps.savedAddress("周一", "13909000711", "北京市", "北京市", "东城区", "东长安街1号", "110101")
        // This address's district is not among the served ones, so it is the one the picker
        // refuses.
        AccountSteps.savedAddress("周二", "13909000712", "北京市", "北京市", "丰台区", "永外大街车站路12号", "110106")
    }

    @Test
    fun theAccountListsTheSavedAddressesAndDeletesOne() {
        Session.logIn("13909000701")
        twoAddresses()
        val info = Screens.launch(UserInfoActivity::class.java, UserInfoActivity.newIntent(RuntimeEnvironment.getApplication()))
        Screens.click(info.findViewById(R.id.rlAddress))
        val addresses = Screens.follow(info)
        val list = addresses.findViewById<RecyclerView>(R.id.rvData)
        // The list fills from the server, so both rows must be shown before any tap.
        Screens.until { AccountSteps.shows(list, inside) && AccountSteps.shows(list, outside) }

        // shown only: a tap picks nothing
        Screens.click(AccountSteps.row(list, inside).findViewById(R.id.rlRoot))
        assertFalse(addresses.isFinishing)

        Screens.click(AccountSteps.row(list, outside).findViewById(R.id.llDelete))
        Screens.until { !AccountSteps.shows(list, outside) }
        assertEquals("删除成功", Screens.toast())
        assertTrue(AccountSteps.shows(list, inside))
        // Only the remaining address is still held on the server, so the delete reached the
        // backend and not just the list.
        assertEquals(listOf("周一"), AccountSteps.rightsOwners(2).map { it.name })
    }

    @Test
    fun asAPickerAnAddressOutsideTheServiceRangeIsRefusedAndOneInsideGoesBack() {
        Session.logIn("13909000702")
        twoAddresses()
        // as the door-sampling booking of a product of store 1 asks for an address
        val picker = Screens.launch(SelectAddressActivity::class.java,
            SelectAddressActivity.createIntent(RuntimeEnvironment.getApplication(), "1", 1))
        val list = picker.findViewById<RecyclerView>(R.id.rvData)
        Screens.until { AccountSteps.shows(list, inside) && AccountSteps.shows(list, outside) }
        // settle lets any remaining work finish after the rows appear, before the rows are tapped.
        Screens.settle()

        Screens.click(AccountSteps.row(list, outside).findViewById(R.id.rlRoot))
        // The refused choice shows a toast saying the address is outside the door-sampling service
        // range, and the picker stays open.
        assertEquals("该地址未在上门采样服务范围内", Screens.toast())
        assertFalse(picker.isFinishing)

        Screens.click(AccountSteps.row(list, inside).findViewById(R.id.rlRoot))
        // A row inside the range finishes the picker with RESULT_OK. The chosen address comes back
        // as a serializable extra under the key address.
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        val chosen = shadowOf(picker).resultIntent.getSerializableExtra("address") as RightsOwnerResponse
        assertEquals(listOf("周一", "110101"), listOf(chosen.name, chosen.adCode))
    }
}
