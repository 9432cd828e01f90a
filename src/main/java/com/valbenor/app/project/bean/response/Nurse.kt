/*
 * Holds one employee record in read-only fields, each nullable, so any field may be missing.
 */
package com.valbenor.app.project.bean.response

data class Nurse(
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
