/*
 * Pairs a nullable list of sampling-task items with a nullable year string.
 */
package com.valbenor.app.project.bean.response

data class MySamplingTaskReponse(
    val list: List<MySamplingTaskReponseItem>?,
    val year: String?
)
