/*
 * Robolectric tests of the signature-record list and the PDF agreement viewer it opens. Each test
 * starts from a fresh install and closes all screens afterwards. One test launches the viewer
 * directly with an address that cannot be reached. The other signs a package through ReportSteps,
 * walks from the mine tab to the record list, and opens the privacy agreement and then the signed
 * agreement, waiting each time for the PDF to report two pages.
 */
package com.valbenor.app.project.report

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.barteksc.pdfviewer.PDFView
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.pdf.ShowPdfActivity
import com.valbenor.app.project.activity.user.SignatureRecordActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.AppState
import testsupport.ReportSteps
import testsupport.Screens

/** The signature records and the signed agreements behind them. */
@RunWith(RobolectricTestRunner::class)
class SignatureRecordsTest {

    @Before
    fun freshInstall() = AppState.freshInstall()

    @After
    fun closeScreens() = Screens.closeAll()

    @Test
    fun anAgreementThatCannotBeReachedShowsTheLoadError() {
        // Nothing is expected to answer on port 1 of the loopback address, so the download fails
        // and the viewer shows its load-error toast instead of pages.
        Screens.launch(ShowPdfActivity::class.java,
            ShowPdfActivity.newIntent(RuntimeEnvironment.getApplication(), "会员服务协议", "http://127.0.0.1:1/agreement.pdf"))
        Screens.until { Screens.toast() == "加载错误" }
    }

    @Test
    fun aRecordOpensItsSignedAgreements() {
        // A new user is given product 301 and signs it with an uploaded image path, which is
        // enough for one record to appear under the package's name.
        val pack = ReportSteps.userWith("13913000061", 301)
        ReportSteps.sign(pack, "files/up/sign-13913000061.png")

        val mine = ReportSteps.mineTab()
        val row = mine.findViewById<RelativeLayout>(R.id.rlSignatureRecord)
        // The row is not visible at first, so the test waits for VISIBLE before clicking.
        Screens.until { row.visibility == View.VISIBLE }
        Screens.click(row)
        val records = Screens.follow(mine) as SignatureRecordActivity
        val list = records.findViewById<RecyclerView>(R.id.rv_list)
        // The list fills asynchronously, so its count is polled; one signed package gives exactly
        // one row.
        Screens.until { list.adapter!!.itemCount == 1 }
        val record = ReportSteps.row(list, 0)
        assertEquals("深度体检套餐", record.findViewById<TextView>(R.id.tvTitle).text.toString())

        // The privacy link inside the row opens its own viewer, separate from a click on the row
        // itself.
        Screens.click(record.findViewById(R.id.tv_privacy_agreement))
        val privacy = Screens.follow(records) as ShowPdfActivity
        assertEquals("《隐私协议》", privacy.findViewById<TextView>(R.id.title).text.toString())
        val privacyPdf = privacy.findViewById<PDFView>(R.id.pdfView)
        Screens.until { privacyPdf.pageCount == 2 }

        // Thread.sleep passes real wall-clock time between the two clicks; it does not advance the
        // paused Robolectric looper.
        Thread.sleep(600)
        // Clicking the row itself rather than its link opens the signed agreement, titled after
        // the package.
        Screens.click(record)
        val signed = Screens.follow(records) as ShowPdfActivity
        assertEquals("《深度体检套餐服务协议》", signed.findViewById<TextView>(R.id.title).text.toString())
        val signedPdf = signed.findViewById<PDFView>(R.id.pdfView)
        Screens.until { signedPdf.pageCount == 2 }
    }
}
