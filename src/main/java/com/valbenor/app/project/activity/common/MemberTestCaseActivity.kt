/*
 * Shows a video and a tabbed set of PDF pages for a list of task results passed in the intent as a
 * JSON array. initData parses the results and plays the first one that has a video. It then
 * inflates one empty page per result, builds tabs over a pager that cannot be swiped, and starts
 * the download of result 0's PDF. Selecting a tab stores its index and creates a
 * RemotePDFViewPager that downloads that result's PDF, with this activity as the listener.
 * onSuccess builds the page adapter and puts the viewer into the selected tab's page. The
 * VideoView follows the activity lifecycle and gets the first chance to handle back presses.
 */
package com.valbenor.app.project.activity.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.response.TaskResultItem
import com.valbenor.base.BaseAct
import com.valbenor.base.widget.NoScrollViewPager
import com.valbenor.base.widget.TabViewPageApt
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.BarUtils
import com.google.android.material.tabs.TabLayout
import es.voghdev.pdfviewpager.library.RemotePDFViewPager
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter
import es.voghdev.pdfviewpager.library.remote.DownloadFile
import es.voghdev.pdfviewpager.library.util.FileUtil
import app.ui.setDebouncedClickListener
import app.integration.SupportChatHelper
import xyz.doikki.videoplayer.player.VideoView

class MemberTestCaseActivity : BaseAct(), DownloadFile.Listener {

    var pagerAdapter: PDFPagerAdapter? = null
    var pdfViewPager: RemotePDFViewPager? = null

    /**
     * Index of the selected tab, 0 until a tab is picked; onSuccess uses it to index both
     * taskResults and layouts, which line up one to one.
     */
    private var currentPosition = 0
    /**
     * One inflated page per task result, in the same order; these views are the pages of the tab
     * pager.
     */
    private val layouts: MutableList<LinearLayout> = mutableListOf()
    /**
     * Stays empty when the intent has no extra, and then initData sets up nothing.
     */
    private var taskResults: List<TaskResultItem> = ArrayList()

    override fun onProgressUpdate(progress: Int, total: Int) {

    }

    /**
     * Only hides the loading indicator; the selected page keeps whatever it showed before.
     */
    override fun onFailure(e: Exception?) {
        dismissLoading()
    }

    override fun onSuccess(url: String?, destination: String?) {
        dismissLoading()
        // A download of a tab left before it finished is dropped, so only the selected tab's PDF
        // is shown.
        if (url != taskResults[currentPosition].pdf) return

        // The PDF pages come from url's file name, not from destination; pagerAdapter stays null
        // until this runs, so earlier adapter assignments set a null adapter.
        pagerAdapter = PDFPagerAdapter(this@MemberTestCaseActivity, FileUtil.extractFileNameFromURL(url))
        pdfViewPager!!.adapter = pagerAdapter

        showLayout(layouts[currentPosition])
    }

    override fun getLayoutId(): Int = R.layout.activity_member_test_case

    override fun initViews() {
        findViewById<AppCompatImageView>(R.id.ivBack).setDebouncedClickListener { finish() }
        findViewById<TextView>(R.id.tvService).setDebouncedClickListener { SupportChatHelper.instance.loginSupportUser(this) }
    }

