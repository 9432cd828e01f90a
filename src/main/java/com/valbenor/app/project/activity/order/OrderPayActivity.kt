/*
 * Shows an order's amount, lets the user pick one of two payment options, and on pay asks the view
 * model to create a payment order, handing the response to the WeChat or Alipay helper. Outcomes
 * arrive as bus events: "pay_success" opens an order detail screen chosen by the jump_type extra,
 * finishes earlier purchase screens and closes this one, while "pay_fail" calls closeAlert. The
 * bus registration in initData is paired with unregistration in onDestroy. Each request shows
 * loading before it starts and dismisses it in its result callback.
 */
package com.valbenor.app.project.activity.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.appointment.AppointmentNowActivity
import com.valbenor.app.project.activity.appointment.DoorSamplingOrderDetailActivity
import com.valbenor.app.project.activity.member.ConfirmFamilyMemberOrderActivity
import com.valbenor.app.project.activity.member.FamilyMemberActivity
import com.valbenor.app.project.activity.member.MemberServiceActivity
import com.valbenor.app.project.activity.single_product.ConfirmOrderActivity
import com.valbenor.app.project.activity.single_product.IntroductionProductActivity
import com.valbenor.app.project.bean.request.CreateOrderRequest
import com.valbenor.app.project.bean.response.CreateOrderResponse
import com.valbenor.base.BaseAct
import com.valbenor.base.dlg.MakeSureDialogFragment
import com.blankj.utilcode.util.BusUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import app.integration.PaymentHelper
import manager.ActivityStackManager
import app.ui.setDebouncedClickListener

class OrderPayActivity : BaseAct() {
    companion object {
        /**
         * Builds the launch intent; samplingTaskId defaults to empty and is read only for
         * jump_type 3 and for logging in initData.
         */
        fun createIntent(
            context: Context,
            orderId: String,
            money: String,
            type: Int,
            samplingTaskId: String = ""
        ): Intent = Intent(context, OrderPayActivity::class.java).putExtra("orderId", orderId)
            .putExtra("pay_money", money).putExtra("jump_type", type).putExtra("samplingTaskId", samplingTaskId)
    }

    // 选中的支付方式：1 下单类型 "2"，2 下单类型 "1"
    private var payType = 1
    /**
     * Kept as Lazy objects and delegated below, so the extra and the view model are first read on
     * use, after the intent and lifecycle exist.
     */
    private val jumpTypeLazy = lazy { intent.getIntExtra("jump_type", 0) }
    private val viewModelLazy = lazy { ViewModelProvider(this).get(OrderPayActivityViewModel::class.java) }

    private val jumpType: Int by jumpTypeLazy
    private val viewModel: OrderPayActivityViewModel by viewModelLazy

    private var orderId: String = ""
    private var payLaunched = false

    override fun getLayoutId(): Int = R.layout.activity_order_pay

    override fun initViews() {
        findViewById<ImageView>(R.id.ivBack).setDebouncedClickListener {
            // Only jump_type 4 asks for confirmation before leaving; every other type closes at
            // once.
            if (jumpType == 4) {
                MakeSureDialogFragment().apply {
                    setTitleText("确认要放弃支付？")
                    setDesc("放弃支付将无法享受后续体检服务。")
                    setOnConfirm {
                        finish() // 确认后关闭页面
                    }
                }.show(supportFragmentManager, "MakeSureDialogFragment")
            } else {
                finish()
            }
        }
        findViewById<RelativeLayout>(R.id.rlPayOptionOne).setDebouncedClickListener {
            findViewById<CheckBox>(R.id.cbPayOptionOne).isChecked = true
            findViewById<CheckBox>(R.id.cbPayOptionTwo).isChecked = false
            // The two rows are kept mutually exclusive by hand: each click checks its own box,
            // unchecks the other and records the choice.
            this.payType = 1
        }
        findViewById<RelativeLayout>(R.id.rlPayOptionTwo).setDebouncedClickListener {
            findViewById<CheckBox>(R.id.cbPayOptionOne).isChecked = false
            findViewById<CheckBox>(R.id.cbPayOptionTwo).isChecked = true
            this.payType = 2
        }
        findViewById<TextView>(R.id.tvPay).setDebouncedClickListener {
            // payType starts at 1, so tapping pay without choosing a row uses option one; values
            // other than 1 and 2 start nothing.
            when (payType) {
                1 -> startPayment("2")
                2 -> startPayment("1")
            }
        }
        findViewById<TextView>(R.id.tvCalendarDate).setDebouncedClickListener {
           // Shows the calendar view's current date as a toast.
           ToastUtils.showShort(findViewById<com.valbenor.app.project.view.HorizontalLineCalendarView>(R.id.calendarView).getCurrentDate())
        }
    }

    override fun initListener() = Unit

