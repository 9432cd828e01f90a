/*
 * Describes one page of results: the page number must be given, status defaults to empty and page
 * size to ten.
 */
package com.valbenor.app.project.bean.request

data class CommonPageRequest(
    var status: String = "",
    var pageno: Int,
    var pagesize: Int = 10
)
