package com.valbenor.app.project.bean.response

/**
 * 获取认证Url返回参数
 */
data class GetCertifyUrlResponse(
    val certifyId: String?,
    val urlBycertifyId: String?
)
