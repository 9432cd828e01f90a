/*
 * Shows the user's orders in three tabs, each a RecyclerView page inside a ViewPager with its own
 * adapter and page counter. Tab selection, pull-to-refresh and load-more all call loadOrders,
 * which sends the tab's status list and page number to the view model and observes the result.
 * handleOrdersResult then picks the adapter from the first status code. It replaces the list on
 * page 1, appends on later pages, and ends the refresh layout's gesture. onResume starts an
 * automatic refresh of whichever page is showing.
 */
package com.valbenor.app.project.activity.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.ui.setDebouncedClickListener
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.request.OrderPageRequest
import com.valbenor.app.project.bean.response.OrderDataBean
import com.valbenor.app.project.bean.response.OrderListResponse
import com.valbenor.base.BaseAct
import com.valbenor.base.widget.TabViewPageApt
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout

/**
 * 我的订单
 */
class OrderListActivity : BaseAct() {

    /**
     * Created on first access and scoped to this activity, so every loadOrders call goes to the
     * same view model.
     */
    private val viewModel by viewModels<OrderListViewModel>()
    companion object Launcher {

        fun createIntent(context: Context): Intent {
            return Intent(context, OrderListActivity::class.java)
        }
    }

    private val finishedOrderAdapter by lazy {
        FinishedOrderAdapter(this)
    }

    private val waitPayOrderAdapter by lazy {
        WaitPayOrderAdapter(this)
    }

    private val cancelledOrderAdapter by lazy {
        CancelledOrderAdapter()
    }

    /**
     * Holds only the list from the latest page-1 response, from whichever tab it came; pages added
     * by load-more are not put here.
     */
    private var orders: List<OrderDataBean> = ArrayList()

    /**
     * Inflated without a parent and handed to the pager in setupTabs. Reading it there runs this
     * block once, which also attaches the adapter and its empty-order layout.
     */
    private val finishedRecycler: RecyclerView by lazy {
        val recyclerView = layoutInflater.inflate(
            R.layout.rcy_common_message,
            null
        ) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = finishedOrderAdapter
        finishedOrderAdapter.isUseEmpty = true
        finishedOrderAdapter.setEmptyView(R.layout.view_order_empty)
        return@lazy recyclerView
    }

    private val waitPayRecycler: RecyclerView by lazy {
        val recyclerView = layoutInflater.inflate(
            R.layout.rcy_common_message,
            null
        ) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = waitPayOrderAdapter
        waitPayOrderAdapter.isUseEmpty = true
        waitPayOrderAdapter.setEmptyView(R.layout.view_order_empty)
        return@lazy recyclerView
    }

    private val cancelledRecycler: RecyclerView by lazy {
        val recyclerView = layoutInflater.inflate(
            R.layout.rcy_common_message,
            null
        ) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = cancelledOrderAdapter
        cancelledOrderAdapter.isUseEmpty = true
        cancelledOrderAdapter.setEmptyView(R.layout.view_order_empty)
        return@lazy recyclerView
    }

    /**
     * One page counter per tab, starting at 1; finishedPage serves statuses "2" and "3", which
     * load as one list.
     */
    private var waitPayPage = 1
    private var finishedPage = 1
    private var cancelledPage = 1

    override fun getLayoutId(): Int {
        return R.layout.activity_order_list
    }

    override fun initViews() {
        findViewById<ImageView>(R.id.ivBack).setDebouncedClickListener {
            finish()
        }

        val smartRefreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // Both gestures act on the pager page showing at that moment, which onRefreshOrders and
        // onLoadMoreOrders read from the ViewPager.
        smartRefreshLayout.setOnRefreshListener { refreshLayout ->
            onRefreshOrders(refreshLayout)
        }
        smartRefreshLayout.setOnLoadMoreListener { loadOrders ->

            onLoadMoreOrders(loadOrders)
        }
    }


