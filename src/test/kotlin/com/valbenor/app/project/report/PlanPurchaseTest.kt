/*
 * Takes a user through to an issued plan, opens it from the single-product card on the service tab
 * and confirms it. The result is checked both on screen and in the order fetched from
 * ApiRepository. planScreen has to run before confirm: it books and reaches the plan and waits for
 * the two-page PDF, then confirm clicks the purchase button and the dialog's confirm. Separate
 * cases cover a PDF that cannot be reached and a plan bought for another person, where no payment
 * screen opens.
 */
package com.valbenor.app.project.report

import android.view.View
import android.widget.TextView
import api.ApiRepository
import com.github.barteksc.pdfviewer.PDFView
import com.valbenor.app.project.MainActivity
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.PhysicalExaminationPlanPdfActivity
import com.valbenor.app.project.activity.order.OrderPayActivity
import com.valbenor.app.project.bean.request.OrderDetailRequest
import com.valbenor.app.project.bean.response.MyServiceResponse
import com.valbenor.app.project.bean.response.OrderDetailResponse
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.AppState
import testsupport.ReportSteps
import testsupport.Screens

/** Reviewing a physical-exam plan and buying it: confirming it opens the balance's payment. */
@RunWith(RobolectricTestRunner::class)
class PlanPurchaseTest {

    @Before
    fun freshInstall() = AppState.freshInstall()

    @After
    fun closeScreens() = Screens.closeAll()

    /**
     * Fetches the order for the service's orderId with runBlocking, so the test thread waits for
     * the call; a null orderId throws through !!, and getDataOrThrow turns a failed response into
     * an exception.
     */
    private fun order(service: MyServiceResponse): OrderDetailResponse = runBlocking {
        ApiRepository.getOrderDetail(OrderDetailRequest(listOf(service.orderId!!.toLong()))).getDataOrThrow()
    }

    /** The package's examination (071) is done and its plan is out; the plan screen from its card. */
    private fun planScreen(pack: MyServiceResponse): Pair<MainActivity, PhysicalExaminationPlanPdfActivity> {
        ReportSteps.bookAndReach(pack, "071", "801")
        val main = ReportSteps.serviceTab()
        val action = ReportSteps.singleProductCard(main, R.id.tvQuery)
        assertEquals("查看方案", action.text.toString())
        Screens.click(action)
        val plan = Screens.follow(main) as PhysicalExaminationPlanPdfActivity
        val pdf = plan.findViewById<PDFView>(R.id.pdfView)
        // Waiting for both pages makes sure the PDF has loaded before the buttons are checked and
        // clicked.
        Screens.until { pdf.pageCount == 2 }
        return main to plan
    }

    private fun confirm(plan: PhysicalExaminationPlanPdfActivity) {
        // The report button is hidden, so only the purchase button is offered.
        assertEquals(View.GONE, plan.findViewById<TextView>(R.id.reportButton).visibility)
        val buy = plan.findViewById<TextView>(R.id.serviceButton)
        assertEquals("购买方案", buy.text.toString())
        Screens.click(buy)
        // The confirmation is found by its fragment tag, MakeSureDialogFragment.
        val dialog = Screens.dialog(plan, "MakeSureDialogFragment")
        Screens.click(dialog.requireView().findViewById<TextView>(R.id.tv_confirm))
    }

    @Test
    fun confirmingThePlanOpensThePaymentOfTheBalance() {
        val pack = ReportSteps.userWith("13913000021", 301)
        val (_, plan) = planScreen(pack)

        confirm(plan)
        // The payment screen is started only after the confirmation is handled, so the test waits
        // for a started activity before following it.
        Screens.until { shadowOf(plan).peekNextStartedActivity() != null }
        val pay = Screens.follow(plan) as OrderPayActivity
        val held = order(pack)
        // The server's order now records checkPlan as 1 and a final payment of 3499.00; the
        // payment screen must show the same amount with a currency sign, and its intent must carry
        // jump_type 4.
        assertEquals(1, held.checkPlan)
        assertEquals("3499.00", held.finalPayment)
        assertEquals("¥3499.00", pay.findViewById<TextView>(R.id.tvPayMoney).text.toString())
        assertEquals(4, pay.intent.getIntExtra("jump_type", 0))
    }

    @Test
    fun aPlanThatCannotBeReachedShowsTheLoadError() {
        // The PDF link points at port 1 on the loopback address, so the download cannot succeed
        // and the load error path runs.
        val service = "{\"orderStatus\":1,\"taskResults\":[{\"pdf\":\"http://127.0.0.1:1/plan.pdf\"}]}"
        Screens.launch(PhysicalExaminationPlanPdfActivity::class.java,
            PhysicalExaminationPlanPdfActivity.newIntent(RuntimeEnvironment.getApplication(), service))
        Screens.until { Screens.toast() == "加载错误" }
    }

    @Test
    fun aPlanBoughtForAnotherPersonIsConfirmedAndWaitsForThemToPay() {
        // The person argument makes the plan one bought for someone else.
        val pack = ReportSteps.userWith("13913000022", 301, person = "王芳,13913000122")
        val (_, plan) = planScreen(pack)

        confirm(plan)
        Screens.until { Screens.toast() == "方案确认成功，等待对方付款" }
        // No payment screen starts here, yet the order must still record checkPlan as 1.
        assertNull(shadowOf(plan).nextStartedActivity)
        assertEquals(1, order(pack).checkPlan)
    }
}
