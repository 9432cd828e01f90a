/*
 * Immutable, serializable record of six nullable fields, with price held as a String rather than a
 * number.
 */
package com.valbenor.app.project.bean.response

import java.io.Serializable

data class OrderRightsOwnerBean(
    val name: String?,
    val productName: String?,
    val quantity: Int?,
    val phone: String?,
    val userRightownerId: Int?,
    val price: String?
) : Serializable
