/*
 * Shows single-product services in a RecyclerView with pull-to-refresh, and reloads the list on
 * every resume, on every pull, and after each successful cancel or status update. A load drops
 * "TJ" entries whose activeStatus is "0", hands the rest to the adapter, and shows a toast on
 * failure. showSignDialog opens a confirm dialog that leads to the signature PDF screen. The
 * countdown timer calls cancelSamplingTask, and the nested action classes call
 * submitSamplingStatus. Both methods show a loading indicator, observe the view model's result and
 * then dismiss the indicator.
 */
package com.valbenor.app.project.fragment

import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.member.MemberServiceActivity
import com.valbenor.app.project.activity.signature.SignaturePdfActivity
import com.valbenor.app.project.bean.request.CancleTaskOrderRequest
import com.valbenor.app.project.bean.request.MyServicesRequest
import com.valbenor.app.project.bean.request.UpdateSamplingStatusRequest
import com.valbenor.app.project.bean.response.MyServiceResponse
import com.valbenor.app.project.bean.response.NeedSignServiceResponse
import com.valbenor.base.BaseFgm
import com.valbenor.base.dlg.MakeSureDialogFragment
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import app.ui.setDebouncedClickListener

class SingleProductServiceFragment : BaseFgm() {

    /**
     * Created on first use and scoped to this fragment through ViewModelProvider(this), so
     * repeated calls reuse one instance.
     */
    private val viewModel by lazy {
        ViewModelProvider(this).get(SingleProductServiceFragmentViewModel::class.java)
    }

    override fun getLayoutId() = R.layout.fgm_single_product_service

    //适配器
    private val singleProductAdapter by lazy {
        SingleProductAdapter(this@SingleProductServiceFragment)
    }

    /**
     * Nothing is loaded here; onResume triggers loadServices instead.
     */
    override fun lazyLoad() {
    }



