package testsupport

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import api.ApiRepository
import com.valbenor.app.project.MainActivity
import com.valbenor.app.project.R
import com.valbenor.app.project.fragment.MineFragment
import com.valbenor.base.widget.NoScrollViewPager
import com.valbenor.app.project.bean.request.InsertRightsOwnerRequest
import com.valbenor.app.project.bean.request.RightsOwnerRequest
import com.valbenor.app.project.bean.response.RightsOwnerResponse
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.awt.image.BufferedImage
import javax.imageio.ImageIO

/**
 * Steps of the account tests: screens kept with their controllers, so a test can bring
 * the user back to a screen (the screen resumes as it does when the one above it closes), the
 * toast the code showed, typed input, list rows, and what the server holds for the user.
 */
object AccountSteps {

    /** MainActivity on its fourth page, the account page (MineFragment), opened from the bottom bar. */
    fun minePage(): MainActivity {
        val main = Screens.launch(MainActivity::class.java)
        Screens.click(main.findViewById(R.id.bottomNav4))
        Screens.settle()
        // The tap must have moved the pager to item 4; otherwise the step stops here before any
        // test reads another page's views.
        check(main.findViewById<NoScrollViewPager>(R.id.vpContainer).currentItem == 4)
        return main
    }

    /** The account page's own views (ServiceFgm, an earlier page, has views of the same ids). */
    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Screens.track((if (intent == null) Robolectric.buildActivity(type) else Robolectric.buildActivity(type, intent)).setup())

    /** The next activity [from] started, launched for real, with its controller. */
    fun follow(from: Activity): ActivityController<Activity> {
        // nextStartedActivity removes the intent, so each started activity is followed once.
        val intent = shadowOf(from).nextStartedActivity
            ?: throw AssertionError("${from.javaClass.simpleName} started no activity")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return start(type, intent)
    }

    /** The user is back on this screen after the one above it closed: it pauses and resumes. */
    fun backTo(screen: ActivityController<out Activity>) {
        // Pausing and resuming drives onResume, where a screen reacts to the user returning.
        screen.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Hands what [picker] (started by [asker] for a result) finished with back to [asker]. */
    fun returnResult(asker: Activity, request: Intent, picker: Activity) {
        // The result code and intent are read only after the picker has called finish.
        check(picker.isFinishing) { "${picker.javaClass.simpleName} has not finished" }
        // The result is delivered to the asker's onActivityResult together with the same request
        // intent the asker started.
        shadowOf(asker).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
    }


    fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<EditText>(id).setText(text)
    }

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    fun text(root: View, id: Int): String = root.findViewById<TextView>(id).text.toString()

    /** Whether a row of the list shows [text]. */
    fun shows(list: RecyclerView, text: String) = rows(list).any { Screens.texts(it).contains(text) }

    /** The item views of the list, laid out. */
    fun rows(list: RecyclerView): List<View> {
        // Without a measure and layout the list has no child views. Rows past 4000 px are not laid
        // out and so are not returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** The row showing [text]. */
    fun row(list: RecyclerView, text: String): View =
        rows(list).firstOrNull { Screens.texts(it).contains(text) }
            ?: throw AssertionError("no row shows $text: " + rows(list).map { Screens.texts(it) })

    /** The logged-in user's rights owners of that type (1 people, 2 addresses), as the server holds them. */
    fun rightsOwners(type: Int): List<RightsOwnerResponse> = runBlocking {
        ApiRepository.getRightsOwners(RightsOwnerRequest(type, 1, 10)).getDataOrThrow()
    }

    /** An address the logged-in user saved before (setup of the address list). */
    fun savedAddress(name: String, phone: String, province: String, city: String, area: String,
                     addr: String, adCode: String): Int = runBlocking {
        // The server answers the new id as text. toInt throws if it is not a number, and !! throws
        // if no data came back.
        ApiRepository.insertRightsOwner(InsertRightsOwnerRequest(type = "2", name = name, phone = phone,
            province = province, city = city, area = area, addr = addr, adCode = adCode)).getDataOrThrow()!!.toInt()
    }

    /** A PNG photo on the device. */
    fun photo(dir: File, name: String): File {
        dir.mkdirs()
        val file = File(dir, name)
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        // Red is 4·x, green is 4·y and blue is 0x80, so every channel stays under 256. Pixel (63,
        // 63) gives red 252 and green 252.
        for (x in 0 until 64) for (y in 0 until 64) image.setRGB(x, y, (x * 4 shl 16) or (y * 4 shl 8) or 0x80)
        ImageIO.write(image, "png", file)
        return file
    }
}
