package testsupport

import android.app.Activity
import android.view.View
import android.widget.TextView
import api.ApiRepository
import com.blankj.utilcode.util.GsonUtils
import com.qiyukf.unicorn.ui.activity.ServiceMessageActivity
import com.valbenor.app.project.MainActivity
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.AppStartAct
import com.valbenor.app.project.activity.setting.SettingActivity
import com.valbenor.app.project.bean.response.MyServiceResponse
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals

/**
 * Steps of the settings, message, chat and unopened-screen tests.
 */
object MiscSteps {

    /** MainActivity as a first launch opens it: the launcher, then the agreement accepted. */
    fun openMain(): MainActivity {
        // On a first launch the launcher shows the "UserProDialog" agreement, and confirming it is
        // what starts MainActivity.
        val start = Screens.launch(AppStartAct::class.java)
        val dialog = Screens.dialog(start, "UserProDialog")
        Screens.click(dialog.requireView().findViewById<TextView>(R.id.tv_confirm))
        return Screens.follow(start) as MainActivity
    }

    /** The "mine" tab of a new MainActivity. */
    fun openMineTab(): MainActivity {
        val main = openMain()
        Screens.click(main.findViewById<View>(R.id.bottomNav4))
        return main
    }

    /** SettingActivity as the "mine" tab's settings row opens it. */
    fun openSettings(): SettingActivity {
        val main = openMineTab()
        Screens.click(main.findViewById<View>(R.id.rlSetting))
        return Screens.follow(main) as SettingActivity
    }


    /** Opens the chat screen [from] started and answers the title it shows. */
    fun chatTitle(from: Activity): String {
        val chat = Screens.follow(from)
        // Checked first, so that a different screen's first text is never taken as the chat title.
        assertEquals(ServiceMessageActivity::class.java, chat.javaClass)
        // The title is the first shown text in layout order. A screen with no text throws
        // NoSuchElementException.
        return Screens.texts(chat.window.decorView).first()
    }

    /**
     * A paid service of [productId] for the logged-in [phone], booked by mail and moved by the
     * centre to its plan (8/801), as getmyservices answers it, in the JSON the app passes on.
     */
    fun serviceWithPlan(phone: String, productId: Int, catalogCode: String): MyServiceResponse = runBlocking {
        val orderId = TestBackend.server.seedPaidOrder(phone, productId)
        // samplingType "3" is the mail booking the doc names.
        val taskId = ApiRepository.saveSamplingTask(
            mapOf("orderId" to orderId, "productId" to productId, "samplingType" to "3")
        ).getDataOrThrow()
        // The id comes back as text. The test backend takes it as an Int and moves the task
        // straight to status 8, substatus "801".
        TestBackend.server.advanceTask(taskId.toInt(), 8, "801")
        val services = ApiRepository.getMyServices(mapOf("catalogCode" to catalogCode, "pageno" to 1, "pagesize" to 10))
        // Only the first page of 10 is searched. A task not on it makes first throw.
        services.getDataOrThrow().first { it.samplingTaskId == taskId }
    }

    /**
     * Serialised with the app's GsonUtils, so the text matches what the app itself would write for
     * the bean.
     */
    fun json(any: Any): String = GsonUtils.toJson(any)
}
