/*
 * Bundles a login type, a phone number and two separate code strings into one request.
 */
package com.valbenor.app.project.bean.request

data class BindPhoneRequest(
    val loginType: String,
    val phone: String,
    val code2: String,
    val code: String
)
