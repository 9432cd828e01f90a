/*
 * Immutable check-result record whose fields are all nullable, so callers must handle missing
 * values.
 */
package com.valbenor.app.project.bean.response

data class MyReportAndCassResponseItem(
    val checkTime: String?,
    val checkitemName: String?,
    val id: Int?,
    val resultCode: String?,
    val resultName: String?,
    val resultType: Int?,
    val taskId: Int?
)
