/*
 * Carries a nickname and headUrl; both are required and non-null.
 */
package com.valbenor.app.project.bean.request

data class UpdateUserInfoRequest(
    val nickname: String,
    val headUrl: String
)
