package com.valbenor.base.dlg

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import loading.LoadingStyle

/**
 * A small dark box with a busy indicator and an optional message under it, centred on the screen.
 * Shown and closed with the dialog's own show() and dismiss().
 */
class LoadingPopup(context: Context) : Dialog(context) {

    private val density = context.resources.displayMetrics.density

    /**
     * Example: at density 3, 20 dp is 60 px on every side.
     */
    private val padding = (20 * density).toInt()

    private val messageView = TextView(context).apply {
        setTextColor(Color.WHITE)
        textSize = 14f
        gravity = Gravity.CENTER
        setPadding(0, (12 * density).toInt(), 0, 0)
        visibility = View.GONE
    }

    private val content = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        setPadding(padding, padding, padding, padding)
        background = GradientDrawable().apply {
            setColor(Color.parseColor("#CC000000"))
            cornerRadius = 8 * density
        }
        addView(createIndicator(LoadingStyle.DEFAULT))
        addView(messageView)
    }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(content)
        // The window background is transparent, so only the rounded dark box shows.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun setStyle(style: LoadingStyle): LoadingPopup {
        // Index 0 is always the indicator, because the block above adds it before the message.
        content.removeViewAt(0)
        content.addView(createIndicator(style), 0)
        return this
    }

    /**
     * Shows [message] under the indicator; an empty message hides the text.
     */
    fun setMessage(message: String): LoadingPopup {
        messageView.text = message
        messageView.visibility = if (message.isEmpty()) View.GONE else View.VISIBLE
        return this
    }

    /**
     * Limits the box to [maxWidth] pixels (0 for no limit) by wrapping a longer message.
     */
    fun setMaxWidth(maxWidth: Int) {
        // The padding is taken off both sides so the text fits inside the box. Example: 600 px at
        // density 3 leaves 480 px for the text.
        messageView.maxWidth = if (maxWidth > 0) maxWidth - 2 * padding else Int.MAX_VALUE
    }

    private fun createIndicator(style: LoadingStyle): View {
        return when (style) {
            LoadingStyle.DEFAULT -> ProgressBar(context).apply { isIndeterminate = true }
        }
    }
}
