/*
 * Holds two nullable counts in var properties, so they can be changed after construction.
 */
package com.valbenor.app.project.bean.response

data class MessageReadResponse(
    var serviceNum: Int?,
    var sysNum: Int?,
)