    override fun initListener() {

    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvTitle).text = "我的订单"
        setupTabs();
        // Loads page 1 of status "1", the list on the first pager page; onResume then also starts
        // a refresh.
        loadOrders(
            arrayListOf("1")
        )
    }

    /**
     * page defaults to 1, as tab selection relies on. The same status list is handed to
     * handleOrdersResult, so a result lands in the tab that asked for it even if the user has
     * since switched tabs.
     */
    private fun loadOrders(status: List<String>, page: Int = 1) {
        val params = OrderPageRequest(
            status = status,
            pageno = page
        )
        // Each call observes the LiveData that loadOrderPage returns, with this activity as
        // lifecycle owner.
        viewModel
            .loadOrderPage(params)
            .observe(this) { result ->
                handleOrdersResult(page, status, result)
            };
    }

    private fun handleOrdersResult(page: Int, status: List<String>, result: Result<OrderListResponse>) {
        if (result.isSuccess) {
            // On success getOrNull is non-null, so the cast holds; data must be non-null too,
            // since !! throws on null.
            val response = result.getOrNull() as OrderListResponse
            val smartRefreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            // Page 1 replaces the tab's list and ends a refresh; any later page is appended and
            // ends a load-more. For example, load-more on the finished tab with finishedPage 2
            // appends to finishedOrderAdapter and calls finishLoadMore.
            if (page == 1) {
                orders = response.data!!
                pickAdapter(status[0])?.setList(orders)
                smartRefreshLayout.finishRefresh()
            } else {
                pickAdapter(status[0])?.addData(response.data!!)
                smartRefreshLayout.finishLoadMore()
            }
        } else {
            // On failure the gesture is ended and a failed load-more steps its tab's counter
            // back, so the next load-more asks for the same page again.
            if (page > 1) when (status[0]) {
                "1" -> waitPayPage = page - 1
                "2", "3" -> finishedPage = page - 1
                "-1" -> cancelledPage = page - 1
            }
            val smartRefreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            if (page == 1) smartRefreshLayout.finishRefresh(false) else smartRefreshLayout.finishLoadMore(false)
            ToastUtils.showShort(result.exceptionOrNull()?.message)
        }
    }


    /**
     * Only the first status code is read: "1" gives waitPayOrderAdapter, "2" or "3"
     * finishedOrderAdapter, and "-1" cancelledOrderAdapter. An unknown code gives null, and the ?.
     * calls then leave every list unchanged.
     */
    private fun pickAdapter(code: String): BaseQuickAdapter<OrderDataBean, BaseViewHolder>? {
        return when (code) {
            "1" -> waitPayOrderAdapter
            "2", "3" -> finishedOrderAdapter
            "-1" -> cancelledOrderAdapter
            else -> null
        }
    }

    override fun onResume() {
        super.onResume()
        // autoRefresh fires the refresh listener, so each return to this screen reloads page 1 of
        // the current pager page.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    private fun setupTabs() {
        val viewPager: ViewPager = findViewById(R.id.viewPager)
        // The order of these pages fixes the positions 0, 1 and 2 that the tab listener,
        // onRefreshOrders and onLoadMoreOrders map to status lists.
        viewPager.adapter = TabViewPageApt(
            arrayListOf(
                waitPayRecycler,
                finishedRecycler,
                cancelledRecycler
            )
        )
        val tabLayout: TabLayout = findViewById(R.id.tabLayout)
        tabLayout.addTab(tabLayout.newTab())
        tabLayout.addTab(tabLayout.newTab())
        tabLayout.addTab(tabLayout.newTab())

        tabLayout.setupWithViewPager(viewPager)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Tabs built in this method get no custom view, so for them these selected flags
                // have no effect.
                tab?.customView?.isSelected = true
                // Selecting a tab always reloads page 1 for that tab and resets its page counter,
                // as a refresh does.
                when(tab?.position){
                    0 -> {
                        waitPayPage = 1
                        loadOrders(
                            arrayListOf("1")
                        )
                    }
                    1 -> {
                        finishedPage = 1
                        loadOrders(
                            arrayListOf("2", "3")
                        )
                    }
                    2 -> {
                        cancelledPage = 1
                        loadOrders(
                            arrayListOf("-1")
                        )
                    }
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                tab?.customView?.isSelected = false
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }
        })

        // Labels are set after setupWithViewPager, because that call rebuilds the tabs from the
        // pager adapter and text set earlier would be lost.
        tabLayout.getTabAt(0)?.text = "待支付"
        tabLayout.getTabAt(1)?.text = "已完成"
        tabLayout.getTabAt(2)?.text = "已取消"
    }

    /**
     * Resets the current page's counter to 1 and reloads it; handleOrdersResult ends the refresh
     * gesture when the result arrives.
     */
    private fun onRefreshOrders(refreshLayout: RefreshLayout) {
        val viewPager: ViewPager = findViewById(R.id.viewPager)
        when(viewPager.currentItem){
            0 -> {
                waitPayPage = 1
                loadOrders(
                    arrayListOf("1"),
                    waitPayPage
                )
            }
            1 -> {
                finishedPage = 1
                loadOrders(
                    arrayListOf("2", "3"),
                    finishedPage
                )
            }
            2 -> {
                cancelledPage = 1
                loadOrders(
                    arrayListOf("-1"),

                    cancelledPage
                )
            }
        }

    }

    /**
     * The counter rises before the request, so with waitPayPage at 1 a load-more on the first page
     * asks for page 2.
     */
    private fun onLoadMoreOrders(refreshLayout: RefreshLayout) {
        val viewPager: ViewPager = findViewById(R.id.viewPager)
        when(viewPager.currentItem){
            0 -> {
                waitPayPage++
                loadOrders(
                    arrayListOf("1"),
                    waitPayPage
                )
            }
            1 -> {
                finishedPage++
                loadOrders(
                    arrayListOf("2", "3"),
                    finishedPage
                )
            }
            2 -> {
                cancelledPage++
                loadOrders(
                    arrayListOf("-1"),
                    cancelledPage
                )
            }
        }
    }

}
