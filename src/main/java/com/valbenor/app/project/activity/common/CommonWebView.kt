/*
 * Shows a web page inside this activity, with the address and extra values taken from the
 * launching intent built by buildIntent. initData reads the extras, adds query parameters when the
 * address is a questionnaire page, sets up the WebView and then loads the page. While the page is
 * open, the WebView client watches each navigation for the back_to_finish marker, and on a match
 * it may open the appointment screen before closing. The back button and the Back key both step
 * through the page history before closing, and onDestroy clears the cookies, the clients and the
 * cache.
 */
package com.valbenor.app.project.activity.common

import android.content.Context
import android.content.Intent
import android.net.http.SslError
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.AppCompatImageView
import app.integration.UserManager
import app.ui.UserTokenStore
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.appointment.AppointmentNowActivity
import com.valbenor.app.project.bean.response.MyServiceResponse
import com.valbenor.base.BaseAct
import com.valbenor.base.widget.ProgressWebView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import app.ui.setDebouncedClickListener

class CommonWebView : BaseAct() {

    /**
     * Stays null or empty when the intent has no address, and in that case initData returns before
     * any page loads.
     */
    private var pageUrl : String? = null
    private var myService : MyServiceResponse? = null
    /**
     * initData replaces this with the intent extra, which buildIntent always puts (its default is
     * an empty string), so "1" only holds before initData runs.
     */
    private var questionnaireId = "1"
    private var productId = ""
    private var orderId = ""
    private var customerId = ""

    companion object {
        /**
         * 启动H5标准页面
         */
        fun buildIntent(context: Context, url: String, myServiceResponse: MyServiceResponse? = null,questionnaireId: String = "", productId: String = "", orderId: String = "", customer_id: String = ""): Intent {
            // Every extra is put even when it is empty, and initData depends on that because it
            // reads the four string extras with !!. The activity therefore has to be started with
            // an intent built here.
            return Intent(context, CommonWebView::class.java)
                .putExtra("intent_url_address",url)
                .putExtra("questionnaireId", questionnaireId)
                .putExtra("productId", productId)
                .putExtra("orderId",orderId)
                .putExtra("customer_id",customer_id)
                .putExtra("my_service",myServiceResponse)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_common_web
    }

    override fun initViews() {
        // Does the same thing as the Back key in onKeyDown: go back one page in the history if
        // there is one, otherwise close.
        findViewById<AppCompatImageView>(R.id.webBackButton).setDebouncedClickListener {
            if (findViewById<ProgressWebView>(R.id.webView).canGoBack()) {
                findViewById<ProgressWebView>(R.id.webView).goBack()
            } else {
                finish()
            }

        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        BarUtils.transparentStatusBar(this)
        BarUtils.setStatusBarColor(this, -1)
        BarUtils.setStatusBarLightMode(this, adjustable)
        // The status bar is made transparent above, so the WebView and the back button are pushed
        // down by its height to keep them out from under it.
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById<ProgressWebView>(R.id.webView))
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById<AppCompatImageView>(R.id.webBackButton))

        pageUrl = intent.extras?.getString("intent_url_address")
        questionnaireId = intent.getStringExtra("questionnaireId")!!
        productId = intent.getStringExtra("productId")!!
        orderId = intent.getStringExtra("orderId")!!
        customerId = intent.getStringExtra("customer_id")!!
        myService = intent.getSerializableExtra("my_service") as MyServiceResponse?
        if(pageUrl.isNullOrEmpty()){
            return
        }

        // For example, a questionnaire address with questionnaireId "7", productId "p1", an empty
        // orderId and customerId "c2" ends up as
        // address?questionnaireId=7&productId=p1&userId=<user
        // id>&orderId=&mobileToken=<token>&customId=c2, with the values added as they are.
        if (pageUrl!!.contains("questionnaire/questionnaire")){
            pageUrl += "?questionnaireId=$questionnaireId"+"&productId=$productId"+"&userId="+UserManager.getUserInfo()?.userId+"&orderId=$orderId"+"&mobileToken=${UserTokenStore.getUserToken()}"+"&customId=$customerId"
        }

        // Must come before loadUrl so that JavaScript, the cache mode and the URL-intercepting
        // client are already in place for the first load.
        configureWebView()
        LogUtils.d("H5请求的地址:$pageUrl")

        findViewById<ProgressWebView>(R.id.webView).loadUrl(pageUrl)

    }

