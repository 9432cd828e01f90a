/*
 * Shows the detail of one sampling service order and lets the user pay for it, cancel it or leave
 * it, depending on its status. initData reads the task id from the intent, starts a refresh timer
 * that reloads the detail every two seconds, and runs the first load. Each load goes through the
 * view model into handleDetailResult, which stores samplingDetail and orderId, fills the views and
 * sets the two button labels. The click handlers later branch on those labels and read that stored
 * state. While an order is unpaid, a second timer counts down the two-hour pay window and cancels
 * the order when it expires.
 */
package com.valbenor.app.project.activity.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import app.ui.setDebouncedClickListener
import integration.TimeFormatter
import app.integration.SupportChatHelper
import app.integration.UserManager
import com.valbenor.app.project.MainActivity
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.request.CancleTaskOrderRequest
import com.valbenor.app.project.bean.request.OrderDetailRequest
import com.valbenor.app.project.bean.response.SamplingDetaiResponse
import com.valbenor.base.BaseAct
import com.valbenor.base.dlg.MakeSureDialogFragment
import com.blankj.utilcode.util.BusUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import java.text.SimpleDateFormat

class SingleServiceOrderDetailActivity : BaseAct() {
    /**
     * Created lazily on first use, so the view model is only built once loadData or cancelOrder
     * needs it.
     */
    private val viewModel by lazy { ViewModelProvider(this).get(SingleServiceOrderDetailViewModel::class.java) }

    override fun getLayoutId(): Int = R.layout.activity_single_service_order_detail


    private var samplingDetail: SamplingDetaiResponse? = null
    private var remainingMillis: Long = 0
    private var orderId = ""
    private var samplingTaskId = ""



    /**
     * Because the delegate is lazy, the timer's length is whatever remainingMillis holds the first
     * time orderTimer is read; handleDetailResult assigns remainingMillis before it first starts
     * the timer.
     */
    private val orderTimer by lazy { OrderCountdownTimer(this, remainingMillis) }

    /**
     * Lasts 24 hours (86,400,000 ms) and ticks every 2,000 ms, so it reloads the detail about
     * 43,200 times before onFinish closes the screen.
     */
    private val refreshTimer by lazy {
        DetailRefreshTimer(this, 24 * 60 * 60 * 1000L)
    }

    companion object {
        /**
         * The only builder of this screen's intent shown here; initData needs the
         * "sampling_task_id" extra and throws if it is absent.
         */
        fun createIntent(context: Context, samplingTaskId: String): Intent {
            return Intent(context, SingleServiceOrderDetailActivity::class.java)
                .putExtra("sampling_task_id", samplingTaskId)
        }
    }

    override fun initListener() {
        findViewById<AppCompatImageView>(R.id.iv_finish).setDebouncedClickListener { finish() }
        findViewById<TextView>(R.id.tv_submit).setDebouncedClickListener {
            // The label on this button is set by handleDetailResult, and status 1 gives it the pay
            // text. Any other label opens support chat.
            if (findViewById<TextView>(R.id.tv_submit).text == "去支付"){
                if (samplingDetail!=null&&samplingDetail?.orderDetail!=null){
                    UserManager.checkLogin(this) {
                        startActivity(
                            OrderPayActivity.createIntent(
                                this,
                                orderId,
                                samplingDetail?.orderDetail?.totalPrice?:"0",
                                3,samplingTaskId
                            )
                        )


                    }
                }else{
                    ToastUtils.showShort("订单ID不能为空")
                }

            }else {
                SupportChatHelper.instance.loginSupportUser(this@SingleServiceOrderDetailActivity)
            }
        }
        findViewById<TextView>(R.id.tv_cancel).setDebouncedClickListener {
            // Status 1 sets this button's label to the cancel-order text, and statuses 2 and 3 set
            // it to the return label. Only the cancel-order label asks for confirmation.
            if (findViewById<TextView>(R.id.tv_cancel).text == "取消订单"){
                if (samplingDetail!=null&&samplingDetail?.orderDetail!=null){
                    val confirmDlg = MakeSureDialogFragment().apply {
                        setTitleText("请确认是否需要取消订单")
                        setOnConfirm {
                            cancelOrder()
                        }
                    }
                    confirmDlg.show(supportFragmentManager, "cancelOrder")
                }else{
                    ToastUtils.showShort("订单ID不能为空")
                }

            }else {
                // Posts tab index 2 on the "update_main_tab" bus tag, then closes every activity
                // above MainActivity; false keeps MainActivity itself open.
                BusUtils.post("update_main_tab", 2)
                ActivityUtils.finishToActivity(MainActivity::class.java, false)
            }


        }
    }

