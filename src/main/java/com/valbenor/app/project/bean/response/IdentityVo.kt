/*
 * Carries one identity record with its company, validity times, status and rights as an immutable
 * Serializable data class; every property accepts null, so callers must check values before use.
 */
package com.valbenor.app.project.bean.response

import java.io.Serializable

/**
 * Equality, hashCode and copy cover all nineteen constructor properties, including the
 * identityRigthVos list.
 */
data class IdentityVo(
    val companyId: String?,
    val companyName: String?,
    val createBy: String?,
    val createTime: String?,
    val deleteFlag: String?,
    val endTime: String?,
    val headUrl: String?,
    val identityCode: String?,
    val identityDictionaryCode: String?,
    val identityId: Int?,
    val identityName: String?,
    val identityRightInfo: String?,
    val identityRigthVos: List<Right>?,
    val identityStuts: String?,
    val rightName: String?,
    val startTime: String?,
    val teamType: String?,
    val updateBy: String?,
    val updateTime: String?,
): Serializable
