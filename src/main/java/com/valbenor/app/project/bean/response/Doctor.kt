/*
 * Holds one employee record as a response value; every field is nullable, so callers must
 * null-check before use.
 */
package com.valbenor.app.project.bean.response

data class Doctor(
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
