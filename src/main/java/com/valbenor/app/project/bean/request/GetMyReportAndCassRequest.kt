/*
 * Mutable paging request starting at page 1, 1000 per page, type 0.
 */
package com.valbenor.app.project.bean.request

data class GetMyReportAndCassRequest(
    var pageno: Int = 1,
    var pagesize: Int = 1000,
    var type: Int = 0
    )
