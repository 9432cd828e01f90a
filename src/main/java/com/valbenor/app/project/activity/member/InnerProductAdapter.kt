/*
 * Binds each Right into a product grid cell with its title, subtitle and icon, and on a debounced
 * tap opens ShowRightOwnerDialog for that right through the hosting PersonalMemberActivity's
 * fragment manager. PersonalMemberActivity feeds it the rights whose insideOrOutside is "0".
 */
package com.valbenor.app.project.activity.member

import android.widget.ImageView
import util.loadImage
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.MyRight
import com.valbenor.app.project.bean.response.Right
import com.valbenor.app.project.view.ShowRightOwnerDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.ui.setDebouncedClickListener

class InnerProductAdapter(private val activity: PersonalMemberActivity) : BaseQuickAdapter<Right, BaseViewHolder>(R.layout.item_personal_member_product) {
	override fun convert(holder: BaseViewHolder, item: Right) {
		holder.setText(R.id.tvTitle, item.positiveTitle)
			.setText(R.id.tvDesc, item.subTitle)
		val iv = holder.getView<ImageView>(R.id.ivIcon)
		iv.loadImage(item.iconUrl ?: "")

		holder.itemView.setDebouncedClickListener {
			// Null fields become empty strings, and the first MyRight argument is always empty
			// here.
			val myRight = MyRight("", item.iconUrl ?: "", item.positiveTitle ?: "", item.subTitle ?: "", item.text ?: "")
			ShowRightOwnerDialog(myRight).show(activity.supportFragmentManager, "ShowRightOwnerDialog")
		}
	}

}
