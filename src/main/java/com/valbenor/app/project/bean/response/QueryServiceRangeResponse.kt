/*
 * Immutable record linking a company to a region selection; every field is nullable, and times
 * stay as unparsed strings.
 */
package com.valbenor.app.project.bean.response

data class QueryServiceRangeResponse(
    val companyId: Int?,
    val companyName: String?,
    val createTime: String?,
    val deleteFlag: Int?,
    val endTime: String?,
    val id: Int?,
    val regionSelection: String?,
    val regionSelectionName: String?,
    val startTime: String?
)
