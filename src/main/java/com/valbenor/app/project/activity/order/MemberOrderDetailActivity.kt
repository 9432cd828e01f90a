/*
 * Shows one membership order, loaded by the id in the intent, and keeps it current. initData
 * starts a 24-hour RefreshTimer that calls refreshDetail(true) every two seconds, while the first
 * refreshDetail call shows a loading indicator. renderDetail reads each response's status to
 * switch between the layouts for status 1, 2 and 3, and relabels the two bottom buttons, whose
 * click handlers in initViews branch on that label text. For status 1 it works out a two-hour
 * payment window from createTime and starts PayCountdownTimer once; when that timer runs out it
 * calls cancelOrder. onDestroy cancels both timers.
 */
package com.valbenor.app.project.activity.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.valbenor.app.project.MainActivity
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.request.OrderDetailRequest
import com.valbenor.app.project.bean.response.OrderDetailResponse
import com.valbenor.app.project.bean.response.OrderRightsOwnerBean
import com.valbenor.base.BaseAct
import com.valbenor.base.dlg.MakeSureDialogFragment
import com.blankj.utilcode.util.BusUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import app.ui.setDebouncedClickListener
import app.integration.SupportChatHelper
import app.integration.UserManager
import java.text.SimpleDateFormat

class MemberOrderDetailActivity : BaseAct() {

    companion object {
        /**
         * Puts the order id under the "order_id" extra, the only value initData reads back,
         * falling back to "0" when it is absent.
         */
        fun createIntent(context: Context, orderId: String): Intent {

            return Intent(context, MemberOrderDetailActivity::class.java)
                .putExtra("order_id", orderId)
        }
    }

    /**
     * ViewModel scoped to this activity; cancelOrder and loadOrderDetail each return an observable
     * Result that the callers below observe with this activity as owner.
     */
    private val viewModel by lazy { ViewModelProvider(this)[OrderDetailViewModel::class.java] }
    /**
     * Milliseconds left to pay, set by renderDetail for status 1 orders before the countdown is
     * first started.
     */
    private var remainingMillis: Long = 0

    /**
     * 会员订单id
     */
    private var orderId = "0"
    private var totalHandsel = "0"
    /**
     * Built on first access with whatever remainingMillis holds at that moment, ticking once a
     * second; later changes to remainingMillis do not reach an already built timer.
     */
    private val timer by lazy { PayCountdownTimer(this, remainingMillis) }
    /**
     * Runs for 24 hours (86,400,000 ms), reloading the detail on each two-second tick and closing
     * the screen when it ends.
     */
    private val refreshTimer by lazy { RefreshTimer(this, 24 * 3600 * 1000) }
    private val adapter by lazy { OrderRightsAdapter(activity = this) }
    override fun getLayoutId(): Int {
        return R.layout.activity_member_order_detail
    }

    override fun initListener() {

    }

