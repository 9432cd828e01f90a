package com.valbenor.app.project.bean.response

/**
 * 支付参数响应
 */
data class GetAllInPayinfoResponse(
    val orderId: String?,
    val payType: String?,
    val payUrl: String?
)
