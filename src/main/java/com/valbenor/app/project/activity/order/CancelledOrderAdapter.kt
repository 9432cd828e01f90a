/*
 * Binds each cancelled order into the shared order-row layout. It fills title, time, a fixed
 * status label, colour and icon, then picks the amount label and amount from catalogCode and
 * status, then writes the quantity text. Rows get no click handler, unlike the finished and
 * wait-pay adapters.
 */
package com.valbenor.app.project.activity.order

import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.response.OrderDataBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import util.loadImage

class CancelledOrderAdapter : BaseQuickAdapter<OrderDataBean, BaseViewHolder>(
    R.layout.item_order_list_rcy
) {

    override fun convert(holder: BaseViewHolder, item: OrderDataBean) {
        holder.setText(R.id.tvProductName, item.orderTitle)
            .setText(R.id.tvOrderTime, item.createTime)
            .setText(R.id.tvStatus, "已取消")
        holder.getView<AppCompatImageView>(R.id.ivIcon).loadImage(
            item.iconUrl ?: ""
        )
        holder.setTextColor(
            R.id.tvStatus, ContextCompat.getColor(
                holder.itemView.context,
                R.color.single_sampling_status_text_current_color
            )
        )
        val tvNum = holder.getView<TextView>(R.id.tvNum)
        // "DP" and "TJ" show totalPrice when status is 1 or -1, and actualAmount otherwise. Every
        // other code shows actualAmount for status 3 and totalHandsel otherwise. For example, an
        // "HJ" item with status -1 gets the "定金：" label and "¥" plus totalHandsel.
        when(item.catalogCode){
            "DP" -> {
                holder.setText(R.id.tvType, "合计")
                holder.setText(
                    R.id.tvTotalPrice,
                    if(item.status == 1|| item.status == -1) "¥${item.totalPrice}" else "¥${item.actualAmount}"
                )
            }

            else ->{
                // Every code except "DP" reaches this branch, and the label depends on status 3
                // alone; "DP" uses "合计" with no colon.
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
        // HJ, DP and TJ set tvNum here, as in the other order lists; for any other catalog the
        // view keeps whatever text it already had.
        when(item.catalogCode){
            "HJ" -> {
                tvNum.setText("共${item.quatity}张卡")
            }
            "DP", "TJ" -> {
                tvNum.setText("共${item.quatity}份")
            }
        }
    }
}
