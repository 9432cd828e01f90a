package testsupport

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import api.ApiRepository
import app.integration.UserManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.valbenor.app.project.MainActivity
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.user.PersonalManagementActivity
import com.valbenor.app.project.bean.request.CalcOrderPriceRequest
import com.valbenor.app.project.bean.request.InsertRightsOwnerRequest
import com.valbenor.app.project.bean.request.OrderPageRequest
import com.valbenor.app.project.bean.request.RightOwner
import com.valbenor.app.project.bean.response.HomeSingleProducResponse
import com.valbenor.app.project.bean.response.OrderDataBean
import com.valbenor.app.project.bean.response.OrderListResponse
import com.valbenor.app.project.bean.response.RightsOwnerResponse
import com.valbenor.base.widget.NoScrollViewPager
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** Steps of the shop, order and points tests. */
object ShopSteps {

    /** MainActivity, switched to a page by tapping the bottom-bar item [itemId] as a user does. */
    fun mainOnPage(itemId: Int): MainActivity {
        val main = Screens.launch(MainActivity::class.java)
        // Lets the launch's loading finish before the bar is tapped.
        Screens.settle()
        val bar = main.findViewById<BottomNavigationView>(R.id.bnvNavigationBar)
        Screens.click(bar.findViewById(itemId))
        Screens.settle()
        return main
    }

    /** The view of MainActivity's page fragment of that type. */
    fun <T : Fragment> fragment(main: MainActivity, type: Class<T>): View =
        main.supportFragmentManager.fragments.first { type.isInstance(it) }.requireView()

    /**
     * The index of the page the main pager shows.
     */
    fun page(main: MainActivity): Int = main.findViewById<NoScrollViewPager>(R.id.vpContainer).currentItem

    /** The row view at adapter [position] of [list], laid out on a phone-sized area. */
    fun row(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        // Without a size, the list may bind no holders. A fixed 1080×1920 pass makes it lay out
        // rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // The error lists size, children and attachment to show why no row was bound.
        return list.findViewHolderForAdapterPosition(position)?.itemView
            ?: throw AssertionError("no row $position of ${list.adapter?.itemCount} (children ${list.childCount}, " +
                "manager ${list.layoutManager}, size ${list.width}x${list.height}, attached ${list.isAttachedToWindow})")
    }

    /** Measures and lays out [view] on a phone-sized area, as a frame would. */
    fun layOut(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A covered person of the logged-in user, added at the server; answers its id. */
    fun addPerson(name: String, phone: String): Long = runBlocking {
        // The id comes back as untyped data. A non-numeric value throws NumberFormatException.
        ApiRepository.insertRightsOwner(InsertRightsOwnerRequest(type = "1", name = name, phone = phone,
            identificationType = "1")).data.toString().toLong()
    }

    /** The logged-in user's orders of those statuses as the server holds them now. */
    fun orders(vararg status: String): List<OrderDataBean> = runBlocking {
        (ApiRepository.getMyOrders(OrderPageRequest(status.toList(), 1, 100)).data as OrderListResponse).data!!
    }

    /** An order the logged-in user submitted for one person: answers its id. */
    fun submitOrder(productId: Int, personId: Long, quantity: Int = 1): Int = runBlocking {
        val product = onSale(productId)
        // The team type comes from the stored user, so it is the one saved by the latest log-in.
        // "PT" is used when there is none.
        val request = CalcOrderPriceRequest(UserManager.getUserInfo()?.teamType ?: "PT", product.catalogCode!!,
            mutableListOf(RightOwner(productId.toString(), personId.toString(), quantity.toString(), "")))
        ApiRepository.submitOrder(request).data!!.orderId!!
    }

    /** The on-sale product of that id, as the server lists it. */
    fun onSale(productId: Int): HomeSingleProducResponse = runBlocking {
        // Ids compared as text, so the product's id type need not be Int. A product not on sale
        // throws NoSuchElementException.
        ApiRepository.getOnSaleProducts().data!!.first { it.id.toString() == productId.toString() }
    }

    /**
     * Answers the people picker that [from] opened for a result: ticks the named people in
     * PersonalManagementActivity, confirms when the screen has a confirm button, and hands the
     * picker's result back to [from].
     */
    fun pickPeople(from: Activity, vararg names: String): PersonalManagementActivity {
        // A start for a result is also recorded among the plain starts.
        val request = shadowOf(from).nextStartedActivityForResult
            ?: throw AssertionError("${from.javaClass.simpleName} opened no picker")
        // Reading the plain start drops it, so a later follow does not open the picker again.
        shadowOf(from).nextStartedActivity
        val picker = Screens.launch(PersonalManagementActivity::class.java, request.intent)
        val list = picker.findViewById<RecyclerView>(R.id.rvPersonal)
        // The people list loads from the server after launch. Rows exist only once it is filled.
        Screens.until { (list.adapter as BaseQuickAdapter<*, *>).data.isNotEmpty() }
        for (name in names) {
            // A missing name gives -1, and row then throws its AssertionError.
            val position = (list.adapter as BaseQuickAdapter<*, *>).data
                .indexOfFirst { (it as RightsOwnerResponse).name == name }
            // Clicked directly, without Screens.click's shown check and half-second wait.
            row(list, position).findViewById<CheckBox>(R.id.cb).performClick()
        }
        val confirm = picker.findViewById<TextView>(R.id.tvConfirm)
        // When the button is hidden, the picker's result is handed back as ticking left it.
        if (confirm.isShown) Screens.click(confirm)
        // Robolectric does not deliver the result itself. This calls onActivityResult on [from].
        shadowOf(from).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        return picker
    }

    /** The page of a pager whose list has an adapter of that type. */
    fun pageList(pager: ViewGroup, adapter: Class<*>): RecyclerView {
        layOut(pager)
        // Only the pager's direct children are searched. first throws when no list has that
        // adapter type.
        return (0 until pager.childCount).map { pager.getChildAt(it) }
            .filterIsInstance<RecyclerView>().first { adapter.isInstance(it.adapter) }
    }

    fun items(list: RecyclerView): List<*> = (list.adapter as BaseQuickAdapter<*, *>).data

    /** Waits until [actual] gives [expected], running the main looper; reports the last value otherwise. */
    fun <T> awaitValue(expected: T, ms: Long = 5000, actual: () -> T) {
        // Holds the last value read, so a timeout reports it instead of only the elapsed time.
        var last: T? = null
        try {
            Screens.until(ms) { actual().also { last = it } == expected }
        } catch (e: AssertionError) {
            throw AssertionError("expected <$expected> but was <$last> after $ms ms")
        }
    }

}
