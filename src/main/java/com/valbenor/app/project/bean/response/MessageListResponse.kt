/*
 * Pairs a count with a list of MessageItem entries; either may be null.
 */
package com.valbenor.app.project.bean.response

data class MessageListResponse(
    val count: Int?,
    val data: List<MessageItem>?
)
