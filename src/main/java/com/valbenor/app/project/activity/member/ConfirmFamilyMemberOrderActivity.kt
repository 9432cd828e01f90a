/*
 * Shows a confirmation screen for a multi-person membership order and submits it. initData decodes
 * the three intent extras that createIntent writes: the rights-owner list as JSON, the price
 * calculation as JSON and a member type code. It then fills the list and the price labels. Each
 * list row finds its product in calcOrderPrice by productId to show a unit price and a card icon.
 * Tapping submit checks login, turns the owner list into a request through buildPriceRequest,
 * posts it via the view model and opens OrderPayActivity with the returned order id.
 */
package com.valbenor.app.project.activity.member

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.valbenor.app.project.R
import com.valbenor.app.project.activity.order.OrderPayActivity
import com.valbenor.app.project.bean.request.CalcOrderPriceRequest
import com.valbenor.app.project.bean.request.RightOwner
import com.valbenor.app.project.bean.response.CalcorderPriceResponse
import com.valbenor.app.project.bean.response.ProductItem
import com.valbenor.app.project.bean.response.RightsOwnerResponse
import com.valbenor.base.BaseAct
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import app.integration.UserManager
import app.ui.setDebouncedClickListener

import java.math.BigDecimal
import java.math.RoundingMode

class ConfirmFamilyMemberOrderActivity : BaseAct() {
    private val rightOwnerAdapter by lazy {
        object : BaseQuickAdapter<RightsOwnerResponse, BaseViewHolder>(R.layout.item_family_member_confirm_order_item) {
            /**
             * Binds one owner row; price and icon stay unset unless calcOrderPrice holds a product
             * whose id matches the owner's productId.
             */
            override fun convert(holder: BaseViewHolder, item: RightsOwnerResponse) {
                holder.setText(R.id.tvName, item.name)
                    .setText(R.id.tvIconName, item.name?.substring(0, 1).toString())
                    .setText(R.id.tvPhone, item.phone)
                var ivMemberType: AppCompatImageView = holder.getView(R.id.ivMemberType)
                calcOrderPrice?.productItems?.forEach {
                    // The product id is turned into a string because the owner's productId is
                    // compared as text.
                    if (it.productId.toString() == item.productId) {
                        val price = calcUnitPrice(it)
                        holder.setText(R.id.tvProductPrice, "¥" + (price ?: "0"))
                        val productName = it.productName
                        // The product name is matched against string resources, so a name that
                        // matches none leaves the icon background as it was.
                        when (productName) {
                            resources.getString(R.string.yinka) -> {
                                ivMemberType.setBackgroundResource(R.drawable.icon_enterorder_slivercard)
                            }

                            resources.getString(R.string.jinka) -> {
                                ivMemberType.setBackgroundResource(R.drawable.icon_enterorder_goldencard)
                            }

                            resources.getString(R.string.bojin) -> {
                                ivMemberType.setBackgroundResource(R.drawable.icon_enterorder_baijincard)
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Reused by every submit and cleared in buildPriceRequest, so repeated taps do not pile up
     * duplicate owners.
     */
    private val rightOwners = mutableListOf<RightOwner>()

    private val viewModel: ConfirmPersonalMemberOrderViewModel by lazy {
        ViewModelProvider(this)[ConfirmPersonalMemberOrderViewModel::class.java]
    }

    private var calcOrderPrice: CalcorderPriceResponse? = null
    private var memberType: String? = null
    private var rightsOwnerResponses: List<RightsOwnerResponse> = listOf()
    private var orderId: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_confirm_family_member_order
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tvSubmit).setDebouncedClickListener {
            UserManager.checkLogin(this) {

                showLoading()
                // Each tap adds a new observer to the LiveData returned for that submission.
                viewModel.submitOrder(buildPriceRequest()).observe(this) { result ->
                    dismissLoading()
                    if (result.isSuccess) {
                        UserManager.checkLogin(this) {
                            // A successful result is expected to carry a CalcorderPriceResponse;
                            // its orderId and totalHandsel go to the payment screen, with an empty
                            // handsel when null.
                            val response = result.getOrNull() as CalcorderPriceResponse
                            orderId = response.orderId.toString()
                            startActivity(
                                OrderPayActivity.createIntent(
                                    this, orderId, response.totalHandsel ?: "", 2
                                )
                            )
                        }
                    } else {
                        // On failure, only the exception message is shown, and the user stays on
                        // this screen.
                        ToastUtils.showShort(result.exceptionOrNull()?.message)

                    }
                }
            }

        }
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.ivBack).setDebouncedClickListener {
            finish()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = ""
        // The owner list arrives as a JSON array and is kept for both display and building the
        // request.
        rightsOwnerResponses = GsonUtils.fromJson(
            intent.getStringExtra("rights_owner_response"), Array<RightsOwnerResponse>::class.java
        ).toList()
        findViewById<RecyclerView>(R.id.rvRightOwners).adapter = rightOwnerAdapter

        if (rightsOwnerResponses.isNotEmpty()) {
            rightOwnerAdapter.setList(rightsOwnerResponses)
        }

        // A missing extra is replaced by an empty string before parsing.
        intent.getStringExtra("order_data_string").let {
            calcOrderPrice = GsonUtils.fromJson(it ?: "", CalcorderPriceResponse::class.java)
        }

        // Missing totals display as "0"; only the first two labels add the currency sign.
        calcOrderPrice?.let {
            findViewById<TextView>(R.id.tvTotalPrice).text = "¥${it.totalPrice ?: "0"}"
            findViewById<TextView>(R.id.tvTotalHandsel).text = "¥${it.totalHandsel ?: "0"}"
            findViewById<TextView>(R.id.tvHandsel).text = "${it.totalHandsel ?: "0"}"
            findViewById<TextView>(R.id.tvPrice).text = "${it.totalPrice ?: "0"}"
        }

        val memberTypeStr = intent.getStringExtra("member_type")
        // Only the two known codes set memberType; any other value leaves it null and the labels
        // untouched.
        if (memberTypeStr == "JT") {
            memberType = "JT"
            findViewById<TextView>(R.id.tvMemberType).text = "家庭会员"
            findViewById<TextView>(R.id.tvMemberTypeDesc).text = ""
        } else if (memberTypeStr == "JY") {
            memberType = "JY"
            findViewById<TextView>(R.id.tvMemberType).text = "精英会员"
            findViewById<TextView>(R.id.tvMemberTypeDesc).text = ""
        }
    }

    // Price per unit: the product's handsel divided by its quantity, rounded to the cent
    private fun calcUnitPrice(item: ProductItem): String {
        // Divides to two decimals with HALF_UP, so handsel "199" and quantity 3 give 66.333 and
        // then "66.33", while 5 over 8 gives 0.625 and then "0.63".
        return BigDecimal(item.handsel).divide(BigDecimal(item.quatity.toString()), 2, RoundingMode.HALF_UP).toPlainString()
    }

    private fun buildPriceRequest(): CalcOrderPriceRequest {
        // A null memberType is sent as an empty string.
        val requestData = CalcOrderPriceRequest(memberType ?: "", "")
        rightOwners.clear()
        // Builds one request entry per owner from the intent, each with quantity "1", so the
        // server prices one unit per person.
        rightsOwnerResponses.forEach {
            val rightOwner = RightOwner()
            rightOwner.productId = it.productId
            rightOwner.quatity = "1"
            rightOwner.rightsownerId = it.id.toString()
            rightOwner.rightsOwnerName = it.name ?: ""
            rightOwners.add(rightOwner)
        }
        requestData.rightsowners = rightOwners
        return requestData
    }

    /**
     * The extra keys here must match the keys that initData reads; the type argument becomes the
     * member type code.
     */
    companion object IntentLauncher {
        fun createIntent(
            context: Context, data: String, order: String, type: String
        ): Intent {
            return Intent(context, ConfirmFamilyMemberOrderActivity::class.java)
                .putExtra("rights_owner_response", data)
                .putExtra("order_data_string", order)
                .putExtra("member_type", type)
        }
    }
}
