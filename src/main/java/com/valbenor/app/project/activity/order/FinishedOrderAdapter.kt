/*
 * Binds each finished order into the shared row layout and opens a matching detail screen when the
 * row is tapped. Amount label, amount and quantity follow the same catalogCode and status rules as
 * the cancelled and wait-pay adapters. Only the status text, its colour and the extra true passed
 * to loadImage differ. The click handler checks referType first and catalogCode second, and starts
 * the screen through the host activity.
 */
package com.valbenor.app.project.activity.order

import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import app.ui.setDebouncedClickListener
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.appointment.DoorSamplingOrderDetailActivity
import com.valbenor.app.project.bean.response.OrderDataBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import util.loadImage

/**
 * activity is the list screen itself; it serves both as the Context for building intents and as
 * the launcher that starts detail screens.
 */
class FinishedOrderAdapter constructor(
    private val activity: OrderListActivity
) : BaseQuickAdapter<OrderDataBean, BaseViewHolder>(
    R.layout.item_order_list_rcy
) {

    override fun convert(holder: BaseViewHolder, item: OrderDataBean) {
        holder.setText(R.id.tvProductName, item.orderTitle)
            .setText(R.id.tvOrderTime, item.createTime)
            .setText(R.id.tvStatus, if (item.status == 2) "定金已完成" else "已完成")
        holder.getView<AppCompatImageView>(R.id.ivIcon).loadImage(
            item.iconUrl ?: "",
            true
        )
        holder.setTextColor(
            R.id.tvStatus, ContextCompat.getColor(
                holder.itemView.context,
                R.color.order_finish_text_status
            )
        )
        val tvNum = holder.getView<TextView>(R.id.tvNum)
        when (item.catalogCode) {
            "DP" -> {
                holder.setText(R.id.tvType, "合计")
                holder.setText(
                    R.id.tvTotalPrice,
                    if(item.status == 1|| item.status == -1) "¥${item.totalPrice}" else "¥${item.actualAmount}"
                )
            }

            else -> {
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
        // Only these three codes write tvNum; for any other code the view keeps the text it
        // already had.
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

        // The listener is set anew on every bind, so its closure captures the item currently shown
        // in this recycled row.
        holder.itemView.setDebouncedClickListener {
                    // Rows with referType "3" open the door-sampling detail keyed by
                    // samplingTaskId. Other rows go by catalogCode to a member or single-product
                    // detail keyed by the order id. A code other than "HJ", "DP" or "TJ" opens
                    // nothing.
                    if(item.referType == "3"){
                        //单次服务
                        activity.startActivity(DoorSamplingOrderDetailActivity.createIntent(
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
