/*
 * Holds one product record: twenty-two nullable properties and no logic beyond the data-class
 * equals, hashCode, toString and copy.
 */
package com.valbenor.app.project.bean.response

/**
 * Price, dates and times are kept as strings, so sorting or arithmetic needs parsing first, and
 * every property must be null-checked before use.
 */
data class Product(
    val booktargetPersonaltypecode: Int?,
    val catalogCode: String?,
    val catalogName: String?,
    val createBy: String?,
    val createTime: String?,
    val deleteFlag: Int?,
    val deptId: String?,
    val deptName: String?,
    val endDate: String?,
    val id: String?,
    val indexPicUrl: String?,
    val introduction: String?,
    val onlineSale: String?,
    val onsaleStatus: String?,
    val price: String?,
    val productName: String?,
    val productNo: String?,
    val startDate: String?,
    val status: Int?,
    val updateBy: String?,
    val updateTime: String?,
    val upgradeService: String?
)
