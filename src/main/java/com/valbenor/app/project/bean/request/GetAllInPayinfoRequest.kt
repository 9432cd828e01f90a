package com.valbenor.app.project.bean.request

/**
 *  获取支付信息 */
data class GetAllInPayinfoRequest(
    val orderId: String = "",
    val payType: String = ""
)
