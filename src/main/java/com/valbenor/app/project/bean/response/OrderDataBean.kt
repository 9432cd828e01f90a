/*
 * Holds one order record in read-only, nullable fields; amounts, prices, quantities and totals are
 * kept as strings rather than numbers.
 */
package com.valbenor.app.project.bean.response

import java.io.Serializable

/**
 * Serializable lets instances be written with Java serialization; each element in
 * orderRightsOwners must then be serializable as well, or writing fails.
 */
data class OrderDataBean(
    val catalogCode: String?,
    val discountPrice: String?,
    val id: Int?,
    val orderNo: String?,
    val orderRightsOwners: List<OrderRightsOwner>?,
    val orderTitle: String?,
    val price: String?,
    val status: Int?,
    val teamType: String?,
    val totalPrice: String?,
    val createTime: String?,
    val quatity:String?,
    val integral:String?,
    val referType:String?,
    val samplingTaskId:String?,
    val totalHandsel:String?,
    val iconUrl:String?,
    val actualAmount:String?,
) : Serializable
