/*
 * Shows each POI suggestion's name and address as a row. Tapping a row puts that
 * SuggestionAddressBean into the result intent under "addressItem", sets RESULT_OK on the owning
 * MapActivity and finishes it.
 */
package com.valbenor.app.project.activity.address

import android.app.Activity
import android.content.Intent

import app.ui.setDebouncedClickListener

import com.valbenor.app.project.R
import com.valbenor.app.project.bean.SuggestionAddressBean
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SuggestionAdapter(private val activity: MapActivity) :
    BaseQuickAdapter<SuggestionAddressBean, BaseViewHolder>(R.layout.item_map_address1) {
    override fun convert(holder: BaseViewHolder, item: SuggestionAddressBean) {
        holder.setText(R.id.tv_name, item.name)
            .setText(R.id.tv_address, item.addr)
        holder.itemView.setDebouncedClickListener {
            LogUtils.d(item)
            val intent = Intent()
            intent.putExtra("addressItem",item)
            // The result is set before finish so the caller receives the picked item.
            activity.setResult(Activity.RESULT_OK,intent)
            activity.finish()
        }
    }
}
