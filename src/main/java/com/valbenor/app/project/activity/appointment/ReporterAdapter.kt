/*
 * Binds each year group of reports to a row that holds a collapsible nested list. For each bound
 * row, convert sets the year label and makes the title toggle the inner RecyclerView's visibility,
 * using the arrow's rotation as the state. It also fills a fresh inner adapter with the group's
 * items. Tapping an inner item opens SingleProductTestReportActivity from the hosting activity,
 * passing that item.
 */
package com.valbenor.app.project.activity.appointment

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.common.SingleProductTestReportActivity
import com.valbenor.app.project.bean.response.MyReportAndCassResponse
import com.valbenor.app.project.bean.response.TaskResultItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.ui.setDebouncedClickListener

class ReporterAdapter(private val activity: MyHistoryReporterActivity) :
    BaseQuickAdapter<MyReportAndCassResponse, BaseViewHolder>(R.layout.item_history_rcy) {

    /**
     * Runs on every outer row bind and builds a new inner adapter each time, so the nested list
     * always shows this group's item.list, set through setList.
     */
    override fun convert(holder: BaseViewHolder, item: MyReportAndCassResponse) {
        // 获取布局组件
        val detailRcy = holder.getView<RecyclerView>(R.id.rcyMyHistoryAppointment)
        val titleLayout = holder.getView<LinearLayout>(R.id.llTitle)
        val arrowImage = holder.getView<AppCompatImageView>(R.id.ivHostoryAppointmentArrow)

        // 设置年份文本
        holder.setText(R.id.tvYear, item.year.toString() + "年")

        // 标题点击事件：控制 RecyclerView 的展开/折叠
        titleLayout.setDebouncedClickListener {
            // The arrow's rotation doubles as the expanded flag. At 0 the list counts as open, so
            // a tap turns the arrow to 180 and hides the list. Any other value resets it to 0 and
            // shows the list again.
            if (arrowImage.rotation==0f) {
                arrowImage.rotation = 180f
                detailRcy.visibility = View.GONE
            } else {
                arrowImage.rotation = 0f
                detailRcy.visibility = View.VISIBLE
            }
        }

        // 内层 RecyclerView 的适配器
        val detailAdapter =
            object : BaseQuickAdapter<TaskResultItem, BaseViewHolder>(R.layout.item_history_appointment_detail_rcy) {
                // The name falls back to resultName when reportName is null or blank; for example,
                // a reportName of " " shows resultName. The check time is shown unformatted, and
                // the status icon is always hidden.
                override fun convert(holder: BaseViewHolder, item: TaskResultItem) {
                    // 设置产品名称
                    holder.setText(
                        R.id.tvProductName,
                        if (item.reportName.isNullOrBlank()) item.resultName else item.reportName
                    )
                        .setText(R.id.tvProductTime, item.checkTime)
                        .setGone(R.id.ivStatus, true)
                    // The hosting activity serves as the context, so the report screen starts from
                    // it with this row's TaskResultItem.
                    holder.itemView.setDebouncedClickListener {
                        activity.startActivity(
                            SingleProductTestReportActivity.createIntent(
                                activity,
                                item
                            )
                        )
                    }
                }
            }

        // 设置内层 RecyclerView 的适配器
        detailRcy.adapter = detailAdapter
        // 设置数据
        detailAdapter.setList(item.list)
    }

}
