/*
 * Shows a PDF plan downloaded from a URL held in a JSON record passed through the intent, and
 * offers follow-up actions chosen by the "page_from" extra. newIntent packs the record and the
 * page_from value; lazy fields parse them on first use, and every handler shares that one parsed
 * record. initData sets the title, starts the PDF load and decides which buttons are visible. The
 * service button either opens the support chat or runs a chain of steps: confirm dialog,
 * checkPlan, then optionally loadOrderDetail, onOrderDetailLoaded and the payment screen. Each
 * network step is wrapped in showLoading and dismissLoading.
 */
package com.valbenor.app.project.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.appointment.InterpretationReportActivity
import com.valbenor.app.project.activity.order.OrderPayActivity
import com.valbenor.app.project.bean.request.CheckPlanRequest
import com.valbenor.app.project.bean.request.OrderDetailRequest
import com.valbenor.app.project.bean.response.MyServiceResponse
import com.valbenor.app.project.bean.response.OrderDetailResponse
import com.valbenor.app.project.viewmodel.PhysicalExaminationPlanPdfViewModel
import com.valbenor.base.BaseAct
import com.valbenor.base.dlg.MakeSureDialogFragment
import com.blankj.utilcode.util.ToastUtils
import com.github.barteksc.pdfviewer.PDFView
import com.google.gson.Gson
import com.qiyukf.unicorn.api.Unicorn
import app.integration.SupportChatHelper
import app.integration.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.github.barteksc.pdfviewer.util.FitPolicy
import java.io.IOException
import java.net.URL

class PhysicalExaminationPlanPdfActivity : BaseAct() {

    /**
     * Only the value "2" is ever compared against; null or any other value, such as the "1" that
     * newIntent supplies by default, takes the else branches.
     */
    private val pageFrom: String? by lazy { intent.getStringExtra("page_from") }

    private val myServiceResponseString: String? by lazy { intent.getStringExtra("myServiceResponseString") }

    /**
     * Gson parses the record once, on first access, so all handlers and initData read the same
     * instance.
     */
    private val myServiceResponse by lazy { Gson().fromJson(myServiceResponseString, MyServiceResponse::class.java) }

    companion object Launcher {
        /**
         * When pageFrom is left at its default of "1", initData hides the report button, and the
         * service button runs the purchase confirmation instead of opening the chat.
         */
        fun newIntent(context: Context, myServiceResponseString: String, pageFrom: String = "1"): Intent {
            return Intent(context, PhysicalExaminationPlanPdfActivity::class.java)
                .putExtra("myServiceResponseString", myServiceResponseString)
                .putExtra("page_from", pageFrom)
        }
    }

    /**
     * 点击了返回键
     */
    private fun onBackClick(view: View?) {
        finish()
    }

    /**
     * 点击了服务按钮
     */
    private fun onServiceClick(view: View?) {
        if (pageFrom == "2") {
            // The support user is logged in before the chat screen opens.
            SupportChatHelper.loginSupportUser(this)
            Unicorn.openServiceActivity(this@PhysicalExaminationPlanPdfActivity, "管家客服", null)
        } else {
            showConfirmDialog()
        }
    }

    /**
     * 点击了查看解读报告
     */
    private fun onReportClick(view: View?) {
        // The report screen needs the parsed record; if there is no record, the click does
        // nothing.
        if (myServiceResponse != null) {
            startActivity(InterpretationReportActivity.createIntent(this@PhysicalExaminationPlanPdfActivity, myServiceResponse!!))
        }
    }

    private val viewModel: PhysicalExaminationPlanPdfViewModel by viewModels()

    override fun getLayoutId(): Int {
        return R.layout.activity_physical_examination_plan_pdf
    }

    override fun initListener() {
    }

    /**
     * 加载PDF
     */
    private fun loadPdf() {
        // The PDF address comes from the first task result. A null or empty address returns before
        // showLoading, so no loading indicator is left on screen.
        val pdfUrl = myServiceResponse.taskResults[0].pdf
        if (pdfUrl.isNullOrEmpty()) {
            return
        }
        showLoading()
        // launchWhenResumed holds the block until the activity is resumed and suspends it while
        // the activity is not resumed.
        lifecycleScope.launchWhenResumed {
            // URL(...).openStream() does network I/O, so it runs on Dispatchers.IO; the PDF view
            // is set up on the main thread and fed the stream as it is read, and a stream that
            // cannot be opened ends like a failed load.
            try {
                //从网络流加载PDF并配置显示参数
                findViewById<PDFView>(R.id.pdfView)
                    .fromStream(
                        withContext(Dispatchers.IO) {
                            URL(
                                pdfUrl
                            ).openStream()
                        }
                    )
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
                    .onError {
                        // The loading indicator is dismissed on render errors as well as on
                        // success, so it never stays visible after a load attempt.
                        ToastUtils.showShort("加载错误")  //加载错误
                        dismissLoading()
                    }
                    .onLoad {
                        dismissLoading()
                    }
                    .load()
            } catch (e: IOException) {
                // Failures to open the stream are thrown before the PDF view is configured, so its
                // onError callback never sees them; they are handled here with the same message.
                ToastUtils.showShort("加载错误")  //加载错误
                dismissLoading()
            }
        }
    }

