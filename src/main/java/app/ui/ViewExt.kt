/*
 * Adds two view extensions. The first forwards each finished text change to a lambda as a String.
 * The second wraps a click callback so that a click arriving sooner than the period after the last
 * accepted click is dropped.
 */
package app.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import kotlin.jvm.internal.Ref

fun EditText.addAfterTextChangedListener(after: (text: String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            after.invoke(s.toString())
        }
    })
}

private fun <T : View> setDebouncedClick(
    lastTime: Ref.LongRef,
    debouncePeriod: Long,
    onClick: (T) -> Unit,
    view: T,
    it: View?
) {
    val thisTime = System.currentTimeMillis()
    // Dropped clicks leave lastTime unchanged. With a period of 500, clicks at 0, 300 and 600 ms
    // fire at 0 and 600.
    if (thisTime - lastTime.element >= debouncePeriod) {
        lastTime.element = thisTime
        onClick.invoke(view)
    }
}

private const val DebounceDefaultPeriod = 500L

/**
 * 带 防抖机制的 点击事件
 */
fun <T : View> T.setDebouncedClickListener(
    period: Long = DebounceDefaultPeriod,
    click: (T) -> Unit
) {
    // Each call creates its own LongRef, which every later click on this view shares. It starts at
    // 0, so the first click passes.
    val lastTime = Ref.LongRef()
    setOnClickListener {
        setDebouncedClick(lastTime, period, click, this, it)
    }
}
