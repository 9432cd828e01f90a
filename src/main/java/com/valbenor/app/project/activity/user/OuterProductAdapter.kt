/*
 * Binds the purchased rights that MyMemberCardActivity filtered to insideOrOutside "1" into the
 * card's outer grid. Each Right fills the title, description and icon of an
 * item_personal_member_product row, and a tap opens a ShowRightOwnerDialog for it on the
 * activity's fragment manager.
 */
package com.valbenor.app.project.activity.user

import android.widget.ImageView
import util.loadImage
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.MyRight
import com.valbenor.app.project.bean.response.Right
import com.valbenor.app.project.view.ShowRightOwnerDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.ui.setDebouncedClickListener

class OuterProductAdapter(private val activity: MyMemberCardActivity) :
    BaseQuickAdapter<Right, BaseViewHolder>(R.layout.item_personal_member_product) {

    override fun convert(holder: BaseViewHolder, item: Right) {
        holder.setText(R.id.tvTitle, item.positiveTitle)
            .setText(R.id.tvDesc, item.subTitle)
        holder.getView<ImageView>(R.id.ivIcon).loadImage(item.iconUrl ?: "")
        holder.itemView.setDebouncedClickListener {
            // Null icon, title, subtitle and text fields become empty strings, and the first
            // argument is always passed empty.
            val right = MyRight(
                "", item.iconUrl ?: "", item.positiveTitle ?: "",
                item.subTitle ?: "", item.text ?: ""
            )
            val dialog = ShowRightOwnerDialog(right)
            dialog.show(activity.supportFragmentManager, "ShowRightOwnerDialog")
        }
    }
}
