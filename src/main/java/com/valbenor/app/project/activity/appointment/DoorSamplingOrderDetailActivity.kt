/*
 * Shows the order for a door sampling task and leads on to payment. The task id comes in under
 * "service_task_id". initData stores it and calls requestDetail, which sends the id to the view
 * model. The LiveData result reaches onDetailResult, which caches the response and fills the
 * address, contact, time and price views. The confirm button proceeds only once the id, the cached
 * detail and its orderDetail are all present. After a login check it opens OrderPayActivity with
 * the order id, the total price, the constant 3 and the task id.
 */
package com.valbenor.app.project.activity.appointment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.order.OrderPayActivity
import com.valbenor.app.project.bean.request.OrderDetailRequest
import com.valbenor.app.project.bean.response.SamplingDetaiResponse
import com.valbenor.base.BaseAct
import com.blankj.utilcode.util.ToastUtils
import app.ui.setDebouncedClickListener
import app.integration.UserManager

class DoorSamplingOrderDetailActivity : BaseAct() {

    /**
     * Created on first access and scoped to this activity, so a rotation reuses the same view
     * model.
     */
    private val viewModel by lazy { ViewModelProvider(this)[DoorSamplingOrderDetailViewModel::class.java] }
    /**
     * Stays null until a response arrives; the confirm click depends on it being set.
     */
    private var samplingDetail: SamplingDetaiResponse? = null
    private var taskId = ""

    override fun getLayoutId() = R.layout.activity_door_sampling_order_detail

    override fun initViews() {
        findViewById<ImageView>(R.id.ivBack).setDebouncedClickListener { finish() }
        findViewById<TextView>(R.id.tvConfirm).setDebouncedClickListener {
            // The checks run in order: id, then detail, then orderDetail. The first one that fails
            // shows its toast and stops without navigating.
            if (taskId.isEmpty()) {
                ToastUtils.showShort("订单号获取失败")
                return@setDebouncedClickListener
            }
            if (samplingDetail == null) {
                ToastUtils.showShort("预约详情获取失败")
                return@setDebouncedClickListener
            }
            if (samplingDetail?.orderDetail == null) {
                ToastUtils.showShort("订单数据获取失败")
                return@setDebouncedClickListener
            }
            // Navigation happens only in the callback checkLogin invokes.
            UserManager.checkLogin(this) {
                startActivity(
                    OrderPayActivity.createIntent(
                        this,
                        samplingDetail?.orderDetail?.id.toString(),
                        samplingDetail?.orderDetail?.totalPrice.toString(),
                        3,
                        taskId
                    )
                )
            }

        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "确认订单"
        // orEmpty turns a missing extra into "", which the confirm check then rejects.
        taskId = intent.getStringExtra("service_task_id").orEmpty()
        requestDetail()
    }

    override fun initListener() {
    }

    private fun requestDetail() {
        // With a missing or empty extra nothing is requested and no loading is shown; a
        // non-numeric id throws from toLong.
        val parameterValue = intent.getStringExtra("service_task_id")
        if (!parameterValue.isNullOrEmpty()) {
            showLoading()
            val worksheetIds = arrayListOf(parameterValue.toLong())
            // Observing with this activity as owner delivers the result only while it is active.
            viewModel.fetchDetail(OrderDetailRequest(idList = worksheetIds)).observe(
                this,
                ::onDetailResult
            )
        }
    }

    private fun onDetailResult(data: Result<Any>) {
        dismissLoading()
        if (data.isSuccess) {
            // A null payload casts to null, but a payload of another type throws
            // ClassCastException.
            val it = data.getOrNull() as SamplingDetaiResponse?
            samplingDetail = it
            // The cache is assigned before this return, so a null payload clears it and confirm
            // will then toast.
            it ?: return
            findViewById<TextView>(R.id.tvAddress).text =
                "${it.rightsOwner1?.province}${it.rightsOwner1?.city}${it.rightsOwner1?.area}${it.rightsOwner1?.addr}"
            findViewById<TextView>(R.id.tvName).text = it.rightsOwner1?.name
            findViewById<TextView>(R.id.tvPhone).text = it.rightsOwner1?.phone

            findViewById<TextView>(R.id.tvTime).text =
                "${it.taskStartTime1}～${it.taskEndTime1}"

            findViewById<TextView>(R.id.tvOrderTitle).text = it.orderDetail?.orderTitle
            findViewById<TextView>(R.id.tvPrice).text = "¥${it.orderDetail?.totalPrice}"
            findViewById<TextView>(R.id.tvTotalPrice).text = "¥${it.orderDetail?.totalPrice}"
            // Unlike the two lines above, this shows no ¥ sign and falls back to "" when the price
            // is null.
            findViewById<TextView>(R.id.tvPayPrice).text = it.orderDetail?.totalPrice ?: ""
        } else {
            // On failure the exception's message is shown as a toast.
            ToastUtils.showShort(data.exceptionOrNull()?.message)
        }
    }


    companion object {
        /**
         * @param id 工单id
         */
        fun createIntent(context: Context, id: String): Intent {
            // The key must match the one that initData and requestDetail read.
            return Intent(context, DoorSamplingOrderDetailActivity::class.java).putExtra(
                "service_task_id", id
            )
        }
    }
}
