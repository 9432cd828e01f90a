/*
 * Pairs the non-null isHaving flag with the non-null count num and does not implement
 * Serializable.
 */
package com.valbenor.app.project.bean.response

data class OutSideNumResponse(
    val isHaving: Boolean,
    val num: Int
)
