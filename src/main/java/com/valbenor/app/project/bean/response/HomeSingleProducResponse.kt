/*
 * Holds one product's catalog, department, price and sale-status fields, all nullable, with prices
 * kept as strings.
 */
package com.valbenor.app.project.bean.response

import java.io.Serializable

/**
 * Java serialization of an instance fails if any Right in rights is not itself serializable.
 */
data class HomeSingleProducResponse(
    val catalogCode: String?,
    val catalogName: String?,
    val deptId: String?,
    val deptName: String?,
    val handsel: String?,
    val id: Int?,
    val indexPicUrl: String?,
    val integral: String?,
    val introduction: String?,
    val price: String?,
    val productName: String?,
    val productNo: String?,
    val rights: List<Right>?,
    val salePrice: String?,
    val singlePrice: String?,
    val upgradeService: String?,
    val onsaleStatus: String?,
    val onlineSale: String?,

) : Serializable
