package com.valbenor.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar

/**
 * WebView with a thin horizontal progress bar along its top edge, shown while a page loads.
 */
class ProgressWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(context, attrs) {

    /**
     * The horizontal style draws a filling bar. A max of 100 matches the 0–100 range that
     * onProgressChanged reports.
     */
    private val progressBar =
        ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
            max = 100
        }

    init {
        // 3dp high, laid over the top of the page content.
        addView(
            progressBar,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (3 * resources.displayMetrics.density).toInt()
            )
        )
        // The bar follows this client only; a caller that sets its own webChromeClient (or null)
        // leaves the bar where it was.
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // At 100 the page has finished, so the bar hides. Any lower value shows it again,
                // so the next load brings the bar back.
                if (newProgress >= 100) {
                    progressBar.visibility = GONE
                } else {
                    progressBar.visibility = VISIBLE
                    progressBar.progress = newProgress
                }
                // The base call is kept so WebChromeClient's own handling still runs.
                super.onProgressChanged(view, newProgress)
            }
        }
    }
}
