package testsupport

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import api.ApiRepository
import com.valbenor.app.project.MainActivity
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.request.InsertRightsOwnerRequest
import com.valbenor.app.project.bean.request.MyServicesRequest
import com.valbenor.app.project.bean.request.OrderDetailRequest
import com.valbenor.app.project.bean.request.SaveSamplingRequest
import com.valbenor.app.project.bean.response.MyServiceResponse
import com.valbenor.app.project.bean.response.SamplingDetaiResponse
import com.valbenor.app.project.fragment.MemberAppointmentServiceFragment
import com.valbenor.app.project.fragment.ServiceFgm
import com.valbenor.app.project.fragment.SingleProductServiceFragment
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import java.time.LocalDate
import java.time.YearMonth
import java.time.temporal.ChronoUnit

/**
 * Steps of the service tests: a buyer with a purchased service at the backend stand-in,
 * the service page of MainActivity with its cards, the date strip, slot grid and address picker
 * of the booking screens, and what the server then holds (read through the app's own requests).
 */
object ServiceSteps {

    /**
     * A user logged in by SMS who has bought these products (the backend's seedPaidOrder), logged
     * in once more so that the app stores the team type the purchase gave. Answers the order ids.
     */
    fun buyer(phone: String, vararg productIds: Int): List<Int> {
        Session.logIn(phone)
        // One order per product id, in the same order as the ids given.
        val orders = productIds.map { TestBackend.server.seedPaidOrder(phone, it) }
        Session.logIn(phone)
        return orders
    }

    /** One of the user's addresses (rights owner of type 2), saved as CreateAddressActivity saves it. */
    fun address(
        name: String, area: String, addr: String, adCode: String, city: String = "北京市", province: String = city,
    ): String = runBlocking {
        // The phone is fixed. Type "2" makes it an address. province defaults to city, as for 北京市,
        // where both are the same.
        ApiRepository.insertRightsOwner(
            InsertRightsOwnerRequest(
                type = "2", name = name, phone = "13800138000", province = province, city = city,
                area = area, addr = addr, adCode = adCode,
            )
        ).getDataOrThrow()
    }

    /** The user's services of that catalogue code as the server lists them now (newest first). */
    fun services(code: String = "DP"): List<MyServiceResponse> = runBlocking {
        // Only page 1 at the request's default size.
        ApiRepository.getMyServices(MyServicesRequest(code, 1)).getDataOrThrow()
    }

    /** The task as the server holds it now. */
    fun task(taskId: String): SamplingDetaiResponse = runBlocking {
        // The request takes a list of ids; here it is one. A non-numeric id throws
        // NumberFormatException.
        ApiRepository.getSamplingDetail(OrderDetailRequest(listOf(taskId.toLong()))).getDataOrThrow()
    }

    /**
     * A booking made for the user outside these screens (earlier, or by the butler): the app's own
     * savesamplingtask request for the service, sent as the user. Answers the task id.
     */
    fun arrange(
        service: MyServiceResponse, samplingType: String, start: String = "", end: String = "",
        addressId: String = "", tasktypeCode: String = "",
    ): String = runBlocking {
        // Unset fields go as empty strings. customProductId must be set, else this throws
        // NullPointerException.
        ApiRepository.saveSamplingTask(
            SaveSamplingRequest(
                customProductId = service.customProductId!!, samplingType = samplingType, referType = "1",
                taskStartTime1 = start, taskEndTime1 = end, appuserRightsownerId1 = addressId,
                tasktypeCode = tasktypeCode,
            )
        ).getDataOrThrow()
    }

    /**
     * The day [days] days from today. The backend stand-in lives as long as the JVM and its slots
     * are shared by all users, so each test books on a day of its own.
     */
    fun day(days: Long): LocalDate = LocalDate.now().plusDays(days)

    // ---- screens

