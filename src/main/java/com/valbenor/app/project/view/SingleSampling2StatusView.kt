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
import callback.SamplingStatus

/**
 * Three-node progress strip (consultation, plan, finish) for TJ rows of task type "071", which
 * have no report stage; SamplingStatus callers drive it through updateStatus.
 */
class SingleSampling2StatusView : ConstraintLayout, SamplingStatus {

    /**
     * Maps view id to child view so findViewById runs at most once per id that was found.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * This is the constructor that XML inflation calls, and defStyleAttr 0 means no default style.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // The layout is inflated in the constructor, so the child views exist before the first
        // updateStatus.
        initView(context)
    }

    fun initView(context: Context) {
        // attachToRoot is true, so findViewById on this view reaches the inflated children.
        LayoutInflater.from(context).inflate(R.layout.view_single_sampline_status_2, this, true)
    }

    /**
     * Puts every node back to grey with the common text colour; the finish node has no bar.
     */
    fun resetStatus() {
        // Each node has a dot, a bar and a text, except the finish node, which has no bar.
        findCachedView<AppCompatImageView>(R.id.ivFirstDot)
            .background = ContextCompat.getDrawable(context, R.drawable.dot_grey)
        findCachedView<AppCompatImageView>(R.id.ivFirstBar)
            .background = ContextCompat.getDrawable(context, R.drawable.bar_progress_grey)
        findCachedView<TextView>(R.id.tvFirst).setTextColor(
            ContextCompat.getColor(
                context,
                R.color.single_sampling_status_text_common_color
            )
        )
        findCachedView<AppCompatImageView>(R.id.ivSecondDot)
            .background = ContextCompat.getDrawable(context, R.drawable.dot_grey)
        findCachedView<AppCompatImageView>(R.id.ivSecondBar)
            .background = ContextCompat.getDrawable(context, R.drawable.bar_progress_grey)
        findCachedView<TextView>(R.id.tvSecond).setTextColor(
            ContextCompat.getColor(
                context,
                R.color.single_sampling_status_text_common_color
            )
        )
        findCachedView<AppCompatImageView>(R.id.ivFinishDot)
            .background = ContextCompat.getDrawable(context, R.drawable.dot_grey)
        findCachedView<TextView>(R.id.tvFinish).setTextColor(
            ContextCompat.getColor(
                context,
                R.color.single_sampling_status_text_common_color
            )
        )
    }

    /**
     * 按当前步骤刷新各节点的状态
     */
    override fun updateStatus(context: Context, singleSamplingStep: Int) {

        // Reset first so a lower step does not keep the colours of an earlier, higher one.
        resetStatus()
        // Any step other than 1 to 3, including 0, leaves the strip fully grey from the reset.
        when (singleSamplingStep) {
            // Step 1: consultation booked, so its node is current.
            1 -> {
                // From here on, drawables and colours come from the context argument, while
                // resetStatus uses the view's own context.
                findCachedView<AppCompatImageView>(R.id.ivFirstDot)
                    .background = ContextCompat.getDrawable(context, R.drawable.dot_yellow)
                findCachedView<AppCompatImageView>(R.id.ivFirstBar)
                    .background = ContextCompat.getDrawable(context, R.drawable.bar_progress_yellow)
                findCachedView<TextView>(R.id.tvFirst).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.single_sampling_status_text_current_color
                    )
                )
            }

            // Step 2: consultation done (green), plan being written, so the plan node waits.
            2 -> {
                // Only the first node is done. The finish node stays grey from the reset.
                findCachedView<AppCompatImageView>(R.id.ivFirstDot)
                    .background = ContextCompat.getDrawable(context, R.drawable.icon_finish_green)
                findCachedView<AppCompatImageView>(R.id.ivFirstBar)
                    .background = ContextCompat.getDrawable(context, R.drawable.bar_progress_green)
                // The plan node shows report_wait rather than dot_yellow, which marks it as
                // waiting and not yet current.
                findCachedView<AppCompatImageView>(R.id.ivSecondDot)
                    .background = ContextCompat.getDrawable(context, R.drawable.report_wait)
                findCachedView<AppCompatImageView>(R.id.ivSecondBar)
                    .background =
                    ContextCompat.getDrawable(context, R.drawable.bar_progress_yellow)
                findCachedView<TextView>(R.id.tvSecond).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.single_sampling_status_text_current_color
                    )
                )
            }

            // Step 3: the plan is out, which is the last stage, so every node is green and the
            // finish text is highlighted.
            3 -> {
                // In step 3 the first two texts keep the common colour, and only the finish text
                // is highlighted.
                findCachedView<AppCompatImageView>(R.id.ivFirstDot)
                    .background = ContextCompat.getDrawable(context, R.drawable.icon_finish_green)
                findCachedView<AppCompatImageView>(R.id.ivFirstBar)
                    .background = ContextCompat.getDrawable(context, R.drawable.bar_progress_green)
                findCachedView<AppCompatImageView>(R.id.ivSecondDot)
                    .background = ContextCompat.getDrawable(context, R.drawable.icon_finish_green)
                findCachedView<AppCompatImageView>(R.id.ivSecondBar)
                    .background = ContextCompat.getDrawable(context, R.drawable.bar_progress_green)
                findCachedView<AppCompatImageView>(R.id.ivFinishDot)
                    .background =
                    ContextCompat.getDrawable(context, R.drawable.icon_finish_green)
                findCachedView<TextView>(R.id.tvFinish).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.single_sampling_status_text_current_color
                    )
                )
            }
        }

    }

    // 按 id 查找子 View，找到后缓存
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(id: Int): T {
        // A miss is not cached, so an id that was not found is looked up again on the next call.
        var view = viewCache[id]
        if (view == null) {
            // findViewById searches this view's subtree, which holds the inflated layout.
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        // Unchecked cast: the type argument must match the real view class for that id.
        return view as T
    }
}
