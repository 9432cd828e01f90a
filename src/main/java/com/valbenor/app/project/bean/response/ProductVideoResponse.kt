package com.valbenor.app.project.bean.response

import java.io.Serializable

/**
 * 获取视频列表
 */
data class ProductVideoResponse(
    val beginDate: String?,
    val createBy: String?,
    val createTime: String?,
    val dataName: String?,
    val dataType: String?,
    val endDate: String?,
    val fileName: String?,
    val id: Int?,
    val picture: String?,
    val productId: String?,
    val productType: String?,
    val productTypeName: Any?,
    val remark: String?,
    val status: String?,
    val updateBy: String?,
    val updateTime: String?,
    val videoCover: String?
): Serializable
