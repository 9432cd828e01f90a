/*
 * Shows one or more PDF reports that arrive as a JSON array of TaskResultItem in the intent.
 * initData parses the array, builds one tab per report when there are several, and loads the first
 * report. Each later tab selection calls loadPdf with that item's pdf URL, which streams the
 * document into the PDFView while a loading indicator is shown.
 */
package com.valbenor.app.project.activity.pdf

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.response.MyServiceResponse
import com.valbenor.app.project.bean.response.TaskResultItem
import com.valbenor.base.BaseAct
import com.blankj.utilcode.util.ToastUtils
import com.github.barteksc.pdfviewer.PDFView
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.github.barteksc.pdfviewer.util.FitPolicy
import java.io.IOException
import java.net.URL

class ReportPdfActivity : BaseAct() {
    /**
     * Null when the extra is absent.
     */
    private val reportsString: String? by lazy {
        intent.getStringExtra("REPORTS_STRING")
    }


    companion object {
        fun newIntent(context: Context, reportsString: String,data:MyServiceResponse): Intent {
            return Intent(context, ReportPdfActivity::class.java)
                .putExtra("REPORTS_STRING", reportsString)
            .putExtra("service_data", data)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_report_pdf
    }


    override fun initViews() {
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
    }

    override fun initData(savedInstanceState: Bundle?) {


        findViewById<TextView>(R.id.title).text = "体检报告"

           // Gson returns null for null or empty input, so items may be null; the check below then
           // skips the title-only screen's loading entirely.
           val items = Gson().fromJson(reportsString, Array<TaskResultItem>::class.java)

           if (!items.isNullOrEmpty()) {
               // With a single report the tab strip is hidden and only the load after this branch
               // runs.
               if (items.size == 1) {
                   findViewById<TabLayout>(R.id.tabLayout).visibility = View.GONE
               } else {
                   // Tab index equals item index, so tab.position in the listener maps straight
                   // back into items.
                   items.forEachIndexed { index, data ->
                       findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab())
                       findViewById<TabLayout>(R.id.tabLayout).getTabAt(index)?.text = data.reportName
                   }
                   // Registered after the tabs exist. TabLayout selects the first tab as it is
                   // added to an empty layout, so that selection reaches no listener and report 0
                   // is loaded below instead. For example, with three reports, tapping tab 2 loads
                   // items[2].pdf.
                   findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object :
                       TabLayout.OnTabSelectedListener {
                       override fun onTabSelected(tab: TabLayout.Tab?) {
                           loadPdf(items[tab!!.position].pdf ?: "")
                       }

                       // Unselect and reselect do nothing, so tapping the current tab does not
                       // reload it.
                       override fun onTabUnselected(tab: TabLayout.Tab?) {

                       }

                       override fun onTabReselected(tab: TabLayout.Tab?) {

                       }
                   })
               }
               // A null pdf becomes "", which loadPdf ignores without showing the loading
               // indicator.
               loadPdf(items[0].pdf ?: "")
           }
    }

    private fun loadPdf(url: String) {
        // Blank URLs return before showLoading, so no indicator is left to dismiss.
        if (url.isNotBlank()) {
            showLoading()
            // This waits until the activity is resumed. The stream is opened on Dispatchers.IO
            // because network access on the main thread throws NetworkOnMainThreadException; the
            // PDF view is set up and loaded on the main thread, and a stream that cannot be opened
            // ends like a failed load.
            lifecycleScope.launchWhenResumed {
                try {
                    // Each tab selection starts another coroutine and another load on the same
                    // PDFView.
                    findViewById<PDFView>(R.id.pdfView).fromStream(withContext(Dispatchers.IO) { URL(url).openStream() })
                        .enableSwipe(true)
                        .swipeHorizontal(false)
                        .enableDoubletap(true)
                        .defaultPage(0)
                        .enableAnnotationRendering(false)
                        .password(null)
                        .enableAntialiasing(true)
                        .spacing(0)
                        .autoSpacing(false)
                        .pageFitPolicy(FitPolicy.BOTH)
                        .fitEachPage(false)
                        .pageSnap(false)
                        .pageFling(false)
                        .nightMode(false)
                        .onError { error ->         // called if there is an error loading the document
                            ToastUtils.showShort("加载错误")
                            // Both end paths hide the indicator that was shown before the
                            // coroutine started.
                            dismissLoading()
                        }
                        .onLoad {
                            dismissLoading()
                        }
                        .load()
                } catch (e: IOException) {
                    // MalformedURLException is an IOException, so an invalid URL also ends here.
                    ToastUtils.showShort("加载错误")
                    dismissLoading()
                }
            }
        }
    }

}
