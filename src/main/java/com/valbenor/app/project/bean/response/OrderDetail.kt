/*
 * Holds one order's details as nullable values, with amounts and timestamps kept as strings.
 */
package com.valbenor.app.project.bean.response

/**
 * Only totalHandsel and totalPrice have defaults, so both read "0" when a caller leaves them out.
 */
data class OrderDetail(
        val catalogCode: String?,
        val createTime: String?,
        val discountPrice: String?,
        val id: Int?,
        val integral: Int?, //积分
        val orderNo: String?,
        val orderTitle: String?,
        val price: String?,
        val productItems: List<ProductData>?,
        val quatity: Int?,
        val status: Int?,
        val teamType: String?,
        val totalHandsel: String? = "0",
        val totalPrice: String? = "0",
        val updateTime: String?
)
