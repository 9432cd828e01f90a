/*
 * Shows the user's appointment records as a list of year groups, each row holding a nested list of
 * that year's tasks. loadData sends the current page to the shared view model's loadRecords and
 * observes the result. onDataLoaded stops the pull-to-refresh animation, then replaces the outer
 * adapter's list when page is 1 or appends to it otherwise, or shows the error message in a toast.
 * Pulling to refresh resets page to 1 and reloads. Tapping a year row's title collapses or expands
 * its nested list.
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
import com.valbenor.app.project.bean.request.GetMyReportAndCassRequest
import com.valbenor.app.project.bean.response.MySamplingTaskReponse
import com.valbenor.app.project.bean.response.MySamplingTaskReponseItem
import com.valbenor.base.BaseAct
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import app.ui.setDebouncedClickListener
import com.scwang.smart.refresh.layout.api.RefreshLayout

class MyAppointmentActivity : BaseAct() {

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, MyAppointmentActivity::class.java)
        }
    }
    /**
     * Page number sent with each request; onDataLoaded reads it again to choose between replacing
     * and appending, so it must hold the right value before loadData runs.
     */
    var page = 1
    /**
     * Obtained lazily through ViewModelProvider with this activity as owner, so every access
     * returns the same instance scoped to this screen.
     */
    private val viewModel: MyHistoryActivityViewModel by lazy {
        ViewModelProvider(this)[MyHistoryActivityViewModel::class.java]
    }
    /**
     * Outer adapter with one row per year group; each row owns a nested RecyclerView that shows
     * that year's tasks.
     */
    private val appointmentAdapter: BaseQuickAdapter<MySamplingTaskReponse, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<MySamplingTaskReponse, BaseViewHolder>(
            R.layout.item_history_appointment_rcy
        ) {
            override fun convert(holder: BaseViewHolder, item: MySamplingTaskReponse) {

                val rcyMyHistoryAppointment = holder.getView<RecyclerView>(R.id.rcyMyHistoryAppointment)
                val llTitle = holder.getView<LinearLayout>(R.id.llTitle)
                val ivHostoryAppointmentArrow =
                    holder.getView<AppCompatImageView>(R.id.ivHostoryAppointmentArrow)

                holder.setText(R.id.tvYear, "${item.year}年")
                // The collapse state is read from the arrow's rotation. At 0 degrees a tap turns
                // it to 180 and hides the nested list. At any other angle a tap returns it to 0
                // and shows the list again.
                llTitle.setDebouncedClickListener {

                    if (ivHostoryAppointmentArrow.rotation == 0f) {
                        ivHostoryAppointmentArrow.rotation = 180f
                        rcyMyHistoryAppointment.visibility = View.GONE
                    } else {
                        ivHostoryAppointmentArrow.rotation = 0f
                        rcyMyHistoryAppointment.visibility = View.VISIBLE
                    }

                }

                // A new inner adapter is built and filled on every bind, so a recycled row shows
                // the bound year's items rather than those of its previous year.
                val itemAdapter =
                    object : BaseQuickAdapter<MySamplingTaskReponseItem, BaseViewHolder>(
                        R.layout.item_history_appointment_detail_rcy
                    ) {
                        override fun convert(holder: BaseViewHolder, item: MySamplingTaskReponseItem) {
                            holder.setText(R.id.tvProductName, item.taskName)
                                .setText(R.id.tvProductTime, item.createTime)
                            val ivState = holder.getView<AppCompatImageView>(R.id.ivStatus)

                            // A status below 6 gets the ongoing label and 6 or above gets the
                            // complete label; for example, 5 shows ongoing and 6 shows complete. A
                            // null status throws here because of the non-null assertion.
                            if (item.status!! < 6) {
                                ivState.setBackgroundResource(R.drawable.icon_label_ongoing)
                            } else {
                                ivState.setBackgroundResource(R.drawable.icon_label_complete)
                            }
                        }

                    }
                rcyMyHistoryAppointment.adapter = itemAdapter
                itemAdapter.setList(item.list)
            }

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_appointment
    }

    override fun initViews() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackClick(it) }
        findViewById<SmartRefreshLayout>(R.id.srlRefresh).setOnRefreshListener { onRefresh(it) }
    }

    override fun initListener() {
    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "我的预约"

        findViewById<RecyclerView>(R.id.rcyMyAppointment).layoutManager =
            LinearLayoutManager(this@MyAppointmentActivity)
        findViewById<RecyclerView>(R.id.rcyMyAppointment).adapter = appointmentAdapter
        // With an empty layout set, the adapter shows it in place of rows whenever its list is
        // empty, for example after a first load that returns no groups.
        appointmentAdapter.isUseEmpty = true
        appointmentAdapter.setEmptyView(R.layout.view_my_appointment_empty)
        loadData()

    }

    /**
     * The refresh animation is finished first so that the spinner stops on both the success and
     * the failure path.
     */
    private fun onDataLoaded(result: Result<MutableList<MySamplingTaskReponse>>) {
        findViewById<SmartRefreshLayout>(R.id.srlRefresh).finishRefresh()
        if (result.isSuccess) {
            val response = result.getOrNull() as MutableList<MySamplingTaskReponse>
            if (page == 1) {
                appointmentAdapter.setList(response)  // 首次加载替换数据
            } else {
                appointmentAdapter.addData(response)  // 加载更多追加数据
            }
        } else {
            val error = result.exceptionOrNull()
            // The toast text is the exception's message, which may be null.
            ToastUtils.showShort(error?.message)
        }
    }


    fun onBackClick(view: View) {
        finish()
    }


    fun onRefresh(it: RefreshLayout) {
        page = 1
        loadData()
    }

    private fun loadData() {
        val request = GetMyReportAndCassRequest(page)
        // The result reaches onDataLoaded through an observer that uses this activity as its
        // lifecycle owner.
        viewModel.loadRecords(request).observe(this) {
            onDataLoaded(it)
        }
    }

}
