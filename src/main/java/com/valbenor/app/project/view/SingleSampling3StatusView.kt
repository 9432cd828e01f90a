/*
 * Shows sampling progress as three nodes by swapping dot and bar drawables and label colours on
 * views inflated from its layout. Callers hold it as a SamplingStatus and call updateStatus with a
 * step number. That method first returns every node to grey through resetStatus, then paints only
 * the nodes the step has reached. Child views are fetched through findCachedView, which fills
 * viewCache on first use. Lookups therefore rely on the constructor having inflated the layout.
 */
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
 * Three-node progress strip (sample, report, finish) that SamplingStatus callers drive through
 * updateStatus.
 */
class SingleSampling3StatusView : ConstraintLayout, SamplingStatus {

    /**
     * Child views keyed by resource id, filled lazily by findCachedView and never cleared. The
     * layout is inflated only once, in the constructor, so the cached references keep pointing at
     * the attached children.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Only the attribute-set constructors exist, which is the form layout inflation calls. This
     * one passes a zero default style to the three-argument constructor, so initView runs in one
     * place.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }

    fun initView(context: Context) {
        // Attaching to this ConstraintLayout makes the layout's views descendants of this view,
        // which is what lets findViewById in findCachedView locate them.
        LayoutInflater.from(context).inflate(R.layout.view_single_sampline_status_3, this, true)
    }

    /**
     * Sets each dot and bar to grey and each label to the common text colour. The finish node has
     * no bar, so only its dot and label are reset. This uses the view's own context, while
     * updateStatus paints with the context it is passed.
     */
    fun resetStatus() {

        findCachedView<AppCompatImageView>(R.id.ivSampleDot)
            .background = ContextCompat.getDrawable(context, R.drawable.dot_grey)
        findCachedView<AppCompatImageView>(R.id.ivSampleBar)
            .background = ContextCompat.getDrawable(context, R.drawable.bar_progress_grey)
        findCachedView<TextView>(R.id.tvSample).setTextColor(
            ContextCompat.getColor(
                context,
                R.color.single_sampling_status_text_common_color
            )
        )
        findCachedView<AppCompatImageView>(R.id.ivReportDot)
            .background = ContextCompat.getDrawable(context, R.drawable.dot_grey)
        findCachedView<AppCompatImageView>(R.id.ivReportBar)
            .background = ContextCompat.getDrawable(context, R.drawable.bar_progress_grey)
        findCachedView<TextView>(R.id.tvReport).setTextColor(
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

        // Resetting first means each step only paints what differs from grey. Without it, going
        // from step 4 back to step 1 would leave the report and finish nodes green. Any step other
        // than 1 to 4 leaves the whole strip grey.
        resetStatus()
        when (singleSamplingStep) {
            // Step 1: sampling is current, so its dot and bar turn yellow and its label takes the
            // current colour, while report and finish stay grey.
            1 -> {
                findCachedView<AppCompatImageView>(R.id.ivSampleDot)
                    .background = ContextCompat.getDrawable(context, R.drawable.dot_yellow)
                findCachedView<AppCompatImageView>(R.id.ivSampleBar)
                    .background = ContextCompat.getDrawable(context, R.drawable.bar_progress_yellow)
                findCachedView<TextView>(R.id.tvSample).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.single_sampling_status_text_current_color
                    )
                )
            }

            // Step 2: sampling is done, shown by a green check and green bar. Report is current,
            // shown by the report_wait dot rather than a yellow dot, plus a yellow bar and a
            // highlighted label.
            2 -> {
                findCachedView<AppCompatImageView>(R.id.ivSampleDot)
                    .background = ContextCompat.getDrawable(context, R.drawable.icon_finish_green)

                findCachedView<AppCompatImageView>(R.id.ivSampleBar)
                    .background = ContextCompat.getDrawable(context, R.drawable.bar_progress_green)

                findCachedView<AppCompatImageView>(R.id.ivReportDot)
                    .background = ContextCompat.getDrawable(context, R.drawable.report_wait)

                findCachedView<AppCompatImageView>(R.id.ivReportBar)
                    .background =
                    ContextCompat.getDrawable(context, R.drawable.bar_progress_yellow)

                findCachedView<TextView>(R.id.tvReport).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.single_sampling_status_text_current_color
                    )
                )
            }

            // Step 3: sample and report are both green and finish is current, so its dot is yellow
            // and its label highlighted. The report label is back in the common colour because of
            // the reset.
            3 -> {
                findCachedView<AppCompatImageView>(R.id.ivSampleDot)
                    .background = ContextCompat.getDrawable(context, R.drawable.icon_finish_green)
                findCachedView<AppCompatImageView>(R.id.ivSampleBar)
                    .background = ContextCompat.getDrawable(context, R.drawable.bar_progress_green)
                findCachedView<AppCompatImageView>(R.id.ivReportDot)
                    .background = ContextCompat.getDrawable(context, R.drawable.icon_finish_green)

                findCachedView<AppCompatImageView>(R.id.ivReportBar)
                    .background = ContextCompat.getDrawable(context, R.drawable.bar_progress_green)
                findCachedView<AppCompatImageView>(R.id.ivFinishDot)
                    .background =
                    ContextCompat.getDrawable(context, R.drawable.dot_yellow)

                findCachedView<TextView>(R.id.tvFinish).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.single_sampling_status_text_current_color
                    )
                )
            }

            // Step 4: every dot and bar is green, and the finish label keeps the current colour,
            // so the last node stays highlighted once done.
            4 -> {
                findCachedView<AppCompatImageView>(R.id.ivSampleDot)
                    .background = ContextCompat.getDrawable(context, R.drawable.icon_finish_green)
                findCachedView<AppCompatImageView>(R.id.ivSampleBar)
                    .background = ContextCompat.getDrawable(context, R.drawable.bar_progress_green)
                findCachedView<AppCompatImageView>(R.id.ivReportDot)
                    .background = ContextCompat.getDrawable(context, R.drawable.icon_finish_green)
                findCachedView<AppCompatImageView>(R.id.ivReportBar)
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
        // A hit returns the stored view without walking the hierarchy. A miss searches with
        // findViewById and caches only a non-null result, so an id absent from the layout is
        // searched again on every call. The cast to T is unchecked, so the caller's type argument
        // must match the real view class.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T
    }
}
