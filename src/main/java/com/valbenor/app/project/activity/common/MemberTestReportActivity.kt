/*
 * Shows a horizontal row of task results and, for the selected one, a PDF report loaded through
 * the view model. initData parses the JSON array from the intent, fills the row, marks the first
 * item and loads its report. Each tap in the row calls generateReport. generateReport makes a
 * unique file path, requests the report and writes the returned body to that file. It then shows a
 * new PDF viewer for that file in the llPdf container. The download listener callbacks are empty,
 * since the viewer is built with an empty URL and its adapter reads the local file.
 */
package com.valbenor.app.project.activity.common

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.request.OrderDetailRequest
import com.valbenor.app.project.bean.response.TaskResultItem
import com.valbenor.base.BaseAct
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.FileIOUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import es.voghdev.pdfviewpager.library.RemotePDFViewPager
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter
import es.voghdev.pdfviewpager.library.remote.DownloadFile
import app.ui.setDebouncedClickListener
import util.loadImage
import java.io.File
import kotlinx.coroutines.launch
import okhttp3.ResponseBody

class MemberTestReportActivity : BaseAct(), DownloadFile.Listener {

    /**
     * Replaced by a new viewer each time a report reply is accepted.
     */
    private var pdfViewPager: RemotePDFViewPager? = null
    var pagerAdapter: PDFPagerAdapter? = null

    private var taskResults: List<TaskResultItem> = ArrayList()

    override fun onFailure(e: Exception?) {
    }

    override fun onProgressUpdate(progress: Int, total: Int) {
    }

    override fun onSuccess(url: String?, destination: String?) {
    }

    private val viewModel by lazy {
        // Created on first use and scoped to this activity.
        ViewModelProvider(this)[MemberTestReportViewModel::class.java]
    }
    private val itemReportAdapter by lazy { ItemReportAdapter(this) }

    /**
     * Each row shows its result's name, and its colours and icon follow isChecked; a tap loads
     * that item's report, moves the check to it and redraws every row.
     */
    class ItemReportAdapter(val activity: MemberTestReportActivity) :
        BaseQuickAdapter<TaskResultItem, BaseViewHolder>(R.layout.item_test_report_item_rcy) {
        override fun convert(holder: BaseViewHolder, item: TaskResultItem) {
            val icon = holder.getView<AppCompatImageView>(R.id.ivIcon)
            holder.setText(R.id.tvContent, item.resultName)
            // A checked row has white text on a blue background and uses checkedUrl for its icon;
            // other rows use uncheckedUrl.
            if (item.isChecked) {
                holder.setTextColor(R.id.tvContent, ContextCompat.getColor(activity, R.color.white))
                holder.itemView.setBackgroundResource(R.drawable.shape_blue_radius_10)
                icon.loadImage(item.checkedUrl ?: "")
            } else {
                holder.setTextColor(R.id.tvContent, Color.parseColor("#2238A8"))
                holder.itemView.setBackgroundResource(R.drawable.shape_radius_white_10)
                icon.loadImage(item.uncheckedUrl ?: "")
            }
            holder.itemView.setDebouncedClickListener {
                activity.generateReport(item)

                // Clearing all items first leaves exactly one row checked after the tap.
                data.forEach { it.isChecked = false }
                item.isChecked = true

                notifyDataSetChanged()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_test_report

    override fun initViews() {
        findViewById<ImageView>(R.id.ivReportBack).setDebouncedClickListener { finish() }

    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "检测报告"

        val layoutManager = LinearLayoutManager(this)
        // Lays the results out as a single horizontal row.
        layoutManager.orientation = RecyclerView.HORIZONTAL
        findViewById<RecyclerView>(R.id.rvReport).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rvReport).adapter = itemReportAdapter

        // A missing extra shows an error toast; an empty array leaves the row and the report area
        // blank.
        intent.getStringExtra(TASK_RESULTS)?.let { datas ->
            taskResults =
                GsonUtils.fromJson(datas, Array<TaskResultItem>::class.java).toList()

            if (taskResults.isNotEmpty()) {
                itemReportAdapter.setList(taskResults)

                // Set after setList, which is fine because the adapter holds these same objects; the
                // first item starts selected and its report loads at once.
                taskResults[0].isChecked = true
                generateReport(taskResults[0])
            }
        } ?: ToastUtils.showShort("获取数据出错了")
    }

    override fun initListener() = Unit

    companion object {
        private const val TASK_RESULTS = "task_results"

        /**
         * datas must be a JSON array of TaskResultItem; initData reads it under the same key.
         */
        fun createIntent(context: Context, datas: String): Intent {
            return Intent(
                context,
                MemberTestReportActivity::class.java
            ).putExtra(TASK_RESULTS, datas)
        }
    }

    private fun generateReport(item: TaskResultItem?) {
        item ?: ToastUtils.showShort("报告加载出错")

        // The file name joins resultName, id and the current time in milliseconds, for example an
        // item named A with id 7 gives A_7_ followed by the millis and .pdf, so every call gets a
        // new path.
        reportPath = "${getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath}${File.separator}${item!!.resultName}_${item.id}_${System.currentTimeMillis()}.pdf"
        val path = reportPath

        showLoading()
        val ids = arrayListOf(item.id!!.toLong())
        OrderDetailRequest(ids)
        // Each call adds a new observer, bound to this activity's lifecycle.
        viewModel.loadReport(item.id.toString()).observe(this) {
            dismissLoading()
            it.onSuccess {
                LogUtils.d(it)

                // The success value is treated as the raw response body of the report.
                val rb = it as ResponseBody
                LogUtils.d(rb)
                // A reply to an earlier tap that comes after a later tap is dropped, so only the
                // report of the item tapped last is written and shown.
                if (path != reportPath) return@onSuccess rb.close()
                // The write runs in a coroutine on lifecycleScope, and the result of
                // writeFileFromIS is logged.
                lifecycleScope.launch {
                    LogUtils.d(FileIOUtils.writeFileFromIS(reportPath, rb.byteStream()))
                }

                // The empty URL means this viewer downloads nothing, which is why the listener
                // callbacks above are empty.
                pdfViewPager = RemotePDFViewPager(this, "", this)
                pdfViewPager?.apply {
                    id = R.id.pdfViewPager
                }

                // The adapter reads its pages from the file written at reportPath.
                pagerAdapter = PDFPagerAdapter(this, reportPath)
                pdfViewPager?.adapter = pagerAdapter

                showPdfView()
            }.onFailure {
                // On failure only a toast with the error message is shown, and the previous report
                // stays visible.
                ToastUtils.showShort(it.message)
            }
        }
    }

    /**
     * This is set on every generateReport call and read by the observer, which drops a reply whose
     * request is no longer the latest.
     */
    private var reportPath: String = ""

    private fun showPdfView() {
        findViewById<LinearLayout>(R.id.llPdf).removeAllViewsInLayout()
        // Replaces any earlier viewer and fills the container's full width and height (-1 is
        // MATCH_PARENT).
        findViewById<LinearLayout>(R.id.llPdf).addView(pdfViewPager, -1, -1)
    }

}
