/*
 * Carries nullable, mutable strings for an order upgrade's department, order, product and prices,
 * plus a nullable UserInfo.
 */
package com.valbenor.app.project.bean.response

data class GetOrderUpgradeResponse(
    var deptName: String?,
    var jiFen: String?,
    var  needPrice: String?,
    var orderId: String?,
    var  payPrice: String?,
    var productId: String?,
    var  productName: String?,
    var  totalPrice: String?,
    var  userInfo: UserInfo?
)
