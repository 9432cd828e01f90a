/*
 * Holds one information item's details, every field nullable; as a data class, equality and copies
 * cover all ten fields.
 */
package com.valbenor.app.project.bean.response

data class InformationInfoResponse(
    val content: String?,
    val coverImage: String?,
    val createBy: String?,
    val id: Int?,
    val informationId: String?,
    val informationTitle: String?,
    val informationType: String?,
    val isHot: String?,
    val releaseCompanyName: String?,
    val linkUrl: String?
)
