/*
 * Shows the user's points history as a paged list with pull-to-refresh, pull-up load-more and a
 * dialog that explains points. Each gesture sets currentPage and calls loadPage. loadPage observes
 * a fresh LiveData from the view model and passes its Result, along with the requested page, to
 * handleIntegralsResult. That handler uses the page number to decide whether to replace or append
 * rows and which gesture to finish. currentPage is the only mutable state shared between the
 * gesture handlers and the result path.
 */
package com.valbenor.app.project.activity.shop

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.request.CommonPageRequest
import com.valbenor.app.project.bean.response.IntegralsListReponse
import com.valbenor.app.project.bean.response.IntegralsListReponseItem
import com.valbenor.app.project.view.CoinsExplaintionDilalog
import com.valbenor.base.BaseAct
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import app.ui.setDebouncedClickListener

class PointsDetailActivity : BaseAct(){
    companion object{
        fun createIntent(context: Context): Intent {
            return Intent(context, PointsDetailActivity::class.java)
        }
    }

    /**
     * Created on first access, which happens in loadPage. ViewModelProvider(this) scopes it to
     * this activity.
     */
    private val viewModel by lazy { ViewModelProvider(this).get(PointsDetailActivityViewModel::class.java) }
    override fun getLayoutId(): Int {
        return R.layout.activity_point_detail
    }

    override fun initListener() {

    }

    override fun initViews() {
        findViewById<ImageView>(R.id.ivBack).setDebouncedClickListener {
            finish()
        }
        // The same SmartRefreshLayout serves both gestures, so handleIntegralsResult must finish
        // whichever one started the request.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            onLoadMore(it)
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            onRefresh(it)
        }
        findViewById<TextView>(R.id.tvBarRight).setDebouncedClickListener{
            // 积分说明
            CoinsExplaintionDilalog().show(supportFragmentManager,"CoinsExplaintionDilalog")
        }
    }
    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvBarTitle).text = "积分明细"
        findViewById<TextView>(R.id.tvBarRight).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvBarRight).text = "积分说明"

        // This first access to pointAdapter creates it.
        findViewById<RecyclerView>(R.id.rvPoints).adapter = pointAdapter

        // currentPage is still 1 here, so the first screen is page 1 and goes through the replace
        // branch.
        loadPage(currentPage)
    }


    //-------- 加载数据相关


    // 当前页，从1开始
    private var currentPage = 1

    private fun loadPage(page: Int) {
        // Paired with dismissLoading at the start of handleIntegralsResult, which runs for both
        // success and failure.
        showLoading()
        val request = CommonPageRequest(pageno = page)
        // The liveData block runs once this activity is an active observer. The lambda captures
        // page, so the result is handled as the page that was asked for, whatever currentPage is
        // by then.
        viewModel.loadIntegrals(request).observe(this){
            handleIntegralsResult(page,it)
        }
    }

    /**
     * Page 1 replaces the adapter data and ends the refresh, while any other page appends and ends
     * the load-more. A failure toasts the message, ends the gesture as failed and steps a failed
     * load-more's page back.
     */
    fun handleIntegralsResult(page: Int,result :Result<Any>){
        dismissLoading()
        if(result.isSuccess){
            when(page){
                1->{
                    // The view model emits reponse.data as the success value, so this cast expects
                    // that field to be an IntegralsListReponse.
                    val reponse = result.getOrNull() as IntegralsListReponse
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    pointAdapter.setNewData(reponse.data)
                }
                else->{
                    val reponse = result.getOrNull() as IntegralsListReponse
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    pointAdapter.addData(reponse.data!!)
                }
            }
        }else{
            // The guard keeps currentPage at 1 or higher. A failed refresh leaves it at 1, and a
            // failed page 3 sets it back to 2.
            if (page > 1) currentPage = page - 1
            val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            if (page == 1) refreshLayout.finishRefresh(false) else refreshLayout.finishLoadMore(false)
            val msg = result.exceptionOrNull()?.message
            ToastUtils.showShort(msg)
        }
    }

    // 刷新 下拉
    private fun onRefresh(it : RefreshLayout) {
        // Resetting to 1 means a later load-more asks for page 2 again and does not continue from
        // the old position.
        currentPage = 1
        loadPage(currentPage)
    }
    // 加载更多 上拉
    private fun onLoadMore(it: RefreshLayout) {
        // The page number advances before the request; a failure steps it back, so the next pull
        // asks for the failed page again.
        currentPage++
        loadPage(currentPage)
    }



    /**
     * A single-layout adapter that fills each row with the reason, time and signed point change.
     */
    private val pointAdapter by lazy {
        object :BaseQuickAdapter<IntegralsListReponseItem, BaseViewHolder>(R.layout.item_points_list_rcy){
            override fun convert(helper: BaseViewHolder, item: IntegralsListReponseItem) {
                helper.setText(R.id.tvTitle,item.reason).setText(R.id.tvTime,item.createTime)
                val pointNumText = helper.getView<TextView>(R.id.tvPointNum)
                // Zero and positive values get an explicit plus sign. For example, 5 shows "+5"
                // and 0 shows "+0", while -3 keeps its own sign.
                if(item.integral!!>=0){
                    pointNumText.text ="+${item.integral}"
                }else{
                    // 负数自带负号
                    pointNumText.text ="${item.integral}"
                }
            }
        }
    }
}
