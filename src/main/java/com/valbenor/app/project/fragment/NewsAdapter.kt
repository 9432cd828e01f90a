/*
 * Binds each information item to a news row showing its title, creation time, a new-item marker
 * and a rounded icon, and opens NewsDetailActivity with the item's id when the row is tapped. The
 * icon comes from the item's coverTypeUrl, loaded by Glide as a bitmap after the view is laid out,
 * scaled to its measured size and given 5dp corners. The Glide target is kept in the view's tag so
 * a rebind of the same view cancels the earlier load first. One instance backs every tab page of
 * the find fragment.
 */
package com.valbenor.app.project.fragment

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import integration.roundCorners
import app.integration.ViewUtils
import app.ui.setDebouncedClickListener
import com.valbenor.app.project.R
import com.valbenor.app.project.activity.NewsDetailActivity
import com.valbenor.app.project.bean.response.InformationListResponse
import com.blankj.utilcode.util.ImageUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class NewsAdapter(private val fragment : FindFragment) :
    BaseQuickAdapter<InformationListResponse, BaseViewHolder>(R.layout.item_home_news_rcy) {

    override fun convert(holder: BaseViewHolder, item: InformationListResponse) {
        holder.setText(R.id.tvNewsTitle, item.informationTitle)
            .setText(R.id.tvCreateTime, item.createTime)

        // The marker shows only when isNew is exactly the string "1"; any other value, null
        // included, hides it and frees its space.
        holder.getView<AppCompatImageView>(R.id.ivNew).visibility = if (item.isNew == "1") {
            View.VISIBLE
        } else {
            View.GONE
        }

        val ivIcon = holder.getView<AppCompatImageView>(R.id.ivIcon)

        // Posted so the load runs after layout, when the measured width and height used for
        // scaling are known rather than zero.
        ivIcon.post { loadCover(item, ivIcon, holder) }

        // The debounced listener starts the detail screen from the fragment with the item's id as
        // a string.
        holder.itemView.setDebouncedClickListener {
            fragment.startActivity(
                NewsDetailActivity.createIntent(
                    fragment.requireContext(),
                    item.id.toString()
                )
            )
        }
    }

    private fun loadCover(
        item: InformationListResponse,
        ivConvert: AppCompatImageView,
        holder: BaseViewHolder
    ) {
        // The row's earlier load is cleared first, so it cannot set its cover on a reused view.
        Glide.with(context).clear(ivConvert.tag as CustomTarget<*>?)
        // The target kept in the tag is the one the next bind of this view clears;
        // Glide.with(context) ties the request to that context's lifecycle.
        ivConvert.tag = Glide.with(context).asBitmap()
            .load(item.coverTypeUrl ?: "")
            .into(object : CustomTarget<Bitmap>() {
                // Scales the bitmap to the icon's measured size, then rounds its corners with a
                // 5dp radius converted to pixels before showing it.
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    ivConvert.run {
                        val w = measuredWidth
                        val h = measuredHeight
                        val bitmap = ImageUtils.compressByScale(resource, w, h)
                        setImageBitmap(
                            roundCorners(
                                bitmap,
                                ViewUtils.dp2px(holder.itemView.context, 5F),
                                15, w, h
                            )
                        )
                    }
                }

                // Nothing is removed from the view when the load is cleared, so the previous icon
                // stays until a new bitmap replaces it.
                override fun onLoadCleared(errorDrawable: Drawable?) {
                }
            })
    }


}
