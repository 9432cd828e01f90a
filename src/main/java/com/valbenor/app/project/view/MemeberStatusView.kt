package com.valbenor.app.project.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.response.MyServiceResponse

/**
 * Four-node progress strip of a member's service: the task itself (面诊 for type "071", 采样 for
 * "072"), 送检, 报告 and 方案. It follows the same task and the same status stages as the status
 * card of MemberAppointmentServiceFragment.
 */
class MemeberStatusView : ConstraintLayout {

    /**
     * Maps view id to child view so findViewById runs at most once per id that was found.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Dot, bar and text of each node in strip order; the last node has no bar.
     */
    private val dotIds = intArrayOf(R.id.ivFirstDot, R.id.ivSecondDot, R.id.ivReportDot, R.id.ivFinishDot)
    /**
     * There is one bar fewer than dots, so barIds[stage] exists only for stages 0 to 2.
     */
    private val barIds = intArrayOf(R.id.ivFirstBar, R.id.ivSecondBar, R.id.ivReportBar)
    private val textIds = intArrayOf(R.id.tvFirst, R.id.tvSecond, R.id.tvReport, R.id.tvFinish)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }

    fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.view_member_status, this, true)
    }

    /**
     * Shows the first task whose activeStatus is "1", as the status card does. With no active
     * task, or a status outside 1 to 8, the strip stays all grey.
     */
    fun setData(data: MutableList<MyServiceResponse>) {
        // The reset runs before any early return, so a list with no active task clears what an
        // earlier call drew.
        resetStatus()
        val task = data.firstOrNull { it.activeStatus == "1" } ?: return
        // Any other task type leaves the first label empty. The label is set even when the status
        // later proves out of range.
        findCachedView<TextView>(R.id.tvFirst).text = when (task.tasktypeCode) {
            "071" -> "面诊"
            "072" -> "采样"
            else -> ""
        }
        // The same stages as the card's label: 1 to 4 the task, 5 and 6 送检, 7 报告, 8 方案.
        val stage = when (task.status) {
            1, 2, 3, 4 -> 0
            5, 6 -> 1
            7 -> 2
            8 -> 3
            else -> return
        }
        // Every node before the current one is done. Example: stage 2 (status 7) turns dots and
        // bars 0 and 1 green.
        for (index in 0 until stage) {
            findCachedView<AppCompatImageView>(dotIds[index]).background =
                ContextCompat.getDrawable(context, R.drawable.icon_finish_green)
            findCachedView<AppCompatImageView>(barIds[index]).background =
                ContextCompat.getDrawable(context, R.drawable.bar_progress_green)
        }
        // The current node is yellow; 方案 is the last stage, so once reached it is done and
        // green.
        if (stage < barIds.size) {
            findCachedView<AppCompatImageView>(dotIds[stage]).background =
                ContextCompat.getDrawable(context, R.drawable.dot_yellow)
            findCachedView<AppCompatImageView>(barIds[stage]).background =
                ContextCompat.getDrawable(context, R.drawable.bar_progress_yellow)
        } else {
            // Only stage 3 reaches here. It has a dot but no bar, so no bar is touched.
            findCachedView<AppCompatImageView>(dotIds[stage]).background =
                ContextCompat.getDrawable(context, R.drawable.icon_finish_green)
        }
        // The current node's text is highlighted, including 方案 once it is reached.
        findCachedView<TextView>(textIds[stage]).setTextColor(
            ContextCompat.getColor(
                context,
                R.color.single_sampling_status_text_current_color
            )
        )
    }

    /**
     * Every node back to a grey dot, grey bar and the common text colour.
     */
    private fun resetStatus() {
        for (id in dotIds) {
            findCachedView<AppCompatImageView>(id).background =
                ContextCompat.getDrawable(context, R.drawable.dot_grey)
        }
        for (id in barIds) {
            findCachedView<AppCompatImageView>(id).background =
                ContextCompat.getDrawable(context, R.drawable.bar_progress_grey)
        }
        for (id in textIds) {
            findCachedView<TextView>(id).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.single_sampling_status_text_common_color
                )
            )
        }
    }

    // 按 id 查找子 View，找到后缓存
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(id: Int): T {
        // A miss is not cached, so an id that was not found is looked up again on the next call.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        // Unchecked cast: the type argument must match the real view class for that id.
        return view as T
    }
}
