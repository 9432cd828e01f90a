/*
 * List adapter that binds each KeyValue's value into its row's chooseItemTv text view; the key is
 * not shown.
 */
package com.valbenor.app.project.view

import com.valbenor.app.project.R
import com.valbenor.app.project.bean.KeyValue
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ChooseListAdapter protected constructor() : BaseQuickAdapter<KeyValue, BaseViewHolder>(0, null) {


    override fun convert(holder: BaseViewHolder, item: KeyValue) {
        // 绑定文本到itemTextView
        holder.setText(R.id.chooseItemTv, item.value)
    }
}
