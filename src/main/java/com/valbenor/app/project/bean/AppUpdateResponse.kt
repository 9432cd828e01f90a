package com.valbenor.app.project.bean

/*app更新实体类*/
data class AppUpdateResponse(
    val appCode: Int?,
    val appDownUrl: String?,
    val appEdition: String?,
    val appExplain: String?,
    val appName: String?,
    val createTime: String?,
    val createdBy: String?,
    val id: Int?,
)
