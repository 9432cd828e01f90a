package com.valbenor.app.project.bean.request

/**
 *  创建支付订单 */
data class CreateOrderRequest(
    // 订单id
    val orderId: String = "",
    val type: String = "",
)
