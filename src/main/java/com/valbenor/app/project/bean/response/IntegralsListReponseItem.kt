/*
 * One integral record: its amount, reason and time plus customer, user, order and product ids, all
 * nullable.
 */
package com.valbenor.app.project.bean.response

data class IntegralsListReponseItem(
    val createTime: String?,
    val customerId: Int?,
    val id: Int?,
    val integral: Int?,
    val orderId: Int?,
    val productId: Int?,
    val reason: String?,
    val userId: Int?
)