    override fun initViews() {

        findViewById<AppCompatImageView>(R.id.ivClose).setDebouncedClickListener{
            finish()
        }
        // The action follows the label renderDetail set: "去支付" opens payment with the deposit
        // after a login check, and any other label opens support chat.
        findViewById<TextView>(R.id.tvRightButton).setDebouncedClickListener{
            val txt= findViewById<TextView>(R.id.tvRightButton).text
            if(txt == "去支付"){
                UserManager.checkLogin(this@MemberOrderDetailActivity) {
                    startActivity(OrderPayActivity.createIntent(this@MemberOrderDetailActivity,orderId,totalHandsel,-1))
                }
            }else{
                SupportChatHelper.loginSupportUser(this@MemberOrderDetailActivity)
            }
        }
        // "取消订单" asks for confirmation before cancelling; any other label posts 0 on the
        // "update_main_tab" bus event and finishes the activities above MainActivity, keeping
        // MainActivity itself.
        findViewById<TextView>(R.id.tvLeftButton).setDebouncedClickListener{
            val txt= findViewById<TextView>(R.id.tvLeftButton).text
            if(txt == "取消订单"){
                var dialog = MakeSureDialogFragment()
                dialog.setTitleText("请确认是否需要取消订单?")
                dialog.setOnConfirm {
                    // cancelOrder sends the cancel request; on success this screen closes.
                    cancelOrder()
                }
                dialog.show(supportFragmentManager, "MakeSureDialogFragment")
            }else{
                BusUtils.post(
                    "update_main_tab",0)
                ActivityUtils.finishToActivity(MainActivity::class.java, false)
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        BarUtils.transparentStatusBar(this)
        BarUtils.setStatusBarLightMode(this, adjustable)
        findViewById<RecyclerView>(R.id.rvRightsOwners).setAdapter(adapter)
        orderId = intent.getStringExtra("order_id") ?: "0"
        // Started before the first load, so from here on the detail is also reloaded quietly every
        // two seconds.
        refreshTimer.start()
        refreshDetail()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops both countdowns so neither calls back into this activity after it is destroyed.
        timer.cancel()
        refreshTimer.cancel()
    }

    /**
     * 取消订单
     */
    fun cancelOrder() {
        // onCancelResult dismisses this loading indicator; the request sends the order id as a
        // one-element id list.
        showLoading()
        viewModel.cancelOrder(
            OrderDetailRequest(
                idList = listOf(orderId.toLong())
            )
        ).observe(this) { result ->
            onCancelResult(result)
        }
    }

    /**
     * On success the screen closes; on failure the error message is shown as a toast and the
     * screen stays open.
     */
    private fun onCancelResult(result: Result<*>){
        dismissLoading()
        if (result.isSuccess){
            finish()
        }else{
            ToastUtils.showShort(result.exceptionOrNull()?.message)
        }
    }
    /**
     * refresh [fromRefresh]表示是否是倒计时刷新
     */
    fun refreshDetail(fromRefresh: Boolean = false) {
        // Only an empty id is rejected here; the default "0" is passed on to the request.
        if (orderId.isEmpty()) {
            ToastUtils.showShort("订单号错误，请返回重试")
            finish()
            return
        }
        // Timer-driven refreshes skip the loading indicator so the screen does not flash every two
        // seconds.
        if (!fromRefresh){
            showLoading()
        }
        viewModel.loadOrderDetail(
            OrderDetailRequest(
                idList = listOf(orderId.toLong())
            )
        ).observe(this) { result ->
            renderDetail(fromRefresh,result)
        }
    }

    /**
     * Runs for the initial load and for every refresh, so it sets the views again from each
     * response.
     */
    private fun renderDetail(fromRefresh: Boolean,result: Result<*>){
        dismissLoading()
        if (result.isSuccess) {
            // Inside apply, unqualified names resolve against the response before the activity,
            // which is why the activity's own totalHandsel is written through
            // this@MemberOrderDetailActivity.
            val detail = result.getOrNull() as OrderDetailResponse
            detail.apply {
                //智权人列表
                if (!orderRightsOwners.isNullOrEmpty()) {
                    // A null or empty owner list leaves the adapter's previous rows in place.
                    adapter.setList(orderRightsOwners as MutableList<OrderRightsOwnerBean>)
                }
                // Both panels are hidden first, so at most one becomes visible; a status other
                // than 1, 2 or 3 leaves both hidden.
                findViewById<LinearLayout>(R.id.llUnpaid).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.llPaid).setVisibility(View.GONE)
                // Status 1 gets the cancel and pay labels plus the close icon and shows the
                // deposit; status 2 and 3 get the home and contact labels, with 2 showing the
                // deposit and 3 the actual amount under "合计：".
                if (status == 1) {
                    findViewById<RelativeLayout>(R.id.rlOrderStatus).setBackgroundResource(R.drawable.bg_bill_notfinished)
                    findViewById<LinearLayout>(R.id.llUnpaid).setVisibility(View.VISIBLE)
                    findViewById<TextView>(R.id.tvLeftButton).setText("取消订单")
                    findViewById<TextView>(R.id.tvRightButton).setText("去支付")
                    findViewById<AppCompatImageView>(R.id.ivClose).setVisibility(View.VISIBLE)
                    findViewById<TextView>(R.id.tvAmount).setText("¥" + totalHandsel)
                    findViewById<TextView>(R.id.tvAmountLabel).setText("定金：")
                } else if (status == 2) {
                    // A paid order is no longer cancelled when the pay countdown ends.
                    timer.cancel()
                    findViewById<RelativeLayout>(R.id.rlOrderStatus).setBackgroundResource(R.drawable.bg_bill_finished)
                    findViewById<LinearLayout>(R.id.llPaid).setVisibility(View.VISIBLE)
                    findViewById<TextView>(R.id.tvLeftButton).setText("返回首页")
                    findViewById<TextView>(R.id.tvRightButton).setText("联系管家")
                    findViewById<TextView>(R.id.tvAmount).setText("¥" + totalHandsel)
                    findViewById<TextView>(R.id.tvAmountLabel).setText("定金：")
                } else if (status == 3) {
                    timer.cancel()
                    findViewById<RelativeLayout>(R.id.rlOrderStatus).setBackgroundResource(R.drawable.bg_bill_finished)
                    findViewById<LinearLayout>(R.id.llPaid).setVisibility(View.VISIBLE)
                    findViewById<TextView>(R.id.tvLeftButton).setText("返回首页")
                    findViewById<TextView>(R.id.tvRightButton).setText("联系管家")
                    findViewById<TextView>(R.id.tvAmount).setText("¥" + actualAmount)
                    findViewById<TextView>(R.id.tvAmountLabel).setText("合计：")
                }

                if (status == 1) {
                    if (!createTime.isNullOrEmpty()) {
                        // createTime must match yyyy-MM-dd HH:mm:ss; it is parsed in the device's
                        // default time zone.
                        val createdAt =
                            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createTime)
                        val currentTime = System.currentTimeMillis()
                        // The deadline is creation plus 7,200,000 ms; for example, created at
                        // 10:00:00 and checked at 10:30:00 gives 12:00:00, leaving 5,400,000 ms,
                        // that is 90 minutes.
                        val ekdTime = createdAt.time + 2 * 60 * 60 * 1000

                        val remainingTime = ekdTime - currentTime
                        // 判断时间是否超过两个小时
                        if (remainingTime <= 0) {
                            // Once the window has passed, the screen closes with a toast and no
                            // cancel request is sent from here.
                            ToastUtils.showShort("订单已超时,已被自动取消，请重新购买")
                            finish()
                        } else {
                            remainingMillis = remainingTime
                            // The countdown starts only on the initial load; refreshes update
                            // remainingMillis, but a running timer keeps its first duration.
                            if (!fromRefresh) timer.start()
                        }
                    }
                }

                //会员类型
                if (teamType == "JT"){
                    // JT, JY and GR map to fixed labels, and a value equal to the svip string
                    // resource is shown as it is; any other value leaves both labels unchanged.
                    findViewById<TextView>(R.id.tvTeamType).setText("家庭会员")
                    findViewById<TextView>(R.id.tvTeamTypeName).setText("家庭会员")
                }else if (teamType == "JY"){
                    findViewById<TextView>(R.id.tvTeamType).setText("精英会员")
                    findViewById<TextView>(R.id.tvTeamTypeName).setText("精英会员")
                }else if (teamType == "GR"){
                    findViewById<TextView>(R.id.tvTeamType).setText("个人会员")
                    findViewById<TextView>(R.id.tvTeamTypeName).setText("个人会员")
                }
                else if(teamType == this@MemberOrderDetailActivity.resources.getString(R.string.svip)){
                    findViewById<TextView>(R.id.tvTeamType).setText(this@MemberOrderDetailActivity.resources.getString(R.string.svip))
                    findViewById<TextView>(R.id.tvTeamTypeName).setText(this@MemberOrderDetailActivity.resources.getString(R.string.svip))
                }
                //会员费
                findViewById<TextView>(R.id.tvMemberFee).setText("¥" + price)
                //定金
                this@MemberOrderDetailActivity.totalHandsel = totalHandsel.toString()
                //订单编号
                findViewById<TextView>(R.id.tvOrderNo).setText(orderNo)
                //订单创建时间
                findViewById<TextView>(R.id.tvCreateTime).setText(createTime)
                //订单最后一次更新时间
                findViewById<TextView>(R.id.tvUpdateTime).setText(updateTime)

            }
        } else {
            // A failed load, including a failed refresh, only shows the error message and keeps
            // the current views.
            ToastUtils.showShort(result.exceptionOrNull()?.message)
        }
    }
}
