/*
 * Binds each information item to a card with its title and a rounded cover image, and opens
 * NewsDetailActivity with the item's id when the card is tapped. The cover is fetched by Glide as
 * a bitmap once the image view is laid out, scaled to the view's measured size and given 8dp
 * corners. The Glide target is kept in the view's tag, so the next bind of a reused view can
 * cancel the earlier load before starting its own.
 */
package com.valbenor.app.project.fragment

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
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

class HotNewsAdapter(private val fragment :FindFragment) :
    BaseQuickAdapter<InformationListResponse, BaseViewHolder>(R.layout.item_find_hotnews_rcy) {

    override fun convert(holder: BaseViewHolder, item: InformationListResponse) {
        holder.setText(R.id.tvTitle, item.informationTitle)
        val ivConvert = holder.getView<AppCompatImageView>(R.id.ivConvert)
        // Posted so the load runs after layout, when the measured width and height used for
        // scaling are set; before layout they are still zero.
        ivConvert.post { loadCover(item, ivConvert, holder) }
        // The debounced listener starts the detail screen from the fragment and passes the item's
        // id as a string.
        holder.itemView.setDebouncedClickListener {
            fragment.startActivity(NewsDetailActivity.createIntent(
                fragment.requireContext(), item.id.toString()
            ))
        }
    }

    private fun loadCover(
        item: InformationListResponse,
        ivConvert: AppCompatImageView,
        holder: BaseViewHolder
    ) {
        // The row's earlier load is cleared first, so it cannot set its cover on a reused view.
        Glide.with(context).clear(ivConvert.tag as CustomTarget<*>?)
        // The returned target is stored in the tag for the next bind to clear, and
        // Glide.with(context) ties the request to that context's lifecycle.
        ivConvert.tag = Glide.with(context).asBitmap()
            .load(item.coverImage ?: "")
            .into(object : CustomTarget<Bitmap>() {
                // The bitmap is scaled to the view's measured size, then its corners are rounded
                // with an 8dp radius converted to pixels for this device before it is shown.
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    ivConvert.run {
                        val w = measuredWidth
                        val h = measuredHeight
                        val bitmap = ImageUtils.compressByScale(resource, w, h)
                        setImageBitmap(
                            roundCorners(
                                bitmap,
                                ViewUtils.dp2px(holder.itemView.context, 8F),
                                15, w, h
                            )
                        )
                    }
                }

                // Nothing is removed from the view here, so the last cover stays in place until
                // another bitmap is set.
                override fun onLoadCleared(errorDrawable: Drawable?) {
                }
            })
    }
}
