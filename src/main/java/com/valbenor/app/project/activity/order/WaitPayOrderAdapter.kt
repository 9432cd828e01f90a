/*
 * Binds each unpaid order into the shared row layout with a fixed status label and colour, and
 * starts a detail screen through the host activity when a row is tapped. Amount label, amount and
 * quantity text follow the same catalogCode and status rules as the finished and cancelled
 * adapters. Each adapter keeps its own copy of those rules, so they change independently.
 */
package com.valbenor.app.project.activity.order

import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import app.ui.setDebouncedClickListener
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.response.OrderDataBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import util.loadImage

class WaitPayOrderAdapter constructor(
    private val activity: OrderListActivity
) : BaseQuickAdapter<OrderDataBean, BaseViewHolder>(
    R.layout.item_order_list_rcy
) {

    override fun convert(holder: BaseViewHolder, item: OrderDataBean) {
        holder.setText(R.id.tvProductName, item.orderTitle)
            .setText(R.id.tvOrderTime, item.createTime)
            .setText(R.id.tvStatus, "待支付")
        holder.getView<AppCompatImageView>(R.id.ivIcon).loadImage(
            item.iconUrl ?: ""
        )
        holder.setTextColor(
            R.id.tvStatus, ContextCompat.getColor(
                holder.itemView.context,
                R.color.order_wait_text_status
            )
        )
        val tvNum = holder.getView<TextView>(R.id.tvNum)
        // A "DP" item with status 1 shows "合计" and "¥" plus totalPrice; with any other status it
        // shows "¥" plus actualAmount.
        when (item.catalogCode) {
            "DP" -> {
                holder.setText(R.id.tvType, "合计")
                holder.setText(
                    R.id.tvTotalPrice,
                    if(item.status == 1|| item.status == -1) "¥${item.totalPrice}" else "¥${item.actualAmount}"
                )

            }

            else -> {
                // For "TJ", "HJ" and every other non-"DP" code, only status 3 gives "合计："; any
                // other status shows "定金：".
                if(item.status == 3){
                    holder.setText(R.id.tvType, "合计：")
                }else{
                    holder.setText(R.id.tvType, "定金：")
                }

                when(item.catalogCode){
                    "TJ" ->{
                        holder.setText(
                            R.id.tvTotalPrice,
                            if(item.status == 1|| item.status == -1) "¥${item.totalPrice}" else "¥${item.actualAmount}"
                        )
                    }
                    else -> {
                        if(item.status == 3){
                            holder.setText(R.id.tvTotalPrice, "¥${item.actualAmount}")
                        }else{
                            holder.setText(R.id.tvTotalPrice, "¥${item.totalHandsel}")
                        }

                    }
                }
            }

        }
        // Only "HJ" uses the "张卡" wording; "DP" and "TJ" share "份", and other codes leave tvNum as
        // it was.
        when (item.catalogCode) {
            "HJ" -> {
                tvNum.setText("共${item.quatity}张卡")
            }

            "DP" -> {
                tvNum.setText("共${item.quatity}份")
            }

            "TJ" -> {
                tvNum.setText("共${item.quatity}份")
            }
        }
        // Rows with referType "3" open SingleServiceOrderDetailActivity with samplingTaskId,
        // whereas the finished tab opens the door-sampling detail for such rows. Other rows pick a
        // member or single-product detail by catalogCode and pass the order id.
        holder.itemView.setDebouncedClickListener {
            if(item.referType == "3"){
                //单次服务待支付跳转详情
                activity.startActivity(SingleServiceOrderDetailActivity.createIntent(
                    activity, item.samplingTaskId.toString()
                ))
            }else{
                when (item.catalogCode) {
                    "HJ" -> {
                        activity.startActivity(
                            MemberOrderDetailActivity.createIntent(activity, item.id.toString())
                        )
                    }


                    "DP", "TJ" -> {
                        activity.startActivity(
                            SingleProductOrderDetailActivity.createIntent(activity, item.id.toString())
                        )
                    }
                }
            }

        }
    }
}
