/*
 * E-signs a service's agreement under Robolectric, from the sign prompt on the single-product card
 * to the signed PDF and the record on the server. The activity started by the sign button is
 * launched by hand and its result fed back to the agreement screen through the Robolectric shadow,
 * so the intent given back must be the one the agreement screen sent. draw turns a list of points
 * into one touch stroke on the SignatureView. The other cases cover an agreement that cannot be
 * reached and a pad that is empty, never drawn on or cleared, when submitted.
 */
package com.valbenor.app.project.report

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import api.ApiRepository
import com.github.barteksc.pdfviewer.PDFView
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.signature.SignatureActivity
import com.valbenor.app.project.activity.signature.SignaturePdfActivity
import com.valbenor.app.project.bean.response.NeedSignServiceResponse
import com.valbenor.app.project.fragment.SingleProductServiceFragment
import com.valbenor.app.project.view.SignatureView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.AppState
import testsupport.ReportSteps
import testsupport.Screens
import java.net.URL

/** E-signing a service's agreement on the signing pad. */
@RunWith(RobolectricTestRunner::class)
class SignTest {

    @Before
    fun freshInstall() = AppState.freshInstall()

    @After
    fun closeScreens() = Screens.closeAll()

    /**
     * Replays the points as one stroke, each event 20 ms after the previous: the first is
     * ACTION_DOWN, the last ACTION_UP and any between ACTION_MOVE. With four points that gives
     * DOWN, MOVE, MOVE, UP; with one point the first branch matches, so only DOWN is sent.
     */
    private fun draw(pad: SignatureView, vararg points: Pair<Float, Float>) {
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) {
                0 -> MotionEvent.ACTION_DOWN
                points.size - 1 -> MotionEvent.ACTION_UP
                else -> MotionEvent.ACTION_MOVE
            }
            pad.dispatchTouchEvent(MotionEvent.obtain(0, i * 20L, action, x, y, 0))
        }
    }

    @Test
    fun signingTheAgreementUploadsTheDrawingAndReloadsTheSignedPdf() {
        val test = ReportSteps.userWith("13913000051", 90)
        val main = ReportSteps.serviceTab()
        // With an agreement still unsigned, clicking the card's action must raise the sign prompt
        // checked below.
        Screens.click(ReportSteps.singleProductCard(main, R.id.tvQuery))
        val page = ReportSteps.servicePage(main, SingleProductServiceFragment::class.java)
        // The prompt is found by its tag in the service fragment's parent fragment manager.
        val dialog = page.parentFragmentManager.findFragmentByTag("MakeSureDialogFragment") as DialogFragment
        assertEquals("您有待签字的《肠道菌群检测服务协议》\n是否去签字？",
            dialog.requireView().findViewById<TextView>(R.id.tv_content).text.toString())
        Screens.click(dialog.requireView().findViewById<TextView>(R.id.tv_confirm))

        val agreement = Screens.follow(main) as SignaturePdfActivity
        val pdf = agreement.findViewById<PDFView>(R.id.pdfView)
        Screens.until { pdf.pageCount == 2 }
        Screens.click(agreement.findViewById<TextView>(R.id.tvSign))
        // The sign button's intent is taken from the shadow and launched by hand, so the same
        // intent can be passed to receiveResult later.
        val request = shadowOf(agreement).nextStartedActivityForResult.intent
        val signing = Screens.launch(SignatureActivity::class.java, request)
        val pad = signing.findViewById<SignatureView>(R.id.signatureView)
        draw(pad, 40f to 60f, 90f to 40f, 140f to 80f, 200f to 50f)
        // Drawing hides the hint over the pad.
        assertEquals(View.GONE, signing.findViewById<TextView>(R.id.tvSignHint).visibility)
        Screens.click(signing.findViewById<Button>(R.id.btnSubmit))
        // The screen finishes after the upload, so the test waits for isFinishing before reading
        // its result.
        Screens.until { signing.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(signing).resultCode)
        // The result carries the uploaded image's location under imagePath; !! fails if it is
        // missing.
        val image = shadowOf(signing).resultIntent.getStringExtra("imagePath")!!
        // Hands the signing result back to the agreement screen, matched to the request it
        // started.
        shadowOf(agreement).receiveResult(request, Activity.RESULT_OK, shadowOf(signing).resultIntent)
        Screens.until { Screens.toast() == "签字成功" }
        assertEquals(View.GONE, agreement.findViewById<TextView>(R.id.tvSign).visibility)
        // After signing, the PDF loads again at two pages.
        Screens.until { pdf.pageCount == 2 }

        // single() requires exactly one record from getNeedSignOrders, and its signature must be
        // the uploaded image.
        val record = runBlocking { ApiRepository.getNeedSignOrders().getDataOrThrow() }.single()
        assertEquals(image, record.rightsOwnerSign)
        // Downloads the image from that location and checks its first four bytes are the PNG
        // signature.
        val png = URL(image).openStream().use { it.readBytes() }
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()), png.copyOf(4))
        // Once signed, the reloaded service has no agreement left to sign.
        assertNull(ReportSteps.reload(test).rightsOwnerSignAgreement)
    }

    @Test
    fun anAgreementThatCannotBeReachedShowsItsLoadError() {
        val service = NeedSignServiceResponse(id = "1", userRightsOwnerId = "1")
        Screens.launch(SignaturePdfActivity::class.java, SignaturePdfActivity.createIntent(
            RuntimeEnvironment.getApplication(), service, "http://127.0.0.1:1/agreement.pdf"))
        // Port 1 on loopback, so the agreement cannot be downloaded.
        Screens.until { Screens.toast() == "签字协议加载出错了" }
    }

    @Test
    fun anEmptySignatureIsRefused() {
        // Submitting a pad never drawn on must be refused with a toast.
        val signing = Screens.launch(SignatureActivity::class.java, SignatureActivity.createIntent(RuntimeEnvironment.getApplication()))
        val submit = signing.findViewById<Button>(R.id.btnSubmit)
        Screens.click(submit)
        assertEquals("请先签字", Screens.toast())

        // A drawing that is cleared again leaves the pad empty.
        val pad = signing.findViewById<SignatureView>(R.id.signatureView)
        // Two points give one DOWN and one UP event.
        draw(pad, 40f to 60f, 120f to 90f)
        Screens.click(signing.findViewById<Button>(R.id.btnClear))
        assertEquals(View.VISIBLE, signing.findViewById<TextView>(R.id.tvSignHint).visibility)
        // Thread.sleep lets wall-clock time pass, which idling the Robolectric looper would not.
        Thread.sleep(600)
        Screens.click(submit)
        assertEquals("请先签字", Screens.toast())
        // The refused submit leaves the screen open.
        assertFalse(signing.isFinishing)
    }
}
