/*
 * Message list request by type, paged from page 1, 10 per page.
 */
package com.valbenor.app.project.bean.request

data class GetMessageRequest(
    val type: Int,
    val pageno: Int = 1,
    val pagesize: Int = 10
)