    /** MainActivity with its service page open (the centre button), and the pages on it. */
    class ServicePage(val controller: ActivityController<MainActivity>) {
        val main: MainActivity get() = controller.get()
        // single() throws when there is no ServiceFgm, or more than one.
        val page: ServiceFgm get() = main.supportFragmentManager.fragments.filterIsInstance<ServiceFgm>().single()
        val single: SingleProductServiceFragment
            get() = page.childFragmentManager.fragments.filterIsInstance<SingleProductServiceFragment>().single()
        val member: MemberAppointmentServiceFragment
            get() = page.childFragmentManager.fragments.filterIsInstance<MemberAppointmentServiceFragment>().single()

        /** Taps the single-product tab title. */
        fun showSingle() {
            // Matched by the shown tab title "单品".
            Screens.click(withText(page.requireView(), "单品"))
            settle()
        }

        /** The single-product card at that position. */
        fun card(position: Int = 0): View =
            itemAt(single.requireView().findViewById(R.id.rvSingleProduct), position)

        /** The first card whose main button reads [action]. */
        fun cardWith(action: String): View {
            val list = single.requireView().findViewById<RecyclerView>(R.id.rvSingleProduct)
            // Every item is scrolled into view in turn. first throws NoSuchElementException when
            // no card reads [action].
            return (0 until list.adapter!!.itemCount).asSequence().map { itemAt(list, it) }
                .first { it.findViewById<TextView>(R.id.tvQuery).text == action }
        }

        /** The user comes back to the page from a screen it opened: it resumes and reloads. */
        fun back() {
            // Pausing and resuming runs onResume again without recreating the activity or its
            // fragments.
            controller.pause().resume()
            settle()
        }
    }

    fun openServices(): ServicePage {
        // Tracked so that closeAll destroys it after the test.
        val controller = Screens.track(Robolectric.buildActivity(MainActivity::class.java).setup())
        // Lets the launch's own loading finish before the tap.
        settle()
        Screens.click(controller.get().findViewById(R.id.rlService))
        settle()
        return ServicePage(controller)
    }

    /** The view of the screen's fragment of that type (the booking screens host theirs in pages). */
    inline fun <reified T : Fragment> viewOf(activity: FragmentActivity): View =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().single().requireView()

    /**
     * Runs the main looper until it and the app's background work have been quiet for a while,
     * counting a request on its way to the backend as work (OkHttp names its thread after the URL
     * while a call runs), so a slow answer is not missed. Each call starts its own count.
     */
    fun settle(ms: Long = 15_000) {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + ms
        var calm = 0
        // Stops after 10 quiet rounds in a row, or at the deadline, which does not throw.
        while (calm < 10 && System.currentTimeMillis() < end) {
            looper.idle()
            Thread.sleep(20)
            looper.idleFor(Duration.ofMillis(20))
            calm = if (looper.isIdle && !busy()) calm + 1 else 0
        }
        looper.idle()
    }

    private fun busy(): Boolean = Thread.getAllStackTraces().keys.any {
        (it.name.startsWith("DefaultDispatcher") && it.state == Thread.State.RUNNABLE) || it.name.startsWith("OkHttp http")
    }

    /** The item view at that adapter position, scrolled into the list. */
    fun itemAt(list: RecyclerView, position: Int): View {
        val looper = shadowOf(Looper.getMainLooper())
        // Up to 50 tries, moving the looper 20 ms each, before giving up.
        repeat(50) {
            list.findViewHolderForAdapterPosition(position)?.let { return it.itemView }
            // Scrolled again each round, in case a later layout moved the list away.
            list.scrollToPosition(position)
            looper.idleFor(Duration.ofMillis(20))
        }
        throw AssertionError("no item at $position of ${list.adapter?.itemCount}")
    }

