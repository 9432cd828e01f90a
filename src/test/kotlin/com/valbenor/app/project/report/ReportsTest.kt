/*
 * Reads test reports under Robolectric, from the member and single-product cards on the service
 * tab and from the history lists. Member and single-product reports are downloaded and shown one
 * page per view in a RemotePDFViewPager placed inside llPdf, which pagedReport waits for and
 * returns. Package reports open instead in ReportPdfActivity's PDFView. The error cases launch
 * ReportPdfActivity directly with a link that answers with something other than a PDF, or with one
 * that cannot be reached, and expect the load error toast.
 */
package com.valbenor.app.project.report

import android.os.Environment
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.barteksc.pdfviewer.PDFView
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.appointment.MyHistoryReporterActivity
import com.valbenor.app.project.activity.common.MemberTestReportActivity
import com.valbenor.app.project.activity.common.MyHistoryActivity
import com.valbenor.app.project.activity.common.SingleProductTestReportActivity
import com.valbenor.app.project.activity.pdf.ReportPdfActivity
import com.valbenor.app.project.bean.response.MyServiceResponse
import com.valbenor.app.project.fragment.MemberAppointmentServiceFragment
import es.voghdev.pdfviewpager.library.RemotePDFViewPager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.AppState
import testsupport.ReportSteps
import testsupport.Screens
import java.time.Year

/** Reading test reports, from the service cards and from the history lists. */
@RunWith(RobolectricTestRunner::class)
class ReportsTest {

    @Before
    fun freshInstall() = AppState.freshInstall()

    @After
    fun closeScreens() = Screens.closeAll()

    /**
     * Waits until llPdf holds exactly one child and returns it as a RemotePDFViewPager; the cast
     * throws if the screen put a different view there.
     */
    private fun pagedReport(screen: android.app.Activity): RemotePDFViewPager {
        Screens.until { screen.findViewById<LinearLayout>(R.id.llPdf).childCount == 1 }
        return screen.findViewById<LinearLayout>(R.id.llPdf).getChildAt(0) as RemotePDFViewPager
    }

    @Test
    fun memberCardReportIsDownloadedIntoTheAppFilesAndPaged() {
        val membership = ReportSteps.userWith("13913000001", 201)
        ReportSteps.bookAndReach(membership, "072", "701")
        val main = ReportSteps.serviceTab()
        val card = ReportSteps.servicePage(main, MemberAppointmentServiceFragment::class.java).requireView()
        val action = card.findViewById<TextView>(R.id.tvAction)
        assertEquals("查看报告", action.text.toString())

        Screens.click(action)
        val report = Screens.follow(main) as MemberTestReportActivity
        val pager = pagedReport(report)

        // The download is expected in the app's external Pictures folder; single() requires
        // exactly one file, so no download or a second one fails here.
        val saved = report.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!!.single()
        // The file name is also the failure message, so a wrong prefix shows the actual name.
        assertTrue(saved.name, saved.name.startsWith("银卡报告_"))
        // ISO-8859-1 maps every byte to one char, so the PDF header can be compared as text
        // whatever bytes follow it.
        assertTrue(String(saved.readBytes(), Charsets.ISO_8859_1).startsWith("%PDF-"))
        // The downloaded report has one page, so the pager has one item.
        assertEquals(1, pager.adapter!!.count)
    }

