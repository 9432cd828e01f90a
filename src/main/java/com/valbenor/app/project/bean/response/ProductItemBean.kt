package com.valbenor.app.project.bean.response

import java.io.Serializable

/**
 * All fields are nullable, so callers must handle absent values; Serializable lets instances pass
 * between components as extras.
 */
data class ProductItemBean(
    val deptName: String?,
    val discount: Double?, //折扣率
    val integral: Int?, //获得积分
    val productId: Int?, //商品Id
    val productName: String?, //商品名称
    val productTotalPrice: Int?, //商品总价
    val quatity: Int?, //数量
    val realSalePrice: Int?, //实际单价
    val remark: String?, //商品备注
    val salePrice: Int? //商品销售价格
): Serializable
