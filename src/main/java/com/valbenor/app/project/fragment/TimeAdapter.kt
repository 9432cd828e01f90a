/*
 * Renders each schedule slot as a grid cell showing its time range and remaining places, and keeps
 * at most one slot selected. Tapping a slot with places left clears every item's isChecked flag
 * and marks this one. It then copies the time-of-day parts of its start and end into the
 * fragment's startTime and endTime, makes the confirm button fully opaque, and redraws the whole
 * list.
 */
package com.valbenor.app.project.fragment

import android.graphics.Color
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.response.EmployeeScheduleResponse
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.text.SimpleDateFormat
import app.ui.setDebouncedClickListener

class TimeAdapter(private val fragment: StoreSamplingFragment) :
    BaseQuickAdapter<EmployeeScheduleResponse, BaseViewHolder>(R.layout.item_appointment_time_rcy) {
    override fun convert(holder: BaseViewHolder, item: EmployeeScheduleResponse) {
        val tvTime = holder.getView<TextView>(R.id.tvTime)
        val tvPeople = holder.getView<TextView>(R.id.tvPeople)

        holder.setText(R.id.tvPeople, "(剩余${item.surplus}人)")

        if (!item.startTime.isNullOrEmpty() && !item.endTime.isNullOrEmpty()) {
            // Times arrive as yyyy-MM-dd HH:mm:ss, and %tR prints them as 24-hour HH:mm, so
            // 09:00:00 and 10:30:00 show as 09:00～10:30.
            val startDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item.startTime)
            val endDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item.endTime)

            val startTime = String.format("%tR", startDate)
            val endTime = String.format("%tR", endDate)

            holder.setText(R.id.tvTime, "$startTime～$endTime")
        }

        // Selected cells are blue with white text; unselected cells are white, with greyed text
        // when no places remain.
        if (item.isChecked) {
            holder.itemView.background =
                ContextCompat.getDrawable(fragment.activity!!, R.drawable.shape_blue_radius_10)

            tvTime.setTextColor(ContextCompat.getColor(fragment.activity!!, R.color.white))
            tvPeople.setTextColor(ContextCompat.getColor(fragment.activity!!, R.color.white))
        } else {
            holder.itemView.background =
                ContextCompat.getDrawable(fragment.activity!!, R.drawable.shape_radius_white_10)

            when (item.surplus) {
                0 -> {
                    tvTime.setTextColor(Color.parseColor("#CCD2DE"))
                    tvPeople.setTextColor(Color.parseColor("#CCD2DE"))
                }

                else -> {
                    tvTime.setTextColor(Color.parseColor("#3D4961"))
                    tvPeople.setTextColor(Color.parseColor("#9CA6B6"))
                }
            }
        }

        holder.itemView.setDebouncedClickListener {
            when (item.surplus) {
                0 -> {
                    ToastUtils.showShort("当前时间段剩余人数不足")
                }

                else -> {
                    // Clearing every item first keeps a single selection.
                    data.forEach {
                        it.isChecked = false
                    }

                    item.isChecked = true

                    fragment.requireView().findViewById<TextView>(R.id.tvConfirm).alpha = 1f

                    val startTimes = item.startTime?.split(" ")
                    val endTimes = item.endTime?.split(" ")

                    if (!startTimes.isNullOrEmpty() && !endTimes.isNullOrEmpty()) {
                        // Only a value with exactly one space updates the field; otherwise the
                        // fragment keeps its previous time.
                        if (startTimes.size == 2) {
                            fragment.startTime = startTimes[1]
                        }
                        if (endTimes.size == 2) {
                            fragment.endTime = endTimes[1]
                        }
                    }

                    // Redraws every cell so the previously selected one loses its highlight.
                    notifyDataSetChanged()
                }
            }
        }
    }
}
