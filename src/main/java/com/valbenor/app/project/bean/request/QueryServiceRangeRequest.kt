/*
 * Wraps one required companyId string as a request value.
 */
package com.valbenor.app.project.bean.request

data class QueryServiceRangeRequest(
    val companyId: String//	店ID
)
