/*
 * Shows a paged list of report groups in a pull-to-refresh list, with data fetched through
 * MyHistoryActivityViewModel. initData attaches ReporterAdapter and an empty-state layout to the
 * RecyclerView, then calls loadReports. loadReports builds a request from the current page and
 * observes the returned LiveData. handleReportResult stops the refresh animation, then either
 * replaces the rows when page is 1 or appends them for later pages; a failure shows a toast
 * instead. Pull-to-refresh resets page to 1 and loads again.
 */
package com.valbenor.app.project.activity.appointment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.common.MyHistoryActivityViewModel
import com.valbenor.app.project.bean.request.GetMyReportAndCassRequest
import com.valbenor.app.project.bean.response.MyReportAndCassResponse
import com.valbenor.base.BaseAct
import com.blankj.utilcode.util.ToastUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout

class MyHistoryReporterActivity : BaseAct() {
    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, MyHistoryReporterActivity::class.java)
        }
    }

    private val viewModel: MyHistoryActivityViewModel by lazy {
        ViewModelProvider(this)[MyHistoryActivityViewModel::class.java]
    }
    private val reporterAdapter: ReporterAdapter by lazy {
        ReporterAdapter(this)
    }
    /**
     * Sent as pageno with each request. Only onRefresh changes it, and always back to 1, so in
     * this code every load replaces the list.
     */
    private var page = 1

    override fun getLayoutId() = R.layout.activity_my_history_reporter

    override fun initViews() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackClick(it)
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            onRefresh(it)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "我的报告"
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = reporterAdapter
        reporterAdapter.animationEnable = true
        reporterAdapter.setEmptyView(R.layout.view_report_empty)
        loadReports()
    }

    private fun loadReports() {
        val params = GetMyReportAndCassRequest(
            pageno = page,
            type = 1
        )
        viewModel.loadHistory(params).observe(this) { result ->
            handleReportResult(result)
        }
    }

    private fun handleReportResult(result: Result<Any>) {
        // This runs before the success check, so the pull indicator stops whether the request
        // succeeded or failed.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        // On success, the payload is taken as the list of report groups for the requested page.
        if (result.isSuccess) {
            (result.getOrNull() as MutableList<MyReportAndCassResponse>).let { response ->
                if (page == 1) {
                    // setList drops all earlier rows, so a refresh to page 1 shows only the new
                    // results; addData keeps existing rows and appends.
                    reporterAdapter.setList(response)
                } else {
                    reporterAdapter.addData(response)
                }
            }
        } else {
            // The toast text is the failure's message, which can be null.
            ToastUtils.showShort(result.exceptionOrNull()?.message)
        }
    }

    override fun initListener() {

    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onRefresh(refreshLayout: RefreshLayout) {
        // Resetting page first makes the request ask for the first page and makes
        // handleReportResult replace the list rather than append to it.
        page = 1
        loadReports()
    }
}
