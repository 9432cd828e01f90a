/*
 * Paged request for services under one catalog code; page size defaults to 10.
 */
package com.valbenor.app.project.bean.request

data class MyServicesRequest (
    val catalogCode: String,
    var pageno: Int,
    var pagesize: Int = 10,
)
