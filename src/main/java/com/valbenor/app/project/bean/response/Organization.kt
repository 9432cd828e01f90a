/*
 * Immutable record of an organization's banking, address, type, status and parent-company fields,
 * each one a nullable String with no parsing done here.
 */
package com.valbenor.app.project.bean.response

/**
 * Unlike the neighbouring response types, this class does not implement Serializable, so it cannot
 * be used where a Serializable is required.
 */
data class Organization(
    val accountBank: String?,
    val accountName: String?,
    val address: String?,
    val areaInfo: String?,
    val bankCode: String?,
    val cityInfo: String?,
    val companyCode: String?,
    val companyId: String?,
    val companyName: String?,
    val companyStatus: String?,
    val companyType: String?,
    val companyTypeName: String?,
    val creatTime: String?,
    val createBy: String?,
    val deleteFlag: String?,
    val level: String?,
    val provinceInfo: String?,
    val updateTime: String?,
    val upperComId: String?
)
