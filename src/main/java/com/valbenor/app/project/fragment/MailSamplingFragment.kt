/*
 * Lets the user pick a mailing address and then either book a new mail-sampling appointment or
 * reschedule an existing one. Service data arrives through setData and the address arrives from
 * the picker result for request code 996, and submit refuses to send anything until both are set.
 * Submit chooses its path by samplingTaskId and sends either an update request or a save request.
 * Each path shows loading, observes the view model's LiveData, dismisses loading in its result
 * handler and finishes the host activity on success.
 */
package com.valbenor.app.project.fragment

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.address.SelectAddressActivity
import com.valbenor.app.project.bean.request.SaveSamplingRequest
import com.valbenor.app.project.bean.request.UpdateSamplingStatusRequest
import com.valbenor.app.project.bean.response.MyServiceResponse
import com.valbenor.app.project.bean.response.RightsOwnerResponse
import com.valbenor.base.BaseFgm
import com.blankj.utilcode.util.ToastUtils
import app.ui.setDebouncedClickListener

class MailSamplingFragment : BaseFgm() {

    /**
     * Set only through setData and null until then; submit stops with an error toast while it is
     * null.
     */
    private var serviceResponse: MyServiceResponse? = null

    private val viewModel by lazy { ViewModelProvider(this).get(MailSamplingViewModel::class.java) }

    /**
     * Filled from the address picker result; the address!! reads in submit rely on the null check
     * that runs before them.
     */
    private var address: RightsOwnerResponse? = null

    override fun getLayoutId() = R.layout.fgm_mail_sampling

    override fun initViews() {
        // The count is read once, so it shows serviceResponse as it stands when views are set up;
        // a null response or updateNum shows 0.
        requireView().findViewById<TextView>(R.id.tvUpdateTip).text =
            "您的重新预约次数为" + (serviceResponse?.updateNum ?: 0) + "次，请确认好您的时间安排"
    }

    override fun initListener() {
        requireView().findViewById<TextView>(R.id.tvSelectAddress).setDebouncedClickListener {
            requireContext().run {
                // Request code 996 must match the check in onActivityResult, or the chosen address
                // is never taken.
                startActivityForResult(
                    SelectAddressActivity.createIntent(this, "", 1), 996
                )
            }
        }

        requireView().findViewById<TextView>(R.id.tvSubmit).setDebouncedClickListener {
            if (address == null) {
                ToastUtils.showShort("请先选择邮寄地址")
                return@setDebouncedClickListener
            }
            if (serviceResponse == null) {
                ToastUtils.showShort("数据出错，请返回重试")
                return@setDebouncedClickListener
            }
            //已有采样任务时修改预约，否则新建预约
            if (!serviceResponse?.samplingTaskId.isNullOrEmpty() && serviceResponse?.samplingTaskId?.toInt() != 0) {
                // Only an exact 0 blocks rescheduling; a null updateNum does not equal 0 and
                // passes.
                if (serviceResponse?.updateNum == 0) {
                    ToastUtils.showShort("重新预约次数已达上限,如需重新预约请联系管家")
                    return@setDebouncedClickListener
                }
                UpdateSamplingStatusRequest().run {
                    appuserRightsownerId1 = address!!.id.toString()
                    id = serviceResponse?.samplingTaskId.toString() //采样任务ID
                    // Both the update path and the save path send samplingType "3".
                    samplingType = "3"
                    updateSamplingStatus(this)
                }
                // Returning here keeps a reschedule from also creating a new booking.
                return@setDebouncedClickListener
            }
            SaveSamplingRequest().run {
                // Missing service fields are sent as empty strings rather than null.
                deptId = serviceResponse?.deptId ?: ""
                appuserRightsownerId1 = address!!.id.toString()
                booktargetPersonaltype =
                    serviceResponse?.booktargetPersonaltype ?: ""
                orderId = serviceResponse?.orderId ?: ""
                productId = serviceResponse?.productId ?: ""
                referType = "1"
                samplingType = "3"
                customProductId = serviceResponse?.customProductId ?: ""
                saveSampling(this)
            }
        }
    }

    override fun lazyLoad() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The result code is not checked, so any returned data for this request is used; null data
        // leaves the screen unchanged.
        if (requestCode == 996) {
            data?.run {
                val response = getSerializableExtra("address") as RightsOwnerResponse
                address = response
                requireView().findViewById<RelativeLayout>(R.id.rlAddress).visibility =
                    View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.llNoAddress).visibility = View.GONE
                // Submit is shown at full opacity once an address exists.
                requireView().findViewById<TextView>(R.id.tvSubmit).alpha = 1f
                //选择完地址后设置地址显示
                requireView().findViewById<TextView>(R.id.tvAddress).text =
                    "${response.province}${response.city}${response.area}${response.addr}"
                requireView().findViewById<TextView>(R.id.tvName).text = response.name
                requireView().findViewById<TextView>(R.id.tvPhone).text = response.phone
            }
        }
    }

    /**
     * Must be called before submit can proceed, and before initViews for the tip to show the real
     * count.
     */
    fun setData(data: MyServiceResponse) {
        serviceResponse = data
    }

    private fun saveSampling(request: SaveSamplingRequest) {
        showLoading()
        // Each submit creates a new LiveData whose observer is tied to this fragment's lifecycle.
        viewModel.saveSampling(request).observe(this) {
            onSaveResult(it)
        }
    }

    private fun onSaveResult(result: Result<String>) {
        dismissLoading()
        result.onSuccess {
            // A success with a null or empty id only dismisses loading: no toast is shown and the
            // activity stays open.
            if (!it.isNullOrEmpty()) {
                ToastUtils.showShort("邮寄采样预约成功")
                requireActivity().finish()
            }
        }.onFailure {
            ToastUtils.showShort(it.message)
        }
    }

    private fun updateSamplingStatus(request: UpdateSamplingStatusRequest) {
        showLoading()
        viewModel.updateSamplingStatus(request).observe(this) {
            onUpdateResult(it)
        }
    }

    private fun onUpdateResult(result: Result<Any>) {
        dismissLoading()
        // Any successful update finishes the activity, whatever the payload.
        result.onSuccess {
            ToastUtils.showShort("保存成功")
            requireActivity().finish()
        }.onFailure {
            ToastUtils.showShort(it.message)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
