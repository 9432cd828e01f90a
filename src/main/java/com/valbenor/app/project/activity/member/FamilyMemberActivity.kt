/*
 * Shows a family or elite membership page and collects the rights owners for an order of it. The
 * QueryIdentityResponse passed in the intent drives everything. Its rights fill a three-column
 * grid, and its teamType picks the colours and backgrounds. On-sale products are loaded to learn
 * the ids of three card tiers, and owners come back as JSON from PersonalManagementActivity. Each
 * tier pick, deletion or new owner list sends a price request through FamilyMemberViewModel. The
 * confirm button passes the owners, the last price response and the team type to
 * ConfirmFamilyMemberOrderActivity.
 */
package com.valbenor.app.project.activity.member

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.user.PersonalManagementActivity
import com.valbenor.app.project.bean.MyRight
import com.valbenor.app.project.bean.request.CalcOrderPriceRequest
import com.valbenor.app.project.bean.request.RightOwner
import com.valbenor.app.project.bean.request.SaveProductlogRequest
import com.valbenor.app.project.bean.response.CalcorderPriceResponse
import com.valbenor.app.project.bean.response.HomeSingleProducResponse
import com.valbenor.app.project.bean.response.IdentityRigthVo
import com.valbenor.app.project.bean.response.QueryIdentityResponse
import com.valbenor.app.project.bean.response.RightsOwnerResponse
import com.valbenor.app.project.view.ShowRightOwnerDialog
import com.valbenor.base.BaseAct
import com.valbenor.base.dlg.MakeSureDialogFragment
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import util.loadImage
import app.ui.setDebouncedClickListener

class FamilyMemberActivity : BaseAct() {
    /**
     * Read from the "member_data" extra in initData; its teamType also goes into every price
     * request, defaulting to "" when absent.
     */
    var memberData: QueryIdentityResponse? = null
    /**
     * Set in onProductsLoaded to the last filtered product whose name contains "JT" or "JY"; later
     * matches overwrite earlier ones.
     */
    var selectedProduct: HomeSingleProducResponse? = null
    /**
     * Holds the latest successful price response and is sent as JSON to the confirm screen; it is
     * still null if no price request has succeeded yet.
     */
    var calcPriceResponse: CalcorderPriceResponse? = null   // 保存请求返回的实体
    // 权益所有人数据
    private val rightsOwnerList = ArrayList<RightsOwnerResponse>()
    var familyProductList: List<HomeSingleProducResponse> = mutableListOf()

    override fun getLayoutId(): Int {
        return R.layout.activity_member_family
    }

    private val viewModel: FamilyMemberViewModel by lazy { ViewModelProvider(this)[FamilyMemberViewModel::class.java] }

    var selectedCode = ""
    /**
     * Cleared and refilled by every buildCalcOrderRequest call, so it always mirrors the adapter
     * rows of the latest request.
     */
    val rightOwners = mutableListOf<RightOwner>()


    override fun initListener() {
    }
    /**
     * Tier product ids, empty until onProductsLoaded matches a product name; owner productIds are
     * compared against these to mark the selected tier.
     */
    var jinkaId = ""
    var yinkaId = ""
    var bojinId = ""
    override fun initViews() {
        findViewById<AppCompatImageView>(R.id.backButton).setDebouncedClickListener {
            finish()
        }

        // Opens the owner editor with the current owners and where = 1; the answer arrives in
        // onActivityResult under request code 999.
        findViewById<TextView>(R.id.personalManagementButton).setDebouncedClickListener {
            val gson = GsonUtils.toJson(rightsOwnerList)
            val intent = PersonalManagementActivity.createIntent(
                context = this,
                data = gson,
                where = 1
            )
            startActivityForResult(intent, 999)
        }

        findViewById<TextView>(R.id.confirmOrderButton).setDebouncedClickListener {
            // An order needs at least two owners, each with a chosen tier. For example, with three
            // owners where one has no productId, a toast names that owner and nothing is started.
            if (rightsOwnerList.isNullOrEmpty() || rightsOwnerList.size < 2) {
                ToastUtils.showShort("请至少添加两个权益享有人")
                return@setDebouncedClickListener
            }
            for (item in rightsOwnerList) {
                if (item.productId.isNullOrEmpty()) {
                    ToastUtils.showShort("请选择享有人${item.name}的会员类型")
                    return@setDebouncedClickListener
                }
            }
            // The owners come from rightsOwnerList, while price requests read the adapter rows;
            // the type is the one set by the teamType branch in initData.
            val logCopy = GsonUtils.toJson(rightsOwnerList)
            val json = GsonUtils.toJson(calcPriceResponse)
            val orderIntent = ConfirmFamilyMemberOrderActivity.createIntent(
                context = this,
                data = logCopy,
                order = json,
                type = selectedTeamType
            )
            startActivity(orderIntent)
        }
    }


