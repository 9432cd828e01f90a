/*
 * Robolectric tests of upgrading a bought service from its plan screen. withPlan gives a new user
 * one product, books and reaches its task, and signs the agreement when the service carries one.
 * planOf then opens the plan screen through the service card's query button. The tests cover
 * several paths: from the upgrade button through the confirm dialog to the upgrade order and
 * payment screens, a paid upgrade hiding the button, product 92 opening the generic upgrade page,
 * and an order screen with no price submitting with an empty order id.
 */
package com.valbenor.app.project.report

import android.view.View
import android.widget.TextView
import api.ApiRepository
import com.valbenor.app.project.MainActivity
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.common.UpgradeServiceActivity
import com.valbenor.app.project.activity.order.OrderPayActivity
import com.valbenor.app.project.activity.single_product.ProgrammeDetailActivity
import com.valbenor.app.project.activity.single_product.UpgradeOrderActivity
import com.valbenor.app.project.bean.request.OrderDetailRequest
import com.valbenor.app.project.bean.response.MyServiceResponse
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.AppState
import testsupport.ReportSteps
import testsupport.Screens
import testsupport.TestBackend
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import testsupport.Session

/** Upgrading a service from its plan: the gut test (product 90) to gut-health management. */
@RunWith(RobolectricTestRunner::class)
class UpgradeTest {

    @Before
    fun freshInstall() {
        AppState.freshInstall()
        // This runs after the fresh install, so whatever videosPlay sets is not wiped by the
        // reset.
        ReportSteps.videosPlay()
    }

    @After
    fun closeScreens() = Screens.closeAll()

    /** A single product with its plan out and its agreement signed. */
    private fun withPlan(phone: String, productId: Int): MyServiceResponse {
        val test = ReportSteps.userWith(phone, productId)
        ReportSteps.bookAndReach(test, "072", "801")
        // Signing only when the service has an agreement to sign keeps withPlan usable for
        // products without one.
        if (test.rightsOwnerSignAgreement != null) ReportSteps.sign(test, "files/up/sign-$phone.png")
        return test
    }

    /** The plan screen the service's card opens. */
    private fun planOf(test: MyServiceResponse): ProgrammeDetailActivity {
        val main: MainActivity = ReportSteps.serviceTab()
        // The card is found by its service and its tvQuery button; the click must start a
        // ProgrammeDetailActivity or the cast below fails.
        Screens.click(ReportSteps.singleProductCard(main, R.id.tvQuery, test))
        return Screens.follow(main) as ProgrammeDetailActivity
    }

    @Test
    fun gutTestUpgradeIsPricedAndGoesToPayment() {
        val test = withPlan("13913000031", 90)
        val plan = planOf(test)
        val upgrade = plan.findViewById<TextView>(R.id.tv_on_sale_service)
        assertEquals("升级肠道健康管理", upgrade.text.toString())

        Screens.click(upgrade)
        // The dialog fragment is found on the plan screen by this tag, and its text and confirm
        // button are read from its view.
        val dialog = Screens.dialog(plan, "MakeSureDialogFragment")
        assertEquals("是否升级为肠道健康管理？", dialog.requireView().findViewById<TextView>(R.id.tv_content).text.toString())
        Screens.click(dialog.requireView().findViewById<TextView>(R.id.tv_confirm))
        // The order screen starts only after the confirm click's work finishes, so the test waits
        // for a started intent before following it.
        Screens.until { shadowOf(plan).peekNextStartedActivity() != null }
        val order = Screens.follow(plan) as UpgradeOrderActivity
        // The payable amount is filled in after loading, so it is polled first; the name, total
        // and points are then checked once it shows.
        Screens.until { order.findViewById<TextView>(R.id.tvActualPay).text.toString() == "700.00" }
        assertEquals("肠道健康管理", order.findViewById<TextView>(R.id.tvProductName).text.toString())
        assertEquals("￥999.00", order.findViewById<TextView>(R.id.tvTotalPrice).text.toString())
        assertEquals("可获得100点积分", order.findViewById<TextView>(R.id.tvJiFen).text.toString())

        Screens.click(order.findViewById<TextView>(R.id.tvSubmit))
        val pay = Screens.follow(order) as OrderPayActivity
        assertEquals("¥700.00", pay.findViewById<TextView>(R.id.tvPayMoney).text.toString())
        // The order is read back from the backend by the orderId extra the pay screen was started
        // with, to prove it exists there with the upgrade title and status 1.
        val held = runBlocking {
            ApiRepository.getOrderDetail(OrderDetailRequest(listOf(pay.intent.getStringExtra("orderId")!!.toLong())))
                .getDataOrThrow()
        }
        assertEquals("肠道健康管理", held.orderTitle)
        assertEquals(1, held.status)
        // Creating the order alone does not mark the service upgraded; upgradeFlag stays "0" until
        // the order is paid, as the next test shows.
        assertEquals("0", ReportSteps.reload(test).upgradeFlag)
    }

    @Test
    fun anUpgradedServiceOffersNoUpgrade() {
        val test = withPlan("13913000032", 90)
        val upgradeOrder = runBlocking {
            // The upgrade order is created straight through the API with the service's order and
            // product ids, skipping the screens; markOrderPaid then pays it on the test server.
            ApiRepository.addSaveOrderUpgrade(mapOf("id" to test.orderId, "productId" to test.productId)).getDataOrThrow().orderId!!
        }
        TestBackend.server.markOrderPaid(upgradeOrder)
        // Once paid, the reloaded service reports upgradeFlag "1", and the plan screen hides the
        // upgrade button entirely rather than only disabling it.
        assertEquals("1", ReportSteps.reload(test).upgradeFlag)
        val plan = planOf(test)
        assertEquals(View.GONE, plan.findViewById<TextView>(R.id.tv_on_sale_service).visibility)
    }

    @Test
    fun otherProductsOpenTheGenericUpgradePage() {
        // Product 92 gets the generic label and opens UpgradeServiceActivity directly, with no
        // confirm dialog as for product 90.
        val plan = planOf(withPlan("13913000033", 92))
        val upgrade = plan.findViewById<TextView>(R.id.tv_on_sale_service)
        assertEquals("升级服务", upgrade.text.toString())

        Screens.click(upgrade)
        val page = Screens.follow(plan) as UpgradeServiceActivity
        assertEquals("升级服务", page.findViewById<TextView>(R.id.tvTitle).text.toString())
    }

    @Test
    fun withoutItsPriceTheUpgradeOrderStopsLoadingAndNamesNoOrder() {
        Session.logIn("13913000034")
        // The order screen is launched directly, with null as the first value after the context
        // and "90" and "1" after it; the only setup beyond the fresh install is the login.
        val order = Screens.launch(UpgradeOrderActivity::class.java,
            UpgradeOrderActivity.createIntent(RuntimeEnvironment.getApplication(), null, "90", "1"))
        // The loading dialog must still close when no price arrives; waiting for it keeps the
        // submit click from landing while loading.
        Screens.until { !ShadowDialog.getLatestDialog().isShowing }
        Screens.click(order.findViewById<TextView>(R.id.tvSubmit))
        // Submitting still starts the next screen, but its orderId extra is the empty string
        // rather than null.
        assertEquals("", shadowOf(order).nextStartedActivity.getStringExtra("orderId"))
    }
}
