/*
 * Lists the user's saved addresses and lets one be picked and returned to the caller, optionally
 * only if its area code lies in a service range fetched for the department id passed in. Each
 * request (list, service range, delete) shows a loading indicator and subscribes a callback that
 * dismisses it and shows the failure message on error. The row click reads regionSelection, which
 * stays empty until the range query succeeds, so until then every address is accepted.
 */
package com.valbenor.app.project.activity.address

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.valbenor.app.project.R
import com.valbenor.app.project.bean.request.DeleterightsownerRequest
import com.valbenor.app.project.bean.request.QueryServiceRangeRequest
import com.valbenor.app.project.bean.request.RightsOwnerRequest
import com.valbenor.app.project.bean.response.QueryServiceRangeResponse
import com.valbenor.app.project.bean.response.RightsOwnerResponse
import com.valbenor.base.BaseAct
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout

import app.ui.setDebouncedClickListener

class SelectAddressActivity : BaseAct() {
    /**
     * Empty means no range restriction; otherwise one area code or a comma-separated list, set
     * only by onServiceRangeLoaded.
     */
    private var regionSelection: String = ""
    companion object {
        /**
         * Packs the department id used for the service-range query and the jump_type that decides
         * whether a row tap returns a result.
         */
        fun createIntent(context: Context, id:String,type:Int): Intent{
            return Intent(context, SelectAddressActivity::class.java).putExtra("dept_id", id).putExtra("jump_type",type)
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_select_address
    }

    private val viewModel by lazy {
        ViewModelProvider(this)[SelectAddressActivityViewModel::class.java]
    }
    private val addressAdapter by lazy{
        object :BaseQuickAdapter<RightsOwnerResponse,BaseViewHolder>(
            R.layout.item_select_address_
        ){
            override fun convert(holder: BaseViewHolder, item: RightsOwnerResponse) {
                // Province, city, area and street are joined with no separator.
                holder.setText(R.id.tvAddress,item.province+item.city+item.area+item.addr)
                    .setText(R.id.tvName,item.name)
                    .setText(R.id.tvPhone,item.phone)
                holder.getView<LinearLayout>(R.id.llDelete).setDebouncedClickListener {
                    deleteAddress(item.id.toString())
                }
                holder.getView<AppCompatImageView>(R.id.ivEdit).setDebouncedClickListener {
                    // Editing passes the row's item, whereas the add button at the top passes
                    // null.
                    startActivity(CreateAddressActivity.createIntent(this@SelectAddressActivity, item ))
                }
                holder.getView<RelativeLayout>(R.id.rlRoot).setDebouncedClickListener {
                    // With jump_type 0 the list is only shown, no address is picked
                    if(intent.getIntExtra("jump_type", 0)==0){
                        return@setDebouncedClickListener
                    }
                    // The service range is one area code or a comma-separated list of them
                    if(regionSelection.isNotEmpty()){
                        if(regionSelection.contains(",")){
                           // Membership is by exact element match: with "110101,110102", adCode
                           // "110102" gives index 1 and is accepted, while "110103" gives -1 and
                           // shows the out-of-range toast.
                           if(regionSelection.split(",").indexOf(item.adCode)<0){
                               ToastUtils.showShort("该地址未在上门采样服务范围内")
                               return@setDebouncedClickListener
                           }
                        }else{
                            // A single code must equal adCode exactly; no trimming or partial
                            // match is done.
                            if(regionSelection!=item.adCode){
                                ToastUtils.showShort("该地址未在上门采样服务范围内")
                                return@setDebouncedClickListener
                            }
                        }
                    }
                    val intent = Intent()
                    intent.putExtra("address", item)
                    // The caller receives the whole item under the "address" extra with RESULT_OK,
                    // then this screen closes.
                    this@SelectAddressActivity.setResult(RESULT_OK, intent)
                    finish()
                }


            }
        }
    }

    override fun initViews() {
        findViewById<ImageView>(R.id.ivBack).setDebouncedClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tvAdd).setDebouncedClickListener {
            startActivity(CreateAddressActivity.createIntent(this, null))
        }
        findViewById<SmartRefreshLayout>(R.id.rlRefresh).setOnRefreshListener {
            onRefresh(it)
        }

    }

    override fun initData(bundle: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "地址管理"
        addressAdapter.animationEnable = true
        findViewById<RecyclerView>(R.id.rvData).adapter = addressAdapter
        addressAdapter.isUseEmpty = true
        addressAdapter.setEmptyView(R.layout.view_address_empty)
        loadAddressList()
        // The range query runs only for a non-empty dept_id, so without one regionSelection stays
        // empty and any address can be picked.
        val deptId = intent.getStringExtra("dept_id")
        if(deptId!=null&&deptId.isNotEmpty()){
            loadServiceRange(deptId)
        }

        intent.getIntExtra("jump_type",0)
    }

    override fun initListener() {

    }

    /**
     * Reloads on every resume so addresses added or edited in CreateAddressActivity appear on
     * return.
     */
    override fun onResume() {
        super.onResume()
        loadAddressList()
    }
    private fun onRefresh(refreshLayout: RefreshLayout){
        loadAddressList()
    }

    private fun onServiceRangeLoaded(result: Result<Any>) {
        this.dismissLoading()
        if(result.isSuccess){
           // Assumes a successful result holds a QueryServiceRangeResponse; a null regionSelection
           // becomes empty, which lifts the restriction.
           val data = result.getOrNull() as QueryServiceRangeResponse
            regionSelection = data.regionSelection ?: ""
        }else{
            ToastUtils.showShort(result.exceptionOrNull()?.message)
        }
    }
    private fun onDeleteResult(result: Result<Any>){
        this.dismissLoading()
        if(result.isSuccess){
            ToastUtils.showShort("删除成功")
            // After a delete succeeds the whole list is fetched again instead of removing the row
            // locally.
            loadAddressList()
        }else{
            ToastUtils.showShort(result.exceptionOrNull()?.message)
        }
    }

    private fun onAddressListLoaded(result: Result<Any>){
        this.dismissLoading()
        // The refresh spinner is stopped before the success check, so it ends on failure too.
        this.findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.rlRefresh).finishRefresh()
        if(result.isSuccess){
            // Assumes a successful result holds the list; setList replaces all rows, and an empty
            // list shows the empty view set in initData.
            val data = result.getOrNull() as MutableList<RightsOwnerResponse>
            addressAdapter.setList(data)
        }else{
            ToastUtils.showShort(result.exceptionOrNull()?.message)
        }
    }

    private fun loadServiceRange(deptId:String){
        this.showLoading()
        val data = QueryServiceRangeRequest(deptId)
        viewModel.queryServiceRange(data).observe(this) { this.onServiceRangeLoaded(it) }


    }

    private fun deleteAddress(id:String){
        showLoading()
        viewModel.deleteRightsOwner(DeleterightsownerRequest(id)).observe(this) { this.onDeleteResult(it) }
    }

    private fun loadAddressList(){
        this.showLoading()
        // Every call subscribes a new observer bound to this activity's lifecycle to whatever the
        // view model returns.
        viewModel.queryRightsOwner(RightsOwnerRequest(2,1,10)).observe(this) { this.onAddressListLoaded(it) }
    }

}