    /**
     * Keeps only products whose catalogCode is "HJ". It then records each tier id by comparing the
     * product name with the string resources yinka, jinka and bojin. On failure it shows the error
     * message and leaves the ids as they were.
     */
    fun onProductsLoaded(result: Result<List<HomeSingleProducResponse>>) {
        dismissLoading()
        if (result.isSuccess) {
            familyProductList =
                (result.getOrNull() as MutableList<HomeSingleProducResponse>).filter { it.catalogCode == "HJ" }
            if (familyProductList.isNotEmpty()) {
                for (product in familyProductList) {
                    if ((product.productName ?: "").contains("JT")) {
                        selectedProduct = product
                    } else if ((product.productName ?: "").contains("JY")) {
                        selectedProduct = product
                    }
                    if (product.productName == getString(R.string.yinka)) {
                        yinkaId = product.id.toString()
                    } else if (product.productName == getString(R.string.jinka)) {
                        jinkaId = product.id.toString()
                    } else if (product.productName == getString(R.string.bojin)) {
                        bojinId = product.id.toString()
                    }
                }
            }
        } else {
            val message = result.exceptionOrNull()?.message
            ToastUtils.showShort(message)
        }
    }


    /**
     * The loading indicator shown here is dismissed in onProductsLoaded.
     */
    fun observeProducts() {
        showLoading()
        viewModel.loadOnSaleProducts().observe(this, ::onProductsLoaded)
    }

    /**
     * On success both totals are shown, with "0" when a field or the whole response is missing. On
     * failure only a toast appears, and the previous totals and calcPriceResponse stay.
     */
    fun onCalcPriceLoaded(result: Result<CalcorderPriceResponse>) {
        dismissLoading()
        if (result.isSuccess) {
            val response = result.getOrNull()

            if (response != null) {
                calcPriceResponse = response   // 保存返回实体
                findViewById<TextView>(R.id.totalPrice).text =
                    response.totalPrice ?: "0"
                findViewById<TextView>(R.id.totalHandsel).text =
                    response.totalHandsel ?: "0"
            } else {
                // 没有返回数据时也给默认值
                findViewById<TextView>(R.id.totalPrice).text = "0"
                findViewById<TextView>(R.id.totalHandsel).text = "0"
            }

        } else {
            val message = result.exceptionOrNull()?.message
            ToastUtils.showShort(message)
        }
    }


    /**
     * Builds one RightOwner per adapter row, each with quantity "1". The owner's productId is
     * passed as it stands, so rows with no tier chosen yet are sent without one.
     */
    private fun buildCalcOrderRequest(): CalcOrderPriceRequest {
        val kind = this.memberData?.teamType ?: ""
        val request = CalcOrderPriceRequest(
            teamType = kind,
            catalogCode = "HJ"
        )

        rightOwners.clear()
        for (data in rightsOwnerAdapter.data) {
            val rightOwner = RightOwner()
            rightOwner.productId = data.productId
            rightOwner.quatity = "1" // 固定传1份
            rightOwner.rightsownerId = data.id.toString()
            rightOwner.rightsOwnerName = data.name ?: ""
            rightOwners.add(rightOwner)
        }
        request.rightsowners = rightOwners
        return request
    }

    /**
     * Set only when teamType is "JT" or "JY"; for any other value it stays "".
     */
    private var selectedTeamType = ""

    private val familyRightsAdapter by lazy { FamilyRightsAdapter() }

    private val rightsOwnerAdapter by lazy { RightsOwnerAdapter() }

