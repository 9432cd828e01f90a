/*
 * Holds one product line with quantity, prices and discount, all nullable.
 */
package com.valbenor.app.project.bean.response

/**
 * Money values are strings and need parsing before any calculation.
 */
data class ProductData(
    val deptName: String?,
    val discount: String?,
    val integral: Int?,
    val productId: Int?,
    val productName: String?,
    val productTotalPrice: String?,
    val quatity: Int?,
    val realSalePrice: String?,
    val remark: String?,
    val salePrice: String?
)
