/*
 * Describes one information list entry with nullable fields; beside the single-item shape it adds
 * coverTypeUrl, isNew, createTime and isHome, and lacks linkUrl.
 */
package com.valbenor.app.project.bean.response

data class InformationListResponse(
    val content: String?,
    val coverImage: String?,
    val coverTypeUrl: String?,
    val createBy: String?,
    val id: Int?,
    val informationId: String?,
    val informationTitle: String?,
    val informationType: String?,
    val isHot: String?,
    val isNew: String?,
    val createTime: String?,
    val releaseCompanyName: String?,
    val isHome: String?,
)
