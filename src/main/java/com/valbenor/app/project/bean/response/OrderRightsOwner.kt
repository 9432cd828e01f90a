/*
 * Immutable, serializable pair of a name and a quantity, both nullable.
 */
package com.valbenor.app.project.bean.response

import java.io.Serializable

data class OrderRightsOwner(
    val name: String?,
    val quantity: Int?
) : Serializable
