/*
 * Binds one service-order row: convert picks one of three sampling status views, resets every
 * widget the holder may carry over, then runs the local updateStatus. updateStatus branches on
 * isTj, substatus, samplingType, tasktypeCode and status to set the step number, the tip text and
 * the labels of the two buttons. The TJ path hands most substatuses to updateAppointedStatus, and
 * the other path hands them to updateBasicStatus or its own cases. For substatus 102 a
 * SamplingCountdownTimer is started and kept in the countdown view's tag, so the next bind of that
 * holder can cancel it. Both buttons get click handlers built from the same item, and the
 * precautions text opens ShowPdfActivity.
 */
package com.valbenor.app.project.fragment

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import callback.SamplingStatus
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.pdf.ShowPdfActivity
import com.valbenor.app.project.bean.response.MyServiceResponse
import com.valbenor.app.project.view.SingleSampling2StatusView
import com.valbenor.app.project.view.SingleSampling3StatusView
import com.valbenor.app.project.view.SingleSamplingStatusView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.ui.setDebouncedClickListener
import java.text.SimpleDateFormat
import integration.TimeFormatter
import util.loadImage

/**
 * The fragment supplies the activity that every step update and the PDF intent reach through
 * activity!!, and it is passed to the click handlers and the timer; one layout serves every row.
 */
