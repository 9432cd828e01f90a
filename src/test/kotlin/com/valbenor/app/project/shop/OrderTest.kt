/*
 * Covers the confirm-order screen: people are picked for a product, the server prices the total,
 * and submitting opens the payment screen. Totals are unit price times units, summed over the
 * people picked; for example, two people at one unit each give 598.00, which implies a unit price
 * of 299.00. Each test logs in with its own phone number and adds its own people through
 * ShopSteps, so one test's orders and people don't mix with another's.
 */
package com.valbenor.app.project.shop

import org.junit.After
import testsupport.AppState
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.order.OrderPayActivity
import com.valbenor.app.project.activity.single_product.ConfirmOrderActivity
import com.valbenor.app.project.activity.single_product.IntroductionProductActivity
import com.valbenor.app.project.fragment.ShopFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.Screens
import testsupport.Session
import testsupport.ShopSteps

/** Ordering a single product or a package for picked people, priced by the server. */
@RunWith(RobolectricTestRunner::class)
class OrderTest {

    @Before
    fun freshInstall() = AppState.freshInstall()

    @After
    fun closeScreens() = Screens.closeAll()

    /**
     * Opens the confirm screen straight from an intent for the product that ShopSteps.onSale
     * answers for productId, skipping the shop and product pages.
     */
    private fun confirmScreen(productId: Int): ConfirmOrderActivity = Screens.launch(ConfirmOrderActivity::class.java,
        ConfirmOrderActivity.createIntent(RuntimeEnvironment.getApplication(), ShopSteps.onSale(productId)))

    /**
     * The total is read as shown text, so checks compare strings with two decimals, such as
     * 999.00.
     */
    private fun total(confirm: ConfirmOrderActivity) = confirm.findViewById<TextView>(R.id.tvTotalPrice).text.toString()

    @Test
    fun buyingAProductForPickedPeopleSubmitsTheOrderAndOpensItsPayment() {
        Session.logIn("13910000101")
        ShopSteps.addPerson("张三", "13910000111")
        ShopSteps.addPerson("李四", "13910000112")
        val main = ShopSteps.mainOnPage(R.id.bottomNav2)
        val products = ShopSteps.fragment(main, ShopFragment::class.java).findViewById<RecyclerView>(R.id.rvSingleProduct)
        Screens.until { ShopSteps.items(products).isNotEmpty() }
        Screens.click(ShopSteps.row(products, 0))
        val intro = Screens.follow(main) as IntroductionProductActivity
        Screens.click(intro.findViewById(R.id.tvBuy))
        val confirm = Screens.follow(intro) as ConfirmOrderActivity

        Screens.click(confirm.findViewById(R.id.rlAddRightsOwner))
        ShopSteps.pickPeople(confirm, "张三", "李四")
        // The total is priced by the server, so the test waits for it instead of reading it right
        // after the pick.
        Screens.until { total(confirm) == "598.00" }
        assertEquals(2, confirm.findViewById<RecyclerView>(R.id.rvRightsOwner).adapter!!.itemCount)

        Screens.click(confirm.findViewById(R.id.tvSubmit))
        Screens.until { shadowOf(confirm).peekNextStartedActivity() != null }
        val pay = Screens.follow(confirm) as OrderPayActivity
        assertEquals("¥598.00", pay.findViewById<TextView>(R.id.tvPayMoney).text.toString())
        // The new order is the only one in the status 1 list, which these tests treat as unpaid.
        // Its id must match the orderId extra handed to the payment screen, and its quantity is
        // the number of people picked.
        val order = ShopSteps.orders("1").single()
        assertEquals(pay.intent.getStringExtra("orderId"), order.id.toString())
        assertEquals("2", order.quatity)
    }

    @Test
    fun eachQuantityChangeIsRepricedByTheServerAndNoneGoesBelowOne() {
        Session.logIn("13910000102")
        ShopSteps.addPerson("王五", "13910000121")
        val confirm = confirmScreen(91)
        Screens.click(confirm.findViewById(R.id.rlAddRightsOwner))
        ShopSteps.pickPeople(confirm, "王五")
        Screens.until { total(confirm) == "999.00" }
        val person = ShopSteps.row(confirm.findViewById(R.id.rvRightsOwner), 0)
        val count = person.findViewById<TextView>(R.id.tvNum)

        Screens.click(person.findViewById(R.id.tvAdd))
        assertEquals("2", count.text.toString())
        // One person at two units of a 999.00 product: 2 × 999.00 = 1998.00, priced again after
        // each tap.
        Screens.until { total(confirm) == "1998.00" }
        Screens.click(person.findViewById(R.id.tvSub))
        assertEquals("1", count.text.toString())
        Screens.until { total(confirm) == "999.00" }
        Thread.sleep(600) // the app ignores a second tap on the same view within 500 ms
        // At one unit this tap must change nothing: the count stays 1 and the total stays 999.00,
        // so the quantity never drops below one.
        Screens.click(person.findViewById(R.id.tvSub))
        Screens.settle()
        assertEquals("1", count.text.toString())
        assertEquals("999.00", total(confirm))
    }

    @Test
    fun aPackageTakesOnePersonAtOneUnitAndAsksForItsDeposit() {
        Session.logIn("13910000103")
        ShopSteps.addPerson("周一", "13910000131")
        ShopSteps.addPerson("吴二", "13910000132")
        val confirm = confirmScreen(301)
        // A package asks for a deposit, so the total's label text differs from the one shown for
        // single products.
        assertEquals("定金：", confirm.findViewById<TextView>(R.id.tvTotalLabel).text.toString())

        Screens.click(confirm.findViewById(R.id.rlAddRightsOwner))
        val picker = ShopSteps.pickPeople(confirm, "吴二")
        // one tick answers the picker at once; it has no confirm button
        assertEquals(View.GONE, picker.findViewById<View>(R.id.tvConfirm).visibility)
        assertTrue(picker.isFinishing)
        // A package prices one person at one unit, here 500.00.
        Screens.until { total(confirm) == "500.00" }
        val people = confirm.findViewById<RecyclerView>(R.id.rvRightsOwner)
        assertEquals(1, people.adapter!!.itemCount)
        val person = ShopSteps.row(people, 0)
        assertEquals("吴二", person.findViewById<TextView>(R.id.tvName).text.toString())

        // The add button has no effect on a package: after settling, the count is still 1, the
        // total is still 500.00 and the screen stays open.
        Screens.click(person.findViewById(R.id.tvAdd))
        Screens.settle()
        assertEquals("1", person.findViewById<TextView>(R.id.tvNum).text.toString())
        assertEquals("500.00", total(confirm))
        assertFalse(confirm.isFinishing)
    }

    @Test
    fun deletingAPersonRepricesThoseLeft() {
        Session.logIn("13910000104")
        ShopSteps.addPerson("郑一", "13910000141")
        ShopSteps.addPerson("郑二", "13910000142")
        val confirm = confirmScreen(91)
        Screens.click(confirm.findViewById(R.id.rlAddRightsOwner))
        ShopSteps.pickPeople(confirm, "郑一", "郑二")
        Screens.until { total(confirm) == "1998.00" }
        Screens.click(ShopSteps.row(confirm.findViewById(R.id.rvRightsOwner), 0).findViewById(R.id.llDelete))
        // Deleting first asks in a dialog tagged MakeSureDialogFragment; only its confirm button
        // removes the person.
        Screens.click(Screens.dialog(confirm, "MakeSureDialogFragment").requireView().findViewById(R.id.tv_confirm))
        // With one of the two people left, 1998.00 falls back to 999.00.
        Screens.until { total(confirm) == "999.00" }
    }
}
