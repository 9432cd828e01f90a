/*
 * Schedule query by id, date and personal type; doctorId defaults to empty.
 */
package com.valbenor.app.project.bean.request

data class GetEmployeeScheduleRequest(
    val id: String,
    val appointDate: String,
    val personalTypeCode:String,
    val doctorId:String = ""
)
