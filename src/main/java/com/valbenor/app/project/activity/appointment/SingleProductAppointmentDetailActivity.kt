/*
 * Shows the details of one sampling appointment, identified by a string id passed in the intent.
 * createIntent stores the id under "sampling_id". loadDetail reads it back as a Long, wraps it in
 * an OrderDetailRequest and observes fetchDetail while a loading indicator is shown.
 * handleDetailResult closes the indicator, then either fills the address, task type, contact and
 * time fields or shows the error in a toast. The back button finishes the screen.
 */
package com.valbenor.app.project.activity.appointment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import integration.TimeFormatter
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.request.OrderDetailRequest
import com.valbenor.app.project.bean.response.SamplingDetaiResponse
import com.valbenor.base.BaseAct
import com.blankj.utilcode.util.ToastUtils
import app.ui.setDebouncedClickListener

class SingleProductAppointmentDetailActivity : BaseAct() {
    companion object {
        fun createIntent(context: Context, id: String): Intent {
            // This extra key must match the one loadDetail reads, or the lookup falls back to id
            // 0.
            return Intent(context, SingleProductAppointmentDetailActivity::class.java).putExtra(
                "sampling_id",
                id
            )
        }
    }
    private val viewModel: SingleProductAppointmentDetailViewModel by lazy {
        ViewModelProvider(this)[SingleProductAppointmentDetailViewModel::class.java]
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_single_product_appointment_detail
    }

    override fun initViews() {

    }

    override fun initData(savedInstanceState: Bundle?) {
        val titleTextView = findViewById<TextView>(R.id.tvTitle)
        titleTextView.text = "预约详情"
        loadDetail()
    }

    private fun loadDetail() {
        showLoading()
        // A missing extra gives 0. A string that is not a number makes toLong throw
        // NumberFormatException before any request is sent.
        val id = intent.getStringExtra("sampling_id")?.toLong() ?: 0L
        val params = OrderDetailRequest(
            idList = mutableListOf(id)
        )
        viewModel.fetchDetail(params).observe(this) { result ->
            handleDetailResult(result)
        }
    }

    private fun handleDetailResult(result: Result<Any>) {
        // The indicator is closed before branching, so it goes away on both success and failure.
        dismissLoading()
        if (result.isSuccess) {
            (result.getOrNull() as SamplingDetaiResponse).run {
                val rightsOwner1 = rightsOwner1
                // The parts are joined with no separator. Kotlin string templates print a null
                // owner or null part as the text "null".
                findViewById<TextView>(R.id.tvAddress).text =
                    "${rightsOwner1?.province}${rightsOwner1?.city}${rightsOwner1?.area}${rightsOwner1?.addr}"
                // A null task type name shows as empty text.
                findViewById<TextView>(R.id.tvTaskType).text = tasktypeName ?: ""
                findViewById<TextView>(R.id.tvName).text =
                    rightsOwner1?.name
                findViewById<TextView>(R.id.tvPhone).text = rightsOwner1?.phone
                // Only the end time goes through TimeFormatter.format; the start time is inserted
                // as it is, and a null end time is formatted from an empty string.
                findViewById<TextView>(R.id.tvTime).text =
                    "$taskStartTime1～${TimeFormatter.format(taskEndTime1 ?: "")}"
            }
        } else {
            ToastUtils.showShort(result.exceptionOrNull()?.message)
        }
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.ivBack).setDebouncedClickListener {
            finish()
        }
    }
}
