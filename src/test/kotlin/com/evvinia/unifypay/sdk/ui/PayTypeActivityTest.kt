/*
 * Starts the pay SDK's PayTypeActivity with a payment map, as a host app would, while ApiTask
 * points at the test backend's pay SDK URL. start builds the activity, then polls until the
 * channel group has children. The SDK loads those channels off the main thread, so waitFor sleeps
 * and drains the main looper between checks. Each test uses its own reqsn, so paySdkTradeStatus
 * reads only that test's trade.
 */
package com.evvinia.unifypay.sdk.ui

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.RadioButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import pay.sdk.ApiTask
import testsupport.TestBackend

/**
 * The bundled pay SDK's channel screen as a host app starts it, against the SDK server's billing
 * stand-in (stubs/server, PaySdkGateway): it lists the channels the server offers, paying with one
 * ends unpaid, and back answers the SDK's "cancelled" result.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PayTypeActivityTest {

    private val backend = TestBackend.server

    @Before
    fun pointTheSdkAtTheStandIn() {
        // This is assigned in @Before so that it is in place before start builds the screen and
        // sends its first request.
        ApiTask.API_URL = backend.paySdkUrl()
    }

    private fun start(reqsn: String): PayTypeActivity {
        // trxamt 1990 is shown as ￥19.90, which is 1990 / 100. hashMapOf yields a HashMap, which
        // is Serializable, so putExtra stores it as a Serializable extra.
        val payment = hashMapOf("trxamt" to "1990", "reqsn" to reqsn, "cusid" to "999999999", "appid" to "00000001")
        val intent = Intent(RuntimeEnvironment.getApplication(), PayTypeActivity::class.java)
            .putExtra("payment", payment)
        // setup runs create, start and resume; the channel list may still be empty when it
        // returns.
        val screen = Robolectric.buildActivity(PayTypeActivity::class.java, intent).setup().get()
        waitFor("the channel list") { screen.payTypeGroup.childCount > 0 }
        return screen
    }

    /** Runs the main looper until the condition holds: the SDK's requests run on AsyncTask threads. */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            // After 10 000 ms the check throws IllegalStateException naming what was awaited, so
            // the test fails instead of hanging.
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            Thread.sleep(20)
            // Idling runs the callbacks that the background tasks posted to the main thread, which
            // is where the views change.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun hostAppSeesTheChannelsAndPayingEndsUnpaid() {
        val screen = start("R1001")
        val group = screen.payTypeGroup
        val names = (0 until group.childCount).map { (group.getChildAt(it) as RadioButton).text.toString() }
        assertEquals(listOf("支付宝", "微信支付", "银联支付"), names)
        assertEquals("示例商户", screen.sendNoView.text.toString())
        assertEquals("￥19.90", screen.priceView.text.toString())
        // The pay button stays disabled until a channel is picked.
        assertFalse(screen.payButton.isEnabled)

        group.getChildAt(2).performClick() // 银联支付: no app to check
        assertTrue(screen.payButton.isEnabled)
        screen.payButton.performClick()
        // Any toast ends the wait; the assertion below checks which text it showed.
        waitFor("the answer to the payment") { ShadowToast.getTextOfLatestToast() != null }

        assertEquals("交易未支付", ShadowToast.getTextOfLatestToast())
        // An unpaid answer leaves the screen open and starts no other activity.
        assertFalse(screen.isFinishing)
        assertNull(shadowOf(screen).nextStartedActivity)
        val status = backend.paySdkTradeStatus("R1001")
        assertNotNull(status)
        // The server holds a trade for R1001, but its status is not 0000.
        assertNotEquals("0000", status)
    }

    @Test
    fun backAnswersCancelled() {
        val screen = start("R1002")

        screen.onBackPressed()

        val result = shadowOf(screen)
        assertTrue(screen.isFinishing)
        // Back finishes with RESULT_OK rather than RESULT_CANCELED; the cancel shows only in
        // retCode 10003 and retErrmsg.
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals(10003, result.resultIntent.getIntExtra("retCode", 0))
        assertEquals("用户取消操作", result.resultIntent.getStringExtra("retErrmsg"))
    }
}
