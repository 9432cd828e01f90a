/*
 * Wraps a mobile token, a needBind string and a nullable UserInfo.
 */
package com.valbenor.app.project.bean.response

import java.io.Serializable

data class UserInfoResponse(
    val mobileToken: String?,
    val needBind: String?,
    val userInfo: UserInfo?
):Serializable
