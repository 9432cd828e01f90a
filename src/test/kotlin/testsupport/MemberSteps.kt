package testsupport

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import api.ApiRepository
import com.alipay.sdk.app.PayTask
import com.valbenor.app.project.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.valbenor.app.project.activity.member.MemberServiceActivity
import com.valbenor.app.project.activity.order.OrderPayActivity
import com.valbenor.app.project.activity.user.PersonalManagementActivity
import com.valbenor.app.project.bean.request.CalcOrderPriceRequest
import com.valbenor.app.project.bean.request.InsertRightsOwnerRequest
import com.valbenor.app.project.bean.request.RightOwner
import com.valbenor.app.project.bean.response.CalcorderPriceResponse
import com.valbenor.app.project.bean.response.QueryIdentityResponse
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** Steps shared by the membership tests. */
object MemberSteps {

    /** People the logged-in user keeps (rights owners), sent as AddPersonalActivity sends them; their ids. */
    fun addPeople(vararg people: Pair<String, String>): List<String> = runBlocking {
        // One request per person, in order, so the ids come back in the same order as the people.
        people.map { (name, phone) ->
            ApiRepository.insertRightsOwner(
                InsertRightsOwnerRequest(type = "1", name = name, phone = phone, identificationType = "1")
            ).getDataOrThrow()
        }
    }

    /**
     * Makes the logged-in user a JY or JT member the way ConfirmFamilyMemberOrderActivity orders it
     * (one card per person), paid by the backend's test hook.
     */
    fun joinTeam(phone: String, teamType: String, vararg people: Pair<String, String>) {
        val ids = addPeople(*people)
        val order = runBlocking {
            // Product ids cycle 201, 202, 203: person 0 gets 201, person 3 gets 201 again and
            // person 4 gets 202. people[i] matches ids[i].
            ApiRepository.submitOrder(CalcOrderPriceRequest(teamType, "HJ", ids.mapIndexed { i, id ->
                RightOwner(productId = (201 + i % 3).toString(), rightsownerId = id, quatity = "1",
                    rightsOwnerName = people[i].first)
            }.toMutableList())).getDataOrThrow() as CalcorderPriceResponse
        }
        // The order is paid through the backend hook, with no pay screen involved.
        TestBackend.server.markOrderPaid(order.orderId!!)
    }

    /**
     * The membership type [teamType] on MemberServiceActivity's list, once its types have loaded,
     * scrolled into view the way a user swipes the row to it.
     */
    fun identity(service: MemberServiceActivity, teamType: String): View {
        val list = service.findViewById<RecyclerView>(R.id.rvMemberType)
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as BaseQuickAdapter<QueryIdentityResponse, *>
        Screens.until { adapter.data.isNotEmpty() }
        // A type that is missing gives index -1, which rowAt reports as a row that is not laid
        // out.
        return rowAt(list, adapter.data.indexOfFirst { it.teamType == teamType })
    }

    /** The row of [list] that has a text view reading [text], scrolled into view. */
    fun row(list: RecyclerView, text: String): View {
        // A row matches only when one of its texts equals [text] exactly.
        val position = rows(list).indexOfFirst { text in it }
        if (position < 0) throw AssertionError("no row \"$text\" in ${rows(list)}")
        return rowAt(list, position)
    }

    /** The texts of every row of [list], row by row (each scrolled into view as a user does). */
    fun rows(list: RecyclerView): List<List<String>> =
        (0 until (list.adapter?.itemCount ?: 0)).map { Screens.texts(rowAt(list, it)) }

    private fun rowAt(list: RecyclerView, position: Int): View =
        list.layoutManager!!.findViewByPosition(position) ?: run {
            list.scrollToPosition(position)
            Screens.settle()
            list.layoutManager!!.findViewByPosition(position)
                ?: throw AssertionError("row $position of ${list.adapter!!.itemCount} is not laid out")
        }

    /**
     * Follows [from] into PersonalManagementActivity, ticks [names] that are not ticked yet (and
     * confirms when the screen asks for it), and hands the picker's answer back to [from].
     */
    fun pickPeople(from: Activity, vararg names: String) {
        // Peeking leaves the intent for follow and keeps it as the request that receiveResult
        // needs.
        val request = shadowOf(from).peekNextStartedActivity()
        val picker = Screens.follow(from) as PersonalManagementActivity
        val list = picker.findViewById<RecyclerView>(R.id.rvPersonal)
        Screens.until { names.all { name -> rows(list).any { name in it } } }
        for (name in names) {
            val tick = row(list, name).findViewById<CheckBox>(R.id.cb)
            // Tapping a ticked row would untick it, so only unticked rows are tapped.
            if (!tick.isChecked) Screens.click(tick)
        }
        // The picker may already have finished after a tick; confirm is tapped only if it is still
        // open.
        if (!picker.isFinishing) Screens.click(picker.findViewById<TextView>(R.id.tvConfirm))
        check(picker.isFinishing) { "the picker did not answer" }
        shadowOf(from).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        Screens.settle()
    }


    /**
     * Pays the order on [pay] through the Alipay path; the backend's own hook marks it paid (as
     * the pay provider's notice would) before the screen the payment opens loads it.
     */
    fun pay(pay: OrderPayActivity): Activity {
        PayTask.succeedNextPay()
        Screens.click(pay.findViewById<TextView>(R.id.tvPay))
        Screens.until { shadowOf(pay).peekNextStartedActivity() != null }
        // The order is marked paid before follow, so the opened screen loads a paid order. Its id
        // is the pay screen's "orderId" extra, read as text.
        TestBackend.server.markOrderPaid(pay.intent.getStringExtra("orderId")!!.toInt())
        return Screens.follow(pay)
    }
}
