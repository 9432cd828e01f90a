package com.valbenor.app.project.adapter

import com.valbenor.app.project.R
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.ui.setDebouncedClickListener
import model.StickHeader

class StickHeaderAdapter : BaseQuickAdapter<StickHeader, BaseViewHolder>(R.layout.item_stick) {
    override fun convert(holder: BaseViewHolder, item: StickHeader) {
        holder.setText(R.id.tvContent, item.content)
        // Each bind replaces the row's click handler, so a recycled row toasts its current item.
        holder.itemView.setDebouncedClickListener {
            ToastUtils.showShort(item.content)
        }
    }

    /** A row opens a group when it is the first row or its group differs from the row above. */
    fun isHeader(position: Int): Boolean {
        if (position !in data.indices) return false
        return position == 0 || data[position].groupName != data[position - 1].groupName
    }
}
