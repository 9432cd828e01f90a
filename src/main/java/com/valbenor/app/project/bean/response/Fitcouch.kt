/*
 * Carries the same nullable employee fields as Doctor, so each value must be null-checked before
 * use.
 */
package com.valbenor.app.project.bean.response

data class Fitcouch(
    val companyCode: String?,
    val employeeCode: String?,
    val employeeDuty: String?,
    val employeeId: Int?,
    val employeeName: String?,
    val employeeNickName: String?,
    val employeeTel: String?,
    val employeestuts: String?,
    val isDelete: String?
)
