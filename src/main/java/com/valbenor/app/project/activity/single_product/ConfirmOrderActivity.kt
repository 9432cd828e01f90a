/*
 * Shows an order confirmation for one product, lets the user pick rights owners in
 * PersonalManagementActivity, reprices the order after each change and submits it before opening
 * OrderPayActivity. Owners returned by the picker go into rightsOwnerResponseList and then the
 * adapter. buildPriceRequest reads the adapter's rows, so pricing and submission both use the
 * owners and quantities the list currently shows, including edits made in RightsOwnerAdapter. A
 * product whose catalogCode is "TJ" gets deposit labels, hidden extra sections, a single owner and
 * a fixed quantity.
 */
package com.valbenor.app.project.activity.single_product

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.order.OrderPayActivity
import com.valbenor.app.project.activity.user.PersonalManagementActivity
import com.valbenor.app.project.bean.request.CalcOrderPriceRequest
import com.valbenor.app.project.bean.request.RightOwner
import com.valbenor.app.project.bean.response.CalcorderPriceResponse
import com.valbenor.app.project.bean.response.HomeSingleProducResponse
import com.valbenor.app.project.bean.response.RightsOwnerResponse
import com.valbenor.base.BaseAct
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import app.ui.setDebouncedClickListener
import app.integration.UserManager
import com.google.gson.Gson

class ConfirmOrderActivity : BaseAct() {

    /**
     * The whole product is stored under the "product_id" key, and initData reads that key back
     * with getSerializableExtra.
     */
    companion object Launcher {
        fun createIntent(context: Context, homeSingleProducResponse: HomeSingleProducResponse): Intent {
            return Intent(context, ConfirmOrderActivity::class.java)
                .putExtra("product_id", homeSingleProducResponse)
        }
    }

    private val viewModel by viewModels<ConfirmOrderViewModel>()
    /**
     * The adapter keeps a reference to this activity so its row buttons can call requestPrice and
     * switch this screen's views.
     */
    private val holderAdapter by lazy { RightsOwnerAdapter(this) }

    /**
     * Rebuilt from scratch on every buildPriceRequest call, so it only ever holds the rows of the
     * latest request.
     */
    private val rightOwners = mutableListOf<RightOwner>()
    /**
     * The owners last returned by the picker, sent back to it as JSON so the picker can show the
     * current selection.
     */
    private val rightsOwnerResponseList = mutableListOf<RightsOwnerResponse>()

    var product: HomeSingleProducResponse? = null
    var orderId = ""

