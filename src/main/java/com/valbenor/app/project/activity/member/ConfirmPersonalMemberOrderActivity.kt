/*
 * Shows a membership product passed in through the intent, lets the user pick one rights owner,
 * and submits an order for that product and owner. initData reads the product and fills the price
 * and name views. The owner picker returns its choice to onActivityResult under request code 999,
 * where it is stored in rightsOwner and shown. The submit button requires that owner, builds the
 * request with buildRequest and observes the ViewModel's LiveData. On success it opens
 * OrderPayActivity with the returned order id.
 */
package com.valbenor.app.project.activity.member

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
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
import com.blankj.utilcode.util.ToastUtils
import app.ui.setDebouncedClickListener
import app.integration.UserManager

class ConfirmPersonalMemberOrderActivity : BaseAct() {
    /**
     * Set only in onActivityResult from the picker's JSON. Submit is refused while it is null, and
     * buildRequest reads its id and name.
     */
    private var rightsOwner: RightsOwnerResponse? = null
    private var productData: HomeSingleProducResponse? = null
    /**
     * Reused request list. buildRequest clears it before adding, so each request carries exactly
     * one owner entry and repeated taps never pile up entries.
     */
    private val rightOwners = mutableListOf<RightOwner>()
    private val viewModel: ConfirmPersonalMemberOrderViewModel by lazy {
        ViewModelProvider(this)[ConfirmPersonalMemberOrderViewModel::class.java]
    }
    /**
     * Holds the order id from the last successful submit as text and is passed to the pay screen.
     */
    private var orderId = ""

    override fun getLayoutId() = R.layout.activity_confirm_personal_member_order

    override fun initViews() {
        findViewById<TextView>(R.id.submitButton).setDebouncedClickListener {
            // With no owner chosen, the order has no one to name, so a toast is shown and nothing
            // is sent.
            if (rightsOwner == null) {
                ToastUtils.showShort("请先添加一个享有人")
                return@setDebouncedClickListener
            } else {
                showLoading()
                // Each tap gets a new LiveData from submitOrder, so each tap sends its own
                // request. The loading dialog opened just before is dismissed when that result
                // arrives.
                viewModel.submitOrder(buildRequest()).observe(this) { result ->
                    dismissLoading()
                    if (result.isSuccess) {
                        // A success value is cast to the price response type. Its order id and
                        // total handsel go to the pay screen, and a missing handsel is sent as
                        // empty text.
                        val data = result.getOrNull() as CalcorderPriceResponse
                        orderId = data.orderId.toString()
                        // The pay screen is opened from the block handed to
                        // UserManager.checkLogin, not directly.
                        UserManager.checkLogin(this) {
                            startActivity(OrderPayActivity.createIntent(this, orderId, data.totalHandsel?:"", 2))
                        }
                    } else {
                        ToastUtils.showShort(result.exceptionOrNull()?.message)
                    }
                }
            }
        }
        // The empty add row and the filled owner row open the same picker with request code 999,
        // so picking again replaces the current owner.
        findViewById<RelativeLayout>(R.id.addOwnerLayout).setDebouncedClickListener {
            startActivityForResult(PersonalManagementActivity.createIntent(this, "", 1,1), 999)
        }
        findViewById<RelativeLayout>(R.id.ownerLayout).setDebouncedClickListener {
            startActivityForResult(PersonalManagementActivity.createIntent(this, "", 1,1), 999)
        }
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.backButton).setDebouncedClickListener {
            finish()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.titleText).text = ""
        productData = intent.getSerializableExtra("product_data") as HomeSingleProducResponse
        productData?.let {
            // A missing handsel or sale price shows as 0, both as a plain number and with a yuan
            // sign.
            findViewById<TextView>(R.id.handselText).text = it.handsel?:"0"
            findViewById<TextView>(R.id.salePriceText).text = it.salePrice?:"0"
            findViewById<TextView>(R.id.salePricePriceText).text = "¥${it.salePrice?:"0"}"
            findViewById<TextView>(R.id.handselPriceText).text = "¥${it.handsel?:"0"}"
            findViewById<TextView>(R.id.productNameText).text = if (it.productName==getString(R.string.svip)) getString(R.string.svip) else "${it.productName})"
            // The product type text is filled only for the svip product. Other products leave it
            // empty.
            findViewById<TextView>(R.id.productTypeText).text = if (it.productName==getString(R.string.svip)) getString(R.string.svip) else ""
        } ?: run {
            ToastUtils.showShort("")
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results from the owner picker are handled. A cancelled result or null data leaves
        // the current owner and views unchanged.
        if (requestCode == 999) {
            if (resultCode == RESULT_OK && data != null) {
                val personals = data.getStringExtra("personals")
                if (!personals.isNullOrEmpty()) {
                    // The picker returns the owner as JSON under personals. If parsing yields
                    // null, nothing changes.
                    GsonUtils.fromJson(personals, RightsOwnerResponse::class.java)?.let {
                        rightsOwner = it
                        findViewById<RelativeLayout>(R.id.addOwnerLayout).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.ownerLayout).visibility = View.VISIBLE
                        // The avatar shows the first character of the owner's name.
                        findViewById<TextView>(R.id.ownerAvatarText).text = (it.name ?:"").substring(0,1)
                        findViewById<TextView>(R.id.ownerNameText).text = it.name
                        findViewById<TextView>(R.id.ownerPhoneText).text = it.phone
                        findViewById<TextView>(R.id.ownerHandselText).text = "¥${productData?.handsel?:"0"}"
                        // The card image follows the product name matched against four string
                        // resources. A name that matches none keeps the existing background.
                        when (productData?.productName) {
                            getString(R.string.yinka) -> findViewById<AppCompatImageView>(R.id.cardImage).setBackgroundResource(R.drawable.icon_enterorder_slivercard)
                            getString(R.string.jinka) -> findViewById<AppCompatImageView>(R.id.cardImage).setBackgroundResource(R.drawable.icon_enterorder_goldencard)
                            getString(R.string.bojin) -> findViewById<AppCompatImageView>(R.id.cardImage).setBackgroundResource(R.drawable.icon_enterorder_baijincard)
                            getString(R.string.svip) -> findViewById<AppCompatImageView>(R.id.cardImage).setBackgroundResource(R.drawable.icon_enterorder_svip)
                        }
                    }
                } else {
                    ToastUtils.showShort("选择权益享有人出错了，请重试")
                }
            }

        }
    }

    private fun buildRequest(): CalcOrderPriceRequest {
        // For example, a product whose name equals the svip string sends that string as the first
        // request argument, while any other product sends empty text.
        val isVip = if (productData!!.productName==getString(R.string.svip)) {
            getString(R.string.svip)
        } else {
            ""
        }
        val request = CalcOrderPriceRequest(isVip, productData?.catalogCode ?:"")
        rightOwners.clear()
        rightOwners.add(RightOwner().apply {
            productId = productData?.id.toString()
            // Quantity is fixed at one. The product and owner ids are sent as text.
            quatity = "1"
            rightsownerId = rightsOwner?.id.toString()
            rightsOwnerName = rightsOwner?.name ?:""
        })
        request.rightsowners = rightOwners
        return request
    }

    companion object {
        /**
         * Stores the product under product_data, the key initData reads back.
         */
        fun createIntent(context: Context, data: HomeSingleProducResponse): Intent {
            return Intent(context, ConfirmPersonalMemberOrderActivity::class.java)
                .putExtra("product_data", data)
        }
    }
}
