/*
 * Carries the login type, phone and code for a code-based login.
 */
package com.valbenor.app.project.bean.request

data class LoginByCodeRequest (
    val loginType: String,
    val phone: String,
    val code: String
)
