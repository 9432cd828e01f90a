/*
 * Holds certification URL request fields; certType and returnUrl default to fixed values.
 */
package com.valbenor.app.project.bean.request

data class GetCertifyUrlRequest(
    val certName: String,
    val certNo: String,
    val bizCode: String,
    val certType: String = "0101",
    val returnUrl: String = "exampleapp://main_activity:8888/certify"
)
