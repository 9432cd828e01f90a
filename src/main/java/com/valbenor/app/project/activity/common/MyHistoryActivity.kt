/*
 * Shows history records on three pager tabs: sampling appointments, reports and programmes. Each
 * tab is a RecyclerView grouped by year, and each year row holds a collapsible nested list. Tab
 * selection, pull-to-refresh and the starting tab from the launch intent all lead into
 * loadAppointments or loadHistory. These ask the view model for one page and hand the result to
 * onAppointmentsLoaded or onReportsLoaded, which fill the matching outer adapter. Pager position,
 * tab index and history type must keep one order: 0 appointments, 1 reports, 2 programmes.
 */
package com.valbenor.app.project.activity.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager


import com.valbenor.app.project.R
import com.valbenor.app.project.activity.pdf.ShowPdfActivity
import com.valbenor.app.project.activity.single_product.ProgrammeDetailActivity
import com.valbenor.app.project.bean.request.GetMyReportAndCassRequest
import com.valbenor.app.project.bean.response.MyReportAndCassResponse
import com.valbenor.app.project.bean.response.MySamplingTaskReponse
import com.valbenor.app.project.bean.response.MySamplingTaskReponseItem
import com.valbenor.app.project.bean.response.TaskResultItem
import com.valbenor.base.BaseAct
import com.valbenor.base.widget.TabViewPageApt
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout

import app.ui.setDebouncedClickListener

/**
 * Every view is looked up with findViewById against activity_my_history, so refreshLayout,
 * viewPager, tabLayout, ivBack and tvTitle must exist in that layout.
 */
class MyHistoryActivity : BaseAct() {

    /**
     * Created on first access through ViewModelProvider, so the same instance is kept across
     * configuration changes of this activity.
     */
    private val viewModel by lazy { ViewModelProvider(this)[MyHistoryActivityViewModel::class.java] }
    /**
     * Each page counter starts at 1. Page 1 is what the load callbacks use to choose between
     * setList and addData on the outer adapter.
     */
    private var appointmentPage = 1
    private var reportPage = 1
    private var programmePage = 1

