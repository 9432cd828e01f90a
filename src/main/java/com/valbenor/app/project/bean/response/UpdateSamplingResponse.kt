/*
 * Returns a sampling update's required id and a needCreatePay flag that is false unless set.
 */
package com.valbenor.app.project.bean.response

data class UpdateSamplingResponse(
    val id: String,
    val needCreatePay: Boolean = false
)
