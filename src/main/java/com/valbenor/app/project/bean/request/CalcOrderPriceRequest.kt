package com.valbenor.app.project.bean.request

/**
 *  案例信息录完后、创建订单的金额 */
data class CalcOrderPriceRequest(
    val teamType: String,
    val catalogCode: String,
    var rightsowners: MutableList<RightOwner> = mutableListOf()
)
