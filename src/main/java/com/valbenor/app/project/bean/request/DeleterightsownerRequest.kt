/*
 * Wraps a single id string as the entire request payload.
 */
package com.valbenor.app.project.bean.request

data class DeleterightsownerRequest(
    val id: String
)
