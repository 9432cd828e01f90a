/*
 * Shows the result of a task: it plays the task's video, streams its PDF into a viewer, and offers
 * an upgrade action and a report link based on the extras that buildIntent packs. initViews wires
 * the back icons, the app bar's collapse state, the report link and the upgrade flow. initData
 * reads the lazily parsed extras to start playback and PDF loading, and to set the upgrade
 * button's visibility and text. For product "90", confirming the dialog calls loadOrderPrice,
 * whose observed result reaches onPriceLoaded, which opens UpgradeOrderActivity; other products
 * open UpgradeServiceActivity directly. The video view follows the activity's pause, resume,
 * destroy and back calls.
 */
package com.valbenor.app.project.activity.single_product

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.appointment.InterpretationReportActivity
import com.valbenor.app.project.activity.common.UpgradeServiceActivity
import com.valbenor.app.project.bean.response.CalcorderPriceResponse
import com.valbenor.app.project.bean.response.MyServiceResponse
import com.valbenor.app.project.bean.response.TaskResultItem
import com.valbenor.base.BaseAct
import com.valbenor.base.dlg.MakeSureDialogFragment
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.BarUtils
import com.github.barteksc.pdfviewer.PDFView
import com.google.android.material.appbar.AppBarLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.ui.setDebouncedClickListener
import com.github.barteksc.pdfviewer.util.FitPolicy
import xyz.doikki.videocontroller.StandardVideoController
import xyz.doikki.videoplayer.player.BaseVideoView
import xyz.doikki.videoplayer.player.VideoView
import java.io.IOException
import java.net.URL

class ProgrammeDetailActivity: BaseAct() {


    private val viewModel: ProgrammeDetailViewModel by viewModels()
    /**
     * Each extra is read once, on first access, from the intent built by buildIntent, and is null
     * when its key is absent.
     */
    private val taskResult: TaskResultItem? by lazy { intent.getSerializableExtra("task_result") as TaskResultItem? }
    private val productId: String? by lazy { intent.getStringExtra("product_id") }
    private val orderId: String? by lazy { intent.getStringExtra("order_id") }
    private val serviceResponse: MyServiceResponse? by lazy { intent.getSerializableExtra("MY_SERVICE_RESPONSE") as MyServiceResponse? }
    /**
     * Set only inside loadPdf's coroutine, once the stream is open, so load can be called on the
     * finished builder.
     */
    private var pdfConfigurator: PDFView.Configurator? = null


    /**初始化视图布局**/
    override fun getLayoutId(): Int = R.layout.activity_programme_detail

