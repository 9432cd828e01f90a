/*
 * Immutable, serializable record of one right tied to a product, with quota, title, text and icon
 * fields, all nullable.
 */
package com.valbenor.app.project.bean.response

import java.io.Serializable

data class Right(
    val deleteFlag: String?,
    val id: Int?,
    val insideOrOutside: String?,
    val name: String?,
    val productId: Int?,
    val quota: Int?,
    val rightsId: Int?,
    val positiveTitle: String?,
    val subTitle: String?,
    val text: String?,
    val iconUrl: String?
):Serializable
