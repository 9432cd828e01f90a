/*
 * Shows sampling progress as four nodes (first, second, report, finish) by swapping dot and bar
 * drawables and label colours on views inflated from its layout. As a SamplingStatus it receives a
 * step from 0 to 4 through updateStatus. That method clears all nodes with resetStatus and then
 * colours the nodes the step has reached. Views come from findCachedView, which fills viewCache on
 * first access, so every lookup depends on the constructor having inflated the layout.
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

class SingleSamplingStatusView : ConstraintLayout, SamplingStatus {

    /**
     * Child views keyed by resource id, populated lazily and never cleared. The layout is inflated
     * once, so the stored references stay valid for the life of this view.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Only the attribute-set constructors exist, which is the form layout inflation calls. This
     * one supplies a zero default style and delegates, so inflation happens in one place.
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
        // Inflating with attachToRoot true places the layout's children inside this
        // ConstraintLayout, so findViewById on this view can find them.
        LayoutInflater.from(context).inflate(R.layout.view_single_sampline_status, this, true)
    }

    /**
     * 重置状态
     */
    fun resetStatus() {

        // First, second and report each have a dot, a bar and a label, but finish has no bar, so
        // only its dot and label are greyed. Resources here come from the view's own context,
        // while updateStatus uses the context it is given.
        findCachedView<AppCompatImageView>(R.id.ivFirstDot).background =
            ContextCompat.getDrawable(context, R.drawable.dot_grey)

        findCachedView<AppCompatImageView>(R.id.ivFirstBar).background =
            ContextCompat.getDrawable(context, R.drawable.bar_progress_grey)

        findCachedView<TextView>(R.id.tvFirst).setTextColor(
            ContextCompat.getColor(
                context,
                R.color.single_sampling_status_text_common_color
            )
        )


        findCachedView<AppCompatImageView>(R.id.ivSecondDot).background =
            ContextCompat.getDrawable(context, R.drawable.dot_grey)

        findCachedView<AppCompatImageView>(R.id.ivSecondBar).background =
            ContextCompat.getDrawable(context, R.drawable.bar_progress_grey)


        findCachedView<TextView>(R.id.tvSecond).setTextColor(
            ContextCompat.getColor(
                context,
                R.color.single_sampling_status_text_common_color
            )
        )

        findCachedView<AppCompatImageView>(R.id.ivReportDot).background =
            ContextCompat.getDrawable(context, R.drawable.dot_grey)

        findCachedView<AppCompatImageView>(R.id.ivReportBar).background =
            ContextCompat.getDrawable(context, R.drawable.bar_progress_grey)

        findCachedView<TextView>(R.id.tvReport).setTextColor(
            ContextCompat.getColor(
                context,
                R.color.single_sampling_status_text_common_color
            )
        )

        findCachedView<AppCompatImageView>(R.id.ivFinishDot).background =
            ContextCompat.getDrawable(context, R.drawable.dot_grey)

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

        // Clearing first means each branch only paints what differs from grey. For example, moving
        // from step 3 back to step 2 would otherwise leave the report dot on report_wait and its
        // bar yellow. Steps outside 0 to 4 leave everything grey.
        resetStatus()
        when (singleSamplingStep) {
            // Step 0 means nothing has started, so the strip stays fully grey, the same state the
            // reset above already produced.
            0 -> {
                resetStatus()
            }

            // Step 1: only the first node is current, with a yellow dot, a yellow bar and a label
            // in the current colour.
            1 -> {

                findCachedView<AppCompatImageView>(R.id.ivFirstDot)
                    .background = ContextCompat.getDrawable(context, R.drawable.dot_yellow)

                findCachedView<AppCompatImageView>(R.id.ivFirstBar)
                    .background =
                    ContextCompat.getDrawable(context, R.drawable.bar_progress_yellow)

                findCachedView<TextView>(R.id.tvFirst).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.single_sampling_status_text_current_color
                    )
                )

            }

            // Step 2: the first node is done, shown by a green check and bar, and the second node
            // becomes current with a yellow dot, a yellow bar and a highlighted label.
            2 -> {

                findCachedView<AppCompatImageView>(R.id.ivFirstDot)
                    .background = ContextCompat.getDrawable(context, R.drawable.icon_finish_green)

                findCachedView<AppCompatImageView>(R.id.ivFirstBar)
                    .background = ContextCompat.getDrawable(context, R.drawable.bar_progress_green)



                findCachedView<AppCompatImageView>(R.id.ivSecondDot)
                    .background = ContextCompat.getDrawable(context, R.drawable.dot_yellow)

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

            // Step 3: first and second are green, and report is current, shown by the report_wait
            // dot instead of a yellow dot, with a yellow bar and a highlighted label.
            3 -> {
                findCachedView<AppCompatImageView>(R.id.ivFirstDot)
                    .background = ContextCompat.getDrawable(context, R.drawable.icon_finish_green)
                findCachedView<AppCompatImageView>(R.id.ivFirstBar)
                    .background = ContextCompat.getDrawable(context, R.drawable.bar_progress_green)
                findCachedView<AppCompatImageView>(R.id.ivSecondDot)
                    .background = ContextCompat.getDrawable(context, R.drawable.icon_finish_green)

                findCachedView<AppCompatImageView>(R.id.ivSecondBar)
                    .background = ContextCompat.getDrawable(context, R.drawable.bar_progress_green)

                findCachedView<AppCompatImageView>(R.id.ivReportDot)
                    .background =
                    ContextCompat.getDrawable(context, R.drawable.report_wait)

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

            // Step 4: every dot and bar turns green, and the finish label keeps the current colour
            // so the last node stays emphasised when complete.
            4 -> {

                findCachedView<AppCompatImageView>(R.id.ivFirstDot)
                    .background = ContextCompat.getDrawable(context, R.drawable.icon_finish_green)
                findCachedView<AppCompatImageView>(R.id.ivFirstBar)
                    .background = ContextCompat.getDrawable(context, R.drawable.bar_progress_green)
                findCachedView<AppCompatImageView>(R.id.ivSecondDot)
                    .background = ContextCompat.getDrawable(context, R.drawable.icon_finish_green)

                findCachedView<AppCompatImageView>(R.id.ivSecondBar)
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
        // A hit skips the hierarchy search. A miss uses findViewById and caches only a non-null
        // view, so a missing id is looked up again on each call. The unchecked cast relies on the
        // caller naming the right view class.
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
