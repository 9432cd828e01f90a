/*
 * Shows one order's detail screen. It reads an order id from the launching intent, loads the order
 * through OrderDetailViewModel and redraws the status, amounts, product and rights-owner rows from
 * each response. loadOrderDetail is the hub: initData and onResume call it with a loading dialog,
 * while pollTimer calls it every two seconds without one. For a status-1 order it works out a
 * deadline from the creation time and runs a countdown whose end calls cancelOrder; statuses 2 and
 * 3 cancel that countdown. payAmount is refreshed by each successful load and is what the pay
 * button hands to OrderPayActivity.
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
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.request.OrderDetailRequest
import com.valbenor.app.project.bean.response.OrderDetailResponse
import com.valbenor.app.project.bean.response.OrderRightsOwnerBean
import com.valbenor.base.BaseAct
import com.valbenor.base.dlg.MakeSureDialogFragment
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.BarUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.ui.setDebouncedClickListener
import integration.TimeFormatter
import app.integration.UserManager
import java.text.SimpleDateFormat

class SingleProductOrderDetailActivity : BaseAct() {

    /**
     * Keyed by view id; only id() fills it, and it holds only views that were actually found.
     */
    private val viewCache = HashMap<Int, View>()

    /**
     * Read once on first use; the non-null assertion throws if the activity was started without
     * the order_id extra, which createIntent always sets.
     */
    private val orderId by lazy { intent.getStringExtra("order_id")!! }

    private val viewModel: OrderDetailViewModel by viewModels()

    /**
     * Stays "0" until a load succeeds, and falls back to "0" when the chosen response field is
     * null.
     */
    private var payAmount = "0"

    // 剩余支付时间（毫秒）
    private var remainingMillis = 0L

    /**
     * Null until the first manual load of a status-1 order; each later manual load cancels the old
     * timer before storing a new one.
     */
    private var countdownTimer: CountDownTimer? = null

    private fun newCountdownTimer(): CountDownTimer {
        // The timer's total is read when it is built; each manual status-1 load builds a new one
        // from the remainingMillis it just set, so the countdown keeps to the real deadline.
        return object : CountDownTimer(remainingMillis, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Shows whole seconds left, e.g. 5,400,000 ms left passes 5400 to the formatter.
                id<TextView>(R.id.tvCountdown).text = TimeFormatter.formatSeconds(millisUntilFinished / 1000)
            }

            override fun onFinish() {
                // Reaching zero sends the cancel request directly, without the confirmation dialog
                // that the cancel button uses.
                cancelOrder()
            }
        }
    }

    private val pollTimer by lazy {
        // 86,400,000 ms is 24 hours and a tick comes every 2,000 ms, so it reloads silently up to
        // 43,200 times and then closes the screen.
        object : CountDownTimer(86400000, 2000) {
            override fun onFinish() {
                finish()
            }

            override fun onTick(millisUntilFinished: Long) {
                // Passing true skips the loading dialog and only updates remainingMillis instead
                // of rebuilding the countdown.
                loadOrderDetail(true)
            }
        }
    }

    private val rightsAdapter by lazy {
        object :
            BaseQuickAdapter<OrderRightsOwnerBean, BaseViewHolder>(R.layout.item_order_detail_rights_owner) {
            override fun convert(
                holder: BaseViewHolder,
                item: OrderRightsOwnerBean
            ) {
                // The quantity gets the 份 suffix, e.g. 3 is shown as "3份".
                holder
                    .setText(R.id.tvName, item.name)
                    .setText(R.id.tvPhone, item.phone)
                    .setText(R.id.tvNum, item.quantity.toString() + "份")
            }
        }
    }

    // Looks up a view by id and caches it for later lookups
    private fun <T : View> id(viewId: Int): T {
        var view = viewCache[viewId]
        if (view == null) {
            view = findViewById(viewId)
            // A view that is not found is not cached, so a later call looks it up again.
            if (view != null) {
                viewCache[viewId] = view
            }
        }
        @Suppress("UNCHECKED_CAST")
        return view as T
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_order_detail
    }

    override fun initViews() {
        id<AppCompatImageView>(R.id.ivBack).setDebouncedClickListener {
            finish()
        }
        id<TextView>(R.id.tvPay).setDebouncedClickListener {
            // The intent is started only inside the block given to UserManager.checkLogin; it
            // carries whatever payAmount the latest successful load stored, with -1 as the last
            // argument.
            UserManager.checkLogin(this) {
                this.startActivity(
                    OrderPayActivity.createIntent(this, orderId, payAmount, -1)
                )
            }

        }

        id<TextView>(R.id.tvCancelOrder).setDebouncedClickListener {
            // Cancelling from the button goes through this dialog, and cancelOrder runs only from
            // its confirm callback.
            val sure = MakeSureDialogFragment()
            sure.titleText = "请确认是否需要取消订单"
            sure.onConfirm = {
                cancelOrder()
            }
            sure.show(supportFragmentManager, "cancelOrder")
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        BarUtils.transparentStatusBar(this)
        BarUtils.setStatusBarLightMode(this, adjustable)

        id<RecyclerView>(R.id.rvRightsOwners).adapter = rightsAdapter

        // Polling starts here, next to the first manual load, and runs until a poll load sees
        // status 2 or 3, the timer ends, or the activity is destroyed.
        pollTimer.start()

        loadOrderDetail()
    }

    /**
     * Touching the lazy poll timer here creates it if it was never used, which is harmless since
     * cancel on an unstarted timer does nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Both timers are cancelled so that no tick or finish can call loadOrderDetail,
        // cancelOrder or finish after the screen is gone.
        countdownTimer?.cancel()
        pollTimer.cancel()
    }

    override fun onResume() {
        super.onResume()

        // Each return to the screen reloads with the dialog and, for a status-1 order, restarts
        // the countdown from the newly computed deadline.
        loadOrderDetail()
    }


    /**
     * Used both when the countdown ends and when cancel is confirmed: it sends the cancel request
     * and closes the screen on success.
     */
    private fun cancelOrder() {
        showLoading()
        viewModel.cancelOrder(
            OrderDetailRequest(listOf(orderId.toLong()))
        ).observe(this) {
            dismissLoading()

            if (it.isSuccess) {
                finish()
            } else {
                ToastUtils.showShort(it.exceptionOrNull()?.message)
            }
        }
    }

    private fun loadOrderDetail(isRequestForAuto: Boolean = false) {
        if (orderId.isEmpty()) {
            ToastUtils.showShort("订单号错误，请返回重试")
            finish()
            return
        }

        if (!isRequestForAuto) {
            showLoading()
        }

        viewModel.loadOrderDetail(OrderDetailRequest(listOf(orderId.toLong()))).observe(this) {
            // dismissLoading also runs for poll responses, which never showed the dialog.
            dismissLoading()
            if (it.isSuccess) {
                // The cast relies on a successful result always carrying an OrderDetailResponse.
                val data = it.getOrNull() as OrderDetailResponse

                // A null or empty list leaves the adapter's previous rows in place rather than
                // clearing them.
                data.orderRightsOwners.takeIf { !it.isNullOrEmpty() }?.let {
                    rightsAdapter.setList(it as MutableList<OrderRightsOwnerBean>)
                }

                val status = data.status

                if (status == 1) {
                    id<RelativeLayout>(R.id.rlOrderStatus).setBackgroundResource(R.drawable.bg_bill_notfinished)

                    id<LinearLayout>(R.id.llBottomActions).visibility = View.VISIBLE
                    id<LinearLayout>(R.id.llPendingPayment).visibility = View.VISIBLE
                    id<TextView>(R.id.tvOrderStatus).visibility = View.GONE
                } else if (status == 2 || status == 3) {
                    // Only a poll load stops polling, so after a manual load sees status 2 or 3,
                    // the next poll tick stops it.
                    if (isRequestForAuto) {
                        pollTimer.cancel()
                    }
                    // A paid order is no longer cancelled when the pay countdown ends.
                    countdownTimer?.cancel()

                    id<RelativeLayout>(R.id.rlOrderStatus).setBackgroundResource(R.drawable.bg_bill_finished)

                    id<TextView>(R.id.tvOrderStatus).visibility = View.VISIBLE
                    id<LinearLayout>(R.id.llBottomActions).visibility = View.GONE
                    id<LinearLayout>(R.id.llPendingPayment).visibility = View.GONE

                    if (status == 2) {// 待支付尾款
                        id<TextView>(R.id.tvOrderStatus).text = "定金已完成！"
                        // With checkPlan 1 the bottom bar reappears showing only the relabelled
                        // pay button; the cancel button keeps its space because it is INVISIBLE,
                        // not GONE.
                        if (data.checkPlan == 1)// 分开定金
                        {
                            id<LinearLayout>(R.id.llBottomActions).visibility = View.VISIBLE
                            id<TextView>(R.id.tvCancelOrder).visibility = View.INVISIBLE
                            id<TextView>(R.id.tvPay).visibility = View.VISIBLE
                            id<TextView>(R.id.tvPay).text = "支付尾款"
                        }
                    } else if (status == 3) {
                        id<TextView>(R.id.tvOrderStatus).text = "订单完成！"
                    }
                }

                if (status == 1) {// 待支付
                    val createTime = data.createTime
                    // With a null or empty creation time, the countdown is neither started nor
                    // updated.
                    if (!createTime.isNullOrEmpty()) {
                        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        // The deadline is the creation time plus 7,200,000 ms (two hours); e.g.
                        // created at 10:00:00 and now 11:30:00 leaves 1,800,000 ms.
                        val remaining = dateFormat.parse(createTime).time +
                                (1 * 60 * 60 * 1000 + 60 * 60 * 1000) -
                                System.currentTimeMillis()
                        if (remaining > 0) {
                            remainingMillis = remaining
                            // Poll refreshes only store the new remaining time; the countdown is
                            // started afresh only from a manual load (the first one and each
                            // resume), so each two-second poll does not restart it.
                            if (!isRequestForAuto) {
                                countdownTimer?.cancel()
                                countdownTimer = newCountdownTimer().start()
                            }
                        } else {
                            // A passed deadline only shows the message and closes the screen;
                            // cancelOrder is not called here.
                            ToastUtils.showShort("订单已超时,已被自动取消，请重新购买")
                            finish()
                        }
                    }
                }

                id<TextView>(R.id.tvOrderNo).text = data.orderNo
                id<TextView>(R.id.tvCreateTime).text = data.createTime
                // For TJ orders, statuses 1 and -1 show totalPrice as the price and totalHandsel
                // as the amount due. Other orders show price and totalPrice. Every other status
                // shows actualAmount as the amount paid.
                if (data.catalogCode == "TJ") {
                    if (status == 1 || status == -1) {
                        id<TextView>(R.id.tvAmountLabel).text = "应付："
                        id<TextView>(R.id.tvPrice).text = "¥${data.totalPrice}元"
                        id<TextView>(R.id.tvAmount).text = "¥${data.totalHandsel}"
                    } else {
                        id<TextView>(R.id.tvAmountLabel).text = "实付："
                        id<TextView>(R.id.tvPrice).text = "¥${data.totalPrice}元"
                        id<TextView>(R.id.tvAmount).text = "¥${data.actualAmount}"
                    }
                } else {
                    if (status == 1 || status == -1) {
                        id<TextView>(R.id.tvAmountLabel).text = "应付："
                        id<TextView>(R.id.tvPrice).text = "¥${data.price}元"
                        id<TextView>(R.id.tvAmount).text = "¥${data.totalPrice}"
                    } else {
                        id<TextView>(R.id.tvAmountLabel).text = "实付："
                        id<TextView>(R.id.tvPrice).text = "¥${data.price}元"
                        id<TextView>(R.id.tvAmount).text = "¥${data.actualAmount}"
                    }
                }

                id<TextView>(R.id.tvUpdateTime).text = data.updateTime
                // For status 2 with checkPlan 1 the pay button sends finalPayment, and every other
                // case sends totalPrice; a null from either gives "0".
                payAmount = if (status == 2 && data.checkPlan == 1) {
                    data.finalPayment
                } else {
                    data.totalPrice
                } ?: "0"
                // Only the first product item fills the product fields; a null or empty list
                // leaves them unchanged.
                data.productItems?.takeIf { it.isNotEmpty() }?.get(0)?.let {
                    id<TextView>(R.id.tvProductName).text = it.productName
                    id<TextView>(R.id.tvDeptName).text = it.deptName
                    id<TextView>(R.id.tvRemark).text = it.remark
                    id<TextView>(R.id.tvIntegral).text = "可获得平台" + it.integral + "积分"
                }
            } else {
                ToastUtils.showShort(it.exceptionOrNull()?.message)
            }
        }
    }

    companion object {
        /**
         * Puts in the order_id extra that orderId reads on first use.
         */
        fun createIntent(context: Context, orderId: String): Intent {
            return Intent(
                context,
                SingleProductOrderDetailActivity::class.java
            ).putExtra("order_id", orderId)
        }
    }
}