    override fun initViews() {}

    override fun initData(savedInstanceState: Bundle?) {
        BarUtils.transparentStatusBar(this)
        BarUtils.setStatusBarLightMode(this, adjustable)

        // The !! throws if the extra is missing, so callers must start this screen through
        // createIntent.
        samplingTaskId = intent.getStringExtra("sampling_task_id")!!
        LogUtils.d("samplingTaskId", samplingTaskId)
        // The refresh timer starts before the first load, so polling runs for as long as the
        // screen is alive.
        refreshTimer.start()
        loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both timers are cancelled here because their callbacks reach back into this activity
        // through findViewById, loadData and cancelOrder.
        orderTimer.cancel()
        refreshTimer.cancel()
    }

    /**
     * Reached both from the confirmation dialog and from OrderCountdownTimer.onFinish when the pay
     * window runs out.
     */
    private fun cancelOrder() {
        showLoading()
        val request = CancleTaskOrderRequest(samplingDetail?.id.toString())
        viewModel.cancelTaskOrder(request).observe(this) { result ->
            dismissLoading()
            handleCancelResult(result)
        }
    }

    private fun handleCancelResult(result: Result<Any>) {
        // A successful cancel closes the screen; on failure the error message is shown and the
        // screen stays open.
        result.onSuccess {
            finish()
        }.onFailure { e ->
            ToastUtils.showShort(e.message)
        }
    }

    /**
     * isTimer is true only for refresh-timer reloads; those skip the loading dialog and never
     * restart the pay countdown.
     */
    private fun loadData(isTimer: Boolean = false) {
        if (samplingTaskId.isEmpty()) {
            ToastUtils.showShort("数据错误，请返回重试")
            finish()
        }

        if (!isTimer) {
            showLoading()
        }
        if (samplingTaskId.isNotEmpty()) {
            // The request expects a list of numeric ids, so samplingTaskId must parse as a Long.
            val list = arrayListOf(samplingTaskId.toLong())
            viewModel.loadSamplingDetail(OrderDetailRequest(list)).observe(this) { result ->
                dismissLoading()
                handleDetailResult(isTimer, result)
            }
        }
    }

