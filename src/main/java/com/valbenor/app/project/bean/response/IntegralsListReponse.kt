/*
 * Pairs a nullable count with a nullable mutable list; count is stored apart from the list.
 */
package com.valbenor.app.project.bean.response

data class IntegralsListReponse(
    val count: Int?,
    val data: MutableList<IntegralsListReponseItem>?
)
