package com.valbenor.app.project.bean.response

import java.io.Serializable

/**
 * 获取用户身份信息; 权益信息
 */
class QueryIdentityResponse(
        val companyCode: String?,
        val companyName: Any?,
        val createBy: Any?,
        val createTime: Any?,
        val deleteFlag: String?,
        val endTime: String?,
        val headUrl: String?,
        val identityCode: String?,
        val identityDictionaryCode: String?,
        val identityId: Int?,
        val identityName: String?,
        val identityRightInfo: String?,
        val identityRigthVos: List<IdentityRigthVo>?,
        val identityStuts: String?,
        val startTime: String?,
        val teamType: String?,
        val updateBy: Any?,
        val updateTime: Any?
): Serializable
