/*
 * Holds one required certifyId string, which has no default, so callers must supply it.
 */
package com.valbenor.app.project.bean.request

data class ResultifpassRequest(
    val certifyId: String,
)
