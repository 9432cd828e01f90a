package com.valbenor.app.project.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * TextView for text that wraps over several lines, such as the login agreement with its clickable
 * titles; the caller sets the spannable text and the movement method.
 */
class MultilineTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr)
