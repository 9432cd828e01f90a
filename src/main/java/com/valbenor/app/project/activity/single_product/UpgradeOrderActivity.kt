/*
 * Shows a confirmation screen for an upgrade order and sends the user on to payment. The caller
 * builds the intent with createIntent. On startup, initData passes the serialized price bean to
 * loadOrderPrice, which keeps the bean's order id and asks UpgradeOrderViewModel for the upgrade
 * details. The returned Result either shows a toast or fills the text views. The submit button
 * later reads both the stored order id and the displayed pay amount, so it depends on that load
 * having run first.
 */
package com.valbenor.app.project.activity.single_product

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import app.integration.UserManager
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.order.OrderPayActivity
import com.valbenor.app.project.bean.response.CalcorderPriceResponse
import com.valbenor.app.project.bean.response.GetOrderUpgradeResponse
import com.valbenor.app.project.viewmodel.UpgradeOrderViewModel
import com.valbenor.base.BaseAct
import app.ui.setDebouncedClickListener
import com.blankj.utilcode.util.ToastUtils

class UpgradeOrderActivity : BaseAct() {
    override fun getLayoutId(): Int =R.layout.activity_upgrade_order

    /**
     * Read lazily on first access, and null when the extra is absent. It goes into the request map
     * as productId.
     */
    private val productId: String? by lazy {
        intent.getStringExtra("product_id")
    }
    private val orderIdArg: String? by lazy {
        intent.getStringExtra("order_id")
    }
    /**
     * This is null when no bean was attached, and then the request's id is null as well.
     */
    private val priceBean: CalcorderPriceResponse? by lazy {
        intent.getSerializableExtra("bean") as CalcorderPriceResponse?
    }
    /**
     * Set only from the bean's orderId in loadOrderPrice, and read by the submit handler.
     */
    private var currentOrderId: String? = null
    private val viewModel: UpgradeOrderViewModel by viewModels()
    override fun initViews() {
        findViewById<ImageView>(R.id.ivBack).setDebouncedClickListener {
            finish()
        }
        // The payment screen gets an empty order id if none was stored. Its amount is whatever
        // tvActualPay shows at click time, which is payPrice once bindOrderInfo has run.
        findViewById<TextView>(R.id.tvSubmit).setDebouncedClickListener {
            // 跳转支付页面
            UserManager.checkLogin(this) {
                startActivity(
                    OrderPayActivity.createIntent(
                        this,
                        currentOrderId ?: "",
                        findViewById<TextView>(R.id.tvActualPay).text.toString(),
                        5
                    )
                )
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "确认订单"
        loadOrderPrice(priceBean)
    }

    fun loadOrderPrice(bean: CalcorderPriceResponse?) {
        // The loading indicator stays up until onUpgradeResult dismisses it.
        showLoading()
        val orderId = bean?.orderId
        currentOrderId = orderId?.toString()  // 存起来，支付按钮要用的
        // Values may be null. With no bean, the map is id → null.
        val param = mapOf("id" to currentOrderId, "productId" to productId)
        // The observer is bound to this activity's lifecycle. Each call to this method adds
        // another observer.
        viewModel.getOrderUpgrade(param).observe(this) {
            onUpgradeResult(it)
        }
    }

    private fun onUpgradeResult(result: Result<GetOrderUpgradeResponse>) {
        dismissLoading()
        // On failure, the exception message is toasted and the text views keep their earlier
        // contents.
        if (result.isFailure) {
            ToastUtils.showShort(result.exceptionOrNull()?.message)
            return
        }
        bindOrderInfo(result.getOrNull())
    }

    @SuppressLint("SetTextI18n")
    private fun bindOrderInfo(data: GetOrderUpgradeResponse?) {
        findViewById<TextView>(R.id.tvNickname).text = data?.userInfo?.nickname ?: ""
        findViewById<TextView>(R.id.tvPhone).text = data?.userInfo?.phone    ?: ""
        findViewById<TextView>(R.id.tvProductName).text = data?.productName        ?: ""
        findViewById<TextView>(R.id.tvDeptName).text = data?.deptName           ?: ""
        findViewById<TextView>(R.id.tvJiFen).text = "可获得${data?.jiFen ?: ""}点积分"
        findViewById<TextView>(R.id.tvTotalPrice).text = "￥${data?.totalPrice    ?: ""}"
        findViewById<TextView>(R.id.tvPayPrice).text = "￥${data?.payPrice      ?: ""}"
        findViewById<TextView>(R.id.tvActualPay).text = data?.payPrice           ?: ""
    }

    companion object {
        fun createIntent(
            context: Context,
            bean: CalcorderPriceResponse?,
            productId: String,
            orderId: String
        ): Intent {
            // These keys must match the ones the lazy properties read back. The bean travels as a
            // Serializable extra.
            return Intent(context, UpgradeOrderActivity::class.java)
                .putExtra("product_id", productId)
                .putExtra("order_id", orderId)
                .putExtra("bean", bean)
        }
    }

}
