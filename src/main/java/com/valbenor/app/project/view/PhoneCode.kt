package com.valbenor.app.project.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.valbenor.app.project.R

/**
 * Six-digit code entry: the digits are typed into one EditText laid over six boxes, and each box
 * shows the digit at its position.
 */
class PhoneCode @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    interface OnInputListener {
        fun onInputFinished(code: String?)
        fun onInputChanged(code: String?)
        fun onInputCleared()
    }

    private var onInputListener: OnInputListener? = null

    private val etCode: EditText
    private val codeViews: List<TextView>

    init {
        LayoutInflater.from(context).inflate(R.layout.view_phone_code, this, true)
        etCode = findViewById(R.id.etCode)
        // The boxes are listed in order, so box i shows the i-th typed digit.
        codeViews = listOf(
            findViewById(R.id.tvCode1),
            findViewById(R.id.tvCode2),
            findViewById(R.id.tvCode3),
            findViewById(R.id.tvCode4),
            findViewById(R.id.tvCode5),
            findViewById(R.id.tvCode6)
        )
        etCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // A null Editable counts as empty, so it fires onInputCleared.
                val code = s?.toString() ?: ""
                // Boxes past the typed length are emptied, so deleting a digit clears its box.
                codeViews.forEachIndexed { index, textView ->
                    textView.text = if (index < code.length) code[index].toString() else ""
                }
                // This fires on every edit before finished or cleared, including the empty text
                // that clearInput sets.
                onInputListener?.onInputChanged(code)
                // The EditText takes at most six digits, so the sixth one finishes the input.
                if (code.length == codeViews.size) {
                    onInputListener?.onInputFinished(code)
                } else if (code.isEmpty()) {
                    onInputListener?.onInputCleared()
                }
            }
        })
    }

    /**
     * Only one listener is kept, and a new one replaces the previous one.
     */
    fun setOnInputListener(listener: OnInputListener) {
        onInputListener = listener
    }

    /**
     * The digits typed so far, fewer than six while the input is not finished.
     */
    fun getPhoneCode(): String {
        // This is read straight from the EditText, so it reflects partial input at any time.
        return etCode.text.toString()
    }

    /**
     * Empties the input; the listener hears it as a change to "" and then as cleared.
     */
    fun clearInput() {
        etCode.setText("")
    }
}
