/*
 * Carries one order record as a single value object: sampling task, shipping numbers, address,
 * result lists and payment flags, with no behaviour beyond what a Kotlin data class generates.
 */
package com.valbenor.app.project.bean.response

import java.io.Serializable

/**
 * Equality, hashing and copy use every constructor field; the first ten are var, so changing one
 * after creation changes the hash code. The defaults "0" and 0 apply only when an argument is
 * omitted, not when null is passed. Java serialization also writes both lists, so it throws
 * NotSerializableException unless TaskResultItem is Serializable.
 */
data class MyServiceResponse (
    var canPay :Int? = null,
    var upgradeFlag: String? = null,
    var activeStatus: String? = null,
    var precautions: String? = null,
    var remarks: String? = null,
    var orderStatus:Int,
    var rightSownerSignName:String? = null,
    var rightsOwnerSignAgreement:String? = null,
    var userRightsOwnerId:String? = null,
    var orderRightsOwnerId:String? = null,
    val booktargetPersonaltype: String?,
    val booktargetPersonaltypeName: String?,
    val productId: String?,

    val deptId: String?,
    val catalogCode: String?,
    val createTime: String?,
    val expressNo1: String?,
    val expressNo2: String?,
    val orderId: String?,
    val sampleboxNo: String?,
    val samplingTaskId: String?,
    val status: Int?,
    val substatus: String? = "0",
    val taskEndTime1: String?,
    val taskEndTime2: String?,
    val taskName: String?,
    val taskStartTime1: String?,
    val taskStartTime2: String?,
    val samplingType: String?,
    val taskResults: List<TaskResultItem>,
    val reportResults: List<TaskResultItem>,
    val province: String?,
    val city: String?,
    val area: String?,
    val address: String?,
    val tasktypeCode: String?,
    val tasktypeName: String?,
    val deptName: String?,
    val customProductId: String?,
    val updateNum: Int? = 0,
    val remark: String?,
    val isReport: String?,
    val needCreatePay: Boolean,
    val orderTime: String?,
    val iconUrl: String?,
    val doctorId: String?,
) : Serializable
