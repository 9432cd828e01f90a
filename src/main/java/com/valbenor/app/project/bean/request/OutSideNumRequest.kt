/*
 * Holds three id strings, each defaulting to empty, so any may be left out when constructing.
 */
package com.valbenor.app.project.bean.request

data class OutSideNumRequest(
    val productId: String = "",
    val customerProductId: String = "",
    val rightsId: String = "",
)
