/*
 * Wraps the single id used to request one message's details.
 */
package com.valbenor.app.project.bean.request

data class GetMessageInfoRequest(val id: String)
