/*
 * Sends JPush notification broadcasts straight to the app and checks its reactions. A notification
 * arriving while the app is in front shows a confirm dialog that leads to the order detail. An
 * opened notification starts the order detail in a new task. Missing or empty extras get the
 * default handling, and an arrival over the chat screen leaves that screen running. Orders are
 * made through Session and ShopSteps before each delivery.
 */
package com.valbenor.app.project.shop

import org.junit.After
import testsupport.AppState
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import cn.jpush.android.api.NotificationMessage
import com.valbenor.app.project.MainActivity
import com.qiyukf.unicorn.ui.activity.ServiceMessageActivity
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.AppStartAct
import com.valbenor.app.project.activity.order.SingleProductOrderDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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

/** A pushed notification about an order, delivered to receiver.MyJPushReceiver. */
@RunWith(RobolectricTestRunner::class)
class PushTest {

    @Before
    fun freshInstall() = AppState.freshInstall()

    @After
    fun closeScreens() = Screens.closeAll()

    /**
     * A getter rather than a stored value, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** What the push service does with a notification: a broadcast to the app's JPush receiver. */
    private fun deliver(operation: String, orderId: Int,
                        extras: String? = """{"extras":"{\"orderId\":\"$orderId\"}"}""") {
        // With the default extras, an orderId of 7 gives {"extras":"{\"orderId\":\"7\"}"}, a JSON
        // string nested inside JSON. Tests pass null or "" here to reach the fallback paths.
        val message = NotificationMessage().apply {
            notificationTitle = "订单提醒"
            notificationContent = "您的订单有新的进展"
            notificationExtras = extras
        }
        // The package and category keep delivery to this app. The operation extra picks the
        // arrived or opened handling.
        app.sendBroadcast(Intent("cn.jpush.android.intent.RECEIVE_MESSAGE").addCategory(app.packageName)
            .setPackage(app.packageName).putExtra("cn.jpush.android.OPERATION", operation)
            .putExtra("cn.jpush.android.MESSAGE", message))
        // The broadcast is handled on the main looper, so idling it runs the receiver before
        // deliver returns and callers can inspect the result at once.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The added person's phone number has its last digit replaced by 9, for example 13910000601
     * becomes 13910000609. The id of the submitted order for product 90 is returned.
     */
    private fun order(phone: String): Int {
        Session.logIn(phone)
        return ShopSteps.submitOrder(90, ShopSteps.addPerson("推送", phone.dropLast(1) + "9"))
    }

    @Test
    fun aNotificationArrivingWithTheAppInFrontAsksThenOpensTheOrder() {
        val order = order("13910000601")
        val main = Screens.launch(MainActivity::class.java)
        // MainActivity's startup work runs until quiet, or for 3 s at most, before the push
        // arrives.
        Screens.settle()
        deliver("notification_arrived", order)

        val ask = Screens.dialog(main, "MakeSureDialogFragment")
        assertTrue(Screens.texts(ask.requireView()).containsAll(listOf("订单提醒", "您的订单有新的进展")))
        Screens.click(ask.requireView().findViewById(R.id.tv_confirm))
        // Confirming only starts an intent, which is read from the application's started-activity
        // queue and then launched with that same intent.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(SingleProductOrderDetailActivity::class.java.name, opened.component!!.className)
        val detail = Screens.launch(SingleProductOrderDetailActivity::class.java, opened)
        Screens.until { detail.findViewById<TextView>(R.id.tvProductName).text.toString() == "肠道菌群检测" }
    }

    @Test
    fun anOpenedNotificationOpensTheOrderInANewTask() {
        val order = order("13910000602")
        deliver("notification_opened", order)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(SingleProductOrderDetailActivity::class.java.name, opened.component!!.className)
        assertEquals(order.toString(), opened.getStringExtra("order_id"))
        // The receiver runs outside any activity, so the order detail must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue(opened.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun aNotificationWithoutExtrasGetsTheDefaultHandling() {
        val main = Screens.launch(MainActivity::class.java)
        // With null extras, an arrival shows no confirm dialog.
        deliver("notification_arrived", 0, null)
        assertNull(main.supportFragmentManager.findFragmentByTag("MakeSureDialogFragment"))

        // With empty extras, opening the notification starts AppStartAct instead of the order
        // detail.
        deliver("notification_opened", 0, "")
        assertEquals(AppStartAct::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun anOrderNotificationArrivingOverTheChatScreenDoesNotStopIt() {
        val order = order("13910000603")
        Screens.launch(MainActivity::class.java)
        val chat = Screens.launch(ServiceMessageActivity::class.java)
        deliver("notification_arrived", order)
        // isFinishing staying false shows the arrival did not finish the chat screen.
        assertFalse(chat.isFinishing)
    }
}