    override fun initListener() {
        // Pulling down reloads the list, and the refresh animation is stopped inside loadServices'
        // result handler.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            loadServices()
        }
        requireView().findViewById<AppCompatImageView>(R.id.ivMemberService).setDebouncedClickListener {
            startActivity(MemberServiceActivity.createIntent(requireActivity()))
        }
    }

    override fun initViews() {
        requireView().findViewById<RecyclerView>(R.id.rvSingleProduct).apply {
            adapter = singleProductAdapter
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).apply {
            // A trigger rate of 0.8 means a pull of 0.8 × 75 = 60 of header height starts the
            // refresh.
            setHeaderHeight(75f)
            setHeaderTriggerRate(0.8f)
        }
    }

    /**
     * Runs on every return to the foreground, so the list is current again after coming back from
     * the signature or member screens.
     */
    override fun onResume() {
        super.onResume()
        loadServices()
    }


    /**
     * Each call registers a new observer on the returned result, with the fragment as lifecycle
     * owner.
     */
    fun loadServices() {
        val myServicesRequest = MyServicesRequest("DP",1)
        viewModel.fetchSingleProductList(myServicesRequest).observe(this) { it ->
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            singleProductAdapter.notifyDataSetChanged()

            if (it.isSuccess) {
                //获取所有的需要显示的数据
                val serviceList = it.getOrNull() as MutableList<MyServiceResponse>
                //先过滤下，再显示
                val showlist =  serviceList.filter {
                    // A "TJ" item with activeStatus "0" is removed, a "TJ" item with "1" is kept,
                    // and items with any other catalogCode are always kept.
                    !(it.catalogCode == "TJ" && it.activeStatus == "0" )
                }.toList()
                LogUtils.v(6, "jdoe", showlist)
                singleProductAdapter.setList(showlist)
            } else {
                // The toast text comes from the failure's exception message, which may be null.
                ToastUtils.showShort(it.exceptionOrNull()?.message)
            }
        }
    }

    /**
     * Returns true only when the dialog is shown; without a sign agreement it returns false at
     * once.
     */
    fun showSignDialog(item: MyServiceResponse): Boolean {
        //需要签字才显示逻辑
        if (!item.rightsOwnerSignAgreement.isNullOrBlank()) {
            // With catalogCode "TJ", status 4 skips the dialog, while status 3 or a null status
            // (read as 0) shows it.
            if(item.catalogCode == "TJ" && (item.status ?: 0) > 3){
                //什么也不处理
                return false
            }
            val dialog = MakeSureDialogFragment()
            dialog.setDesc("您有待签字的${item.rightSownerSignName ?: ""}\n是否去签字？")
            // Only the confirm button is offered.
            dialog.setShowCancel(false)
            dialog.setConfirmText("去签字")
            dialog.setOnConfirm {
                // Null order and owner ids become empty strings, rightsOwnerSign is always empty
                // and rightsOwnerSignType is always "1".
                val data = NeedSignServiceResponse(
                    id = item.orderId ?: "",
                    userRightsOwnerId = item.userRightsOwnerId ?: "",
                    rightsOwnerSign = "",
                    rightSownerSignName = item.rightSownerSignName,
                    orderRightsOwnerId = item.orderRightsOwnerId,
                    productId = item.productId,
                    rightsOwnerSignAgreement = item.rightsOwnerSignAgreement,
                    rightsOwnerSignType = "1"
                )
                // Starts the signing screen first, then closes the dialog.
                startActivity(
                    SignaturePdfActivity.createIntent(
                        requireActivity(),
                        data
                    )
                )
                dialog.dismiss()
            }
            dialog.show(requireFragmentManager(), "MakeSureDialogFragment")
            return true
        }
        return false
    }

    /**
     * 取消取样任务
     */
    fun cancelSamplingTask(sampleId:String){
        // The loading indicator stays until onCancelResult runs, whatever the outcome.
        showLoading()
        viewModel.cancelTaskOrder(CancleTaskOrderRequest(sampleId)).observe(this@SingleProductServiceFragment) { it ->
            onCancelResult(it)
        }
    }

    /**
     * 处理取消取样的结果
     */
    private fun onCancelResult(result: Result<Any?>) {
        dismissLoading()

        // Only success reloads the list; failure leaves it as it was.
        if (result.isSuccess) {
            //取消取样成功 重新加载一下列表
            loadServices()
        } else {
            ToastUtils.showShort(result.exceptionOrNull()?.message)
        }
    }

    /**
     * 将取样任务更新为状态3、子状态301
     */
    internal class MarkSampling301Action(
        private val fragment: SingleProductServiceFragment,
        private val response: MyServiceResponse
    ): () -> Unit  {
        /**
         * Because the class is a () -> Unit, an instance can be passed wherever a no-argument
         * callback is expected. A null samplingTaskId becomes the text "null" here, not the "0"
         * used by the countdown timer.
         */
        override fun invoke() {
            val updateSamplingStatusRequest = UpdateSamplingStatusRequest()
            updateSamplingStatusRequest.id =response.samplingTaskId.toString()
            updateSamplingStatusRequest.status = "3"
            updateSamplingStatusRequest.substatus = "301"
            fragment.submitSamplingStatus(updateSamplingStatusRequest)
        }

    }

    //将取样任务更新为状态3、子状态301
    internal class MarkSampling301AltAction(
        private val fragment: SingleProductServiceFragment,
        private val response: MyServiceResponse
    ): () -> Unit  {
        /**
         * Builds exactly the same request as MarkSampling301Action.
         */
        override fun invoke() {
            val updateSamplingStatusRequest2 = UpdateSamplingStatusRequest()
            updateSamplingStatusRequest2.id   =response.samplingTaskId.toString()
            updateSamplingStatusRequest2.status = "3"
            updateSamplingStatusRequest2.substatus = "301"
            fragment.submitSamplingStatus(updateSamplingStatusRequest2)
        }
    }

    //将取样任务更新为状态3、子状态306
    internal class MarkSampling306Action(
        private val fragment: SingleProductServiceFragment,
        private val response: MyServiceResponse
    ): () -> Unit  {
        /**
         * Differs from the 301 actions only in substatus "306".
         */
        override fun invoke() {
            val updateSamplingStatusRequest3 = UpdateSamplingStatusRequest()
            updateSamplingStatusRequest3.id = response.samplingTaskId.toString()
            updateSamplingStatusRequest3.status = "3"
            updateSamplingStatusRequest3.substatus = "306"
            fragment.submitSamplingStatus(updateSamplingStatusRequest3)
        }
    }


    fun submitSamplingStatus(samplingStatusRequest: UpdateSamplingStatusRequest) {
        // Both success and failure clear the loading indicator in onUpdateResult; only success
        // reloads the list.
        showLoading()
        // Each submission adds its own observer with this fragment as owner.
        viewModel.updateSampling(samplingStatusRequest).observe(this@SingleProductServiceFragment) { it ->
            onUpdateResult(it)
        }
    }

    private fun onUpdateResult(result: Result<Any?>) {
        // Cleared before the result is branched on, so both outcomes remove the indicator.
        dismissLoading()

        if (result.isSuccess) {
            //提交成功 重新加载一下列表
            loadServices()
        } else {
            ToastUtils.showShort(result.exceptionOrNull()?.message)
        }
    }

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
