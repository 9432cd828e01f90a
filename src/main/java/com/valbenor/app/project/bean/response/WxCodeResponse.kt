package com.valbenor.app.project.bean.response

import java.io.Serializable

/**
 * The part of a WeChat SDK response the app reads: the authorisation code of a WeChat login.
 */
data class WxCodeResponse(
    val code: String?
):Serializable
