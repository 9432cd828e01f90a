/*
 * Checks what the service page of MainActivity shows for different buyers: the member and
 * single-product tabs, each card's action and status tip, the precautions PDF, and how a card
 * resets when its arrangement is withdrawn on the server. ServiceSteps.openServices gives access
 * to the main activity, the service page and its member fragment. Each test starts from
 * AppState.freshInstall and ends with Screens.closeAll.
 */
package com.valbenor.app.project.service

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.valbenor.app.project.MainActivity
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.pdf.ShowPdfActivity
import com.valbenor.app.project.fragment.ServiceFgm
import com.valbenor.base.dlg.LoadingPopup
import com.valbenor.base.widget.NoScrollViewPager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import testsupport.AppState
import testsupport.Screens
import testsupport.ServiceSteps
import testsupport.TestBackend

/** My services on MainActivity's service page, with the member and single-product tabs. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class MyServicesTest {

    @Before
    fun freshInstall() = AppState.freshInstall()

    @After
    fun closeScreens() = Screens.closeAll()

    @Test
    fun memberSeesBothTabsEachCardsNextStepAndThePrecautions() {
        ServiceSteps.buyer("13912000101", 201, 92)

        val services = ServiceSteps.openServices()

        // Page index 2 of the view pager is the service page, the same index that the non-member
        // test reaches from the first bottom item.
        assertEquals(2, services.main.findViewById<NoScrollViewPager>(R.id.vpContainer).currentItem)
        val tabs = Screens.texts(services.page.requireView().findViewById(R.id.magicIndicator))
        assertEquals(listOf("会员", "单品"), tabs)
        assertEquals(View.VISIBLE,
            services.member.requireView().findViewById<LinearLayout>(R.id.serviceStatusLayout).visibility)

        // The test switches to the single tab before calling card(), so card() returns the
        // single-product card with its initial action and tip.
        services.showSingle()
        val card = services.card()
        assertEquals("过敏原检测", card.findViewById<TextView>(R.id.tvTaskName).text)
        assertEquals("立即预约", card.findViewById<TextView>(R.id.tvQuery).text)
        assertEquals("您已经购买过敏原检测，可以前去预约检测了哦～",
            card.findViewById<TextView>(R.id.tvStatusTips).text)

        Screens.click(card.findViewById(R.id.tvPrecautions))
        val pdf = Screens.follow(services.main) as ShowPdfActivity
        ServiceSteps.settle()
        assertEquals("注意事项", pdf.findViewById<TextView>(R.id.title).text)
        // Opening the PDF must raise no load-error toast and must leave the latest dialog
        // dismissed. That dialog is cast to LoadingPopup, so the cast fails if another dialog was
        // shown last.
        assertNotEquals("加载错误", Screens.toast())
        assertFalse((ShadowDialog.getLatestDialog() as LoadingPopup).isShowing)
    }

    @Test
    fun aBuyerWhoIsNoMemberGetsTheSingleProductPageOnlyFromTheBottomItem() {
        ServiceSteps.buyer("13912000102", 92)
        val main = Screens.launch(MainActivity::class.java)
        ServiceSteps.settle()

        // A non-member opens MainActivity directly and taps the first bottom item. This must land
        // on page 2 with the tab indicator hidden and only the single-product list shown, holding
        // one item.
        Screens.click(main.findViewById<BottomNavigationView>(R.id.bnvNavigationBar).findViewById(R.id.bottomNav0))
        ServiceSteps.settle()

        assertEquals(2, main.findViewById<NoScrollViewPager>(R.id.vpContainer).currentItem)
        val page = main.supportFragmentManager.fragments.filterIsInstance<ServiceFgm>().single()
        assertEquals(View.GONE, page.requireView().findViewById<View>(R.id.magicIndicator).visibility)
        val list = page.requireView().findViewById<RecyclerView>(R.id.rvSingleProduct)
        assertTrue(list.isShown)
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun aPackageCardWhoseArrangementIsWithdrawnKeepsNoneOfIt() {
        ServiceSteps.buyer("13912000103", 301)
        val day = ServiceSteps.day(46)
        val taskId = ServiceSteps.arrange(ServiceSteps.services().single(), "2", "$day 09:00:00", "$day 10:00:00")
        // Moving the task to status 2 with substatus "2011" on the server turns the card's action
        // into the confirm label before the withdrawal.
        TestBackend.server.advanceTask(taskId.toInt(), 2, "2011")
        val services = ServiceSteps.openServices()
        assertEquals("确认", services.card().findViewById<TextView>(R.id.tvQuery).text)

        // The server withdraws the arrangement with -1, and the page reloads after back(). The
        // card must then return to its booking action with an empty tip; toString lets the empty
        // check compare plain strings.
        TestBackend.server.advanceTask(taskId.toInt(), -1, "-1")
        services.back()
        assertEquals("立即预约", services.card().findViewById<TextView>(R.id.tvQuery).text)
        assertEquals("", services.card().findViewById<TextView>(R.id.tvStatusTips).text.toString())
    }
}
