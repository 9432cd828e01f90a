/*
 * Shows the user's signature records in a list with pull-to-refresh. initData attaches the adapter
 * and calls observeSignRecords, which shows a loading dialog unless a refresh is running and then
 * observes the view model's records. handleListResult ends the loading state and either fills the
 * adapter or toasts the error message. Tapping an item or one of its agreement links opens that
 * agreement PDF in ShowPdfActivity.
 */
package com.valbenor.app.project.activity.user

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import app.ui.setDebouncedClickListener
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.pdf.ShowPdfActivity
import com.valbenor.app.project.adapter.SignatureRecordAdapter
import com.valbenor.app.project.bean.response.NeedSignServiceResponse
import com.valbenor.app.project.fragment.SignatureRecordViewModel
import com.valbenor.base.BaseAct
import com.blankj.utilcode.util.ToastUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout

class SignatureRecordActivity : BaseAct(){
    private val adapter = SignatureRecordAdapter()
    private val viewModel: SignatureRecordViewModel by viewModels()
    /**
     * Set by pull-to-refresh so that the load skips the loading dialog; handleListResult clears it
     * and stops the refresh animation.
     */
    private var refreshing = false

    override fun getLayoutId(): Int {
        return R.layout.activity_signature_record
    }

    override fun initListener() {
    }

    override fun initViews() {
        findViewById<ImageView>(R.id.img_back).setDebouncedClickListener{
            finish()
        }
        findViewById<SmartRefreshLayout>(R.id.srl_content)
            .apply { setOnRefreshListener { onRefresh(it) } }

        adapter.setOnItemChildClickListener { _, v, p -> onChildClick(v,p) }
    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_title).text = "签字记录"
        findViewById<RecyclerView>(R.id.rv_list).adapter = adapter
        observeSignRecords()
    }

    fun observeSignRecords(){
        if (!refreshing) {
            showLoading()
        }
        // Every call, including each refresh, registers another lifecycle-bound observer on
        // whatever getRecords returns.
        viewModel.getRecords().observe(this) { result ->
            handleListResult(result)
        }
    }

    private fun handleListResult(result: Result<Any>) {
        dismissLoading()
        if (refreshing) {
            refreshing = false
            findViewById<SmartRefreshLayout>(R.id.srl_content).finishRefresh()
        }

        if (result.isSuccess) {
            // Assumes the success value is a list of NeedSignServiceResponse; the element type is
            // not checked by this cast.
            val data = result.getOrNull() as MutableList<NeedSignServiceResponse>
            adapter.setList(data)
        } else {
            ToastUtils.showShort(result.exceptionOrNull()?.message)
        }
    }

    private fun onRefresh(it: RefreshLayout) {
        refreshing = true
        observeSignRecords()
    }

    private fun onChildClick(view: View, position: Int) {
        // The position comes from the adapter callback and indexes the list set in
        // handleListResult.
        val data = adapter.data[position] as NeedSignServiceResponse
        when(view.id) {
            R.id.root_view -> {
                // Nothing opens when the service agreement is null or blank; root_view and
                // tv_service_agreement open the same document.
                if (data.rightsOwnerSignAgreement.isNullOrBlank()) return
                startActivity(ShowPdfActivity.newIntent(this,data.rightSownerSignName?:"",data.rightsOwnerSignAgreement?:""))
            }

            R.id.tv_privacy_agreement -> {
                // Unlike the other two branches, this one has no blank check, so a missing name or
                // agreement is passed as an empty string.
                startActivity(ShowPdfActivity.newIntent(this,data.prvRightSownerSignName?:"",data.prvRightsOwnerSignAgreement?:""))
            }

            R.id.tv_service_agreement -> {
                if (data.rightsOwnerSignAgreement.isNullOrBlank()) return
                startActivity(ShowPdfActivity.newIntent(this,data.rightSownerSignName?:"",data.rightsOwnerSignAgreement?:""))
            }
        }
    }
}