    /**初始化控件及数据**/
    override fun initViews() {

        /*
        * toolbar中的返回图标
        * */
        findViewById<AppCompatImageView>(R.id.iv_back).setDebouncedClickListener {
            finish()
        }

        findViewById<AppCompatImageView>(R.id.iv_back_bar).setDebouncedClickListener {
            finish()
        }

        // Shows the bar's back icon only when the app bar is fully collapsed, that is when the
        // offset equals minus the total scroll range (for example -600 with a 600px range); any
        // other offset hides it.
        findViewById<AppBarLayout>(R.id.appbar_layout).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (verticalOffset == -appBarLayout.totalScrollRange) {
                findViewById<AppCompatImageView>(R.id.iv_back_bar).isVisible = true
            } else {
                findViewById<AppCompatImageView>(R.id.iv_back_bar).isGone = true
            }
        })

        findViewById<TextView>(R.id.tv_report).setOnClickListener {
            // Does nothing without a service response; initData also hides this link in that case.
            serviceResponse?.let {
                startActivity(InterpretationReportActivity.createIntent(this, it))
            }
        }



        /*
        * 升级服务
        * */
        findViewById<TextView>(R.id.tv_on_sale_service).setDebouncedClickListener {
            // Only product id "90" goes through the confirm dialog and price request; any other
            // id, including null, opens the generic upgrade screen.
            if (productId == "90"){
                val makeSureDialog = MakeSureDialogFragment()
                makeSureDialog.setTitleText("温馨提示")
                makeSureDialog.setDesc("是否升级为肠道健康管理？")
                makeSureDialog.setConfirmText("确认")
                // The dialog closes right after the request starts; the loading indicator that
                // loadOrderPrice shows stays until onPriceLoaded runs.
                makeSureDialog.setOnConfirm {
                    loadOrderPrice()
                    makeSureDialog.dismiss()
                }
                makeSureDialog.show(supportFragmentManager, "MakeSureDialogFragment")
            } else {
                startActivity(UpgradeServiceActivity.createIntent(this))
            }
        }
    }

    /**初始化控件数据**/
    override fun initData(savedInstanceState: Bundle?) {
        BarUtils.transparentStatusBar(this)
        BarUtils.setStatusBarLightMode(this, adjustable)

        // Loading is dismissed before playVideo and loadPdf; loadPdf shows it again only when
        // there is a PDF address to fetch.
        if (taskResult != null) {
            dismissLoading()
            playVideo()
            loadPdf()
        } else {
            dismissLoading()
            ToastUtils.showShort("pdf加载失败了")
        }

        LogUtils.v(4, "devtag", serviceResponse)
        if (productId == "90") {
            // An upgradeFlag of "1" hides the button; any other value, including one from a null
            // response, shows it with the product-specific text.
            if ("1" == serviceResponse?.upgradeFlag) {
                findViewById<TextView>(R.id.tv_on_sale_service).isGone = true
            } else {
                findViewById<TextView>(R.id.tv_on_sale_service).isVisible = true
                findViewById<TextView>(R.id.tv_on_sale_service).text = "升级肠道健康管理"
            }
        } else {
            findViewById<TextView>(R.id.tv_on_sale_service).text = "升级服务"
        }

        // Runs after the product checks so it overrides them: without a service response both the
        // upgrade button and the report link are hidden, whatever the product.
        if (null == serviceResponse)  {
            findViewById<TextView>(R.id.tv_on_sale_service).isGone = true
            findViewById<TextView>(R.id.tv_report).isGone = true
        }


    }

    private fun loadOrderPrice() {
        showLoading()
        // Null ids are put into the map as they are.
        val paramsMap = mapOf<String, Any?>("id" to orderId, "productId" to productId)
        // The returned value is observed with this activity as lifecycle owner, and each result is
        // passed to onPriceLoaded.
        viewModel.saveOrderUpgrade(paramsMap).observe(this, ::onPriceLoaded)
    }

    /**
     * On success the price response, which may be null, is passed on with both ids, and both ids
     * are asserted non-null; on failure the exception's message is shown as a toast.
     */
    private fun onPriceLoaded(data: Result<CalcorderPriceResponse>) = data.run {
        dismissLoading()
        if (isSuccess) {
            startActivity(
                UpgradeOrderActivity.createIntent(
                    this@ProgrammeDetailActivity,
                    getOrNull(),
                    productId!!,
                    orderId!!
                )
            )

        } else {
            ToastUtils.showShort(exceptionOrNull()?.message)
        }
    }

    private fun playVideo() {

        // A missing or blank video address skips all player setup, so the video view gets no URL
        // and is never started.
        if (!taskResult?.video.isNullOrBlank()) {
            val controller = StandardVideoController(this)
            findViewById<VideoView>(R.id.video_view).setUrl(taskResult?.video ?: "")
            controller.addDefaultControlComponent("", false)
            findViewById<VideoView>(R.id.video_view).setVideoController(controller)
            // 默认缩放类型
            findViewById<VideoView>(R.id.video_view).setScreenScaleType(BaseVideoView.SCREEN_SCALE_DEFAULT)
            findViewById<VideoView>(R.id.video_view).start()
        }
    }

    private fun loadPdf() {

        // Returns before showLoading, so a missing or empty PDF address leaves no loading
        // indicator to dismiss.
        if (taskResult?.pdf.isNullOrEmpty()) return

        showLoading()
        findViewById<PDFView>(R.id.pdfView).setNestedScrollingEnabled(true)
        // The PDF stream is opened with a blocking network read, so it runs on the IO dispatcher
        // and only once the screen is resumed; the PDF view is set up and loaded on the main
        // thread. The loading shown above is dismissed by the load-complete callback, or with the
        // error shown when the load fails or the address is malformed or cannot be reached.
        lifecycleScope.launchWhenResumed {
            try {
                pdfConfigurator = findViewById<PDFView>(R.id.pdfView).fromStream(withContext(Dispatchers.IO) { URL(taskResult?.pdf ?: "").openStream() })
                    .enableSwipe(true)
                    .swipeHorizontal(false)
                    .enableDoubletap(true)
                    .defaultPage(0)
                    .enableAnnotationRendering(true)
                    .password(null)
                    .enableAntialiasing(true)
                    .spacing(0)
                    .autoSpacing(false)
                    .pageFitPolicy(FitPolicy.BOTH)
                    .fitEachPage(false)
                    .pageSnap(false)
                    .pageFling(false)
                    .nightMode(false)
                    .onError { dismissLoading(); ToastUtils.showShort("加载错误") } //加载错误
                    .onLoad { dismissLoading() }
                // Starts rendering; the onLoad or onError callbacks set above then dismiss the
                // loading.
                pdfConfigurator!!.load()
            } catch (e: IOException) {
                ToastUtils.showShort("加载错误")
                dismissLoading()
            }
        }
    }


    override fun onBackPressed() {
        // The player gets the back press first; only when it reports false does the activity
        // handle it as usual.
        if (!findViewById<VideoView>(R.id.video_view).onBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the player's resources once the activity is destroyed.
        findViewById<VideoView>(R.id.video_view).release()
    }

    override fun onPause() {
        super.onPause()
        // Pauses playback whenever the activity leaves the foreground.
        findViewById<VideoView>(R.id.video_view).pause()
    }

    override fun onResume() {
        super.onResume()
        // Resumes the player each time the activity returns to the foreground.
        findViewById<VideoView>(R.id.video_view).resume()
    }

    companion object{
        /**
         * The extra keys here must match those read by the lazy properties above; only data is
         * required, and the ids and response default to null, so they read back as null.
         */
        fun buildIntent(
            context: Context,
            data: TaskResultItem,
            productId: String? = null,
            orderId: String? = null,
            myServiceResponse: MyServiceResponse? = null
        ): Intent =
            Intent(context, ProgrammeDetailActivity::class.java)
                .putExtra("task_result", data)
                .putExtra("product_id", productId)
                .putExtra("order_id", orderId)
                .putExtra("MY_SERVICE_RESPONSE", myServiceResponse)
    }

}
