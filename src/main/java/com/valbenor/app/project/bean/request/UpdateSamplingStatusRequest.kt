/*
 * Holds an id, a status and substatus, two owner ids with their start and end times, and sampling
 * fields.
 */
package com.valbenor.app.project.bean.request

/**
 * Every property has a default, mostly an empty string, so an instance can be built with no
 * arguments.
 */
data class UpdateSamplingStatusRequest(
    var id: String = "",
    var status: String = "",
    var substatus: String = "",
    var appuserRightsownerId1: String = "",
    var taskStartTime1: String? = "",
    var taskEndTime1: String? = "",
    var appuserRightsownerId2: String? = "",
    var taskStartTime2: String? = "",
    var taskEndTime2: String? = "",
    var samplingType: String="",
    var samplingImage: String="",
    var tasktypeCode: String="",
)