    override fun initData(savedInstanceState: Bundle?) {
        BarUtils.transparentStatusBar(this)
        BarUtils.setStatusBarLightMode(this, adjustable)

        // The extra must be a JSON array of TaskResultItem.
        intent.getStringExtra(TASK_RESULTS)?.let { results ->
            taskResults = GsonUtils.fromJson(results, Array<TaskResultItem>::class.java).toList()
        }

        if (taskResults.isNotEmpty()) {
            showLoading()

            // The video comes from the first result with a non-empty video URL, which need not be
            // result 0; when no result has one, an empty URL is passed.
            playVideo(
                taskResults.firstOrNull { !it.video.isNullOrEmpty() }?.video ?: "",
                taskResults.firstOrNull { !it.video.isNullOrEmpty() }?.videoCover ?: ""
            )

            LogUtils.d(taskResults.firstOrNull { !it.video.isNullOrEmpty() }?.video ?: "")

            createPageLayouts(taskResults)
            setupTabs(taskResults)

            // Starts downloading result 0's PDF at once, so the first tab's page fills while
            // currentPosition is still 0; onSuccess or onFailure dismisses the loading indicator
            // shown above.
            pdfViewPager = RemotePDFViewPager(
                this,
                taskResults[0].pdf ?: "",
                this@MemberTestCaseActivity
            ).apply {
                id = R.id.pdfViewPager
            }
            pdfViewPager!!.adapter = pagerAdapter
        }
    }

    override fun initListener() = Unit

    override fun onBackPressed() {
        // The activity closes only when the VideoView does not consume the back press.
        if (findViewById<VideoView>(R.id.videoView).onBackPressed()) return

        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        findViewById<VideoView>(R.id.videoView).pause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<VideoView>(R.id.videoView).resume()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<VideoView>(R.id.videoView).release()
    }

    private fun playVideo(url: String, preview: String) {
        findViewById<VideoView>(R.id.videoView).setUrl(url)
        findViewById<VideoView>(R.id.videoView).start()
    }

    /**
     * Inflated with no parent, so each page gets its layout params only when the pager adds it.
     */
    private fun createPageLayouts(results: List<TaskResultItem>) {
        for (i in results.indices) {
            val layout = layoutInflater.inflate(R.layout.view_case_pdf, null) as LinearLayout
            layouts.add(layout)
        }
    }

    private fun setupTabs(results: List<TaskResultItem>) {
        // The pager's pages are the layouts list, so createPageLayouts must run before this.
        findViewById<NoScrollViewPager>(R.id.viewPager).adapter = TabViewPageApt(layouts)

        for (result in results) {
            findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab())
        }
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<NoScrollViewPager>(R.id.viewPager))

        // Swiping is off, so pages change only through tab taps.
        findViewById<NoScrollViewPager>(R.id.viewPager).setScroll(false)

        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.customView?.isSelected = true
                // Remembered so onSuccess puts the PDF in the page of this tab even if the load
                // finishes later.
                currentPosition = tab!!.position

                showPdf(currentPosition)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) = Unit
            // Reselecting a tab clears the selected state of its custom view.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                tab?.customView?.isSelected = false
            }

        })

        for (i in 0..results.size) {
            // Each tab's title is the resultName of the result at the same index.
            findViewById<TabLayout>(R.id.tabLayout).getTabAt(i)?.text = results[i].resultName
        }
    }

    /**
     * Each call builds a new viewer that starts downloading this result's PDF, with a null pdf
     * passed as an empty URL. The viewer is not attached here; onSuccess adds it to a page once
     * the file is ready.
     */
    private fun showPdf(position: Int) {
        pdfViewPager = RemotePDFViewPager(
            this,
            (taskResults[position].pdf ?: ""),
            this
        ).apply {
            id = R.id.pdfViewPager
        }
        pdfViewPager!!.adapter = pagerAdapter
    }

    private fun showLayout(layout: LinearLayout) {
        layout.removeAllViewsInLayout()
        // Adds the current viewer at full width and wrapped height (-1 is MATCH_PARENT, -2 is
        // WRAP_CONTENT).
        layout.addView(pdfViewPager, -1, -2)
    }

    companion object {
        private const val TASK_RESULTS = "task_results"

        /**
         * datas is stored under the same key that initData reads, as a JSON array of
         * TaskResultItem.
         */
        fun createIntent(context: Context, datas: String): Intent {
            return Intent(
                context,
                MemberTestCaseActivity::class.java
            ).putExtra(TASK_RESULTS, datas)
        }
    }

}
