/*
 * Holds one schedule slot; only isChecked is mutable, and it defaults to false.
 */
package com.valbenor.app.project.bean.response

data class EmployeeScheduleResponse(
    val endTime: String?,
    val startTime: String?,
    val surplus: Int?,
    var isChecked: Boolean  = false
)
