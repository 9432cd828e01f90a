/*
 * Carries the details of one sampling record: status codes, express numbers, owners and task times
 * in numbered pairs, and nested people, organization, product and order objects, with every field
 * nullable.
 */
package com.valbenor.app.project.bean.response

/**
 * No parameter has a default, so Kotlin callers must pass all 26 values, using null where one is
 * absent.
 */
data class SamplingDetaiResponse(
    val activeStatus: Int?,
    val createTime: String?,
    val customer: String?,
    val dietitian: Dietitian?,
    val doctor: Doctor?,
    val expressNo1: String?,
    val expressNo2: String?,
    val fitcouch: Fitcouch?,
    val id: Int?,
    val nurse: Nurse?,
    val organization: Organization?,
    val product: Product?,
    val rightsOwner1: RightsOwner1?,
    val rightsOwner2: RightsOwner2?,
    val sampleboxNo: String?,
    val status: Int?,
    val substatus: String?,
    val taskEndTime1: String?,
    val taskEndTime2: String?,
    val taskName: String?,
    val taskStartTime1: String?,
    val taskStartTime2: String?,
    val tasktypeCode: String?,
    val tasktypeName: String?,
    val user: String?,
    val orderDetail: OrderDetail?,
)
