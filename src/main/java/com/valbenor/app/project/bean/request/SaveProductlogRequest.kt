/*
 * Immutable pair of required strings, productName and teamType, with value-based equality from the
 * data class.
 */
package com.valbenor.app.project.bean.request

data class SaveProductlogRequest(
    val productName: String,
    val teamType: String,
)
