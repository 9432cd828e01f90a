/*
 * Binds each rights owner row in the order detail list: name, phone, price prefixed with ¥, and
 * the first character of the name as an avatar label. The member-type badge is chosen by comparing
 * productName with four string resources read through the activity. When nothing matches, the
 * background is cleared so a recycled row does not keep an old badge.
 */
package com.valbenor.app.project.activity.order

import androidx.appcompat.widget.AppCompatImageView
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.response.OrderRightsOwnerBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class OrderRightsAdapter(private val activity: MemberOrderDetailActivity) :
    BaseQuickAdapter<OrderRightsOwnerBean, BaseViewHolder>(R.layout.item_member_order_detail_rcy) {
    override fun convert(holder: BaseViewHolder, item: OrderRightsOwnerBean) {
        // A null name becomes an empty string, so take(1) gives an empty avatar label.
        val str = item.name ?: ""
        val  tvMemberType=holder.getView<AppCompatImageView>(R.id.tvMemberType)
            holder
                .setText(R.id.tvName, item.name)
                .setText(R.id.tvIconName, str.take(1))
                .setText(R.id.tvPhone, item.phone)
                .setText(R.id.tvPrice, "¥" + item.price)
        //会员类型
        if(item.productName == activity.resources.getString(R.string.yinka)){
            tvMemberType.setBackgroundResource(R.drawable.icon_enterorder_slivercard)
        }else if(item.productName == activity.resources.getString(R.string.jinka)){
            tvMemberType.setBackgroundResource(R.drawable.icon_enterorder_goldencard)
        } else if(item.productName == activity.resources.getString(R.string.bojin)){
            tvMemberType.setBackgroundResource(R.drawable.icon_enterorder_baijincard)
        }else if(item.productName == activity.resources.getString(R.string.svip)){
            tvMemberType.setBackgroundResource(R.drawable.icon_enterorder_svip)
        }else{
            tvMemberType.setBackgroundResource(0)
        }
    }
}
