/*
 * Carries a flat set of string fields, each defaulting to an empty string, so an instance can be
 * built with no arguments and filled in one field at a time without any field being null.
 */
package com.valbenor.app.project.bean.request

/**
 * Fields ending in 1 and 2 form two matching groups (owner id, start time, end time), plus two
 * express numbers. As a data class, its equality and copy cover every field.
 */
data class SaveSamplingRequest(
    var booktargetPersonaltype: String = "",
    var productId: String = "",
    var orderId: String = "",
    var deptId: String = "",
    var doctorId: String = "",
    var nurseId: String = "",
    var dietitianId: String = "",
    var fitcouchId: String = "",
    var referType: String = "",
    var samplingType: String = "",
    var tasktypeCode: String = "",
    var tasktypeName: String = "",
    var taskName: String = "",
    var appuserRightsownerId1: String = "",
    var taskStartTime1: String = "",
    var taskEndTime1: String = "",
    var appuserRightsownerId2: String = "",
    var taskStartTime2: String = "",
    var taskEndTime2: String = "",
    var expressNo1: String = "",
    var expressNo2: String = "",
    var sampleboxNo: String = "",
    var customProductId: String = "",
)
