/*
 * Mutable paging request with an integer type plus page number and page size; none of them has a
 * default.
 */
package com.valbenor.app.project.bean.request

data class RightsOwnerRequest(
    var type: Int,//权益类型
    var pageno: Int,
    var pagesize: Int,
)