    override fun initData(savedInstanceState: Bundle?) {
        // Subscribes this activity to the "pay_success" and "pay_fail" handlers below.
        BusUtils.register(this)
        findViewById<TextView>(R.id.tvTitle).text = "支付订单"
        // The non-null assertion throws here if the activity was launched without an orderId
        // extra.
        orderId = intent.getStringExtra("orderId")!!
        findViewById<TextView>(R.id.tvPayMoney).text =
            "¥" + intent.getStringExtra("pay_money")
        LogUtils.d(intent.getStringExtra("samplingTaskId"))
    }

    @BusUtils.Bus(tag = "pay_success", threadMode = BusUtils.ThreadMode.MAIN)
    fun paySuccess() {
        // Reads jump_type again from the intent, the same value as jumpType. Types 1, 4 and 5 all
        // open the single product detail; an unknown type opens nothing, but the screen still
        // finishes.
        when (intent.getIntExtra("jump_type", 0)) {
            1 -> openSingleProductDetail()
            2 -> openMemberOrderDetail()
            3 -> openSingleServiceDetail()
            4 -> {openSingleProductDetail()
            }
            5 -> openSingleProductDetail()
        }
        finish()
    }

    @BusUtils.Bus(tag = "pay_fail", threadMode = BusUtils.ThreadMode.MAIN)
    fun payFailure() {
        // The loading indicator is cleared only when the closeAlert result arrives in
        // onPayFailedResult.
        showLoading()
        viewModel.closeAlert(mapOf("id" to orderId)).observe(this, ::onPayFailedResult)
    }

    /** 体检卡订单详情 */
    private fun openMemberOrderDetail() {
        startActivity(
            MemberOrderDetailActivity.createIntent(
                context = this,
                orderId = orderId
            )
        )
        // Hands the package, family member selection and order confirmation screens to the stack
        // manager to be finished after the detail screen starts.
        val a = ArrayList<Class<*>>()
        // 套餐页面 - 选择家人 - 确认订单
        a.add(MemberServiceActivity::class.java)
        a.add(FamilyMemberActivity::class.java)
        a.add(ConfirmFamilyMemberOrderActivity::class.java)
        ActivityStackManager.getInstance().finishActivities(a)
    }

    /** 单个商品订单详情 */
    private fun openSingleProductDetail() {
        startActivity(
            SingleProductOrderDetailActivity.createIntent(
                context = this,
                orderId =  orderId
            )
        )
        val a = ArrayList<Class<*>>()
        a.add(IntroductionProductActivity::class.java)
        a.add(ConfirmOrderActivity::class.java)
        ActivityStackManager.getInstance().finishActivities(a)
    }
    /** 单项服务订单详情 */
    private fun openSingleServiceDetail() {
        // The service detail is keyed by samplingTaskId rather than orderId, falling back to empty
        // when the extra is absent.
        startActivity(
            SingleServiceOrderDetailActivity.createIntent(
                context = this,
                samplingTaskId =  intent?.getStringExtra("samplingTaskId") ?: ""
            )
        )
        val a = ArrayList<Class<*>>()
        a.add(AppointmentNowActivity::class.java)
        a.add(DoorSamplingOrderDetailActivity::class.java)
        ActivityStackManager.getInstance().finishActivities(a)
    }

    private fun startPayment(payType: String) {
        // Catches an orderId passed as "" through createIntent; the toast reports wrong order
        // information.
        if (orderId.isEmpty()) {
            ToastUtils.showShort("订单信息有误")
            return
        }

        showLoading()
        // The chosen type is passed into the callback because it decides which payment app to
        // launch.
        viewModel.createOrder(CreateOrderRequest(orderId, payType)).observe(this) {
            onCreateOrderResult(payType,it)
        }
    }

    /**
     * Only clears the loading indicator; the closeAlert result is not inspected.
     */
    private fun onOrderResult(result: Result<Any>) {
        dismissLoading()
    }

    private fun onPayFailedResult(result: Result<Any>) {
        dismissLoading()
    }

    private fun onCreateOrderResult(payType: String, result: Result<Any>) {
        dismissLoading()
        result.onSuccess { data ->
            val payData = data as CreateOrderResponse
            // "1" (option two) sends the whole response to WeChat; "2" (option one) sends only its
            // body string to Alipay, or empty when body is null.
            if (payType == "1") {
                payLaunched = PaymentHelper.payWithWechat(this, payData)

            } else if (payType == "2") {
                PaymentHelper.payWithAlipay(this, payData.body ?: "")
            }
        }.onFailure {
            // Shows the exception message, for example a network error caught in the view model.
            ToastUtils.showShort(it.message)
        }
    }
    /**
     * Closes the order's open pay requests each time the screen resumes, including the return from a
     * payment app.
     */
    override fun onResume() {
        super.onResume()
        showLoading()
        // Also runs when the screen is first shown, before any payment starts.
        viewModel.closeAlert(mapOf("id" to orderId)).observe(this,::onOrderResult)
    }

    override fun onDestroy() {
        super.onDestroy()
        BusUtils.unregister(this)
    }
}