    override fun onDestroy() {
        super.onDestroy()
        clearWebData()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed here: it steps through the WebView history first, and closes the
        // activity when there is nowhere to go back to. Other keys get their usual handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_DOWN) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)
                && findViewById<ProgressWebView>(R.id.webView).canGoBack()
            ) {
                findViewById<ProgressWebView>(R.id.webView).goBack()
                return true
            }
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * CookieManager is a process-wide singleton, so every WebView cookie in the app is removed,
     * not just those of this page. Clearing the clients stops callbacks into the finished
     * activity, and clearCache(true) also deletes the cache files on disk.
     */
    private fun clearWebData() {
        CookieSyncManager.createInstance(this)
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookie()
        CookieSyncManager.getInstance().sync()

        findViewById<ProgressWebView>(R.id.webView).webChromeClient = null
        findViewById<ProgressWebView>(R.id.webView).webViewClient = null
        findViewById<ProgressWebView>(R.id.webView).settings.javaScriptEnabled = false
        findViewById<ProgressWebView>(R.id.webView).clearCache(true)
    }

    /**
     * 配置视图
     */
    private fun configureWebView() {

        //设置WebView属性，能够执行Javascript脚本
        findViewById<ProgressWebView>(R.id.webView).settings.apply {
            javaScriptEnabled = true
            useWideViewPort = true //将图片调整到适合webView的大小
            loadWithOverviewMode = true // 缩放至屏幕的大小
            //缩放操作
            setSupportZoom(true) //支持缩放，默认为true。是下面那个的前提。
            builtInZoomControls = true //设置内置的缩放控件。若为false，则该WebView不可缩放
            displayZoomControls = false //隐藏原生的缩放控件
            // Uses a cached copy whenever one exists, even an expired one, and only goes to the
            // network when nothing is cached.
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK //优先使用缓存
            allowFileAccess = true //设置可以访问文件
            javaScriptCanOpenWindowsAutomatically = true //支持通过JS打开新窗口
            loadsImagesAutomatically = true //支持自动加载图片
            defaultTextEncodingName = "utf-8" //设置编码格式
        }

        findViewById<ProgressWebView>(R.id.webView).webViewClient = object : WebViewClient() {
            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?,
            ) {
                LogUtils.d("onReceivedSslError")
                // Cancelling stops the load on any certificate error, so such a page never shows.
                handler?.cancel()
            }

            /***
             * 拦截结束页面的连接
             * @param view WebView控件
             * @param url 网页连接地址
             * @return 是否拦截该连接
             */
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url!!.contains("app_page=back_to_finish")) {
                    // When myService is null, no screen is started and only the activity is
                    // finished.
                    myService?.let {
                        startActivity(AppointmentNowActivity.buildIntent(
                            this@CommonWebView,
                            it
                        ))
                    }
                    finish()
                    // 表示当前url已经加载完毕, 即使url为http开头, 也不会加载该url
                    return true
                }
                // return true if WebView should not continue loading the URL,
                // false if the host application should load the URL into the WebView
                return super.shouldOverrideUrlLoading(view, url)
            }

            // On newer Android versions WebView calls this overload instead of the string one, so
            // the same check is made in both.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // The same marker check as above, on the URL of the requested link.
                return if (request!!.url.toString().contains("app_page=back_to_finish")) {
                    myService?.let {
                        startActivity(AppointmentNowActivity.buildIntent(
                            this@CommonWebView,
                            it
                        ))
                    }
                    finish()
                    // 表示当前url已经加载完毕, 即使url为http开头, 也不会加载该url
                    true
                } else {
                    super.shouldOverrideUrlLoading(view, request)
                }
            }
        }

    }



}