    /**
     * Outer adapter for the appointment tab, with one row per year. A fresh inner adapter is built
     * and bound each time a row is converted, so the nested list shows exactly that year's
     * item.list.
     */
    private val appointmentAdapter by lazy {
        object :
            BaseQuickAdapter<MySamplingTaskReponse, BaseViewHolder>(R.layout.item_history_appointment_rcy) {
            override fun convert(holder: BaseViewHolder, item: MySamplingTaskReponse) {
                val rcyMyHistoryAppointment = holder.getView<RecyclerView>(R.id.rcyMyHistoryAppointment)
                val llTitle = holder.getView<LinearLayout>(R.id.llTitle)
                val ivHostoryAppointmentArrow = holder.getView<AppCompatImageView>(R.id.ivHostoryAppointmentArrow)
                holder.setText(R.id.tvYear,"${item.year}年")
                // The arrow's rotation doubles as the expand state: 0 means expanded. A tap on the
                // title turns the arrow to 180 and hides the nested list, and the next tap
                // reverses both.
                llTitle.setDebouncedClickListener {
                    if (ivHostoryAppointmentArrow.rotation == 0f) {
                        ivHostoryAppointmentArrow.rotation = 180f
                        rcyMyHistoryAppointment.visibility = View.GONE
                    } else {
                        ivHostoryAppointmentArrow.rotation = 0f
                        rcyMyHistoryAppointment.visibility = View.VISIBLE
                    }

                }

                val appointmentDetailAdapter = object :
                    BaseQuickAdapter<MySamplingTaskReponseItem, BaseViewHolder>(R.layout.item_history_appointment_detail_rcy) {
                    override fun convert(holder: BaseViewHolder, item: MySamplingTaskReponseItem) {
                        holder.setText(R.id.tvProductName, item.taskName)
                            .setText(R.id.tvProductTime, item.createTime)
                        val ivStatus = holder.getView<AppCompatImageView>(R.id.ivStatus)
                        // status must be non-null here, or the !! throws. Values below 6 show the
                        // ongoing label and 6 or higher the complete label, e.g. 5 is ongoing and
                        // 6 is complete.
                        val status = item.status!!
                        if (status < 6) {
                            ivStatus.setBackgroundResource(R.drawable.icon_label_ongoing)
                        } else {
                            ivStatus.setBackgroundResource(R.drawable.icon_label_complete)
                        }
                    }
                }
                rcyMyHistoryAppointment.adapter = appointmentDetailAdapter
                appointmentDetailAdapter.setList(item.list)
            }
        }
    }
    /**
     * Outer adapter for the report tab (history type 1). It has the same year grouping and
     * collapse toggle as appointmentAdapter, but its nested rows are TaskResultItem entries with
     * the status icon hidden.
     */
    private val reporterAdapter by lazy {
        object : BaseQuickAdapter<MyReportAndCassResponse, BaseViewHolder>(R.layout.item_history_rcy) {
            override fun convert(holder: BaseViewHolder, item: MyReportAndCassResponse) {
                val rcyMyHistoryAppointment = holder.getView<RecyclerView>(R.id.rcyMyHistoryAppointment)
                val llTitle = holder.getView<LinearLayout>(R.id.llTitle)
                val ivHostoryAppointmentArrow = holder.getView<AppCompatImageView>(R.id.ivHostoryAppointmentArrow)
                holder.setText(R.id.tvYear, "${item.year}年")
                llTitle.setDebouncedClickListener {
                    if (ivHostoryAppointmentArrow.rotation == 0f) {
                        ivHostoryAppointmentArrow.rotation = 180f
                        rcyMyHistoryAppointment.visibility = View.GONE
                    } else {
                        ivHostoryAppointmentArrow.rotation = 0f
                        rcyMyHistoryAppointment.visibility = View.VISIBLE
                    }
                }
                val detailAdapter = object: BaseQuickAdapter<TaskResultItem, BaseViewHolder>(R.layout.item_history_appointment_detail_rcy) {
                    override fun convert(holder: BaseViewHolder, item: TaskResultItem) {
                        // resultType 1 titles the row with checkitemName, falling back to the
                        // fixed label when that is null. Type 2 uses resultName, and any other
                        // type sets no title here.
                        when (item.resultType) {
                            1 -> holder.setText(R.id.tvProductName, item.checkitemName?:"检查报告")
                            2 -> holder.setText(R.id.tvProductName, item.resultName)
                        }
                        holder.setText(R.id.tvProductTime, item.checkTime)
                            .setGone(R.id.ivStatus, true)
                        // Every row, whatever its resultType, opens
                        // SingleProductTestReportActivity with the whole item.
                        holder.itemView.setDebouncedClickListener {
                            startActivity(SingleProductTestReportActivity.createIntent(this@MyHistoryActivity, item))
                        }
                    }
                }
                rcyMyHistoryAppointment.adapter = detailAdapter
                detailAdapter.setList(item.list)
                detailAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Outer adapter for the programme tab (history type 2). It is built like reporterAdapter but
     * has its own title and click rules.
     */
    private val programmeAdapter by lazy {
        object : BaseQuickAdapter<MyReportAndCassResponse, BaseViewHolder>(R.layout.item_history_rcy) {
            override fun convert(holder: BaseViewHolder, item: MyReportAndCassResponse) {
                val rcyMyHistoryAppointment = holder.getView<RecyclerView>(R.id.rcyMyHistoryAppointment)
                val llTitle = holder.getView<LinearLayout>(R.id.llTitle)
                val ivHostoryAppointmentArrow = holder.getView<AppCompatImageView>(R.id.ivHostoryAppointmentArrow)
                holder.setText(R.id.tvYear, "${item.year}年")
                llTitle.setDebouncedClickListener {
                    if (ivHostoryAppointmentArrow.rotation == 0f) {
                        ivHostoryAppointmentArrow.rotation = 180f
                        rcyMyHistoryAppointment.visibility = View.GONE
                    } else {
                        ivHostoryAppointmentArrow.rotation = 0f
                        rcyMyHistoryAppointment.visibility = View.VISIBLE
                    }
                }
                val detailAdapter =
                    object : BaseQuickAdapter<TaskResultItem, BaseViewHolder>(R.layout.item_history_appointment_detail_rcy) {
                        override fun convert(holder: BaseViewHolder, item: TaskResultItem) {
                            when (item.resultType) {
                                // Type 1 shows checkitemName with no fallback. Type 2 prefers
                                // reportName and falls back to resultName when reportName is null
                                // or blank, e.g. reportName " " with resultName "A" shows "A".
                                1 -> holder.setText(R.id.tvProductName, item.checkitemName)
                                2 -> holder.setText(
                                    R.id.tvProductName,
                                    if (item.reportName.isNullOrBlank()) item.resultName else item.reportName
                                )
                            }
                            holder.setText(R.id.tvProductTime, item.checkTime)
                                .setGone(R.id.ivStatus, true)
                            holder.itemView.setDebouncedClickListener {
                                // A row with a non-blank video opens ProgrammeDetailActivity.
                                // Otherwise the PDF viewer gets the same reportName-or-resultName
                                // title and the pdf field, with nulls passed on as empty strings.
                                if (item.video.isNullOrBlank()) {
                                    // 没有视频则打开PDF
                                    startActivity(ShowPdfActivity.newIntent(this@MyHistoryActivity, if (item.reportName.isNullOrBlank()) item.resultName?:"" else item.reportName?:"", item.pdf?:""))
                                } else {
                                    startActivity(ProgrammeDetailActivity.buildIntent(this@MyHistoryActivity, item))
                                }
                            }
                        }
                    }
                rcyMyHistoryAppointment.adapter = detailAdapter
                detailAdapter.setList(item.list)
                detailAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Pager page 0. The RecyclerView is inflated with no parent because it is handed to
     * TabViewPageApt as a page view in initTabs. The empty view shows while appointmentAdapter
     * holds no data.
     */
    private val appointmentList by lazy {
        (layoutInflater.inflate(R.layout.rcy_common_message, null) as RecyclerView).apply {
            layoutManager = LinearLayoutManager(this@MyHistoryActivity)
            adapter = appointmentAdapter

            appointmentAdapter.apply {
                isUseEmpty = true
                setEmptyView(R.layout.view_my_appointment_empty)
            }
        }
    }

    /**
     * Pager page 1, wired to reporterAdapter with its own empty layout.
     */
    private val reportList by lazy {
        (layoutInflater.inflate(R.layout.rcy_common_message, null) as RecyclerView).apply {
            layoutManager = LinearLayoutManager(this@MyHistoryActivity)
            adapter = reporterAdapter

            reporterAdapter.apply {
                isUseEmpty = true
                setEmptyView(R.layout.view_report_empty)
            }
        }
    }

    /**
     * Pager page 2, wired to programmeAdapter with its own empty layout.
     */
    private val programmeList by lazy {
        (layoutInflater.inflate(R.layout.rcy_common_message, null) as RecyclerView).apply {
            layoutManager = LinearLayoutManager(this@MyHistoryActivity)
            adapter = programmeAdapter

            programmeAdapter.apply {
                isUseEmpty = true
                setEmptyView(R.layout.view_my_programe_empty)
            }
        }
    }

    /**
     * 加载样品预约
     */
    private fun loadAppointments() {
        // Appointment requests carry only the page number and no type. Each call observes a new
        // result from the view model, bound to this activity's lifecycle.
        val request = GetMyReportAndCassRequest(appointmentPage)
        viewModel.loadRecords(request).observe(this) { result ->
            onAppointmentsLoaded(result)
        }
    }

    /**
     * 加载历史报告或方案
     */
    private fun loadHistory(index: Int, page: Int) {
        // index doubles as the request type: 1 for reports, 2 for programmes. The page argument,
        // not a field, is forwarded to onReportsLoaded, so set versus append follows the page that
        // was actually requested.
        val request = GetMyReportAndCassRequest(page, type = index)
        viewModel.loadHistory(request).observe(this) { result ->
            onReportsLoaded(page, index, result)
        }
    }

    private fun onAppointmentsLoaded(result: Result<List<MySamplingTaskReponse>>) {
        // The refresh layout is finished on success and on failure alike, before the result is
        // inspected.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        if (result.isSuccess) {
            (result.getOrNull() as MutableList<MySamplingTaskReponse>).let {
                // Page 1 replaces all year groups, while any other page appends its groups after
                // the existing ones.
                if (appointmentPage == 1) appointmentAdapter.setList(it) else appointmentAdapter.addData(it)
            }
        } else {
            // On failure only a short toast with the exception message is shown, and the adapter
            // keeps its current rows.
            ToastUtils.showShort(result.exceptionOrNull()?.message)
        }
    }

    /**
     * Shared callback for both history tabs. index routes the list to reporterAdapter (1) or
     * programmeAdapter (2).
     */
    private fun onReportsLoaded(
        page: Int,
        index: Int,
        result: Result<List<MyReportAndCassResponse>>
    ) {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        if (result.isSuccess) {
            (result.getOrNull() as MutableList<MyReportAndCassResponse>).let {
                // Page 1 goes through setList and later pages through addData. An index other than 1 or 2
                // is ignored.
                if (page == 1) {
                    when (index) {
                        1 -> {
                            reporterAdapter.setList(it)
                        }

                        2 -> {
                            programmeAdapter.setList(it)
                        }
                    }
                } else {
                    when (index) {
                        1 -> {
                            reporterAdapter.addData(it)
                        }

                        2 -> {
                            programmeAdapter.addData(it)
                        }
                    }
                }
            }
        } else {
            ToastUtils.showShort(result.exceptionOrNull()?.message)
        }
    }

    /**
     * 下拉刷新
     */
    private fun onRefresh(it: RefreshLayout) {
        // The pager's current position picks which tab to reload, and a refresh always restarts at
        // page 1. For example, refreshing on position 2 resets programmePage and reloads history
        // type 2 from page 1. Positions outside 0..2 start no load.
        when (findViewById<ViewPager>(R.id.viewPager).currentItem) {
            0 -> {
                appointmentPage = 1
                loadAppointments()
            }

            1 -> {
                reportPage = 1
                loadHistory(1, 1)
            }

            2 -> {
                programmePage = 1
                loadHistory(2, 1)
            }
        }
    }

    /**
     * 配置tab导航适配器
     */
    private fun initTabs() {
        findViewById<ViewPager>(R.id.viewPager).apply {
            // The page order here fixes what positions 0, 1 and 2 mean in onRefresh, onTabSelected
            // and initData. Reading the three lazy lists here is what first creates them and binds
            // their adapters.
            adapter = TabViewPageApt(listOf(appointmentList, reportList, programmeList))
        }

        findViewById<TabLayout>(R.id.tabLayout).apply {
            addTab(newTab())
            addTab(newTab())
            addTab(newTab())
            // setupWithViewPager keeps tabs and pager in sync both ways and rebuilds the tabs from
            // the pager adapter. That is why the titles are set afterwards through getTabAt.
            setupWithViewPager(this@MyHistoryActivity.findViewById(R.id.viewPager))
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                // Every selection, including one caused by swiping the pager, resets that tab's
                // page to 1 and reloads it. Returning to a tab therefore always shows its first
                // page fresh.
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    tab?.customView?.isSelected = true
                    tab?.position?.let {
                        when(it) {
                            0 -> {
                                appointmentPage = 1
                                loadAppointments()
                            }
                            1 -> {
                                reportPage = 1
                                loadHistory(1, reportPage)
                            }
                            2 -> {
                                programmePage = 1
                                loadHistory(2, programmePage)
                            }
                        }
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {}

                override fun onTabReselected(tab: TabLayout.Tab?) {
                    tab?.customView?.isSelected = false
                }
            })

            getTabAt(0)?.text = "历史预约"
            getTabAt(1)?.text = "历史报告"
            getTabAt(2)?.text = "历史方案"
        }
    }

    override fun initViews() {
        // The back icon closes the activity, and every pull on the refresh layout is passed to
        // onRefresh.
        findViewById<ImageView>(R.id.ivBack).setDebouncedClickListener {
            finish()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            onRefresh(it)
        }
    }

    override fun initListener() {

    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "我的历史"
        // initTabs must run before currentItem is set. The pager ignores a page switch while it
        // has no adapter.
        initTabs()
        // The launch index picks the starting tab and loads it. An index outside 0..2 leaves the
        // pager on its first page with nothing loaded. Cases 1 and 2 read the page fields, which
        // are still 1 at this point.
        when (intent.getIntExtra(TAB_CURRENT_INDEX, 0)) {
            0 -> {
                findViewById<ViewPager>(R.id.viewPager).currentItem = 0
                appointmentPage = 1
                loadAppointments()
            }

            1 -> {
                findViewById<ViewPager>(R.id.viewPager).currentItem = 1
                loadHistory(1, reportPage)
            }

            2 -> {
                findViewById<ViewPager>(R.id.viewPager).currentItem = 2
                loadHistory(2, programmePage)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_my_history

    companion object {
        private const val TAB_CURRENT_INDEX = "tab_current_index"

        /**
         * index picks the starting tab: 0 appointments, 1 reports, 2 programmes.
         */
        fun createIntent(context: Context, index: Int): Intent =
            Intent(context, MyHistoryActivity::class.java).putExtra(TAB_CURRENT_INDEX, index)

    }
}
