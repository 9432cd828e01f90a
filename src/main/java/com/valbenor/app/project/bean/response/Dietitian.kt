package com.valbenor.app.project.bean.response

//        "companyCode":"AX01",
//        "employeeCode":"DH0006",
//        "employeeDuty":"营养师",
//        "employeeId":1,
//        "employeestuts":"1",
//        "isDelete":"1"
data class Dietitian(
    val companyCode:String?,
    val employeeCode:String?,
    val employeeDuty:String?,
    val employeeId:Int?,
    val employeeName:String?,
    val employeeNickName:String?,
    val employeeTel:String?,
    val employeestuts:String?,
    val isDelete:String?,
          )
