/*
 * Describes one message entry that MessageListResponse carries in its data list.
 */
package com.valbenor.app.project.bean.response

/**
 * sendTime is the only field declared non-nullable.
 */
data class MessageItem(
    val createBy: String?,
    val createTime: String?,
    val id: Int?,
    val msgContent: String?,
    val msgPicUrl: String?,
    val msgTitle: String?,
    val msgType: Int?,
    val readStatus: Int?,
    val userId: Int?,
    val sendTime: String
)
