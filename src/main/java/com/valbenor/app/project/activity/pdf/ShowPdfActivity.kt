/*
 * Displays a single PDF whose title and URL arrive as intent extras written by newIntent. initData
 * sets the title and then calls loadAgreementPdf. That method streams the URL into the PDFView
 * behind a loading indicator, and hides the indicator on load, on a load error, or when the stream
 * cannot be opened.
 */
package com.valbenor.app.project.activity.pdf

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.valbenor.app.project.R
import com.valbenor.base.BaseAct
import com.blankj.utilcode.util.ToastUtils
import com.github.barteksc.pdfviewer.PDFView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.github.barteksc.pdfviewer.util.FitPolicy
import java.io.IOException
import java.net.URL

class ShowPdfActivity : BaseAct() {
    /**
     * Null when the extra is absent, which leaves the title view with no text.
     */
    private val agreementTitle: String? by lazy {
        intent.getStringExtra("agreement_title")
    }
    
    /**
     * Null when absent; loadAgreementPdf then does nothing.
     */
    private val agreement: String? by lazy {
        intent.getStringExtra("agreement")
    }
    
    companion object {
        fun newIntent(context: Context, agreementTitle: String,agreement: String): Intent {
            return Intent(context, ShowPdfActivity::class.java)
                .putExtra("agreement_title", agreementTitle)
                .putExtra("agreement", agreement)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_show_pdf
    }

    override fun initListener() {

    }


    override fun initViews() {
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // 设置标题
        findViewById<TextView>(R.id.title).text = agreementTitle
        // The title is set before loading, so it shows even if the PDF never loads.
        loadAgreementPdf()
    }

    private fun loadAgreementPdf() {
        // A null or empty URL loads nothing and never shows the loading indicator.
        agreement?.let { pdfUrl ->
            if (pdfUrl.isNotEmpty()) {
                showLoading()
                // Loading starts once the activity is resumed. URL.openStream does network I/O, so
                // it runs on Dispatchers.IO; the PDF view is set up and loaded on the main thread,
                // and a stream that cannot be opened ends like a failed load.
                lifecycleScope.launchWhenResumed {
                    try {
                        // The stream is opened once per call, and any IOException from opening it
                        // is caught below.
                        findViewById<PDFView>(R.id.pdfView).fromStream(withContext(Dispatchers.IO) { URL(pdfUrl).openStream() })
                            .enableSwipe(true)
                            .swipeHorizontal(false)
                            .enableDoubletap(true)
                            .defaultPage(0)
                            .enableAnnotationRendering(false)
                            .password(null)
                            .enableAntialiasing(true)
                            .spacing(0)
                            .autoSpacing(false)
                            .pageFitPolicy(FitPolicy.BOTH)
                            .fitEachPage(false)
                            .pageSnap(false)
                            .pageFling(false)
                            .nightMode(false)
                            .onError { error ->
                                ToastUtils.showShort("加载错误")
                                // Hides the indicator shown before the coroutine when the library
                                // reports a load error.
                                dismissLoading()
                            }
                            .onLoad {
                                // Successful load hides the same indicator.
                                dismissLoading()
                            }
                            .load()
                    } catch (e: IOException) {
                        ToastUtils.showShort("加载错误")
                        // MalformedURLException is an IOException, so a bad URL also ends here
                        // with the indicator hidden.
                        dismissLoading()
                    }
                }
            }
        }
    }
}
