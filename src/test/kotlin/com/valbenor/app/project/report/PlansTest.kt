/*
 * Reads health plans under Robolectric: a member plan with tabs, video and chat hand-over, a
 * single-product plan with video and PDF, the plan lists in the history screens, and plans whose
 * PDF is late or cannot be reached. Each test starts from a fresh install with videos made
 * playable, and withPlan sets up a user whose service has reached its issued plan. One test runs a
 * local HttpServer to control when each PDF arrives, so the order of tab switching and loading can
 * be forced. Screens are reached by clicking through, or launched directly by intent where only
 * one screen is under test.
 */
package com.valbenor.app.project.report

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.github.barteksc.pdfviewer.PDFView
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import com.qiyukf.unicorn.ui.activity.ServiceMessageActivity
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.appointment.MyHistoryCaseActivity
import com.valbenor.app.project.activity.common.MemberTestCaseActivity
import com.valbenor.app.project.activity.common.MyHistoryActivity
import com.valbenor.app.project.activity.pdf.ShowPdfActivity
import com.valbenor.app.project.activity.single_product.ProgrammeDetailActivity
import com.valbenor.app.project.bean.response.MyServiceResponse
import com.valbenor.app.project.fragment.MemberAppointmentServiceFragment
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
import xyz.doikki.videoplayer.player.VideoView
import java.io.File
import java.net.InetSocketAddress
import java.time.Year
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import com.valbenor.app.project.bean.response.TaskResultItem
import org.robolectric.shadows.ShadowDialog

/** Reading health plans (video and PDF), from the service cards and from the history lists. */
@RunWith(RobolectricTestRunner::class)
class PlansTest {

    /**
     * Video playback is enabled before every test, since several of the plan screens start a
     * video.
     */
    @Before
    fun freshInstall() {
        AppState.freshInstall()
        ReportSteps.videosPlay()
    }

    @After
    fun closeScreens() = Screens.closeAll()

    /** The service with its plan issued. */
    private fun withPlan(phone: String, productId: Int): MyServiceResponse {
        val service = ReportSteps.userWith(phone, productId)
        ReportSteps.bookAndReach(service, "072", "801")
        return service
    }

    @Test
    fun memberCardPlanPlaysItsVideoPagesItsPdfAndHandsOverToTheChat() {
        withPlan("13913000011", 201)
        val main = ReportSteps.serviceTab()
        val card = ReportSteps.servicePage(main, MemberAppointmentServiceFragment::class.java).requireView()
        val action = card.findViewById<TextView>(R.id.tvAction)
        assertEquals("查看方案", action.text.toString())

        Screens.click(action)
        val plan = Screens.follow(main) as MemberTestCaseActivity
        assertEquals("银卡方案", plan.findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.text.toString())
        val video = plan.findViewById<VideoView>(R.id.videoView)
        // Both the pager adapter and the playing video appear asynchronously, so the test waits
        // for both before counting the pages.
        Screens.until { plan.pagerAdapter != null && video.currentPlayState == VideoView.STATE_PLAYING }
        assertEquals(2, plan.pagerAdapter!!.count)

        Screens.click(plan.findViewById<TextView>(R.id.tvService))
        // The chat start is read from the shadow instead of followed, and its title extra is
        // checked directly.
        val chat = shadowOf(plan).nextStartedActivity
        assertEquals(ServiceMessageActivity::class.java.name, chat.component!!.className)
        assertEquals("管家客服", chat.getStringExtra(ServiceMessageActivity.EXTRA_TITLE))
    }

    @Test
    fun aPlanTabKeepsItsPdfWhenTheTabLeftBeforeFinishesLoadingLater() {
        // The first tab's PDF (3 pages) is sent only when let go, the second's (2 pages) at once.
        val letGo = CountDownLatch(1)
        // Port 0 lets the system pick a free port; the URLs below read it back from files.address.
        val files = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // A cached pool gives each request its own thread, so the held first request does not stop
        // the second from being served.
        files.executor = Executors.newCachedThreadPool()
        files.createContext("/") { call ->
            val first = call.requestURI.path == "/1.pdf"
            // Holds the first file's response until letGo is counted down, at most five seconds.
            if (first) letGo.await(5, TimeUnit.SECONDS)
            // The body is a short PDF-like header whose /Count differs per file, 3 for the first
            // and 2 for the second, so the two responses can be told apart.
            val pdf = "%PDF-1.4 <</Type /Pages /Count ${if (first) 3 else 2}>>".toByteArray()
            call.sendResponseHeaders(200, pdf.size.toLong())
            call.responseBody.use { it.write(pdf) }
        }
        files.start()
        // Two results named with their index, pointing at /1.pdf and /2.pdf on the local server.
        val results = (1..2).map { mapOf("resultName" to "方案$it", "pdf" to "http://127.0.0.1:${files.address.port}/$it.pdf") }
        val plan = Screens.launch(MemberTestCaseActivity::class.java,
            MemberTestCaseActivity.createIntent(RuntimeEnvironment.getApplication(), Gson().toJson(results)))
        // Tab 1 is selected while tab 0's download is still held back by the server.
        plan.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        Screens.until { plan.pagerAdapter?.count == 2 }
        // Releases the first download only after the second tab is shown, so it finishes late.
        letGo.countDown()
        // The first file counts as loaded once its copy 1.pdf in the cache directory is non-empty.
        Screens.until { File(plan.cacheDir, "1.pdf").length() > 0 }
        Screens.settle()
        // After the late load the pager must still hold two pages.
        assertEquals(2, plan.pagerAdapter!!.count)
        files.stop(0)
    }

