/*
 * Carries an order's detail data, including rights owners and product items, and implements
 * Serializable for Java serialization.
 */
package com.valbenor.app.project.bean.response

import java.io.Serializable

/**
 * checkPlan is the only mutable field and starts at 0; discountPrice is an Int while the other
 * amounts are strings.
 */
data class OrderDetailResponse(
        val catalogCode: String?,
        val discountPrice: Int?,
        val id: Int?,
        val orderNo: String?,
        val orderRightsOwners: List<OrderRightsOwnerBean?>?,
        val orderTitle: String?,
        val price: String?,
        val productItems: List<ProductItem>?,
        val status: Int?,
        val teamType: String?,
        val totalPrice: String?,
        val actualAmount: String?,
        val createTime: String?,
        val totalHandsel: String?,
        val updateTime: String?,
        val finalPayment: String?,//还剩多少尾款
        var checkPlan: Int = 0
) : Serializable
