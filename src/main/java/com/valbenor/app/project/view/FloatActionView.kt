package com.valbenor.app.project.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.valbenor.app.project.R

/**
 * Floating message button with a badge for the unread message count.
 */
class FloatActionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val tvUnreadCount: TextView

    init {
        // attachToRoot is true, so the layout's views become children of this frame and the badge
        // can be found below.
        LayoutInflater.from(context).inflate(R.layout.view_float_action, this, true)
        tvUnreadCount = findViewById(R.id.tvUnreadCount)
    }

    /**
     * The badge shows the count and is hidden when there is nothing unread.
     */
    fun setUnreadCount(count: Int) {
        // Zero and negative counts both hide the badge. A positive count is shown in full, with no
        // cap.
        if (count > 0) {
            tvUnreadCount.text = count.toString()
            tvUnreadCount.visibility = View.VISIBLE
        } else {
            tvUnreadCount.visibility = View.GONE
        }
    }
}
