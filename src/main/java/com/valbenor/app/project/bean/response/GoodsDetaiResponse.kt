/*
 * Pairs an Int icon value with a non-null product name.
 */
package com.valbenor.app.project.bean.response

data class GoodsDetaiResponse(
    val icon: Int,
    val productName: String,
)
