/*
 * Serializable signing record: only id and userRightsOwnerId are required, and every other field
 * defaults to null.
 */
package com.valbenor.app.project.bean.response

import java.io.Serializable

/**
 * The var fields can change after construction, and since the data-class equals and hashCode read
 * them, changing one alters equality.
 */
data class NeedSignServiceResponse(
    val id: String,
    val catalogCode: String? = null,
    val userRightsOwnerId: String,
    var rightsOwnerSign: String?= null,
    var rightSownerSignName: String? = null,
    var orderRightsOwnerId: String? = null,
    var productId: String? = null,
    val rightsOwnerSignAgreement: String?=null,
    val rightsOwnerSignType: String?=null,
    val updateTime: String?=null,
    val orderTitle: String?=null,
    var prvRightsOwnerSignAgreement: String? = null,
    var prvRightSownerSignName: String? = null
):Serializable
