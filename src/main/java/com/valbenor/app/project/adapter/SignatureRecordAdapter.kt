/*
 * Lists signature records, showing a title and update time on each row. Rows with catalog code TJ
 * show each agreement link only when its text is present. Other rows hide both links and append
 * the signer name to the title.
 */
package com.valbenor.app.project.adapter

import com.valbenor.app.project.R
import com.valbenor.app.project.bean.response.NeedSignServiceResponse
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SignatureRecordAdapter :
        BaseQuickAdapter<NeedSignServiceResponse, BaseViewHolder>(R.layout.item_signature_record) {
    init {
        // Registering these ids sends taps on the two agreement links, and on the whole row, to
        // the adapter's child click listener.
        addChildClickViewIds(R.id.tv_service_agreement, R.id.tv_privacy_agreement, R.id.root_view)
    }

    override fun convert(holder: BaseViewHolder, item: NeedSignServiceResponse) {
        // For example, a TJ row with a blank privacy agreement keeps only the service link
        // visible.
        if (item.catalogCode == "TJ") {
            holder.setText(R.id.tvTitle, item.orderTitle)
                    .setGone(R.id.tv_service_agreement, item.rightsOwnerSignAgreement.isNullOrBlank())
                    .setGone(R.id.tv_privacy_agreement, item.prvRightsOwnerSignAgreement.isNullOrBlank())
        } else {
            // A null signer name appends nothing, so the title shows only orderTitle.
            holder
                    .setText(R.id.tvTitle, "${item.orderTitle}${item.rightSownerSignName ?: ""}")
                    .setGone(R.id.tv_service_agreement, true)
                    .setGone(R.id.tv_privacy_agreement, true)
        }
        holder.setText(R.id.tvTime, item.updateTime)
    }
}