    override fun initViews() {
        // 退出界面
        findViewById<ImageView>(R.id.backButton).setOnClickListener { view -> onBackClick(view) }

        // 服务
        findViewById<TextView>(R.id.serviceButton).setOnClickListener {
            onServiceClick(it)
        }

        // 查看解读报告
        findViewById<TextView>(R.id.reportButton).setOnClickListener {
            onReportClick(it)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.titleText).text = "体检方案"

        // 加载PDF
        loadPdf()

        // With pageFrom "2", the report button stays visible and the service button is shown, with
        // a new label, only when upgradeFlag is not "1". In every other case the report button is
        // hidden.
        if (pageFrom == "2") {
            //  判断 升级标志 upgradeFlag
            if (myServiceResponse.upgradeFlag != "1") {
                findViewById<TextView>(R.id.serviceButton).visibility = View.VISIBLE
                findViewById<TextView>(R.id.serviceButton).text = "升级会员"
            } else {
                findViewById<TextView>(R.id.serviceButton).visibility = View.GONE
            }
        } else {
            findViewById<TextView>(R.id.reportButton).visibility = View.GONE

            //  根据订单状态显示或隐藏服务按钮
            if (myServiceResponse.orderStatus == 3) {
                findViewById<TextView>(R.id.serviceButton).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.serviceButton).visibility = View.VISIBLE
            }
        }
    }

    /**
     * 加载订单详情，然后跳转支付
     */
    private fun loadOrderDetail() {
        showLoading()
        // The request carries a single order id. For example, an orderId of "123" becomes
        // listOf(123L), and a null orderId becomes 0.
        val request =
            OrderDetailRequest(
                listOf(myServiceResponse.orderId?.toLong() ?: 0),
            )
        // The LiveData result goes to onOrderDetailLoaded, which dismisses the loading shown
        // above.
        viewModel.fetchOrderDetail(request).observe(this) { this.onOrderDetailLoaded(it) }
    }

    private fun onOrderDetailLoaded(result: Result<OrderDetailResponse>) {
        // The loading indicator is dismissed first, whichever way the request ended.
        dismissLoading()
        when {
            result.isSuccess -> {
                // The payment screen opens only inside checkLogin's callback. It receives the
                // order id, the finalPayment value (an empty string when that is null) and the
                // constant 4.
                UserManager.checkLogin(this) {
                    // This branch runs only when isSuccess is true, so getOrNull holds the value
                    // that the cast expects.
                    val detailRes = result.getOrNull() as OrderDetailResponse
                    val intent = OrderPayActivity.createIntent(
                        this, myServiceResponse.orderId ?: "",
                        detailRes.finalPayment ?: "", 4,
                    )
                    startActivity(intent)
                }
            }
            result.isFailure -> {
                ToastUtils.showShort(result.exceptionOrNull()?.message)
            }
        }
    }

    /**
     * 展示确认弹框
     */
    private fun showConfirmDialog() {
        val dialog = MakeSureDialogFragment()
        dialog.setTitleText("温馨提示?")
        dialog.setDesc("是否确认购买该体检方案?")
        // On confirm, missing sampling task, order and product ids are sent as empty strings,
        // while canPay is passed through unchanged.
        dialog.setOnConfirm {
            showLoading()
            //  确认方案
            val request =
                CheckPlanRequest(
                    myServiceResponse?.samplingTaskId ?: "",
                    myServiceResponse?.orderId ?: "",
                    myServiceResponse?.productId ?: "",
                    myServiceResponse?.canPay,
                )
            viewModel.checkPlan(request).observe(this) {
                dismissLoading()
                if (it.isSuccess) {
                    // Only a canPay of exactly 1 continues to the order detail and payment. Any
                    // other value, including null, only shows a confirmation toast.
                    if (myServiceResponse?.canPay == 1) {
                        //  查询订单详情
                        loadOrderDetail()
                    } else {
                        ToastUtils.showShort("方案确认成功，等待对方付款")
                    }
                } else if (it.isFailure) {
                    ToastUtils.showShort(it.exceptionOrNull()?.message)
                }
            }
        }
        dialog.show(supportFragmentManager, "MakeSureDialogFragment")
    }

}
