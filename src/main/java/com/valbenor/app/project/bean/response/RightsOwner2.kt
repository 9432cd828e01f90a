/*
 * Holds the same twenty nullable rights-owner fields as RightsOwner1, except that userId is Int?
 * rather than String?.
 */
package com.valbenor.app.project.bean.response

/**
 * Because the userId types differ, values can't pass between this class and RightsOwner1 without
 * converting userId.
 */
data class RightsOwner2(
    val addr: String?,
    val area: String?,
    val city: String?,
    val createBy: String?,
    val createTime: String?,
    val deleteFlag: Int?,
    val id: Int?,
    val identificationNo: String?,
    val identificationType: String?,
    val lat: String?,
    val lng: String?,
    val name: String?,
    val phone: String?,
    val province: String?,
    val receivedprice: String?,
    val relation: String?,
    val type: Int?,
    val updateBy: String?,
    val updateTime: String?,
    val userId: Int?
)