    @Test
    fun singleProductCardPlanShowsItsVideoAndPdf() {
        withPlan("13913000012", 92)
        val main = ReportSteps.serviceTab()
        val action = ReportSteps.singleProductCard(main, R.id.tvQuery)
        assertEquals("查看方案", action.text.toString())

        Screens.click(action)
        val plan = Screens.follow(main) as ProgrammeDetailActivity
        val pdf = plan.findViewById<PDFView>(R.id.pdfView)
        val video = plan.findViewById<VideoView>(R.id.video_view)
        // Waits for both the two-page PDF and a playing video before checking the buttons.
        Screens.until { pdf.pageCount == 2 && video.currentPlayState == VideoView.STATE_PLAYING }
        // Opened from the card, the upgrade and reading buttons show; opened from the history
        // list, the test below expects both GONE.
        assertEquals("升级服务", plan.findViewById<TextView>(R.id.tv_on_sale_service).text.toString())
        assertTrue(plan.findViewById<TextView>(R.id.tv_report).isShown)
    }

    @Test
    fun historyListsThePlansUnderTheirYearAndOpensEach() {
        withPlan("13913000013", 92)
        // A package's examination plan has no video.
        ReportSteps.bookAndReach(ReportSteps.userWith("13913000013", 301), "071", "801")
        val year = "${Year.now()}年"

        val mine = ReportSteps.mineTab()
        Screens.click(mine.findViewById<View>(R.id.llHistoryCase))
        val plans = Screens.follow(mine) as MyHistoryCaseActivity
        // Waits for the second plan's name to show, then reads all texts in on-screen order.
        Screens.until { Screens.texts(plans.window.decorView).contains("过敏原检测方案") }
        val texts = Screens.texts(plans.window.decorView)
        // Texts 0 to 2 are the title, a year header and the first plan; index 3 is skipped, and
        // indices 4 and 5 hold another header for the same year with the other plan, so each plan
        // sits under a header of its own.
        assertEquals(listOf("我的方案", year, "深度体检套餐方案"), texts.take(3))
        assertEquals(listOf(year, "过敏原检测方案"), texts.subList(4, 6))
        val years = plans.findViewById<RecyclerView>(R.id.rcyMyHistoryCase)
        // Clicks row 0 of the nested list under the second year header.
        Screens.click(ReportSteps.row(ReportSteps.row(years, 1).findViewById(R.id.rcyMyHistoryAppointment), 0))
        val plan = Screens.follow(plans) as ProgrammeDetailActivity
        val pdf = plan.findViewById<PDFView>(R.id.pdfView)
        Screens.until { pdf.pageCount == 2 }
        // Opened from the history there is no service to upgrade or to book a reading for.
        assertEquals(View.GONE, plan.findViewById<TextView>(R.id.tv_on_sale_service).visibility)
        assertEquals(View.GONE, plan.findViewById<TextView>(R.id.tv_report).visibility)

        Screens.click(mine.findViewById<View>(R.id.ivHistory))
        val history = Screens.follow(mine) as MyHistoryActivity
        // Tab 2 of the history holds the plans.
        history.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        Screens.until { Screens.texts(history.window.decorView).contains("深度体检套餐方案") }
        val pages = history.findViewById<ViewPager>(R.id.viewPager)
        // Searches the pager's child pages for the one RecyclerView showing the package plan;
        // single throws if none or more than one does.
        val programmes = (0 until pages.childCount).map { pages.getChildAt(it) as RecyclerView }
            .single { Screens.texts(it).contains("深度体检套餐方案") }
        Screens.click(ReportSteps.row(ReportSteps.row(programmes, 0).findViewById(R.id.rcyMyHistoryAppointment), 0))
        // From the history the package plan opens in ShowPdfActivity, titled with the plan's name.
        val pdfOnly = Screens.follow(history) as ShowPdfActivity
        assertEquals("深度体检套餐方案", pdfOnly.findViewById<TextView>(R.id.title).text.toString())
        val onlyPdf = pdfOnly.findViewById<PDFView>(R.id.pdfView)
        Screens.until { onlyPdf.pageCount == 2 }
    }

    @Test
    fun aPlanWhosePdfCannotBeReachedEndsItsLoading() {
        // Only the pdf URL matters here, pointing at port 1 on loopback so the download fails; the
        // other positional values just fill the constructor.
        val item = TaskResultItem(null, null, 1, null, 2, 1, 2, null, null, null, "http://127.0.0.1:1/plan.pdf", null, null)
        Screens.launch(ProgrammeDetailActivity::class.java,
            ProgrammeDetailActivity.buildIntent(RuntimeEnvironment.getApplication(), item))
        // Waits until the latest dialog shown is no longer showing, then expects the load error
        // toast.
        Screens.until { !ShadowDialog.getLatestDialog().isShowing }
        assertEquals("加载错误", Screens.toast())
    }
}
