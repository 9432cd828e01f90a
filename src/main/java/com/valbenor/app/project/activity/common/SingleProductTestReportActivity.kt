package com.valbenor.app.project.activity.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import es.voghdev.pdfviewpager.library.remote.DownloadFile
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.response.TaskResultItem
import com.valbenor.base.BaseAct
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import es.voghdev.pdfviewpager.library.RemotePDFViewPager
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter
import app.ui.setDebouncedClickListener
import java.io.File
import kotlinx.coroutines.launch

/**
 * Shows the report of one single-product result: its PDF is downloaded into app storage and shown
 * in llPdf, as MemberTestReportActivity does for each of a member's results.
 */
class SingleProductTestReportActivity : BaseAct(), DownloadFile.Listener {

    private var pdfViewPager: RemotePDFViewPager? = null
    var pagerAdapter: PDFPagerAdapter? = null

    override fun onFailure(e: Exception?) {
    }

    override fun onProgressUpdate(progress: Int, total: Int) {
    }

    /**
     * Empty because the PDF is opened from a local file; the RemotePDFViewPager gets an empty
     * url.
     */
    override fun onSuccess(url: String?, destinationPath: String?) {
    }

    private val viewModel by lazy {
        ViewModelProvider(this)[MemberTestReportViewModel::class.java]
    }

    override fun getLayoutId(): Int = R.layout.activity_single_product_test_report

    override fun initViews() {
        findViewById<ImageView>(R.id.ivBack).setDebouncedClickListener { finish() }
    }

    override fun initData(savedInstanceState: Bundle?) {
        val item = intent.getSerializableExtra(TASK_RESULT) as TaskResultItem?
        // The title is the report's name, else the result's name, else the generic one.
        findViewById<TextView>(R.id.tvTitle).text =
            if (!item?.reportName.isNullOrBlank()) item?.reportName
            else if (!item?.resultName.isNullOrBlank()) item?.resultName
            else "检测报告"

        if (item?.id == null) {
            ToastUtils.showShort("报告加载出错")
            return
        }
        loadReport(item)
    }

    override fun initListener() = Unit

    private fun loadReport(item: TaskResultItem) {
        // The timestamp makes each download a new file in the pictures folder.
        val reportPath =
            "${getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath}${File.separator}${item.resultName}_${item.id}_${System.currentTimeMillis()}.pdf"

        showLoading()
        viewModel.loadReport(item.id.toString()).observe(this) {
            dismissLoading()
            it.onSuccess { body ->
                // The viewer opens the file only once it is written.
                lifecycleScope.launch {
                    LogUtils.d(FileIOUtils.writeFileFromIS(reportPath, body.byteStream()))

                    pdfViewPager = RemotePDFViewPager(this@SingleProductTestReportActivity, "", this@SingleProductTestReportActivity)
                    pdfViewPager?.apply {
                        id = R.id.pdfViewPager
                    }
                    pagerAdapter = PDFPagerAdapter(this@SingleProductTestReportActivity, reportPath)
                    pdfViewPager?.adapter = pagerAdapter

                    showPdfView()
                }
            }.onFailure {
                ToastUtils.showShort(it.message)
            }
        }
    }

    private fun showPdfView() {
        findViewById<LinearLayout>(R.id.llPdf).removeAllViewsInLayout()
        // -1 and -1 make the viewer fill llPdf in both directions.
        findViewById<LinearLayout>(R.id.llPdf).addView(pdfViewPager, -1, -1)
    }

    companion object {
        private const val TASK_RESULT = "task_result"

        fun createIntent(context: Context, item: TaskResultItem): Intent {
            return Intent(
                context,
                SingleProductTestReportActivity::class.java
            ).putExtra(TASK_RESULT, item)
        }
    }
}
