package com.valbenor.app.project.bean.request

/**
 *  马上去完成 */
data class CheckPlanRequest(
    val taskId: String,
    val orderId: String,
    val productId: String,
    val canPay: Int? = null,
)
