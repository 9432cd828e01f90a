/*
 * Holds a user's account and profile values in an immutable data class, with every field nullable,
 * so each reader must handle null for any field it uses.
 */
package com.valbenor.app.project.bean.response

import java.io.Serializable

/**
 * Java serialization of an instance works only if any non-null IdentityVo and UserPurchased values
 * are Serializable too.
 */
data class UserInfo(
    val balance: String?,
    val customerId: Int?,
    val headUrl: String?,
    val identityVo: IdentityVo?,
    val integral: String?,
    val lastLoginDate: String?,
    val lastLoginType: Int?,
    val nickname: String?,
    val phone: String?,
    val regDate: String?,
    val sex: Int?,
    val status: Int?,
    val teamType: String?,
    val userId: Int?,
    val accelerated: Int?,
    val speed: Double?,
    val userPurchased: UserPurchased?,
    val birthday: String?,
    val realName: String?,
    val isReal: String?,
    val memberEndTime: String?
):Serializable
