/*
 * Describes one right linked to an identity, with its quota and display texts, as an immutable
 * Serializable data class whose fields all accept null.
 */
package com.valbenor.app.project.bean.response

import java.io.Serializable

data class IdentityRigthVo(
    val deleteFlag: String?,
    val id: Int?,
    val identityId: Int?,
    val name: String?,
    val quota: Int?,
    val rightId: Int?,
    val positiveTitle: String?,
    val subTitle: String?,
    val text: String?,
    val iconUrl: String?,
): Serializable
