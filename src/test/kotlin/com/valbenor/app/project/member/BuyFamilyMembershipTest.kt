/*
 * Walks through buying a family or elite membership for several people. openFamily logs in, adds
 * the people through MemberSteps and opens the family screen for the chosen membership type.
 * people then picks who shares the membership, and choose selects a card on one person's row. The
 * first test follows the prices from the family screen through the confirm screen to the pay
 * screen and the server's order. The others check what blocks confirming, and that deleting a
 * person leaves the others' cards as they were.
 */
package com.valbenor.app.project.member

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import api.ApiRepository
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.member.ConfirmFamilyMemberOrderActivity
import com.valbenor.app.project.activity.member.FamilyMemberActivity
import com.valbenor.app.project.activity.member.MemberServiceActivity
import com.valbenor.app.project.activity.order.OrderPayActivity
import com.valbenor.app.project.bean.request.OrderDetailRequest
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.AppState
import testsupport.MemberSteps
import testsupport.Screens
import testsupport.Session
import android.view.View

/** Buy a family (JT) or elite (JY) membership, a card for each of at least two people. */
@RunWith(RobolectricTestRunner::class)
class BuyFamilyMembershipTest {

    @Before
    fun freshInstall() = AppState.freshInstall()

    @After
    fun closeScreens() = Screens.closeAll()

    /** The family screen of the membership type [teamType] of the member service page. */
    private fun openFamily(phone: String, teamType: String, vararg people: Pair<String, String>): FamilyMemberActivity {
        // The phone that logs in is also the first person added, so the buyer is one of the
        // owners.
        Session.logIn(phone)
        MemberSteps.addPeople(*people)
        val service = Screens.launch(MemberServiceActivity::class.java)
        // The identity entry for [teamType] on the member service page opens the family screen.
        Screens.click(MemberSteps.identity(service, teamType))
        val family = Screens.follow(service) as FamilyMemberActivity
        Screens.settle()
        return family
    }

    /**
     * Opens personal management, picks [names], and returns the owner list that the picked people
     * fill.
     */
    private fun people(family: FamilyMemberActivity, vararg names: String): RecyclerView {
        Screens.click(family.findViewById<TextView>(R.id.personalManagementButton))
        MemberSteps.pickPeople(family, *names)
        return family.findViewById(R.id.rightsOwnerRecycler)
    }

    /**
     * Taps one card on the row of [name]; [card] is the view id of that card's button.
     */
    private fun choose(owners: RecyclerView, name: String, card: Int) {
        Screens.click(MemberSteps.row(owners, name).findViewById(card))
        Screens.settle()
    }

