/*
 * Shows the user's saved plans and reports grouped by year, using the same structure as the
 * appointment screen but requesting through the view model's loadHistory with type 2. loadData
 * sends the current page. onDataLoaded ends the refresh animation, replaces the list when page is
 * 1 or appends to it otherwise, and toasts the error message on failure. Each year row binds a
 * nested list whose entries open ProgrammeDetailActivity for the tapped item. Tapping a row's
 * title collapses or expands that nested list.
 */
package com.valbenor.app.project.activity.appointment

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
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.common.MyHistoryActivityViewModel
import com.valbenor.app.project.activity.single_product.ProgrammeDetailActivity
import com.valbenor.app.project.bean.request.GetMyReportAndCassRequest
import com.valbenor.app.project.bean.response.MyReportAndCassResponse
import com.valbenor.app.project.bean.response.TaskResultItem
import com.valbenor.base.BaseAct
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import app.ui.setDebouncedClickListener
import com.scwang.smart.refresh.layout.api.RefreshLayout

class MyHistoryCaseActivity : BaseAct() {
    /**
     * Page sent with each request and checked in onDataLoaded to decide between replacing and
     * appending the list.
     */
    var page = 1
    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, MyHistoryCaseActivity::class.java)
        }
    }

    private val viewModel: MyHistoryActivityViewModel by lazy {
        ViewModelProvider(this)[MyHistoryActivityViewModel::class.java]
    }
    /**
     * Outer adapter with one row per year; each row hosts a nested RecyclerView of that year's
     * plan and report entries.
     */
    private val programmeAdapter: BaseQuickAdapter<MyReportAndCassResponse, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<MyReportAndCassResponse, BaseViewHolder>(
            R.layout.item_history_rcy
        ) {
            override fun convert(holder: BaseViewHolder, item: MyReportAndCassResponse) {

                val rcyMyHistoryAppointment = holder.getView<RecyclerView>(R.id.rcyMyHistoryAppointment)
                val llTitle = holder.getView<LinearLayout>(R.id.llTitle)
                val ivHostoryAppointmentArrow =
                    holder.getView<AppCompatImageView>(R.id.ivHostoryAppointmentArrow)

                holder.setText(R.id.tvYear, "${item.year}年")
                // The arrow's rotation stores the collapse state. At 0 degrees a tap rotates it to
                // 180 and hides the nested list. Otherwise a tap resets it to 0 and shows the
                // list.
                llTitle.setDebouncedClickListener {

                    if (ivHostoryAppointmentArrow.rotation == 0f) {
                        ivHostoryAppointmentArrow.rotation = 180f
                        rcyMyHistoryAppointment.visibility = View.GONE
                    } else {
                        ivHostoryAppointmentArrow.rotation = 0f
                        rcyMyHistoryAppointment.visibility = View.VISIBLE
                    }

                }

                // This adapter is recreated on every bind, so the nested list and its click
                // targets always match the year group currently bound to the row.
                val itemAdapter =
                    object : BaseQuickAdapter<TaskResultItem, BaseViewHolder>(
                        R.layout.item_history_appointment_detail_rcy
                    ) {
                        override fun convert(holder: BaseViewHolder, item: TaskResultItem) {
                            // The report name is shown unless it is null or blank, in which case
                            // the result name is used instead; for example, reportName "" with
                            // resultName "A" shows "A".
                            holder.setText(R.id.tvProductName, item.reportName.takeIf { it.isNullOrBlank().not() } ?: item.resultName)
                                .setText(R.id.tvProductTime, item.checkTime)
                            // The status label is hidden for these rows, unlike on the appointment
                            // screen, which shows an ongoing or complete label.
                            holder.setGone(R.id.ivStatus,true)

                            // Each row's listener captures its own item, so the detail screen
                            // opens with the entry that was tapped.
                            holder.itemView.setDebouncedClickListener {
                                this@MyHistoryCaseActivity.startActivity(ProgrammeDetailActivity.buildIntent(this@MyHistoryCaseActivity,item))
                            }
                        }

                    }
                rcyMyHistoryAppointment.adapter = itemAdapter
                itemAdapter.setList(item.list)
            }

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_history_case
    }

    override fun initViews() {
        findViewById<ImageView>(R.id.ivBack).setDebouncedClickListener {

            finish()
        }
        findViewById<SmartRefreshLayout>(R.id.srlHistoryRefresh).setOnRefreshListener { onRefresh(it) }
    }

    override fun initListener() {
    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "我的方案"

        findViewById<RecyclerView>(R.id.rcyMyHistoryCase).layoutManager =
            LinearLayoutManager(this@MyHistoryCaseActivity)
        findViewById<RecyclerView>(R.id.rcyMyHistoryCase).adapter = programmeAdapter
        // The empty layout replaces the rows whenever the adapter's list is empty.
        programmeAdapter.isUseEmpty = true
        programmeAdapter.setEmptyView(R.layout.view_my_programe_empty)
        loadData()

    }


    /**
     * The refresh animation is stopped before the result is inspected, so the spinner also ends
     * when loading fails.
     */
    private fun onDataLoaded(result: Result<MutableList<MyReportAndCassResponse>>) {
        findViewById<SmartRefreshLayout>(R.id.srlHistoryRefresh).finishRefresh()
        if (result.isSuccess) {
            val response = result.getOrNull() as MutableList<MyReportAndCassResponse>
            if (page == 1) {
                programmeAdapter.setList(response)  // 首次加载替换数据
            } else {
                programmeAdapter.addData(response)  // 加载更多追加数据
            }
        } else {
            val error = result.exceptionOrNull()
            ToastUtils.showShort(error?.message)
        }
    }

    /**
     * Resetting to page 1 makes onDataLoaded replace the whole list instead of appending the
     * reloaded groups after the old ones.
     */
    fun onRefresh(it: RefreshLayout) {
        page = 1
        loadData()
    }

    private fun loadData() {
        // Same request class the appointment screen uses, but with type set to 2. The page is
        // passed as the first argument.
        val request = GetMyReportAndCassRequest(page, type = 2)
        viewModel.loadHistory(request).observe(this) {
            onDataLoaded(it)
        }
    }


}
