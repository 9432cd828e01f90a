package com.valbenor.app.project.bean.response

import java.io.Serializable

/**
 * 产品明细
 */
data class ProductItem(
        val deptName: String?,
        val discount: Double?,
        val integral: Int?,
        val productId: Int?,
        val productName: String?,
        val productTotalPrice: String?,
        val quatity: Int?,
        val realSalePrice: String?,
        val remark: String?,
        val salePrice: String?,
        val handsel: String?,
        val updateTime: String?
): Serializable