    @Test
    fun twoPeopleEachWithACardArePricedOrderedAndSentToPay() {
        val family = openFamily("13911000201", "JT", "吴一" to "13911000201", "吴二" to "13911000202")
        assertEquals("尊享专属2项权益", family.findViewById<TextView>(R.id.rightsTitle).text.toString())
        val owners = people(family, "吴一", "吴二")
        // Rows are labelled by position, starting at one, in the order picked.
        assertEquals(listOf("享有人1", "享有人2"), MemberSteps.rows(owners).map { it[0] })

        val total = family.findViewById<TextView>(R.id.totalPrice)
        val handsel = family.findViewById<TextView>(R.id.totalHandsel)
        // The first person's card gives a total of 1999.00 and a handsel of 999.00. Adding the
        // second person's card raises them to 5998.00 and 2998.00, so that card adds 3999.00 and
        // 1999.00.
        choose(owners, "吴一", R.id.ibYk)
        Screens.until { total.text.toString() == "1999.00" }
        assertEquals("999.00", handsel.text.toString())
        choose(owners, "吴二", R.id.ibJk)
        Screens.until { total.text.toString() == "5998.00" }
        assertEquals("2998.00", handsel.text.toString())

        Screens.click(family.findViewById<TextView>(R.id.confirmOrderButton))
        val confirm = Screens.follow(family) as ConfirmFamilyMemberOrderActivity
        Screens.settle()
        assertEquals("家庭会员", confirm.findViewById<TextView>(R.id.tvMemberType).text.toString())
        // The confirm screen shows the full total while each row shows the handsel share. 999.00
        // plus 1999.00 is 2998.00.
        assertEquals("¥5998.00", confirm.findViewById<TextView>(R.id.tvTotalPrice).text.toString())
        val rows = MemberSteps.rows(confirm.findViewById(R.id.rvRightOwners))
        assertTrue("吴一" in rows[0] && "¥999.00" in rows[0])
        assertTrue("吴二" in rows[1] && "¥1999.00" in rows[1])

        Screens.click(confirm.findViewById<TextView>(R.id.tvSubmit))
        Screens.until { shadowOf(confirm).peekNextStartedActivity() != null }
        val pay = Screens.follow(confirm) as OrderPayActivity
        // The pay screen asks for the handsel sum of 2998.00, not the 5998.00 total.
        assertEquals("¥2998.00", pay.findViewById<TextView>(R.id.tvPayMoney).text.toString())
        // The order id reaches the pay screen as a string extra and is read back from the server.
        val orderId = pay.intent.getStringExtra("orderId")!!.toLong()
        val order = runBlocking { ApiRepository.getOrderDetail(OrderDetailRequest(listOf(orderId))).getDataOrThrow() }
        assertEquals("JT", order.teamType)
        // The server records the type, status 1 and both owners in the order picked.
        assertEquals(1, order.status)
        assertEquals(listOf("吴一", "吴二"), order.orderRightsOwners!!.map { it!!.name })
    }

    @Test
    fun confirmNeedsTwoPeopleEachWithACard() {
        val family = openFamily("13911000211", "JY", "郑一" to "13911000211", "郑二" to "13911000212")
        val confirmButton = family.findViewById<TextView>(R.id.confirmOrderButton)

        // With one person picked, confirming is refused even though that person has a card.
        choose(people(family, "郑一"), "郑一", R.id.ibBjk)
        Screens.click(confirmButton)
        assertEquals("请至少添加两个权益享有人", Screens.toast())

        Thread.sleep(600)
        // Both people are now picked but only the first has a card, so the toast names the second
        // one.
        choose(people(family, "郑一", "郑二"), "郑一", R.id.ibBjk)
        Screens.click(confirmButton)
        assertEquals("请选择享有人郑二的会员类型", Screens.toast())
        assertNull(shadowOf(family).nextStartedActivity)
    }

    @Test
    fun titleIconsShowAndEachPersonKeepsTheirCardAfterADelete() {
        val family = openFamily("13911000221", "JT", "冯一" to "13911000221", "冯二" to "13911000222", "冯三" to "13911000223")
        val icons = family.findViewById<TextView>(R.id.memberTitle).compoundDrawables
        // The title shows a drawable at its start and at its end, both laid out with non-zero
        // width.
        assertTrue(icons[0].bounds.width() > 0 && icons[2].bounds.width() > 0)
        val owners = people(family, "冯一", "冯二", "冯三")
        choose(owners, "冯一", R.id.ibYk)
        choose(owners, "冯二", R.id.ibJk)
        choose(owners, "冯三", R.id.ibBjk)
        // Deleting a row asks for confirmation in a dialog before the person is removed.
        Screens.click(MemberSteps.row(owners, "冯一").findViewById(R.id.ivDelete))
        Screens.click(Screens.dialog(family, "MakeSureDialogFragment").requireView().findViewById(R.id.tv_confirm))
        Screens.settle()
        val cards = listOf(R.id.ibYk, R.id.ibJk, R.id.ibBjk)
        // After the first row is removed, the second and third people keep the cards chosen for
        // them instead of shifting to the removed row's card.
        assertEquals(listOf(false, true, false), cards.map { MemberSteps.row(owners, "冯二").findViewById<View>(it).isSelected })
        assertEquals(listOf(false, false, true), cards.map { MemberSteps.row(owners, "冯三").findViewById<View>(it).isSelected })
    }
}
