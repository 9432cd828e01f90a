/*
 * Shows the address, name and phone of two rights owners for one sampling task. createIntent
 * stores a MyServiceResponse under "service_data", and initData reads it back. loadAddress then
 * shows the loading state, sends the task id through LookUpAddressViewModel and observes the
 * result. onSamplingResult dismisses loading, then either fills the owner views or shows the error
 * message in a toast.
 */
package com.valbenor.app.project.activity.single_product

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.request.OrderDetailRequest
import com.valbenor.app.project.bean.response.MyServiceResponse
import com.valbenor.app.project.bean.response.SamplingDetaiResponse
import com.valbenor.base.BaseAct
import com.blankj.utilcode.util.ToastUtils
import app.ui.setDebouncedClickListener
import kotlinx.android.synthetic.main.activity_lookup_address.*

/**
 * LookUpAddressActivity
 * @description 查看地址
 */
class LookUpAddressActivity : BaseAct() {

    private val viewModel: LookUpAddressViewModel by lazy {
        ViewModelProvider(this)[LookUpAddressViewModel::class.java]
    }

    // Set once in initData from the launching intent; loadAddress reads its samplingTaskId.
    var serviceResponse: MyServiceResponse? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_lookup_address
    }

    override fun initViews() {
        iv_back.setDebouncedClickListener { finish() }
    }

    override fun initData(savedInstanceState: Bundle?) {
        tv_title.text = "查看地址"
        // The key here must match the one written by createIntent.
        serviceResponse = intent.getSerializableExtra("service_data") as MyServiceResponse
        if (serviceResponse != null) {
            loadAddress()
        }
    }

    private fun loadAddress() {
        showLoading()
        // If serviceResponse or samplingTaskId is null, the request carries the single id 0.
        val taskId = serviceResponse?.samplingTaskId?.toLong() ?: 0L
        val list = arrayListOf(taskId)
        val request = OrderDetailRequest(list)
        // observe(this) ties delivery to this activity's lifecycle, so the result reaches
        // onSamplingResult only while the activity is active.
        viewModel.fetchAddress(request).observe(this) { result ->
            onSamplingResult(result)
        }
    }

    private fun onSamplingResult(result: Result<Any>) {
        dismissLoading()
        if (result.isSuccess) {
            // Success values come from fetchAddress, which only wraps a SamplingDetaiResponse.
            val data = result.getOrNull() as SamplingDetaiResponse
            // Each missing part becomes "", and the parts are joined with no separator: province
            // "A", city null, area "C", addr "D" gives "ACD".
            val co_province = data.rightsOwner2?.province ?: ""
            val co_city = data.rightsOwner2?.city ?: ""
            val co_area = data.rightsOwner2?.area ?: ""
            val co_address = data.rightsOwner2?.addr ?: ""
            val tvAddress = tv_owner2_address
            tvAddress.text = co_province + co_city + co_area + co_address
            // The row is only ever made visible here, never hidden, so an all-empty address leaves
            // it in its layout state.
            if (tvAddress.text.isNullOrBlank().not()) {
                ll_owner2_address.visibility = View.VISIBLE
            }
            // Name and phone are assigned even when rightsOwner2 is null.
            tv_owner2_name.text = data.rightsOwner2?.name
            tv_owner2_phone.text = data.rightsOwner2?.phone

            // Same steps as above for rightsOwner1, feeding the owner1 views.
            val sender_province = data.rightsOwner1?.province ?: ""
            val sender_city = data.rightsOwner1?.city ?: ""
            val sender_area = data.rightsOwner1?.area ?: ""
            val sender_address = data.rightsOwner1?.addr ?: ""
            val tv_sender_address = tv_owner1_address
            tv_sender_address.text = sender_province + sender_city + sender_area + sender_address
            if (tv_sender_address.text.isNullOrBlank().not()) {
                ll_owner1_address.visibility = View.VISIBLE
            }
            tv_owner1_name.text = data.rightsOwner1?.name
            tv_owner1_phone.text = data.rightsOwner1?.phone
        } else {
            val e = result.exceptionOrNull()
            // The exception or its message may be null, and null is passed straight to the toast.
            ToastUtils.showShort(e?.message)
        }
    }

    override fun initListener() {

    }

    companion object {
        /**
         * Callers should start the activity with this intent so that "service_data" is present.
         */
        fun createIntent(context: Context, data: MyServiceResponse): Intent {
            return Intent(context, LookUpAddressActivity::class.java).apply {
                putExtra("service_data", data)
            }
        }
    }
}