    @Test
    fun singleProductCardReportIsDownloadedAndPaged() {
        val test = ReportSteps.userWith("13913000002", 92)
        ReportSteps.bookAndReach(test, "072", "701")
        val main = ReportSteps.serviceTab()
        val action = ReportSteps.singleProductCard(main, R.id.tvQuery)
        assertEquals("查看报告", action.text.toString())

        Screens.click(action)
        val report = Screens.follow(main) as SingleProductTestReportActivity
        assertEquals("过敏原检测报告", report.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals(1, pagedReport(report).adapter!!.count)
    }

    @Test
    fun packageCardReportOpensInThePdfViewer() {
        val pack = ReportSteps.userWith("13913000003", 301)
        ReportSteps.bookAndReach(pack, "072", "701")
        val main = ReportSteps.serviceTab()
        val action = ReportSteps.singleProductCard(main, R.id.tvQuery)
        assertEquals("查看报告", action.text.toString())

        Screens.click(action)
        val report = Screens.follow(main) as ReportPdfActivity
        assertEquals("体检报告", report.findViewById<TextView>(R.id.title).text.toString())
        // The tab bar stays hidden for a package report.
        assertEquals(View.GONE, report.findViewById<TabLayout>(R.id.tabLayout).visibility)
        val pdf = report.findViewById<PDFView>(R.id.pdfView)
        Screens.until { pdf.pageCount == 1 }
    }

    @Test
    fun historyListsTheReportsUnderTheirYear() {
        val test = ReportSteps.userWith("13913000004", 92)
        ReportSteps.bookAndReach(test, "072", "701")
        val year = "${Year.now()}年"

        val mine = ReportSteps.mineTab()
        Screens.click(mine.findViewById<View>(R.id.llHistoryReport))
        val reports = Screens.follow(mine) as MyHistoryReporterActivity
        Screens.until { Screens.texts(reports.window.decorView).contains("过敏原检测报告") }
        assertEquals(listOf("我的报告", year, "过敏原检测报告"), Screens.texts(reports.window.decorView).take(3))
        val years = reports.findViewById<RecyclerView>(R.id.recyclerView)
        // Takes the first row of the nested list under the first year header.
        val row = ReportSteps.row(ReportSteps.row(years, 0).findViewById(R.id.rcyMyHistoryAppointment), 0)
        Screens.click(row)
        // The click must start SingleProductTestReportActivity; the start is read from the shadow,
        // not followed.
        assertEquals(SingleProductTestReportActivity::class.java.name, shadowOf(reports).nextStartedActivity.component!!.className)

        Screens.click(mine.findViewById<View>(R.id.ivHistory))
        val history = Screens.follow(mine) as MyHistoryActivity
        // Tab 1 of the history holds the reports.
        history.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        Screens.until { Screens.texts(history.window.decorView).contains("过敏原检测") }
        assertTrue(Screens.texts(history.window.decorView).contains(year))
    }

    @Test
    fun aReportLinkThatIsNoPdfShowsTheLoadError() {
        val pack = ReportSteps.userWith("13913000005", 301)
        ReportSteps.bookAndReach(pack, "072", "701")
        // Reloads the service as the server now has it, including its reportResults.
        val served = ReportSteps.reload(pack)
        // The report's link answers with something else than a PDF: its icon.
        val broken = served.reportResults.map { it.copy(pdf = it.uncheckedUrl) }
        // The screen gets the altered results as JSON together with the reloaded service.
        val report = Screens.launch(
            ReportPdfActivity::class.java,
            ReportPdfActivity.newIntent(RuntimeEnvironment.getApplication(), Gson().toJson(broken), served)
        )
        Screens.until { Screens.toast() == "加载错误" }
        // After the error the viewer holds no pages.
        assertEquals(0, report.findViewById<PDFView>(R.id.pdfView).pageCount)
    }

    @Test
    fun memberConsultationReportOpensTheReport() {
        // Same card action as the first test, booked with "071" instead of "072"; the report must
        // open in the same paged form.
        ReportSteps.bookAndReach(ReportSteps.userWith("13913000006", 201), "071", "701")
        val main = ReportSteps.serviceTab()
        val card = ReportSteps.servicePage(main, MemberAppointmentServiceFragment::class.java).requireView()
        Screens.click(card.findViewById(R.id.tvAction))

        val report = Screens.follow(main) as MemberTestReportActivity
        assertEquals(1, pagedReport(report).adapter!!.count)
    }

    @Test
    fun aReportThatCannotBeReachedShowsTheLoadError() {
        // Port 1 on loopback, so the report cannot be downloaded.
        val unreachable = Gson().toJson(listOf(mapOf("pdf" to "http://127.0.0.1:1/report.pdf")))
        // Parsing an empty JSON object gives a MyServiceResponse with no field set from JSON,
        // which is all the screen needs here.
        val service = Gson().fromJson("{}", MyServiceResponse::class.java)
        Screens.launch(ReportPdfActivity::class.java, ReportPdfActivity.newIntent(RuntimeEnvironment.getApplication(), unreachable, service))
        Screens.until { Screens.toast() == "加载错误" }
    }
}
