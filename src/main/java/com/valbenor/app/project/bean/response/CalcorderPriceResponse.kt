/*
 * Carries a calculated order's price totals, quantity and item list as one serializable value.
 */
package com.valbenor.app.project.bean.response

import java.io.Serializable

/**
 * Prices are strings and counts are integers; any field may be null.
 */
data class CalcorderPriceResponse(
    val discountPrice: String?,
    val oldPrice: String?,
    val orderId: Int?,
    val orderNo: String?,
    val productItems: List<ProductItem>?,
    val totalPrice: String?,
    val totalQuatity: Int?,
    val totalHandsel: String?
) : Serializable
