/*
 * Binds one rights owner per row of the confirmation screen and handles its quantity and delete
 * controls. Each change edits the RightsOwnerResponse object in place, and buildPriceRequest later
 * reads that same object from data. Changes then call back into ConfirmOrderActivity to reprice
 * the order or, after the last delete, restore the add button.
 */
package com.valbenor.app.project.activity.single_product

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.response.RightsOwnerResponse
import com.valbenor.base.dlg.MakeSureDialogFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.ui.setDebouncedClickListener

class RightsOwnerAdapter(activity: ConfirmOrderActivity) :
    BaseQuickAdapter<RightsOwnerResponse, BaseViewHolder>(
        R.layout.item_holder_rcy,
        null
    ) {
    private val activity = activity

    override fun convert(holder: BaseViewHolder, item: RightsOwnerResponse) {
        // The name and phone are shown together, and the avatar view shows the name's first
        // character.
        holder.setText(R.id.tvName, item.name).setText(R.id.tvPhone, item.phone)
        val tvCount = holder.getView<TextView>(R.id.tvNum)
        val name = holder.getView<TextView>(R.id.tvIconName)
        name.text = item.name?.substring(0,1)
        tvCount.text = item.productNum.toString()
        holder.getView<TextView>(R.id.tvAdd).setDebouncedClickListener {
            // A "TJ" order keeps one unit per owner, so + does nothing for it.
            if (activity.product?.catalogCode == "TJ") return@setDebouncedClickListener
            // Changing the item updates the shared row object, so the next requestPrice sends the
            // new quantity.
            item.productNum = item.productNum + 1
            tvCount.text = item.productNum.toString()
            activity.requestPrice {}
        }
        holder.getView<TextView>(R.id.tvSub).setDebouncedClickListener {
            // Quantity never drops below 1. Removing an owner goes through delete instead.
            if (item.productNum == 1) return@setDebouncedClickListener
            item.productNum = item.productNum - 1
            tvCount.text = item.productNum.toString()
            activity.requestPrice {}
        }
        holder.getView<LinearLayout>(R.id.llDelete).setDebouncedClickListener {
            MakeSureDialogFragment().apply {
                titleText = "是否删除该权益享有人?"
                // Deleting an owner reprices the owners left; with none left the list gives way
                // to the add button, and submitting asks for an owner first.
                onConfirm = {
                    this@RightsOwnerAdapter.remove(item)
                    this@RightsOwnerAdapter.notifyDataSetChanged()
                    if (this@RightsOwnerAdapter.data.isEmpty()){
                        this@RightsOwnerAdapter.activity.findViewById<RecyclerView>(R.id.rvRightsOwner).visibility = View.GONE
                        this@RightsOwnerAdapter.activity.findViewById<RelativeLayout>(R.id.rlAddRightsOwner).visibility = View.VISIBLE
                        this@RightsOwnerAdapter.activity.findViewById<TextView>(R.id.tvEditRightsOwner).visibility = View.GONE
                    } else {
                        this@RightsOwnerAdapter.activity.requestPrice {}
                    }
                }
            }.show(activity.supportFragmentManager, "MakeSureDialogFragment")

        }
    }
}
