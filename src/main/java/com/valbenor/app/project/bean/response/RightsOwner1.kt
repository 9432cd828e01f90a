/*
 * Holds one rights-owner record in twenty nullable properties covering identity, location, contact
 * and audit fields.
 */
package com.valbenor.app.project.bean.response

/**
 * Equality, hashing and copy use all twenty properties; lat and lng stay strings, so callers must
 * parse them.
 */
data class RightsOwner1(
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
    val userId: String?
)