    /** The shown text view under [root] that reads [text]. */
    fun withText(root: View, text: String): TextView {
        fun find(v: View): TextView? {
            // Depth first. The first shown match wins, and hidden views are skipped.
            if (v is TextView && v.text.toString() == text && v.isShown) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        return find(root) ?: throw AssertionError("no text \"$text\" shown")
    }

    /** Picks [day] on the booking screens' date strip (HorizontalLineCalendarView), months ahead too. */
    fun pickDay(strip: View, day: LocalDate) {
        val today = LocalDate.now()
        // The strip is taken to open on next month when tomorrow is the 1st, else on this month.
        // Example: on 31 Jan, tomorrow is 1 Feb, so February is shown first.
        val firstShown = YearMonth.from(if (today.plusDays(1).dayOfMonth == 1) today.plusMonths(1) else today)
        // One arrow tap per month from the first shown month to [day]'s month. Example: January
        // shown and a March day gives 2 taps. A negative count taps nothing.
        repeat(firstShown.until(YearMonth.from(day), ChronoUnit.MONTHS).toInt()) {
            Screens.click(strip.findViewById(R.id.nextArrow))
            settle()
            Thread.sleep(500) // the arrow takes one tap per half second
        }
        pickShownDay(strip, day)
    }

    /** Picks [day] on the date strip when its month is the one shown. */
    fun pickShownDay(strip: View, day: LocalDate) {
        // The strip lists every day from the 1st, so the 15th is at position 14.
        Screens.click(itemAt(strip.findViewById(R.id.dayRecycler), day.dayOfMonth - 1))
        settle()
    }

    /** A day next to [day] in the same month. */
    fun neighbour(day: LocalDate): LocalDate = if (day.dayOfMonth > 1) day.minusDays(1) else day.plusDays(1)

    /** The slot of the grid that starts at [from] ("09:00"). */
    fun slot(grid: RecyclerView, from: String): View =
        (0 until grid.adapter!!.itemCount).asSequence().map { itemAt(grid, it) }
            .firstOrNull { it.findViewById<TextView>(R.id.tvTime).text.startsWith(from) }
            ?: throw AssertionError("no slot at $from")

    /**
     * Taps [opener], picks the address named [name] in SelectAddressActivity and hands the
     * picker's result back to [host]. Answers the picker.
     */
    fun pickAddress(host: Activity, opener: View, name: String): Activity {
        val picker = openPicker(host, opener)
        tapAddress(host, picker, name)
        return picker
    }

    /** Taps [opener] on [host]: SelectAddressActivity opens with the user's addresses. */
    fun openPicker(host: Activity, opener: View): Activity {
        Screens.click(opener)
        val picker = Screens.follow(host)
        settle()
        return picker
    }

    /** Taps the address named [name]; when the picker closes with it, [host] gets its result as Android hands it back. */
    fun tapAddress(host: Activity, picker: Activity, name: String) {
        val rows = picker.findViewById<RecyclerView>(R.id.rvData)
        // first throws NoSuchElementException when no row shows [name].
        val row = (0 until rows.adapter!!.itemCount).asSequence().map { itemAt(rows, it) }
            .first { it.findViewById<TextView>(R.id.tvName).text == name }
        Screens.click(row.findViewById(R.id.rlRoot))
        // The result is passed back only when the tap closed the picker.
        if (picker.isFinishing) {
            // Robolectric does not hand results between activities itself. receiveResult finds the
            // request code by the intent the picker was started with.
            shadowOf(host).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
            settle()
        }
    }

    /** Confirms the MakeSureDialogFragment shown in [fm]; answers its title. */
    fun confirm(fm: FragmentManager): String {
        // Attaches a dialog whose show() is still pending.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = fm.findFragmentByTag("MakeSureDialogFragment") ?: throw AssertionError("no confirm dialog")
        val title = dialog.requireView().findViewById<TextView>(R.id.tv_title).text.toString()
        Screens.click(dialog.requireView().findViewById(R.id.tv_confirm))
        settle()
        return title
    }


    /** Forgets the activities started so far, so the next check sees only what a tap starts. */
    fun forgetStarted(activity: Activity) {
        // Each read removes one recorded start. The loop empties the list and does nothing else.
        while (shadowOf(activity).nextStartedActivity != null) {
        }
    }
}
