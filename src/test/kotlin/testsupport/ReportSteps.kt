package testsupport

import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import api.ApiRepository
import com.valbenor.app.project.MainActivity
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.request.MyServicesRequest
import com.valbenor.app.project.bean.response.MyServiceResponse
import com.valbenor.app.project.bean.response.NeedSignServiceResponse
import com.valbenor.app.project.fragment.SingleProductServiceFragment
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * Steps of the report, plan, upgrade and signing tests: a logged-in user with a paid
 * product, a booking of it moved on by the centre, and the app's tabs where those tests start.
 */
object ReportSteps {

    /**
     * Logs the phone in, gives it a paid order of the product (seedPaidOrder, for the user's first
     * person) and logs in again, so the stored user is the one the server now has (a membership
     * changes its team type). Answers the service the order gave.
     */
    fun userWith(phone: String, productId: Int, person: String? = null): MyServiceResponse {
        // The first log-in gives the token the following requests carry.
        Session.logIn(phone)
        // The person is added before the order, so the person exists when seedPaidOrder picks the
        // user's first person.
        if (person != null) addPerson(person)
        val orderId = TestBackend.server.seedPaidOrder(phone, productId).toString()
        // Logging in again stores the user as the server now has it. The order can change its team
        // type.
        Session.logIn(phone)
        // Both codes are searched because the product may list under either. orderId is compared
        // as text, hence the toString above.
        return (services("HJ") + services("DP")).first { it.orderId == orderId }
    }

    /** Adds a person (name, phone) to the logged-in user's people, as the people screen sends it. */
    private fun addPerson(person: String) = runBlocking {
        // Needs "name,phone". With no comma, the destructuring throws IndexOutOfBoundsException,
        // and parts after the second comma are dropped.
        val (name, phone) = person.split(",")
        ApiRepository.insertRightsOwner(mapOf("type" to "1", "name" to name, "phone" to phone, "identificationType" to "1"))
            .getDataOrThrow()
    }

    /** The user's services of that catalogue code ("DP" lists packages too), as the app asks. */
    fun services(catalogCode: String): List<MyServiceResponse> = runBlocking {
        // Page 1 with 100 rows. Services past the first 100 are not seen.
        ApiRepository.getMyServices(MyServicesRequest(catalogCode, 1, 100)).getDataOrThrow()
    }

    /** The service again, as the server now has it. */
    fun reload(service: MyServiceResponse): MyServiceResponse =
        (services("HJ") + services("DP")).first { it.customProductId == service.customProductId }

    /**
     * Books a task of that type on the service, with the fields the booking screens send, and
     * moves it as the centre does up to [substatus] ("701" a report, "801" a report and a plan).
     * Answers the task id.
     */
    fun bookAndReach(service: MyServiceResponse, tasktypeCode: String, substatus: String): Int {
        val taskId = runBlocking {
            ApiRepository.saveSamplingTask(
                mapOf(
                    "customProductId" to service.customProductId, "orderId" to service.orderId,
                    "productId" to service.productId, "tasktypeCode" to tasktypeCode, "samplingType" to "2"
                )
            ).getDataOrThrow().toInt()
        }
        // A plan comes after a report, so "801" first passes through status 7 / "701".
        if (substatus == "801") TestBackend.server.advanceTask(taskId, 7, "701")
        // The status is the substatus's first digit: "701" gives 7 and "801" gives 8.
        TestBackend.server.advanceTask(taskId, substatus.substring(0, 1).toInt(), substatus)
        return taskId
    }

    /** Signs the service's agreement with an image path, as SignaturePdfActivity submits it. */
    fun sign(service: MyServiceResponse, image: String): String = runBlocking {
        // orderId and userRightsOwnerId must be set, else this throws NullPointerException. The
        // order id goes in as id.
        ApiRepository.submitRightsOwnerSign(
            NeedSignServiceResponse(
                id = service.orderId!!, userRightsOwnerId = service.userRightsOwnerId!!, rightsOwnerSign = image,
                orderRightsOwnerId = service.orderRightsOwnerId, productId = service.productId
            )
        ).getDataOrThrow()
    }

    /** The main screen on its service tab, with the service list loaded. */
    fun serviceTab(): MainActivity {
        val main = Screens.launch(MainActivity::class.java)
        // The service list loads in the background after the tab tap, hence the settle.
        Screens.click(main.findViewById<RelativeLayout>(R.id.rlService))
        Screens.settle()
        return main
    }

    /** The main screen on its "mine" tab, with the user's data loaded. */
    fun mineTab(): MainActivity {
        val main = Screens.launch(MainActivity::class.java)
        Screens.click(main.findViewById<View>(R.id.bottomNav4))
        Screens.settle()
        return main
    }

    /** The page of the service tab of that type (MemberAppointmentServiceFragment, ...). */
    fun <T : Fragment> servicePage(main: MainActivity, type: Class<T>): T {
        // Matched by simple name. first throws when the service tab has not been added yet.
        val service = main.supportFragmentManager.fragments.first { it.javaClass.simpleName == "ServiceFgm" }
        // The tab's pages live in ServiceFgm's child fragment manager, not the activity's.
        return type.cast(service.childFragmentManager.fragments.first { type.isInstance(it) })
    }

    /** A button (tvQuery, tvCancle) of the service's card on the single-product page (else the newest card). */
    fun singleProductCard(main: MainActivity, button: Int, service: MyServiceResponse? = null): TextView {
        val page = servicePage(main, SingleProductServiceFragment::class.java).requireView()
        val list = page.findViewById<RecyclerView>(R.id.rvSingleProduct)
        @Suppress("UNCHECKED_CAST")
        val cards = (list.adapter as BaseQuickAdapter<MyServiceResponse, *>).data
        // A service not in the list gives -1, and row then finds no holder.
        val position = if (service == null) 0 else cards.indexOfFirst { it.customProductId == service.customProductId }
        // Scrolling makes the list bind a holder for that position.
        list.scrollToPosition(position)
        return row(list, position).findViewById(button)
    }

    /** The row at [position] of a list, once laid out. */
    fun row(list: RecyclerView, position: Int): View {
        // Lets the scroll's layout pass run before the holder is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        // Null, and so a NullPointerException, when no row was laid out at that position.
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The device plays every video it is given (the media player's stand-in knows them all). */
    fun videosPlay() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
}
