/*
 * Holds one message's fields as nullable values, so any field may be absent.
 */
package com.valbenor.app.project.bean.response

/**
 * Unlike MessageItem, sendTime here is nullable.
 */
data class MessageInfoResponse(
    val createBy: String?,
        val createTime: String?,
        val id: Int?,
        val msgContent: String?,
        val msgPicUrl: String?,
        val msgTitle: String?,
        val msgType: Int?,
        val readStatus: Int?,
        val userId: Int?,
        val sendTime: String?,
        )