    private fun handleDetailResult(isTimer: Boolean, result: Result<SamplingDetaiResponse>) {
        result.onSuccess {
            samplingDetail = it
            if (it != null) {
                orderId = it.orderDetail?.id.toString()
                //详情
                findViewById<TextView>(R.id.tv_address).text =
                    it.rightsOwner1?.province + it.rightsOwner1?.city +
                            it.rightsOwner1?.area + it.rightsOwner1?.addr
                findViewById<TextView>(R.id.tv_name).text = it.rightsOwner1?.name
                findViewById<TextView>(R.id.tv_phone).text = it.rightsOwner1?.phone
                findViewById<TextView>(R.id.tv_service_time).text =
                    "${it.taskStartTime1}～${TimeFormatter.format(it.taskEndTime1 ?: "")}"

                findViewById<TextView>(R.id.tv_order_title).text = it.orderDetail?.orderTitle
                findViewById<TextView>(R.id.tv_order_no).text = it.orderDetail?.orderNo ?: ""
                findViewById<TextView>(R.id.tv_create_time).text = it.orderDetail?.createTime ?: ""
                findViewById<TextView>(R.id.tv_total_price).text = "¥" + (it.orderDetail?.totalPrice ?: "0")
                findViewById<TextView>(R.id.tv_pay_amount).text = "¥" + (it.orderDetail?.totalPrice ?: "0")
                findViewById<TextView>(R.id.tv_update_time).text =
                    it.orderDetail?.updateTime ?: ""
            }
            // Status 1 shows the unpaid layout, 2 and 3 show the finished layout, and -1 closes
            // the screen with a timeout toast. Any other status leaves the views as they are.
            when (it?.orderDetail?.status) {
                1 -> {
                    findViewById<TextView>(R.id.tv_finished).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_order_status)
                        .setBackgroundResource(R.drawable.bg_bill_notfinished)
                    findViewById<LinearLayout>(R.id.ll_unpaid).visibility = View.VISIBLE
                    findViewById<AppCompatImageView>(R.id.iv_finish).visibility = View.VISIBLE

                    findViewById<TextView>(R.id.tv_cancel).text = "取消订单"
                    findViewById<TextView>(R.id.tv_submit).text = "去支付"

                }

                2, 3 -> {
                    // A paid order is no longer cancelled when the pay countdown ends.
                    orderTimer.cancel()
                    findViewById<RelativeLayout>(R.id.rl_order_status)
                        .setBackgroundResource(R.drawable.bg_bill_finished)

                    findViewById<TextView>(R.id.tv_finished).visibility = View.VISIBLE
                    findViewById<AppCompatImageView>(R.id.iv_finish).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_cancel).text = "返回服务"
                    findViewById<TextView>(R.id.tv_submit).visibility = View.GONE

                }

                -1 -> {
                    ToastUtils.showShort("订单已超时")
                    finish()
                }
            }

            //计时
            if (it?.orderDetail?.status == 1) {
                val createTime = it?.orderDetail?.createTime
                if (createTime.isNullOrEmpty())
                    return@onSuccess

                // 计算订单创建时间加上2小时后的时间戳
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                // createTime must match yyyy-MM-dd HH:mm:ss; it is read in the device's default
                // time zone.
                val orderCreateTime = sdf.parse(createTime).time
                val twoHoursLater = orderCreateTime + 2 * 60 * 60 * 1000 // 2小时的毫秒数

                val currentTime = System.currentTimeMillis()

                // Worked example: an order created 30 minutes ago has 2 h − 30 min = 90 min left,
                // which is 5,400,000 ms.
                var remainingMillis = twoHoursLater - currentTime // 计算剩余时间
                if (remainingMillis > 0) {
                    this.remainingMillis = remainingMillis
                    // Refresh reloads only update remainingMillis; the countdown is started once,
                    // on the first load.
                    if (!isTimer) {
                        orderTimer.start()

                    }

                } else {
                    ToastUtils.showShort("订单已超时,已被自动取消，请重新购买")
                    finish()
                }
            }
        }.onFailure { e ->
            ToastUtils.showShort(e.message)
        }
    }


    /**
     * Ticks once per second over the remaining pay window and shows the whole seconds left;
     * 5,400,000 ms first displays as formatSeconds(5400).
     */
    class OrderCountdownTimer(
        private val activity: SingleServiceOrderDetailActivity,
        millisUntilFinished: Long
    ) : CountDownTimer(millisUntilFinished, 1000) {

        override fun onTick(millisUntilFinished: Long) {
            activity.findViewById<TextView>(R.id.tv_countdown).text =
                TimeFormatter.formatSeconds(millisUntilFinished / 1000)
        }

        /**
         * When the pay window ends, the order is cancelled through the same path as a user cancel,
         * which closes the screen on success.
         */
        override fun onFinish() {
            activity.cancelOrder()
        }
    }

    /**
     * Polls the order detail every 2 seconds without showing a loading dialog, so status changes
     * such as a completed payment appear on this screen.
     */
    class DetailRefreshTimer(
        private val activity: SingleServiceOrderDetailActivity,
        millisUntilFinished: Long
    ) : CountDownTimer(millisUntilFinished, 2000) {
        override fun onTick(millisUntilFinished: Long) {
            activity.loadData(true)
        }

        override fun onFinish() {
            activity.finish()
        }
    }
}