    /**
     * Both adapters are attached before any data arrives. Products are requested before memberData
     * is checked, so that load starts even when the screen then finishes for lack of data.
     */
    override fun initData(savedInstanceState: Bundle?) {
        findViewById<RecyclerView>(R.id.rightsOwnerRecycler).isNestedScrollingEnabled = false

        findViewById<RecyclerView>(R.id.rightsOwnerRecycler).adapter = rightsOwnerAdapter
        findViewById<RecyclerView>(R.id.familyRightsRecycler).apply {
            layoutManager = GridLayoutManager(this@FamilyMemberActivity, 3)
        }


        findViewById<RecyclerView>(R.id.familyRightsRecycler).adapter = familyRightsAdapter

        memberData = intent.getSerializableExtra("member_data") as QueryIdentityResponse

        observeProducts()

        if (memberData != null) {

            // The rights list from memberData becomes the grid's data.
            familyRightsAdapter.setNewData(memberData!!.identityRigthVos as MutableList<IdentityRigthVo>)


            findViewById<TextView>(R.id.rightsTitle).also {
                // The title shows the rights count. For example, 8 rights give "尊享专属8项权益", and a
                // null list gives 0.
                it.text = "尊享专属${memberData!!.identityRigthVos?.size ?: 0}项权益"
                // Each known team type records a product log with an empty product name, then sets
                // its own title colour, backgrounds and title icons; other values keep the
                // layout's defaults.
                when (memberData!!.teamType) {
                    "JT" -> {
                        selectedTeamType = "JT"
                        val key = ""
                        saveProductLog(key, "JT")
                        it.setTextColor(Color.parseColor("#FFC19E94"))
                        findViewById<RelativeLayout>(R.id.familyBackground).setBackgroundResource(R.drawable.bg_familymember_family)
                        findViewById<RelativeLayout>(R.id.cardLayout).setBackgroundResource(R.drawable.vipcard_family)
                        findViewById<TextView>(R.id.memberTitle).setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(
                                this@FamilyMemberActivity,
                                R.drawable.icon_membertitle_famliy_left
                            ),
                            null,
                            ContextCompat.getDrawable(
                                this@FamilyMemberActivity,
                                R.drawable.icon_membertitle_famliy_right
                            ),
                            null
                        )
                    }

                    "JY" -> {
                        selectedTeamType = "JY"
                        val key = ""
                        saveProductLog(key, "JY")
                        it.setTextColor(Color.parseColor("#80FDE2C6"))
                        findViewById<RelativeLayout>(R.id.familyBackground).setBackgroundResource(R.drawable.bg_member_jingying)
                        findViewById<RelativeLayout>(R.id.cardLayout).setBackgroundResource(R.drawable.vipcard_business)
                        findViewById<TextView>(R.id.memberTitle).setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(
                                this@FamilyMemberActivity,
                                R.drawable.icon_membertitle_elite_left
                            ),
                            null,
                            ContextCompat.getDrawable(
                                this@FamilyMemberActivity,
                                R.drawable.icon_membertitle_elite_right
                            ),
                            null
                        )
                    }

                }
            }
        } else {
            ToastUtils.showShort("数据获取失败")
            finish()
        }
    }


    /**
     * Each rights cell shows a title, subtitle and icon; tapping it opens ShowRightOwnerDialog
     * with the same fields, null ones replaced by "".
     */
    inner class FamilyRightsAdapter :
        BaseQuickAdapter<IdentityRigthVo, BaseViewHolder>(R.layout.item_family_rights_rcy) {
        override fun convert(helper: BaseViewHolder, item: IdentityRigthVo) {

            helper.setText(R.id.tvTitle, item.positiveTitle)
                .setText(R.id.tvDesc, item.subTitle)
            helper.getView<ImageView>(R.id.ivIcon).loadImage(item.iconUrl ?: "")

            helper.itemView.setDebouncedClickListener {
                val iconUrl = item.iconUrl ?: ""
                val positiveTitle = item.positiveTitle ?: ""
                val subTitle = item.subTitle ?: ""
                val text = item.text ?: ""
                val memberInfo = MyRight("", iconUrl, positiveTitle, subTitle, text)
                ShowRightOwnerDialog(memberInfo).show(
                    supportFragmentManager,
                    "ShowRightOwnerDialog"
                )
            }
        }

    }

    /**
     * Each call shows the loading indicator and observes the LiveData returned for this request;
     * onCalcPriceLoaded dismisses the indicator and updates the totals.
     */
    private fun requestCalcPrice() {
        showLoading()
        val request = buildCalcOrderRequest()
        viewModel.calcOrderPrice(request)
            .observe(this, ::onCalcPriceLoaded)
    }

    inner class RightsOwnerAdapter :
        BaseQuickAdapter<RightsOwnerResponse, BaseViewHolder>(
            R.layout.item_family_rights_owner
        ) {
        override fun convert(helper: BaseViewHolder, item: RightsOwnerResponse) {
            // Owner numbers are 1-based positions, so the row at position 0 shows "享有人1". After a
            // deletion the full rebind renumbers the rows that remain.
            helper.setText(R.id.tvOwnerNum, "享有人" + (helper.adapterPosition + 1))
                .setText(R.id.tvName, item.name)
                .setText(R.id.tvPhone, item.phone)


            val ibYk = helper.getView<LinearLayout>(R.id.ibYk)
            val ibJk = helper.getView<TextView>(R.id.ibJk)
            val ibBjk = helper.getView<TextView>(R.id.ibBjk)

            // Rows are recycled, so the selection state and elevation are set again from the
            // owner's productId on every bind: cleared when the owner has none.
            if (item.productId.isNullOrEmpty()) {
                ibJk.isSelected = false
                ibBjk.isSelected = false
                ibYk.isSelected = false
            } else {
                // Only the button whose tier id equals the owner's productId is selected. For
                // example, productId equal to jinkaId selects ibJk alone. A productId that matches
                // no loaded id leaves all three unselected.
                ibYk.isSelected = item.productId == yinkaId
                ibJk.isSelected = item.productId == jinkaId
                ibBjk.isSelected = item.productId == bojinId
            }
            // The selected button is raised to elevation 10 and the others are set to 0.
            ibYk.elevation = if (ibYk.isSelected) 10f else 0f
            ibJk.elevation = if (ibJk.isSelected) 10f else 0f
            ibBjk.elevation = if (ibBjk.isSelected) 10f else 0f

            // Each tier button clears all three selections and then toggles its own on, which
            // always ends selected. It writes its tier id into the item so the next price request
            // and the confirm check see it. If products have not loaded, the id written is "",
            // which the confirm check treats as no tier.
            ibYk.setDebouncedClickListener {
                ibJk.isSelected = false
                ibBjk.isSelected = false
                ibYk.isSelected = false
                ibYk.isSelected = !ibYk.isSelected
                item.productId = yinkaId
                ibYk.elevation = 10f
                ibJk.elevation = 0f
                ibBjk.elevation = 0f
                requestCalcPrice()

            }
            ibJk.setDebouncedClickListener {
                ibJk.isSelected = false
                ibBjk.isSelected = false
                ibYk.isSelected = false
                ibJk.isSelected = !ibJk.isSelected
                item.productId = jinkaId
                ibYk.elevation = 0f
                ibJk.elevation = 10f
                ibBjk.elevation = 0f
                requestCalcPrice()
            }

            ibBjk.setDebouncedClickListener {
                ibJk.isSelected = false
                ibBjk.isSelected = false
                ibYk.isSelected = false
                ibBjk.isSelected = !ibBjk.isSelected

                item.productId = bojinId
                ibYk.elevation = 0f
                ibJk.elevation = 0f
                ibBjk.elevation = 10f
                requestCalcPrice()
            }

            // 删除按钮
            val ivDelete = helper.getView<AppCompatImageView>(R.id.ivDelete)
            // Deletion waits for confirmation. It then removes the row from the adapter, rebinds
            // every row so the numbers and positions stay in step, and requests a new price
            // without that owner.
            ivDelete.setDebouncedClickListener {
                val makeSureDialogFragment = MakeSureDialogFragment()
                makeSureDialogFragment.setTitleText("是否删除该权益享有人?")
                makeSureDialogFragment.setOnConfirm {
                    remove(item)  // 从 Adapter 中移除当前 item
                    notifyDataSetChanged()
                    requestCalcPrice()
                }
                makeSureDialogFragment.show(supportFragmentManager, "MakeSureDialogFragment")


            }
        }


    }

    /**
     * Sends a log request and observes it; the result goes to onSaveProductLogResult and changes
     * nothing on screen.
     */
    private fun saveProductLog(key: String, value: String) {
        val request = SaveProductlogRequest(
            productName = key,
            teamType = value
        )
        viewModel.saveProductLog(request)
            .observe(this) { result ->
                onSaveProductLogResult(result)
            }
    }

    // 结果不做处理
    private fun onSaveProductLogResult(result: Result<*>) {
    }


    /**
     * Only request 999 with RESULT_OK is handled. The owner list is cleared first, then the
     * "personals" JSON is parsed into an array. Only a non-empty array is added, shown in the
     * adapter and followed by a price request.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            rightsOwnerList.clear()
            data?.let { intent ->
                val personalsJson = intent.getStringExtra("personals")
                val gson = Gson()
                val result =
                    gson.fromJson(personalsJson, Array<RightsOwnerResponse>::class.java)
                if (!result.isNullOrEmpty()) {
                    rightsOwnerList.addAll(result)
                    rightsOwnerAdapter.setNewData(rightsOwnerList)
                    rightsOwnerAdapter.notifyDataSetChanged()
                    requestCalcPrice()
                }
            }
        }
    }

    companion object {
        /**
         * Puts the response under "member_data", the key that initData reads back with
         * getSerializableExtra.
         */
        fun createIntent(context: Context, data: QueryIdentityResponse): Intent {
            return Intent(context, FamilyMemberActivity::class.java)
                .putExtra("member_data", data)
        }
    }

}
