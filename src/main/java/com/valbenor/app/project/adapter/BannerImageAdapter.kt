/*
 * Shows string items in a banner, with each page an ImageView built in code. The image fills the
 * page inside side margins and is center-cropped, and the loading goes through loadImage.
 */
package com.valbenor.app.project.adapter

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import util.loadImage
import com.youth.banner.adapter.BannerAdapter

class BannerImageAdapter : BannerAdapter<String, RecyclerView.ViewHolder>(null) {
    override fun onBindView(
            holder: RecyclerView.ViewHolder?,
            data: String,
            position: Int,
            count: Int
    ) {
        (holder?.itemView as ImageView).loadImage(
                data,
        )
    }

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return object :
                RecyclerView.ViewHolder(ImageView(parent?.context).apply {
                    /**
                     * The -1 values mean MATCH_PARENT for width and height, and the 30 margins are
                     * raw pixels rather than dp.
                     */
                    layoutParams = LinearLayout.LayoutParams(-1, -1).apply {
                        marginStart = 30
                        marginEnd = 30
                    }
                    scaleType = ImageView.ScaleType.CENTER_CROP
                }) {}
    }
}
