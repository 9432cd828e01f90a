/*
 * Paged order query by status; status defaults to an empty list, page size to 10.
 */
package com.valbenor.app.project.bean.request

data class OrderPageRequest (
   var status:List<String> = ArrayList(),
   var pageno: Int,
   var pagesize: Int = 10,
)