    override fun getLayoutId(): Int = R.layout.activity_confirm_order
    override fun initViews() {
        findViewById<ImageView>(R.id.ivBack).setDebouncedClickListener { finish() }
        // Set to 1 for "TJ" products and 0 otherwise, and passed to the picker by both the add and
        // the edit buttons.
        val tjFlag = if (product?.catalogCode == "TJ") 1 else 0
        findViewById<RelativeLayout>(R.id.rlAddRightsOwner).setDebouncedClickListener {
            // Request code 999 is the one onActivityResult checks for.
            startActivityForResult(
                PersonalManagementActivity.createIntent(
                    this,
                    GsonUtils.toJson(rightsOwnerResponseList),
                    tjFlag,
                    1
                ), 999
            )
        }
        findViewById<TextView>(R.id.tvEditRightsOwner).setDebouncedClickListener {
            startActivityForResult(
                PersonalManagementActivity.createIntent(
                    this,
                    GsonUtils.toJson(rightsOwnerResponseList),
                    tjFlag,
                    1
                ), 999
            )
        }
        findViewById<TextView>(R.id.tvSubmit).setDebouncedClickListener {
            if (holderAdapter.data.isEmpty()) {
                com.blankj.utilcode.util.ToastUtils.showShort("请先添加权益享有人")
                return@setDebouncedClickListener
            }
            // Submission runs inside UserManager.checkLogin's callback. The request is built from
            // the adapter rows at the moment of the tap.
            UserManager.checkLogin(this) {
                showLoading()
                viewModel.submitOrder(buildPriceRequest()).observe(this) {
                    dismissLoading()
                    it.onSuccess {
                        UserManager.checkLogin(this) {
                            // Any success value that is not a CalcorderPriceResponse fails this
                            // cast with a ClassCastException.
                            val calcorderPriceResponse = it as CalcorderPriceResponse
                            orderId = calcorderPriceResponse.orderId.toString()
                            startActivity(
                                OrderPayActivity.createIntent(
                                    this,
                                    orderId,
                                    calcorderPriceResponse.totalPrice.toString(),
                                    1
                                )
                            )
                        }
                    }.onFailure {
                        ToastUtils.showShort(it.message)
                    }
                }
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "确认订单"
        findViewById<RecyclerView>(R.id.rvRightsOwner).adapter = holderAdapter
        // A missing extra yields null, and casting it to the non-null type throws, so this screen
        // needs createIntent's extra.
        product = intent.getSerializableExtra("product_id") as HomeSingleProducResponse
        product?.apply {
            findViewById<TextView>(R.id.tvProductName).text = (productName)
            findViewById<TextView>(R.id.tvDeptName).text = (deptName)
            // These texts are provisional: onPriceResult replaces them with the first product item
            // from the server.
            findViewById<TextView>(R.id.tvIntegral).text = ("可获得${integral}点积分")
        }

        // The tip shows when teamType is null or "PT" and is hidden for any other team type, for
        // example "VIP" hides it.
        if (UserManager.getUserInfo()?.teamType != null && UserManager.getUserInfo()?.teamType != "PT") {
            findViewById<TextView>(R.id.tvTeamTypeTip).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvTeamTypeTip).visibility = View.VISIBLE
        }
        // This check runs after the team-type check, so for "TJ" the tip stays hidden whatever the
        // team type is.
        if (product?.catalogCode == "TJ") {
            findViewById<TextView>(R.id.tvTeamTypeTip).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rlExtraSection).visibility = View.GONE
            findViewById<View>(R.id.viewExtraLine).visibility = View.GONE
            findViewById<TextView>(R.id.tvPriceLabel).text = "定金：￥"
            findViewById<TextView>(R.id.tvTotalLabel).text = "定金："
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 999: rights owners picked in PersonalManagementActivity
        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            // The backing list is cleared before the null check. A RESULT_OK with no data
            // therefore empties it and leaves the adapter unchanged.
            rightsOwnerResponseList.clear()
            if (data == null) return
            // For "TJ" the picker's JSON is parsed as a single owner and wrapped in an array, so
            // the code below handles both cases alike.
            val datas = if (product?.catalogCode == "TJ") {
                arrayOf(
                    Gson().fromJson(
                        data.getStringExtra("personals"),
                        RightsOwnerResponse::class.java
                    )
                )
            } else {
                Gson().fromJson(
                    data.getStringExtra("personals"),
                    Array<RightsOwnerResponse>::class.java
                )
            }
            LogUtils.d(datas.size)
            // Every picked owner starts at quantity 1, so quantities edited before re-opening the
            // picker are reset.
            for (i in datas.indices) {
                datas[i].productNum = 1
            }

            rightsOwnerResponseList.addAll(datas)
            // The views switch to the list only when at least one owner came back. An empty result
            // leaves them as they were.
            if (rightsOwnerResponseList.isNotEmpty()) {
                findViewById<RecyclerView>(R.id.rvRightsOwner).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlAddRightsOwner).visibility = View.GONE
                findViewById<TextView>(R.id.tvEditRightsOwner).visibility = View.VISIBLE
            }
            holderAdapter.setList(rightsOwnerResponseList)
            holderAdapter.notifyDataSetChanged()
            requestPrice {}
        }
    }

    /**
     * Shows loading and prices the current adapter rows. Both this screen and the adapter's +, −
     * and delete actions call it.
     */
    fun requestPrice(onSuccess: () -> Unit) {
        showLoading()
        viewModel.calcOrderPrice(buildPriceRequest()).observe(this) {
            onPriceResult(onSuccess, it)
        }
    }

    private fun onPriceResult(
        onSuccess: () -> Unit,
        it: kotlin.Result<Any?>
    ) {
        dismissLoading()
        // The caller's onSuccess runs before the views update and is skipped on failure.
        it.onSuccess {
            onSuccess.invoke()
            val calcorderPriceResponse = it as CalcorderPriceResponse
            val productItems = calcorderPriceResponse.productItems
            // The same total fills both the total and the pay-amount views.
            findViewById<TextView>(R.id.tvTotalPrice).text = (calcorderPriceResponse.totalPrice.toString())
            findViewById<TextView>(R.id.tvPayAmount).text = (calcorderPriceResponse.totalPrice.toString())
            if (!productItems.isNullOrEmpty()) {
                productItems[0].apply {
                    findViewById<TextView>(R.id.tvProductName).text = (productName)
                    findViewById<TextView>(R.id.tvDeptName).text = (deptName)
                    findViewById<TextView>(R.id.tvIntegral).text = ("可获得${integral}点积分")
                    findViewById<TextView>(R.id.tvOldPrice).text =
                        ("${calcorderPriceResponse.oldPrice}元")
                    findViewById<TextView>(R.id.tvRemark).text = (remark)
                }
            }
        }.onFailure {
            ToastUtils.showShort(it.message)
        }
    }

    fun buildPriceRequest(): CalcOrderPriceRequest {
        // A missing user team type falls back to "PT" and a missing catalog code to "".
        val request = CalcOrderPriceRequest(
            UserManager.getUserInfo()?.teamType ?: "PT",
            product?.catalogCode ?: ""
        )
        rightOwners.clear()
        // Each row becomes one RightOwner with the product id and its quantity as strings. Two
        // owners with quantities 1 and 3 give two entries with quatity "1" and "3".
        for (response in holderAdapter.data) {
            val owner = RightOwner()
            owner.productId = (product?.id.toString())
            owner.quatity = (response.productNum.toString())
            owner.rightsownerId = (response.id.toString())
            owner.rightsOwnerName = (response.name ?: "")
            rightOwners.add(owner)
        }
        request.rightsowners = rightOwners
        return request
    }


}
