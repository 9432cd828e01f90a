/*
 * Shows one news item by id in a WebView. createIntent stores the id under "news_id", and initData
 * reads it back and observes NewsDetailViewModel's result. On success it configures the WebView,
 * then either loads the item's linkUrl or renders its HTML content wrapped by wrapHtml. On failure
 * it shows a toast with the exception message.
 */
package com.valbenor.app.project.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.request.InformationInfoRequest
import com.valbenor.app.project.bean.response.InformationInfoResponse
import app.ui.setDebouncedClickListener
import com.valbenor.base.BaseAct
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils

/**
 * @Description:
 * 新闻详情
 */
class NewsDetailActivity : BaseAct() {

    private val viewModel by viewModels<NewsDetailViewModel>()

    companion object {
        // The extra key must match the one read in initData, or the id arrives empty.
        fun createIntent(context: Context, id: String): Intent {
            return Intent(context, NewsDetailActivity::class.java).apply {
                putExtra("news_id", id)
            }
        }
    }

    override fun initViews() {
        findViewById<ImageView>(R.id.ivBack).setDebouncedClickListener {
            finish()
        }
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tvTitle).text = "新闻详情"
    }

    override fun initData(savedInstanceState: Bundle?) {
        // A missing extra becomes an empty id, and the request is still sent.
        val newsid = intent.getStringExtra("news_id") ?: ""
        viewModel.fetchInformation(InformationInfoRequest(newsid)).observe(this) { result ->
            if (result.isSuccess) {
                // The success value is response.data from the view model, cast here to
                // InformationInfoResponse.
                val info = result.getOrNull() as InformationInfoResponse
                // 设置WebView内容
                setupWebView()
                // A null or empty linkUrl means the item is rendered from its inline content;
                // otherwise the remote page is loaded directly.
                if (info.linkUrl.isNullOrEmpty()) {
                    // Null content becomes an empty body, so the page still loads, just blank.
                    val newsHtml = wrapHtml(info.content ?: "")
                    findViewById<WebView>(R.id.webView).loadDataWithBaseURL(
                        null,
                        newsHtml,
                        "text/html",
                        "utf-8",
                        null
                    )
                } else {
                    findViewById<WebView>(R.id.webView).loadUrl(info.linkUrl)
                }
            } else {
                // The exception message can be null, in which case the toast has no text.
                ToastUtils.showShort(result.exceptionOrNull()?.message)
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_news_detail

    private fun setupWebView() {
        // 设置WebView基本属性
        findViewById<WebView>(R.id.webView).apply {
            settings.apply {
                javaScriptEnabled = true //如果访问的页面中有Javascript，则webview必须设置支持Javascript
                setSupportZoom(false)
                // SINGLE_COLUMN lays content out to the view width, which pairs with zoom being
                // disabled below.
                layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

                builtInZoomControls = false //设置是否显示缩放控制
                displayZoomControls = false
            }
            // onPageFinished runs after every page load, including later navigations. Each time,
            // it runs a script that hides the first element with class rich_media_area_extra and
            // logs the script result under the tag "tester".
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    findViewById<WebView>(R.id.webView).evaluateJavascript(
                        "javascript:(    function() {            var len = document.getElementsByClassName('rich_media_area_extra');                 len[0].style = 'display:none'        })()"
                    ) { value: String? ->
                        LogUtils.d("tester", value)
                    }
                }
            }
        }
    }

    /**
     * The viewport pins the scale at 1.0 and blocks user zoom. The CSS makes images full width
     * with automatic height and caps section, p and span at 100% width. For example, a 1200px-wide
     * image is drawn at screen width, so the content has no horizontal scroll.
     */
    private fun wrapHtml(bodyHTML: String): String =
        "<html>" +
                "<head>" +
                "<meta name=\"viewport\" content=\"width=device-width," +
                "max-width=device-width," +
                "initial-scale=1.0," +
                "maximum-scale=1.0," +
                "minimum-scale=1.0," +
                "user-scalable=no\">" +
                "<style>" +
                "img{max-width: 100%; width:100%; height:auto;}" +
                "*{margin:0px;}" +
                "body{width:100%;word-wrap:break-word;}" +
                "section,p,span{max-width: 100%!important}" +
                "</style>" +
                "</head>" +
                "<body>" +
                bodyHTML +
                "</body>" +
                "</html>"
}