class SingleProductAdapter(private val fragment: SingleProductServiceFragment) :
    BaseQuickAdapter<MyServiceResponse, BaseViewHolder>(R.layout.item_service_single_product_rcy) {

    /**
     * Runs on every bind of a holder, new or recycled, so every state it sets must be set or reset
     * here each time.
     */
    override fun convert(holder: BaseViewHolder, item: MyServiceResponse) {
        val statusView = holder.getView<SingleSamplingStatusView>(R.id.status)
        val statusView2 = holder.getView<SingleSampling2StatusView>(R.id.status2)
        val statusView3 = holder.getView<SingleSampling3StatusView>(R.id.status3)
        // Exactly one of the three status views is left visible and becomes
        // singleSamplingStatusView, which every later step call targets: TJ with task type 071
        // uses status2, any other TJ uses status3, and every non-TJ item uses status.
        val singleSamplingStatusView: SamplingStatus
        val isTj = item.catalogCode == "TJ"
        if(isTj){
            if(item.tasktypeCode=="071"){
                statusView.visibility = View.GONE
                statusView2.visibility = View.VISIBLE
                statusView3.visibility = View.GONE
                singleSamplingStatusView = statusView2
            }else{
                statusView.visibility = View.GONE
                statusView2.visibility = View.GONE
                statusView3.visibility = View.VISIBLE
                singleSamplingStatusView = statusView3
            }
        }else{
            statusView.visibility = View.VISIBLE
            statusView2.visibility = View.GONE
            statusView3.visibility = View.GONE
            singleSamplingStatusView = statusView
        }
        val tvPrecautions = holder.getView<TextView>(R.id.tvPrecautions)
        val tvStatusTips = holder.getView<TextView>(R.id.tvStatusTips)
        val tvCounterDown = holder.getView<TextView>(R.id.tvCounterDown)
        val btnCancel = holder.getView<TextView>(R.id.tvCancle)
        val btnAction = holder.getView<TextView>(R.id.tvQuery)
        val tvExpectedTime = holder.getView<TextView>(R.id.tvDate)
        val tvLogisticsCode = holder.getView<TextView>(R.id.tvLogisticsCode)
        val ivProductIcon = holder.getView<AppCompatImageView>(R.id.ivProductIcon)
        // A null icon URL is passed as an empty string.
        ivProductIcon.loadImage(item.iconUrl?:"")

        // Holders are recycled, so every flag, visibility and text a branch below may change is
        // reset here first, to what a new row shows; without this a row would keep the buttons,
        // alpha, texts or countdown of the item it showed before.
        btnAction.isEnabled = true
        btnCancel.isEnabled = true
        btnCancel.visibility = View.GONE
        tvExpectedTime.visibility = View.GONE
        tvLogisticsCode.visibility = View.GONE
        tvCounterDown.visibility = View.GONE
        // The countdown this holder ran for its previous item stops with it.
        (tvCounterDown.tag as? SamplingCountdownTimer)?.cancel()
        btnAction.alpha = 1f
        btnAction.text = "立即预约"
        tvStatusTips.text = ""
        // Step 0 is the starting step; the branches below raise it to a value from 1 to 4.
        singleSamplingStatusView.updateStatus(fragment.activity!!, 0)
        // Black is restored because the 301 case with remarks turns the tip red.
        tvStatusTips.setTextColor(Color.BLACK)

        // Fallback for non-TJ substatus null, 0, 101 and any unlisted value; it sets only the
        // action label and the tip, so the row keeps the reset step 0.
        fun setupDefaultStatus() {
            btnAction.text = "立即预约"
            tvStatusTips.text = "您已经购买${item.taskName}，可以前去预约检测了哦～"
        }
        if(isTj){
            // For TJ the title joins the task name and the task type name with a hyphen, so names
            // A and B give A-B, and a second title is set; other items show the task name alone.
            holder.setText(R.id.tvTaskName,item.taskName+"-"+item.tasktypeName)
                .setText(R.id.tvSecondTitle,"你的基因健康管理")
        }else{
            holder.setText(R.id.tvTaskName, item.taskName)
        }

        // Shared by non-TJ substatuses 201, 202, 103, 104, 301, 303 and 304; it branches on
        // samplingType, and on substatus only inside type 3.
        fun updateBasicStatus(){
            // Only sampling types "1", "2" and "3" are handled; any other value leaves the reset
            // defaults.
            when (item.samplingType) {
                "1" -> {
                    singleSamplingStatusView.updateStatus(fragment.activity!!, 1)
                    tvExpectedTime.visibility = View.VISIBLE
                    tvExpectedTime.text = item.taskStartTime1+"～"+TimeFormatter.format(item.taskEndTime1?:"")
                    // The re-book button shows only while status is below 3: status 2 shows it,
                    // and status 3 or more hides it.
                    if (item.status!! >= 3) btnCancel.visibility = View.GONE
                    else btnCancel.visibility = View.VISIBLE
                    tvStatusTips.text = "您已成功预约上门采样，请保持电话畅通~"
                    btnAction.text = "查看预约"
                    btnCancel.text = "重新预约"
                }

                "2" -> {
                    tvExpectedTime.text = item.taskStartTime1+"～"+TimeFormatter.format(item.taskEndTime1?:"")
                    singleSamplingStatusView.updateStatus(fragment.activity!!, 1)
                    tvExpectedTime.visibility = View.VISIBLE
                    if (item.status!! >= 3) btnCancel.visibility = View.GONE
                    else btnCancel.visibility = View.VISIBLE
                    tvStatusTips.text = "您已成功预约到店采样，若有时间变更请提前与客服联系~"
                    btnAction.text = "查看地址"
                    btnCancel.text = "重新预约"
                }

                "3" -> {
                    singleSamplingStatusView.updateStatus(fragment.activity!!, 1)
                    when (item.substatus) {
                        "301" -> {
                            // Null or blank remarks give the plain notice; otherwise the remarks
                            // are put into the tip and the tip turns red.
                            if (item.remarks.isNullOrBlank()) {
                                tvStatusTips.text = "您的采样盒即将发出，如有其他问题，请联系客服"
                            } else {
                                tvStatusTips.text =
                                    "样品不合格：${item.remarks ?: ""}。新的采样盒即将发出，如有其他问题，请联系客服。"
                                tvStatusTips.setTextColor(Color.RED)
                            }
                        }

                        "202" ->
                            tvStatusTips.text = "您已预约邮寄采样，您的采样盒将于48小时内发出，届时您将无法重新预约～"

                        else ->
                            tvStatusTips.text = "您已预约邮寄采样，您的采样盒将于48小时内发出，届时您将无法重新预约～"
                    }
                    btnAction.text = "查看地址"
                    if (item.status!! >= 3) btnCancel.visibility = View.GONE
                    else btnCancel.visibility = View.VISIBLE
                    btnCancel.text = "重新预约"
                }
            }
        }

        // Appointment made: before status 4 the address is shown, from status 4 on the result is being prepared
        fun updateAppointedStatus() {
            val isTaskType071 = item.tasktypeCode == "071"
            // The same rule as in updateBasicStatus: the re-book button shows only while status is
            // below 3.
            btnCancel.visibility = if (item.status!! >= 3) View.GONE else View.VISIBLE
            btnCancel.text = "重新预约"
            // The label follows status: below 4 it is the address label; from 4 on, task type 071
            // gets the plan label and every other type gets the report label.
            btnAction.text = if (item.status!! < 4) "查看地址" else if (isTaskType071) "查看方案" else "查看报告"
            if (item.status!! >= 4) {
                // From status 4 the button is usable only at status 8; for 4 to 7 it is disabled
                // and drawn at half alpha, and status 8 keeps full alpha.
                btnAction.isEnabled = item.status == 8
                btnAction.alpha = if (item.status == 8) 1f else 0.5f
                singleSamplingStatusView.updateStatus(fragment.activity!!, 2)
                tvStatusTips.text = if (isTaskType071) {
                    "您已完成${item.tasktypeName}，体检方案正在出具中，请注意状态更新～"
                } else {
                    "您已完成${item.tasktypeName}，体检报告正在出具中，请注意状态更新～"
                }
            } else {
                singleSamplingStatusView.updateStatus(fragment.activity!!, 1)
                tvStatusTips.text = "您已经预约${item.tasktypeName}，请您查看好地址，于预约时间准时${item.tasktypeName}～"
                tvExpectedTime.visibility = View.VISIBLE
                // Only the part of taskEndTime1 after its first space is kept, so a value like D
                // 15:00 shows as 15:00; with no space, indexOf gives -1, the start index is 0 and
                // the whole string stays.
                tvExpectedTime.text = item.taskStartTime1+"~"+item.taskEndTime1?.let { it.substring(it.indexOf(" ")+1, it.length) }
            }
        }

        fun updateStatus() {
            // TJ substatuses not listed below fall through with no change, so the row keeps the
            // reset state, with the new row's label and no tip.
            if(isTj) {
                when (item.substatus) {
                    "2011" -> {
                        singleSamplingStatusView.updateStatus(fragment.activity!!,1)
                        btnCancel.visibility = View.VISIBLE
                        btnCancel.text = "重新预约"
                        btnAction.text = "确认"
                        tvStatusTips.text = "管家已为您安排${item.tasktypeName}，如您有其他安排，还可以选择重新预约～"
                        tvExpectedTime.visibility = View.VISIBLE
                        // As in updateAppointedStatus, only the part after the first space is
                        // kept, and the whole string when there is none.
                        tvExpectedTime.text = item.taskStartTime1+"~"+item.taskEndTime1?.let { it.substring(it.indexOf(" ")+1, it.length) }
                    }
                    "201", "301", "303", "304","401","501","601" -> updateAppointedStatus()
                    "701" -> {
                        // For substatus 701, task type 071 is still treated as appointed and gets
                        // its labels by status; other types go to step 3 with the report label and
                        // no cancel button.
                        when(item.tasktypeCode){
                            "071"-> updateAppointedStatus()
                            else ->{
                                btnCancel.visibility = View.GONE
                                btnAction.text = "查看报告"
                                singleSamplingStatusView.updateStatus(fragment.activity!!, 3)
                                tvStatusTips.text = "您的检测报告已出具，可点击查看报告详情，如有疑问请预约解读，医生将为您进行解答～您的方案将于24小时内出具，请耐心等待～"
                            }
                        }
                    }
                    "801" -> {
                        when(item.tasktypeCode){
                            "071"->{
                                // Alpha is not touched here, so when status is not 8 the button is
                                // disabled but keeps the full alpha set by the reset.
                                btnAction.isEnabled = item.status ==8
                                btnAction.text = "查看方案"
                                singleSamplingStatusView.updateStatus(fragment.activity!!, 3)
                                tvStatusTips.text = "您的${item.tasktypeName}方案已出具，可点击查看方案详情，如有疑问请联系客服，客服将为您进行解答～"
                            }
                            else->{
                                // Outside type 071 the second button becomes a report button and
                                // the main one a plan button, at step 4.
                                btnCancel.visibility = View.VISIBLE
                                btnCancel.text = "查看报告"
                                singleSamplingStatusView.updateStatus(fragment.activity!!, 4)
                                btnAction.text = "查看方案"
                                tvStatusTips.text = "您的${item.tasktypeName}方案已出具，可点击查看方案详情，如有疑问请联系客服，客服将为您进行解答～"
                            }
                        }
                    }
                }
            } else {
                when (item.substatus) {
                    // Null is listed so an item with no substatus gets the same default text as
                    // the else branch.
                    null, "0", "101" -> setupDefaultStatus()
                    "102" -> {
                        // The countdown starts only when orderTime is present and its two-hour
                        // window is still open; the pay labels and the tip are set either way.
                        if (!item.orderTime.isNullOrEmpty()) {
                            // orderTime is parsed with the pattern yyyy-MM-dd HH:mm:ss in the
                            // default time zone, and 2 * 60 * 60 * 1000 = 7,200,000 ms is added; a
                            // string in another form makes parse throw a ParseException.
                            val endTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                .parse(item.orderTime!!)!!.time + 2 * 60 * 60 * 1000
                            val currentTime = System.currentTimeMillis()
                            val timeDifference = endTime - currentTime
                            // Example: ordered at 10:00:00 and now 11:30:00 leaves 1,800,000 ms
                            // and starts a timer; at 12:30:00 the difference is negative and the
                            // countdown stays hidden from the reset.
                            if (timeDifference > 0) {
                                val timer = SamplingCountdownTimer(
                                    endTime - currentTime,
                                    tvCounterDown, fragment, item
                                )
                                tvCounterDown.visibility = View.VISIBLE
                                timer.start()
                                // Stored in the tag so the next bind of this holder can cancel it
                                // before the holder is reused.
                                tvCounterDown.tag = timer
                            }
                        }
                        singleSamplingStatusView.updateStatus(fragment.activity!!, 1)
                        btnCancel.visibility = View.VISIBLE
                        btnAction.text = "去支付"
                        btnCancel.text = "取消订单"
                        tvStatusTips.text = "您预约的上门采样订单还未完成支付，有效时间内未完成支付，订单将自动关闭～"
                    }

                    "201", "202", "103", "104", "301", "303", "304" -> updateBasicStatus()
                    "302" -> when (item.samplingType) {
                        "1" -> {
                            // Substatus 302 sets step 1 and a two-hour notice only for sampling
                            // types 1 and 2; any other type keeps the reset state at step 0.
                            singleSamplingStatusView.updateStatus(fragment.activity!!, 1)
                            tvStatusTips.text = "为您采样的工作人员将于2小时内上门，请确保您在预约地点～"
                            btnAction.text = "查看预约"
                        }

                        "2" -> {
                            singleSamplingStatusView.updateStatus(fragment.activity!!, 1)
                            tvStatusTips.text = "距离您预约到店采样时间还有2小时，请注意您的行程，以免造成延误～"
                            btnAction.text = "查看地址"
                        }
                    }

                    "305" -> {
                        singleSamplingStatusView.updateStatus(fragment.activity!!, 1)
                        // The second button is relabelled to copy the tracking number, which is
                        // shown from expressNo1 in the logistics view.
                        btnCancel.visibility = View.VISIBLE
                        tvLogisticsCode.visibility = View.VISIBLE
                        tvLogisticsCode.text = item.expressNo1
                        tvStatusTips.text = "您的采样盒编号#${item.sampleboxNo}，已由顺丰快递寄出，可复制单号查询快递进程哦"
                        btnAction.text = "确认收货"
                        btnCancel.text = "复制单号"
                    }

                    "306" -> {
                        singleSamplingStatusView.updateStatus(fragment.activity!!, 1)
                        // Substatus 306 reuses the second button for a video tutorial label.
                        btnCancel.visibility = View.VISIBLE
                        tvStatusTips.text = "您可通过查看视频教程和联系客服获取采样教程～采样完毕后请上传采样照片"
                        btnAction.text = "预约寄件"
                        btnCancel.text = "视频教程"
                    }

                    "307" -> {
                        singleSamplingStatusView.updateStatus(fragment.activity!!, 1)
                        tvStatusTips.text = "您已填写并确认采样地址，请等待快递上门取货～如有其他问题，请联系客服进行处理～"
                        btnAction.text = "查看地址"
                    }

                    "308", "309" -> {
                        tvStatusTips.text = "您的采样盒已由顺丰快递收取成功，可复制单号查询快递进程哦～"
                        singleSamplingStatusView.updateStatus(fragment.activity!!, 1)
                        // Substatuses 308 and 309 show the second tracking number, expressNo2, and
                        // put the copy label on the main button instead of the second one.
                        tvLogisticsCode.visibility = View.VISIBLE
                        tvLogisticsCode.text = item.expressNo2
                        btnAction.text = "复制单号"
                    }

                    "401" ->{
                        singleSamplingStatusView.updateStatus(fragment.activity!!, 2)
                        btnAction.text = "查看报告"
                        tvStatusTips.text = "您的采样样本已经送检，送检完成后会出具相应报告，请耐心等待，注意查看状态更新～"
                    }
                    "501" ->{
                        singleSamplingStatusView.updateStatus(fragment.activity!!, 3)
                        btnAction.text = "查看报告"
                        tvStatusTips.text = "您的采样样本已经完成检测，相应检测报告等待出具中，请注意状态更新～"
                    }
                    "601" ->{
                        // Substatus 601 dims the action button to half alpha but leaves it enabled
                        // from the reset, unlike the status-based disabling in
                        // updateAppointedStatus.
                        btnAction.alpha = 0.5f
                        tvStatusTips.text = "您的采样样本已经完成检测，相应检测报告等待出具中，请注意状态更新～"
                        btnAction.text = "查看报告"
                        singleSamplingStatusView.updateStatus(fragment.activity!!, 3)
                    }
                    "701" ->{
                        singleSamplingStatusView.updateStatus(fragment.activity!!, 3)
                        btnAction.text = "查看报告"
                        tvStatusTips.text = "您的检测报告已出具，可点击查看报告详情，如有疑问请联系客服，客服讲为您进行解答～您的方案将于24小时内出具，请耐心等待～"
                    }
                    "801" ->{
                        // Non-TJ 801 shows both buttons, with the second one relabelled to the
                        // report, at step 4 like the TJ case for types other than 071.
                        btnCancel.text = "查看报告"
                        btnAction.text = "查看方案"
                        btnCancel.visibility = View.VISIBLE
                        tvStatusTips.text = "您的方案已出具，可点击查看方案详情，如有疑问请联系客服，客服将为您进行解答～"
                        singleSamplingStatusView.updateStatus(fragment.activity!!, 4)
                    }
                    else -> setupDefaultStatus()
                }
            }
        }

        // Called only here, after all the local functions, because a Kotlin local function must be
        // declared before it is used.
        updateStatus()

        // ——————— 主按钮用 SingleProductStatusClick ———————
        btnAction.setDebouncedClickListener(
            click = SingleProductStatusClick(fragment,item, btnAction)
        )
        // ——————— 预约/取消按钮用 SingleProductAppointmentClick ———————
        btnCancel.setDebouncedClickListener(
            click = SingleProductAppointmentClick(fragment,item, btnCancel)
        )

        // ——————— 注意事项点击事件 ———————
        if(!item.precautions.isNullOrBlank()&& item.status!! <= 3){
            // Shown only when precautions is non-blank and status is at most 3; the else branch
            // hides it again for recycled holders.
            tvPrecautions.visibility = View.VISIBLE
            tvPrecautions.setOnClickListener {
                // Passes the title and the precautions string to ShowPdfActivity.newIntent, or an
                // empty string if precautions is null by the time of the click.
                fragment.startActivity(
                    ShowPdfActivity.newIntent(
                        fragment.activity!!,
                        "注意事项",
                        item.precautions?:""
                    )
                )
            }
        }else{
            tvPrecautions.visibility = View.GONE
        }
    }
}
