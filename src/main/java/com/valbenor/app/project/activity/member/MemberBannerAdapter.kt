/*
 * Supplies the pages of the member-card banner, and each page shows one product. A page inflates
 * item_personal_member_banner, loads the product's indexPicUrl into ivBg through Glide, and labels
 * tvMemberType with a count of rights. That count comes from the activity's products list by
 * position, not from the bound data, so the two lists must line up.
 */
package com.valbenor.app.project.activity.member

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import integration.RoundedTransform
import app.integration.ViewUtils
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.response.HomeSingleProducResponse
import com.bumptech.glide.Glide
import com.youth.banner.adapter.BannerAdapter

class MemberBannerAdapter(private val activity: PersonalMemberActivity, products: List<HomeSingleProducResponse>) : BannerAdapter<HomeSingleProducResponse, RecyclerView.ViewHolder>(products) {

	override fun onCreateHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
		val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_personal_member_banner, parent, false)
		// An anonymous holder is enough, because onBindView looks up its views by id on each bind.
		return object : RecyclerView.ViewHolder(view) {}
	}

	override fun onBindView(
		holder: RecyclerView.ViewHolder?,
		data: HomeSingleProducResponse?,
		position: Int,
		size: Int
	) {
		val view: RelativeLayout = holder?.itemView as RelativeLayout
		val ivBg = view.findViewById<AppCompatImageView>(R.id.ivBg)
		val roundedTransform = RoundedTransform(holder.itemView.context, ViewUtils.dp(holder.itemView.context, 10f))
		roundedTransform.setCorners(false, false, false, false)
		Glide.with(holder.itemView.context)
			.load(data?.indexPicUrl ?: "")
			.transform(roundedTransform)
			.into(ivBg)
		val tvMemberType = view.findViewById<TextView>(R.id.tvMemberType)
		// For example, a product with 4 rights gives "开通尊享4项权益", and null rights count as 0.
		tvMemberType?.text = "开通尊享" + ((activity.products[position].rights?.size) ?: 0) + "项权益"

		// Only positions 0, 1 and 2 get a text color, and any other position keeps the color the
		// view already has.
		when (position) {
			0 -> tvMemberType.setTextColor(Color.parseColor("#FFEAF1FF"))
			1 -> tvMemberType.setTextColor(Color.parseColor("#FFFCE8BF"))
			2 -> tvMemberType.setTextColor(Color.parseColor("#FFFCEBE4"))
		}
	}
}
